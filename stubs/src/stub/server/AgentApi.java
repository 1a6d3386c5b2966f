/* API服务替身: 应用HTTP接口的 distribution/* (代理中心、商家名录、供货统计); distribution/follow、cancelFollow 在 GoodsApi */
package stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static stub.server.ApiServer.err;
import static stub.server.ApiServer.ok;

class AgentApi {

	static void register(ApiServer s) {
		final Store st = s.store;

		/*代理中心: cate_id 为0时另给左侧一级类目(list_cate), 内容取第一个类目的; 广告、属性标签取自种子, 品牌和店铺由开放代理的商品算出*/
		s.route("distribution/agentCenter", (p, u) -> {
			JSONObject ac = st.seed.getJSONObject("agent_center");
			String c = p.getOrDefault("cate_id", "0").trim();
			if (!c.matches("\\d+")) {
				return err("E000001", "参数错误: cate_id");
			}
			int cate = Integer.parseInt(c);
			JSONObject data = new JSONObject();
			JSONArray order = ac.getJSONArray("cate_order");
			if (cate == 0) {
				JSONArray left = new JSONArray();
				for (int i = 0; i < order.length(); i++) {
					left.put(new JSONObject().put("cate_id", order.getInt(i)).put("cate_name", cateName(st, order.getInt(i))).put("sort", i + 1));
				}
				data.put("list_cate", left);
				cate = order.getInt(0);
			} else if (cateName(st, cate) == null) {
				return err("E009999", "没有该类目");
			}
			JSONArray ads = new JSONArray(), attrs = new JSONArray();
			for (JSONObject a : items(ac.getJSONArray("adverts"))) {
				if (a.getInt("cate_id") == 0 || a.getInt("cate_id") == cate) {
					ads.put(new JSONObject().put("title", a.getString("title")).put("image_url", a.getString("image_url")).put("url", a.getString("url")));
				}
			}
			for (JSONObject a : items(ac.getJSONArray("attributes"))) {
				if (a.getInt("cate_id") == cate) {
					attrs.put(new JSONObject().put("attr_key", a.getString("attr_key")).put("attr_value", a.getString("attr_value")).put("attr_title", a.getString("attr_title")));
				}
			}
			/*该类目下开放代理的商品: 品牌按出现先后, 店铺按商品数多少*/
			Map<Integer, JSONObject> brands = new LinkedHashMap<Integer, JSONObject>();
			Map<Integer, Integer> shopGoods = new LinkedHashMap<Integer, Integer>();
			for (JSONObject g : open(st, u)) {
				if (g.optInt("parent_id") == cate) {
					brands.putIfAbsent(g.getInt("brand_id"), new JSONObject().put("brand_id", g.getInt("brand_id")).put("brand_name", g.getString("brand_name"))
							.put("brand_logo_path", "{base}/files/brand_logo_" + g.getInt("brand_id") + ".png"));
					shopGoods.merge(g.getInt("shop_id"), 1, Integer::sum);
				}
			}
			List<Integer> shopIds = new ArrayList<Integer>(shopGoods.keySet());
			shopIds.sort(Comparator.comparing((Integer id) -> -shopGoods.get(id)));
			JSONArray shops = new JSONArray();
			long week = System.currentTimeMillis() / 1000 - 7 * 86400L;
			for (int id : shopIds) {
				JSONObject shop = shopById(st, id);
				int all = 0, fresh = 0;
				for (JSONObject g : open(st, u)) {
					if (g.getInt("shop_id") == id) {
						all++;
						fresh += g.optLong("release_time") >= week ? 1 : 0;
					}
				}
				shops.put(new JSONObject().put("shop_id", id).put("shop_name", shop.getString("shop_name")).put("shop_type_image", shop.optString("type_images"))
						.put("pv", shop.optLong("pv")).put("logo_path", shop.optString("logo_path")).put("new_goods_count", fresh).put("my_goods_count", all));
			}
			return ok(data.put("list_ad", ads).put("list_attr", attrs).put("list_brand", new JSONArray(brands.values())).put("list_shop", shops));
		});

		/*商家名录: 某类型(1经销商 2代理商 3厂家)的其他已认证店铺, 按首字母; total 为开放代理的商品数, agent_num 为本店已代理其中的件数*/
		s.route("distribution/shopList", (p, u) -> {
			String t = p.getOrDefault("type_id", "").trim();
			if (!t.matches("\\d+")) {
				return err("E000001", "参数错误: type_id");
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject shop : shops(st, u)) {
				if (shop.getInt("type_id") == Integer.parseInt(t)) {
					int[] n = counts(st, u, shop.getInt("shop_id"), 0);
					list.add(new JSONObject().put("shop_id", shop.getInt("shop_id")).put("type_id", shop.getInt("type_id")).put("is_hot", shop.optInt("is_hot"))
							.put("sort", shop.optInt("sort")).put("total", n[0]).put("agent_num", n[1]).put("shop_name", shop.getString("shop_name"))
							.put("logo_path", shop.optString("logo_path")).put("first_letter", shop.optString("first_letter")));
				}
			}
			if (list.isEmpty()) {
				return err("E009999", "暂无商家");
			}
			list.sort(Comparator.comparing((JSONObject o) -> o.optString("first_letter")).thenComparing(o -> o.optString("shop_name")));
			return ok(new JSONArray(list));
		});

		/*供货统计: 各店铺类型(-1为全部二手货源)开放代理的商品数和本店已代理的件数*/
		s.route("distribution/getList", (p, u) -> {
			JSONArray list = new JSONArray();
			int[] n = counts(st, u, 0, 0);
			list.put(new JSONObject().put("type_id", -1).put("type_name", "二手市场").put("total", n[0]).put("agent_num", n[1]));
			for (JSONObject t : items(st.seed.getJSONArray("shop_types"))) {
				int type = t.getInt("type_id");
				n = counts(st, u, 0, type);
				list.put(new JSONObject().put("type_id", type).put("type_name", t.getString("type_name")).put("total", n[0]).put("agent_num", n[1]));
			}
			return ok(list);
		});
	}

	private static List<JSONObject> items(JSONArray a) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		return list;
	}

	/*一级类目名, 没有时为null*/
	private static String cateName(Store st, int id) throws Exception {
		for (JSONObject c : items(st.seed.getJSONObject("categories").getJSONArray("list"))) {
			if (c.getInt("cate_id") == id && c.getInt("parent_id") == 0) {
				return c.getString("cate_name");
			}
		}
		return null;
	}

	/*本用户以外的营业中、已认证的店铺*/
	private static List<JSONObject> shops(Store st, JSONObject u) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject user : st.users) {
			JSONObject shop = user.optJSONObject("shop"), cert = user.optJSONObject("cert");
			if (shop != null && user != u && shop.optInt("status", 1) == 1 && cert != null && cert.optInt("cert_status") == 2) {
				list.add(shop);
			}
		}
		return list;
	}

	private static JSONObject shopById(Store st, int id) {
		JSONObject owner = st.userByShop(id);
		return owner == null ? null : owner.optJSONObject("shop");
	}

	/*其他店铺在售且开放代理的商品*/
	private static List<JSONObject> open(Store st, JSONObject u) throws Exception {
		int own = GoodsApi.shopOf(u);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : st.goods) {
			if (g.optInt("goods_status") == 1 && g.optInt("is_allow_agent") == 1 && g.optInt("is_delete") != 1 && g.optInt("shop_id") != own) {
				list.add(g);
			}
		}
		return list;
	}

	/*{开放代理的商品数, 本店已代理的件数}: 限某店铺(shopId>0)或某店铺类型(type>0)*/
	private static int[] counts(Store st, JSONObject u, int shopId, int type) throws Exception {
		int own = GoodsApi.shopOf(u);
		int[] n = new int[2];
		for (JSONObject g : open(st, u)) {
			JSONObject shop = shopById(st, g.getInt("shop_id"));
			if ((shopId == 0 || g.getInt("shop_id") == shopId) && (type == 0 || (shop != null && shop.getInt("type_id") == type))) {
				n[0]++;
				n[1] += st.agentOf(own, g.getInt("goods_id")) != null ? 1 : 0;
			}
		}
		return n;
	}
}
