/*
 * Builds a province-to-city tree from a JSON object. Key "v" becomes the version. Each object in
 * the "list" array becomes a ProvinceInfo, and its "city_list" array becomes CityInfo entries,
 * both read from region_id, region_name and first_letter. The no-argument constructor leaves both
 * fields null, and the JSON constructor fills them only when parsing gets through the whole list.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地区信息
 */
public class AdminAreaSerializable implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Taken from "v", but only assigned together with list, so it stays null when the province
     * list is absent, empty or fails to parse.
     */
    private String version;
    private List<ProvinceInfo> list;

    public AdminAreaSerializable() {
    }

    /**
     * Any exception, such as a list element that is not a JSON object or a null jsonData, is
     * caught and ignored. Version and list are assigned only after the loop ends, so a failure
     * anywhere leaves both null rather than half filled.
     */
    public AdminAreaSerializable(JSONObject jsonData) {
        try {
            String version = jsonData.optString("v");
            JSONArray arrProvince = jsonData.optJSONArray("list");
            ArrayList<ProvinceInfo> alProvince = new ArrayList<>();
            // An absent or empty "list" array skips everything, including setVersion, so version
            // stays null even if "v" is present.
            if (arrProvince != null && arrProvince.length() > 0) {
                int lenProvince = arrProvince.length();
                JSONObject objProvince;
                for (int i = 0; i < lenProvince; i++) {
                    objProvince = arrProvince.getJSONObject(i);
                    // optInt gives 0 and optString an empty string for a missing key, so a
                    // province without region_id gets id 0.
                    int province_id = objProvince.optInt("region_id");
                    String province_name = objProvince.optString("region_name");
                    String province_first_letter = objProvince.optString("first_letter");
                    JSONArray arrCity = objProvince.optJSONArray("city_list");
                    ArrayList<CityInfo> alCity = new ArrayList<CityInfo>();
                    // A province without city_list still gets a non-null, empty city list.
                    if (arrCity != null && arrCity.length() > 0) {
                        int lenCity = arrCity.length();
                        JSONObject objCity;
                        for (int j = 0; j < lenCity; j++) {
                            objCity = arrCity.getJSONObject(j);
                            int city_id = objCity.optInt("region_id");
                            String city_name = objCity.optString("region_name");
                            String city_first_letter = objCity.optString("first_letter");
                            CityInfo cityTemp = new CityInfo();
                            cityTemp.setCity_id(city_id);
                            cityTemp.setCity_name(city_name);
                            cityTemp.setFirst_letter(city_first_letter);
                            alCity.add(cityTemp);
                        }
                    }
                    ProvinceInfo province = new ProvinceInfo();
                    province.setProvince_id(province_id);
                    province.setProvince_name(province_name);
                    province.setFirst_letter(province_first_letter);
                    province.setlCity(alCity);
                    alProvince.add(province);
                }
                setVersion(version);
                setList(alProvince);
            }
        } catch (Exception e) {
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<ProvinceInfo> getList() {
        return list;
    }

    public void setList(List<ProvinceInfo> list) {
        this.list = list;
    }

}
