/* API服务替身: 应用HTTP接口的 public/* 与 user/* (登录、图片/短信验证码、注册、找回密码、用户信息、关于) */
package stub.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static stub.server.ApiServer.err;
import static stub.server.ApiServer.ok;

class UserApi {

	private static final long SMS_TTL = 10 * 60000L;	/*短信验证码10分钟有效*/

	static void register(ApiServer s) {
		final Store st = s.store;

		/*登录*/
		s.route("public/userLogin", (p, u) -> {
			String miss = ApiServer.missing(p, "mobile", "password");
			if (miss != null) {
				return err("E000001", "缺少参数: " + miss);
			}
			JSONObject user = st.userByMobile(p.get("mobile"));
			if (user == null) {
				return err("E000101", "该手机号码尚未注册");
			}
			if (!p.get("password").equals(user.getString("password"))) {
				return err("E000102", "密码错误");
			}
			return ok(new JSONObject().put("token", st.newToken(user)).put("user_id", user.getInt("user_id")).put("mobile", user.getString("mobile")));
		});

		/*图片验证码*/
		s.route("Public/verify", (p, u) -> {
			String flag = st.hex(8), code = st.digits(4);
			st.captchas.put(flag, code);
			ApiServer.log("图片验证码 flag=" + flag + " code=" + code);
			return ok(new JSONObject().put("url", "{base}/files/captcha_" + flag + ".png").put("sms_code_flag", flag));
		});

		/*短信验证码: sms_type 1注册 2换手机号(须未注册), 3找回密码 4改密码(须已注册)*/
		s.route("public/getMobileCode", (p, u) -> {
			String mobile = p.get("mobile"), type = p.get("sms_type"), flag = p.get("sms_code_flag");
			if (mobile == null || !mobile.matches("1\\d{10}")) {
				return err("E000109", "手机号码格式不正确");
			}
			boolean mustBeNew = "1".equals(type) || "2".equals(type);
			if (!mustBeNew && !"3".equals(type) && !"4".equals(type)) {
				return err("E000110", "短信类型不正确");
			}
			String answer = flag == null ? null : st.captchas.get(flag);
			if (answer == null || !answer.equals(p.getOrDefault("sms_code", "").trim())) {
				return err("E000104", "图片验证码错误");
			}
			boolean known = st.userByMobile(mobile) != null;
			if (mustBeNew && known) {
				return err("E000103", "该手机号码已注册");
			}
			if (!mustBeNew && !known) {
				return err("E000101", "该手机号码尚未注册");
			}
			st.captchas.remove(flag);
			Store.SmsCode c = new Store.SmsCode();
			c.code = st.digits(6);
			c.expire = System.currentTimeMillis() + SMS_TTL;
			st.smsCodes.put(mobile + "#" + type, c);
			ApiServer.log("短信验证码 mobile=" + mobile + " sms_type=" + type + " code=" + c.code);
			return ok(new JSONObject());
		});

		/*注册(不带店铺)*/
		s.route("public/userRegister", (p, u) -> {
			JSONObject bad = checkPassword(p);
			if (bad == null && st.userByMobile(p.get("mobile")) != null) {
				bad = err("E000103", "该手机号码已注册");
			}
			if (bad == null) {
				bad = useSmsCode(st, p, "1");
			}
			if (bad != null) {
				return bad;
			}
			JSONObject user = st.addUser(p.get("mobile"), p.get("password"));
			ApiServer.log("新用户 mobile=" + p.get("mobile") + " user_id=" + user.getInt("user_id"));
			return ok(new JSONObject().put("user_id", user.getInt("user_id")).put("mobile", p.get("mobile")));
		});

		/*找回密码*/
		s.route("public/getNewPwd", (p, u) -> {
			JSONObject bad = checkPassword(p);
			JSONObject user = st.userByMobile(p.get("mobile"));
			if (bad == null && user == null) {
				bad = err("E000101", "该手机号码尚未注册");
			}
			if (bad == null) {
				bad = useSmsCode(st, p, "3");
			}
			if (bad != null) {
				return bad;
			}
			user.put("password", p.get("password"));
			ApiServer.log("重设密码 mobile=" + p.get("mobile"));
			return ok(new JSONObject());
		});

		/*会员信息(数组)*/
		s.route("user/getUserInfo", (p, u) -> ok(new JSONArray().put(new JSONObject().put("user_id", u.getInt("user_id")).put("mobile", u.getString("mobile")))));

		/*关于*/
		s.route("user/about", (p, u) -> ok(st.seed.getJSONObject("about")));
	}

	/*mobile/password/code 齐全, 密码为小写md5*/
	static JSONObject checkPassword(Map<String, String> p) throws Exception {
		String miss = ApiServer.missing(p, "mobile", "password", "code");
		if (miss != null) {
			return err("E000001", "缺少参数: " + miss);
		}
		return p.get("password").matches("[0-9a-f]{32}") ? null : err("E000111", "密码格式不正确");
	}

	/*核对并用掉短信验证码, 通过时为null*/
	static JSONObject useSmsCode(Store st, Map<String, String> p, String type) throws Exception {
		Store.SmsCode c = st.smsCodes.get(p.get("mobile") + "#" + type);
		if (c == null || !c.code.equals(p.get("code").trim())) {
			return err("E000106", "短信验证码错误");
		}
		if (c.used) {
			return err("E000107", "短信验证码已使用, 请重新获取");
		}
		if (c.expire < System.currentTimeMillis()) {
			return err("E000108", "短信验证码已过期, 请重新获取");
		}
		c.used = true;
		return null;
	}
}
