/* API服务替身: 应用HTTP接口的 shop/* 与 certificate/* (店铺信息、店铺类型、模板、认证资料) */
package stub.server;

import org.json.JSONObject;

import static stub.server.ApiServer.err;
import static stub.server.ApiServer.ok;

class ShopApi {

	static void register(ApiServer s) {
		final Store st = s.store;

		/*店铺信息(带 shop_id 时为该店铺的), 认证字段取自用户的 cert*/
		s.route("shop/getShopInfo", (p, u0) -> {
			JSONObject u = p.containsKey("shop_id") ? AgentApi.owner(st, p.get("shop_id")) : u0;
			if (u.optJSONObject("shop") == null) {
				return err("E009999", "暂无店铺信息");
			}
			JSONObject shop = new JSONObject(u.getJSONObject("shop").toString()).put("user_id", u.getInt("user_id"));
			JSONObject cert = cert(u);
			for (String k : new String[] {"cert_status", "truename", "idcard", "auth_images"}) {
				shop.put(k, cert.opt(k));
			}
			return ok(shop);
		});

		s.route("shop/getShopType", (p, u) -> ok(st.seed.getJSONArray("shop_types")));
		s.route("shop/getShopTemplates", (p, u) -> ok(st.seed.getJSONArray("shop_templates")));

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
}
