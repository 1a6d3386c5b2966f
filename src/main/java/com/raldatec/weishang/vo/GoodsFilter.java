/*
 * Collects list filters for a goods query and writes them, as body parameters, into an xUtils
 * RequestParams through combineParam. Numeric filters use -1 and string filters use null to mean
 * unset. combineParam sends only the filters that are set, while select_type, the page p and size
 * are always sent. The setters change the fields and combineParam reads them at call time, so
 * changes made after a call do not appear in the params it already filled.
 */
package com.raldatec.weishang.vo;

import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;

public class GoodsFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    /**select_type 的值，0其他，1我的，2我经销的，3最佳推荐，4最新招商，5换新头条，6全部，7我的待处理货品*/
    private int select_type = 0;
    /*页数*/
    private int p = 1;
    /*1页大小*/
    private int size = 15;
    /*排序
     * 最新发布：sort=time
     * 即将到期：sort= hours
     * 价格升序：sort=t5p
     * 价格降序：sort=t5pdown
     * 佣金升序：sort=commission
     * 佣金降序：sort=commission_down
     * 推荐热度升序：sort=hot
     * 推荐热度降序：sort=hot_down
     * */
    private String sort;
    /*标签id*/
    private int tag_id = -1;
    /*是否是换新 1换新*/
    private int new_sale = -1;
    /*货品审核状态 1待审核，2拒绝，3同意 ，4警告*/
    private int goods_status = -1;
    /*品类 多个,隔开*/
    private String cate_id;
    /*品牌 多个,隔开*/
    private String brand_ids;
    /*机型id*/
    private int model_id = -1;
    /*省*/
    private int province_id = -1;
    /*市 多个','隔开*/
    private String city_ids;
    /*新旧成数 多个','隔开*/
    private String hours;
    /*价格区间 多个','隔开，上下限速逗号隔开*/
    private String price;
    /*固定佣金和  多个','隔开*/
    private String commission_fix;
    /*吨位  多个','隔开*/
    private String tonnage;
    /*出厂年限  多个','隔开*/
    private String product_year;
    /*发布时间  多个','隔开*/
    private String release_time;
    /*关键字*/
    private String keyword;

    /**
     * Adds the filters to the given params and returns that same object, so the call can be
     * chained; params must not be null. Numbers become strings through + "", so tag_id 7 is sent
     * as "7". With all defaults, only select_type=0, p=1 and size=15 are added.
     */
    public RequestParams combineParam(RequestParams params) {
        // These three are added on every call. A fresh filter therefore asks for page 1 with size
        // 15 and select_type 0.
        params.addBodyParameter("select_type", select_type + "");
        params.addBodyParameter("p", p + "");
        params.addBodyParameter("size", size + "");
        // sort is sent only when non-null. The values listed on the field comment are passed
        // through as given, with no check here.
        if (sort != null) {
            params.addBodyParameter("sort", sort);
        }
        // The >= 0 tests treat -1, or any negative value, as unset but let 0 through. So
        // setTag_id(0) sends tag_id=0, while setTag_id(-1) drops it again. The same rule holds for
        // new_sale, goods_status, model_id and province_id.
        if (tag_id >= 0) {
            params.addBodyParameter("tag_id", tag_id + "");
        }
        if (new_sale >= 0) {
            params.addBodyParameter("new_sale", new_sale + "");
        }
        if (goods_status >= 0) {
            params.addBodyParameter("goods_status", goods_status + "");
        }
        // String filters are sent whenever they are non-null. Multi-value filters must already be
        // joined with commas, as the field comments describe, because this method passes them
        // unchanged.
        if (cate_id != null) {
            params.addBodyParameter("cate_id", cate_id);
        }
        if (brand_ids != null) {
            params.addBodyParameter("brand_ids", brand_ids);
        }
        if (model_id >= 0) {
            params.addBodyParameter("model_id", model_id + "");
        }
        // The province is a single numeric id, while city_ids is a comma-joined string, so several
        // cities can be sent but only one province.
        if (province_id >= 0) {
            params.addBodyParameter("province_id", province_id + "");
        }
        if (city_ids != null) {
            params.addBodyParameter("city_ids", city_ids);
        }
        if (hours != null) {
            params.addBodyParameter("hours", hours);
        }
        if (price != null) {
            params.addBodyParameter("price", price);
        }
        if (commission_fix != null) {
            params.addBodyParameter("commission_fix", commission_fix);
        }
        if (tonnage != null) {
            params.addBodyParameter("tonnage", tonnage);
        }
        if (product_year != null) {
            params.addBodyParameter("product_year", product_year);
        }
        // release_time here is a comma-joined filter string, not a timestamp like the long
        // release_time fields in the other records.
        if (release_time != null) {
            params.addBodyParameter("release_time", release_time);
        }
        // A null keyword is left out, so clearing a search means setting keyword back to null.
        if (keyword != null) {
            params.addBodyParameter("keyword", keyword);
        }
        return params;
    }

    public int getSelect_type() {
        return select_type;
    }

    public void setSelect_type(int select_type) {
        this.select_type = select_type;
    }

    /**
     * Page number sent on every call. No bound is checked, so 0 or a negative value is sent as is.
     */
    public int getP() {
        return p;
    }

    public void setP(int p) {
        this.p = p;
    }

    /**
     * Page size, 15 unless changed, always sent with no bound check.
     */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public int getTag_id() {
        return tag_id;
    }

    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }

    public int getNew_sale() {
        return new_sale;
    }

    public void setNew_sale(int new_sale) {
        this.new_sale = new_sale;
    }

    public int getGoods_status() {
        return goods_status;
    }

    public void setGoods_status(int goods_status) {
        this.goods_status = goods_status;
    }

    public String getCate_id() {
        return cate_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public String getBrand_ids() {
        return brand_ids;
    }

    public void setBrand_ids(String brand_ids) {
        this.brand_ids = brand_ids;
    }

    public int getModel_id() {
        return model_id;
    }

    public void setModel_id(int model_id) {
        this.model_id = model_id;
    }

    /**
     * Set a negative value to leave province_id out of the request; 0 is sent.
     */
    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public String getCity_ids() {
        return city_ids;
    }

    public void setCity_ids(String city_ids) {
        this.city_ids = city_ids;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCommission_fix() {
        return commission_fix;
    }

    public void setCommission_fix(String commission_fix) {
        this.commission_fix = commission_fix;
    }

    public String getTonnage() {
        return tonnage;
    }

    public void setTonnage(String tonnage) {
        this.tonnage = tonnage;
    }

    public String getProduct_year() {
        return product_year;
    }

    public void setProduct_year(String product_year) {
        this.product_year = product_year;
    }

    public String getRelease_time() {
        return release_time;
    }

    public void setRelease_time(String release_time) {
        this.release_time = release_time;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
