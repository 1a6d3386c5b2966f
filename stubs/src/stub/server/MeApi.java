/* API服务替身: 应用HTTP接口的 user/* 的设置与账号、certificate/authenticateMiddleman、意见反馈、邀请 */
package stub.server;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import static stub.server.ApiServer.err;
import static stub.server.ApiServer.ok;

class MeApi {

	static void register(ApiServer s) {
		final Store st = s.store;

		/*分享时显示价格、显示已预约: 1显示 2不显示, 记在店铺上*/
		s.route("user/setShareDispalyPrice", (p, u) -> shopSwitch(u, p, "share_display_price"));
		s.route("user/setDisplayReserve", (p, u) -> shopSwitch(u, p, "display_reserve"));

		/*修改密码: 本人手机号 + 短信验证码(sms_type 4)*/
		s.route("user/setPassword", (p, u) -> {
			JSONObject bad = UserApi.checkPassword(p);
			if (bad == null && !p.get("mobile").equals(u.getString("mobile"))) {
				bad = err("E000112", "手机号码与当前账号不符");
			}
			if (bad == null) {
				bad = UserApi.useSmsCode(st, p, "4");
			}
			if (bad != null) {
				return bad;
			}
			u.put("password", p.get("password"));
			ApiServer.log("修改密码 mobile=" + u.getString("mobile"));
			return ok(new JSONObject());
		});

		/*更换手机号: 登录密码 + 新号码收到的短信验证码(sms_type 2)*/
		s.route("user/changeMobile", (p, u) -> {
			String miss = ApiServer.missing(p, "password", "newmobile", "code");
			if (miss != null) {
				return err("E000001", "缺少参数: " + miss);
			}
			String mobile = p.get("newmobile");
			if (!p.get("password").equals(u.getString("password"))) {
				return err("E000102", "密码错误");
			}
			if (!mobile.matches("1\\d{10}")) {
				return err("E000109", "手机号码格式不正确");
			}
			if (st.userByMobile(mobile) != null) {
				return err("E000103", "该手机号码已注册");
			}
			Map<String, String> q = new HashMap<String, String>(p);
			q.put("mobile", mobile);
			JSONObject bad = UserApi.useSmsCode(st, q, "2");
			if (bad != null) {
				return bad;
			}
			ApiServer.log("更换手机号 " + u.getString("mobile") + " -> " + mobile);
			u.put("mobile", mobile);
			return ok(new JSONObject());
		});

		/*意见反馈, 最多500字*/
		s.route("user/sumbitOpinion", (p, u) -> {
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty()) {
				return err("E000001", "缺少参数: content");
			}
			if (content.codePointCount(0, content.length()) > 500) {
				return err("E000113", "意见内容不能超过500字");
			}
			st.opinions.add(new JSONObject().put("user_id", u.getInt("user_id")).put("content", content).put("time", System.currentTimeMillis() / 1000));
			ApiServer.log("意见反馈 user_id=" + u.getInt("user_id") + " " + content.length() + "字");
			return ok(new JSONObject());
		});

		/*邀请链接: 带邀请人的邀请页*/
		s.route("User/getInviteUrl", (p, u) -> ok(new JSONObject().put("url", "{base}/pages/invite.html?inviter=" + u.getInt("user_id"))));

		/*提交认证资料: type_id 1个人(姓名、身份证号、身份证两面), 2代理商与3厂家(五张证件照); 照片须是上传过的文件. 提交后审核中(4)*/
		s.route("certificate/authenticateMiddleman", (p, u) -> {
			JSONObject shop = u.optJSONObject("shop");
			if (shop == null) {
				return err("E009999", "暂无店铺信息");
			}
			JSONObject cert = u.optJSONObject("cert");
			int status = cert == null ? 0 : cert.optInt("cert_status");
			if (status == 2 || status == 4) {
				return err("E000120", status == 2 ? "已认证" : "认证审核中, 请耐心等待");
			}
			String type = p.getOrDefault("type_id", "");
			String[] imgs = "1".equals(type) ? new String[] {"front_side_img", "reverse_side_img"}
					: "2".equals(type) || "3".equals(type) ? new String[] {"business_licence_img", "inspection_img", "organization_img", "front_side_img", "reverse_side_img"} : null;
			if (imgs == null) {
				return err("E000001", "参数不正确: type_id");
			}
			String miss = "1".equals(type) ? ApiServer.missing(p, "truename", "idcard") : null;
			if (miss == null) {
				miss = ApiServer.missing(p, imgs);
			}
			if (miss != null) {
				return err("E000001", "缺少参数: " + miss);
			}
			if ("1".equals(type) && !p.get("idcard").trim().matches("\\d{15}|\\d{17}[\\dXx]")) {
				return err("E000121", "身份证号码格式不正确");
			}
			JSONObject images = new JSONObject();
			for (String k : imgs) {
				String url = p.get(k), key = url.replaceAll("^.*/files/", "");
				if (!url.contains("/files/") || st.file(key) == null) {
					return err("E000122", "照片未上传: " + k);
				}
				images.put(k, url);
			}
			cert = new JSONObject().put("cert_status", 4).put("cert_desc", "").put("person_cert_status", "1".equals(type) ? 4 : 0)
					.put("truename", p.getOrDefault("truename", "").trim()).put("idcard", p.getOrDefault("idcard", "").trim())
					.put("update_time", System.currentTimeMillis() / 1000).put("auth_images", "").put("cert_images", images);
			u.put("cert", cert);
			ApiServer.log("认证资料 shop_id=" + shop.getInt("shop_id") + " type_id=" + type + " 照片" + imgs.length + "张 -> 审核中");
			return ok(new JSONObject().put("cert_status", 4));
		});

		/*退出登录: 作废当前token*/
		s.route("public/userLogout", (p, u) -> {
			if (u != null) {
				st.sessions.remove(p.get("token"));
				ApiServer.log("退出登录 mobile=" + u.getString("mobile"));
			}
			return ok(new JSONObject());
		});
	}

	private static JSONObject shopSwitch(JSONObject u, Map<String, String> p, String key) throws Exception {
		JSONObject shop = u.optJSONObject("shop");
		if (shop == null) {
			return err("E009999", "暂无店铺信息");
		}
		String v = p.get(key);
		if (!"1".equals(v) && !"2".equals(v)) {
			return err("E000001", "参数不正确: " + key);
		}
		shop.put(key, Integer.parseInt(v));
		ApiServer.log("设置 shop_id=" + shop.getInt("shop_id") + " " + key + "=" + v);
		return ok(new JSONObject());
	}
}
