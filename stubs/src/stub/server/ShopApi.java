/* API服务替身: 应用HTTP接口的 shop/*、index/index 与 certificate/* (店铺信息、开店、编辑、类型、模板、封面、首页货品、认证资料) */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static stub.server.ApiServer.err;
import static stub.server.ApiServer.missing;
import static stub.server.ApiServer.ok;

class ShopApi {

	static void register(ApiServer s) {
		final Store st = s.store;

		/*店铺信息(带 shop_id 时为该店铺的), 认证字段取自用户的 cert*/
		s.route("shop/getShopInfo", (p, u0) -> {
			JSONObject u = p.containsKey("shop_id") ? st.userByShop(num(p.get("shop_id"))) : u0;
			if (u == null || u.optJSONObject("shop") == null) {
				return err("E009999", "暂无店铺信息");
			}
			JSONObject shop = new JSONObject(u.getJSONObject("shop").toString()).put("user_id", u.getInt("user_id"));
			JSONObject cert = cert(u);
			for (String k : new String[] {"cert_status", "truename", "idcard", "auth_images"}) {
				shop.put(k, cert.opt(k));
			}
			/*分享链接带查询串, 应用在后面接 &ss=1/2 (是否显示价格)*/
			shop.put("share", "{base}/pages/shop.html?shop_id=" + shop.getInt("shop_id"));
			return ok(shop.put("shop_count", st.shopCount(shop.getInt("shop_id"))));
		});

		s.route("shop/getShopType", (p, u) -> ok(st.seed.getJSONArray("shop_types")));
		s.route("shop/getShopTemplates", (p, u) -> ok(st.seed.getJSONArray("shop_templates")));
		s.route("shop/getShopBanner", (p, u) -> ok(st.seed.getJSONArray("shop_banners")));

		/*开店: 每个账号一个店铺*/
		s.route("shop/createShop", (p, u) -> {
			String m = missing(p, "shop_name", "user_name", "id_num", "phone_num", "shop_category");
			if (m != null) {
				return err("E000001", "缺少参数: " + m);
			}
			if (u.optJSONObject("shop") != null) {
				return err("E000002", "该账号已开店");
			}
			JSONObject type = byId(st.seed.getJSONArray("shop_types"), "type_id", p.get("shop_category"));
			if (type == null) {
				return err("E000001", "店铺性质不正确");
			}
			int id = 100;
			for (JSONObject x : st.users) {
				id = Math.max(id, x.optJSONObject("shop") == null ? 0 : x.getJSONObject("shop").getInt("shop_id"));
			}
			id++;
			JSONObject cover = st.seed.getJSONArray("shop_banners").getJSONObject(0);
			long now = System.currentTimeMillis() / 1000;
			JSONObject shop = new JSONObject().put("shop_id", id).put("category_id", type.getInt("type_id")).put("type_id", type.getInt("type_id"))
					.put("template_id", 1).put("template_json_attr", "").put("goods_category_ids", "").put("first_letter", "").put("sort", 0).put("is_hot", 0)
					.put("status", 1).put("area_id", 0).put("province_id", num(p.get("province_id"))).put("city_id", num(p.get("city_id")))
					.put("shop_url", "{base}/pages/shop.html?shop_id=" + id).put("logo_path", p.getOrDefault("logo_path", ""))
					.put("cover_images", cover.getString("image_path")).put("default_img", cover.getString("image_path"))
					.put("type_images", "{base}/files/shop_type_" + type.getInt("type_id") + ".png").put("create_time", now)
					.put("ba_create_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now * 1000))).put("commission_proportion", 0.01)
					.put("commission_money", 0).put("share_display_price", 1).put("display_reserve", 1).put("pv", 0).put("pc", 0)
					.put("credit", new JSONObject().put("score", new JSONObject().put("value", 0)).put("experience", new JSONObject().put("value", 0)))
					.put("level", new JSONObject().put("level", 1).put("name", "一级商家").put("src", "{base}/files/level_2.png").put("start", 0).put("end", 100)
							.put("nextName", "二级商家").put("nextNeed", 100).put("level_type", "shop"));
			edit(shop, p);
			u.put("shop", shop);
			if (u.optJSONObject("cert") == null) {
				u.put("cert", new JSONObject().put("cert_status", 0).put("truename", p.get("user_name")).put("idcard", p.get("id_num")));
			}
			ApiServer.log("开店 shop_id=" + id + " " + p.get("shop_name"));
			return ok(new JSONObject().put("shop_id", id));
		});

		/*编辑店铺: 名称、口号、电话、地区、标志*/
		s.route("shop/editShop", (p, u) -> {
			JSONObject shop = own(u, p);
			String m = missing(p, "shop_name", "phone_num");
			if (shop == null || m != null) {
				return shop == null ? err("E000002", "不是本账号的店铺") : err("E000001", "缺少参数: " + m);
			}
			edit(shop, p);
			return ok(new JSONObject().put("shop_id", shop.getInt("shop_id")));
		});

		/*装修: 选模板*/
		s.route("shop/setShopTemplate", (p, u) -> {
			JSONObject shop = own(u, p);
			JSONObject t = byId(st.seed.getJSONArray("shop_templates"), "template_id", p.get("template_id"));
			if (shop == null || t == null) {
				return shop == null ? err("E000002", "不是本账号的店铺") : err("E000001", "模板不存在");
			}
			shop.put("template_id", t.getInt("template_id"));
			return ok(new JSONObject().put("template_id", t.getInt("template_id")));
		});

		/*换封面: 选一张横幅*/
		s.route("shop/setShopCover", (p, u) -> {
			JSONObject b = byId(st.seed.getJSONArray("shop_banners"), "id", p.get("banner_id"));
			if (u.optJSONObject("shop") == null || b == null) {
				return u.optJSONObject("shop") == null ? err("E009999", "暂无店铺信息") : err("E000001", "封面不存在");
			}
			u.getJSONObject("shop").put("cover_images", b.getString("image_path")).put("default_img", b.getString("image_path"));
			return ok(new JSONObject().put("cover_images", b.getString("image_path")));
		});

		/*店铺首页: 本店在售货品中的新品(最新发布)、特价(标签1)、推荐(标签2)与全部货品(最新在前)*/
		s.route("index/index", (p, u) -> {
			int me = GoodsApi.shopOf(u);
			if (me < 0) {
				return err("E009999", "暂无店铺信息");
			}
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject g : st.goods) {
				if (g.optInt("shop_id") == me && g.optInt("goods_status") == 1 && g.optInt("is_delete") != 1) {
					all.add(g);
				}
			}
			all.sort(Comparator.comparingLong((JSONObject g) -> g.optLong("release_time")).thenComparingInt(g -> g.optInt("goods_id")).reversed());
			JSONArray news = new JSONArray(), sale = new JSONArray(), recom = new JSONArray(), list = new JSONArray();
			for (JSONObject g : all) {
				JSONObject r = GoodsApi.row(st, g, me);
				put(news, r, 3);
				put(g.optInt("tag_id") == 1 ? sale : null, r, 3);
				put(g.optInt("tag_id") == 2 ? recom : null, r, 3);
				put(list, r, 4);
			}
			JSONObject page = new JSONObject().put("p", 1).put("size", 4).put("count", all.size()).put("page", (all.size() + 3) / 4);
			return ok(new JSONObject().put("newsreuslt", new JSONObject().put("data", news)).put("salereuslt", new JSONObject().put("data", sale))
					.put("recomreuslt", new JSONObject().put("data", recom)).put("goodsresult", new JSONObject().put("list", list).put("page_info", page)));
		});

		/*认证资料*/
		s.route("certificate/getAuthenticate", (p, u) -> {
			if (u.optJSONObject("shop") == null) {
				return err("E009999", "暂无认证信息");
			}
			return ok(new JSONObject(cert(u).toString()).put("shop_id", u.getJSONObject("shop").getInt("shop_id")).put("user_id", u.getInt("user_id")));
		});
	}

	/*用户的认证资料, 没有时为未认证*/
	private static JSONObject cert(JSONObject u) throws Exception {
		JSONObject cert = u.optJSONObject("cert");
		return cert != null ? cert : new JSONObject().put("cert_status", 0);
	}

	/*请求里的 shop_id 须是本账号的店铺(没给时就是本账号的); 不是时为null*/
	private static JSONObject own(JSONObject u, Map<String, String> p) {
		JSONObject shop = u.optJSONObject("shop");
		String id = p.get("shop_id");
		return shop == null || id != null && !id.trim().isEmpty() && num(id) != shop.optInt("shop_id") ? null : shop;
	}

	/*开店和编辑时可改的字段*/
	private static void edit(JSONObject shop, Map<String, String> p) throws Exception {
		shop.put("shop_name", p.get("shop_name")).put("shop_desc", p.getOrDefault("shop_desc", "")).put("service_phone", p.get("phone_num"));
		if (num(p.get("province_id")) > 0 && num(p.get("city_id")) > 0) {
			shop.put("province_id", num(p.get("province_id"))).put("city_id", num(p.get("city_id")));
		}
		if (missing(p, "logo_path") == null) {
			shop.put("logo_path", p.get("logo_path"));
		}
	}

	private static JSONObject byId(JSONArray arr, String key, String id) throws Exception {
		for (int i = 0; i < arr.length(); i++) {
			if (arr.getJSONObject(i).optInt(key) == num(id)) {
				return arr.getJSONObject(i);
			}
		}
		return null;
	}

	private static void put(JSONArray to, JSONObject r, int max) throws Exception {
		if (to != null && to.length() < max) {
			to.put(r);
		}
	}

	private static int num(String s) {
		return GoodsApi.num(s == null ? "" : s, -1);
	}
}
