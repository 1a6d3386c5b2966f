/* API服务替身: 应用HTTP接口的 goods/* 与 distribution/follow、cancelFollow (商品、列表筛选排序分页、上下架、售出、分销、代理、关注) */
package stub.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static stub.server.ApiServer.err;
import static stub.server.ApiServer.ok;

class GoodsApi {

	static void register(ApiServer s) {
		form(s);
	}

	/*发布与编辑: goods/addGoods、goods/editGoods*/
	private static void form(ApiServer s) {
		final Store st = s.store;

		/*发布: 存入本店的商品(在售), 返回 goods_id*/
		s.route("goods/addGoods", (p, u) -> {
			JSONObject shop = u.optJSONObject("shop");
			if (shop == null) {
				return err("E000002", "请先创建店铺");
			}
			String miss = ApiServer.missing(p, "goods_name", "goods_images");
			if (miss != null) {
				return err("E000001", "缺少参数: " + miss);
			}
			int id = 1000;
			for (JSONObject g : st.goods) {
				id = Math.max(id, g.optInt("goods_id"));
			}
			JSONObject g = new JSONObject().put("goods_id", id + 1).put("shop_id", shop.getInt("shop_id")).put("release_time", System.currentTimeMillis() / 1000)
					.put("pv", 0).put("pc", 0).put("follow_count", 0).put("tonnage", 0);
			fill(st, g, p);
			if (g.optInt("goods_status") <= 0) {
				g.put("goods_status", 1);
			}
			st.goods.add(g);
			ApiServer.log("发布商品 goods_id=" + g.getInt("goods_id") + " " + g.getString("goods_name") + " 图片" + g.getJSONArray("img_list").length() + "张");
			return ok(new JSONObject().put("goods_id", g.getInt("goods_id")));
		});

		/*编辑: 只能改本店的商品, 改传来的字段*/
		s.route("goods/editGoods", (p, u) -> {
			if (ApiServer.missing(p, "goods_id") != null) {
				return err("E000001", "缺少参数: goods_id");
			}
			JSONObject shop = u.optJSONObject("shop");
			for (JSONObject g : st.goods) {
				if (String.valueOf(g.getInt("goods_id")).equals(p.get("goods_id").trim()) && g.optInt("is_delete") != 1) {
					if (shop == null || g.getInt("shop_id") != shop.getInt("shop_id")) {
						return err("E000003", "不能编辑其他店铺的货品");
					}
					fill(st, g, p);
					ApiServer.log("编辑商品 goods_id=" + g.getInt("goods_id") + " " + g.getString("goods_name"));
					return ok(new JSONObject().put("goods_id", g.getInt("goods_id")));
				}
			}
			return err("E009999", "货品不存在");
		});
	}

	/*把表单字段写进商品: id 换成名称, *_o_name 为自填的名称(id 记 0), 图片第一张为主图*/
	private static void fill(Store st, JSONObject g, Map<String, String> p) throws Exception {
		if (p.containsKey("goods_name")) {
			g.put("goods_name", p.get("goods_name"));
		}
		if (p.containsKey("parent_id") || p.containsKey("parent_o_name")) {
			JSONObject c = p.containsKey("parent_id") ? BasicApi.cate(st, num(p.get("parent_id")).intValue()) : null;
			g.put("parent_id", c == null ? 0 : c.getInt("cate_id")).put("cate_parent_name", c == null ? p.getOrDefault("parent_o_name", "") : c.getString("cate_name"));
			c = p.containsKey("cate_id") ? BasicApi.cate(st, num(p.get("cate_id")).intValue()) : null;
			g.put("cate_id", c == null ? 0 : c.getInt("cate_id")).put("cate_name", c == null ? p.getOrDefault("cate_o_name", "") : c.getString("cate_name"));
		}
		named(g, p, "brand", st.seed.getJSONArray("brands"));
		named(g, p, "model", st.seed.getJSONArray("models"));
		if (p.containsKey("province_id") || p.containsKey("city_id")) {
			JSONArray areas = st.seed.getJSONObject("areas").getJSONArray("list");
			g.put("province_id", 0).put("province_name", "").put("city_id", 0).put("city_name", "");
			for (int i = 0; i < areas.length(); i++) {
				JSONObject a = areas.getJSONObject(i);
				if (String.valueOf(a.getInt("region_id")).equals(p.get("province_id"))) {
					g.put("province_id", a.getInt("region_id")).put("province_name", a.getString("region_name"));
					JSONArray cities = a.getJSONArray("city_list");
					for (int j = 0; j < cities.length(); j++) {
						if (String.valueOf(cities.getJSONObject(j).getInt("region_id")).equals(p.get("city_id"))) {
							g.put("city_id", cities.getJSONObject(j).getInt("region_id")).put("city_name", cities.getJSONObject(j).getString("region_name"));
						}
					}
				}
			}
		}
		for (String k : new String[] {"product_year", "hours", "is_allow_agent", "is_display_price", "goods_status"}) {
			if (p.containsKey(k)) {
				g.put(k, num(p.get(k)).intValue());
			}
		}
		for (String k : new String[] {"price", "commission_fix"}) {
			if (p.containsKey(k)) {
				g.put(k, num(p.get(k)));
			}
		}
		g.put("special_price", p.containsKey("special_price") ? num(p.get("special_price")) : 0);
		if (p.containsKey("description")) {
			g.put("description", p.get("description"));
		}
		int tag = p.containsKey("tag_ids") ? num(p.get("tag_ids").split(",")[0]).intValue() : 0;
		g.put("tag_id", 0).put("tag_name", "");
		JSONArray tags = st.seed.getJSONObject("tags").getJSONArray("list");
		for (int i = 0; i < tags.length(); i++) {
			if (tags.getJSONObject(i).getInt("tag_id") == tag) {
				g.put("tag_id", tag).put("tag_name", tags.getJSONObject(i).getString("tag_name"));
			}
		}
		if (p.containsKey("goods_images")) {
			JSONArray imgs = new JSONArray();
			for (String img : p.get("goods_images").split(",")) {
				if (!img.trim().isEmpty()) {
					imgs.put(img.trim());
				}
			}
			g.put("img_list", imgs).put("img_url", imgs.optString(0, ""));
		}
	}

	/*品牌或型号: <k>_id 在种子里时取其名称, 否则用 <k>_o_name*/
	private static void named(JSONObject g, Map<String, String> p, String k, JSONArray all) throws Exception {
		if (!p.containsKey(k + "_id") && !p.containsKey(k + "_o_name")) {
			return;
		}
		g.put(k + "_id", 0).put(k + "_name", p.getOrDefault(k + "_o_name", ""));
		for (int i = 0; i < all.length() && p.containsKey(k + "_id"); i++) {
			if (String.valueOf(all.getJSONObject(i).getInt(k + "_id")).equals(p.get(k + "_id").trim())) {
				g.put(k + "_id", all.getJSONObject(i).getInt(k + "_id")).put(k + "_name", all.getJSONObject(i).getString(k + "_name"));
			}
		}
	}

	private static Double num(String s) {
		try {
			return Double.valueOf(s.trim());
		} catch (RuntimeException e) {
			return 0.0;
		}
	}
}
