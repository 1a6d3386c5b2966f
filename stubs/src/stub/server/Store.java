/* API服务替身的内存数据: 启动时从类路径上的 stub-seed.json 载入, 之后的改动只留在内存里 */
package stub.server;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

class Store {

	/*登录会话*/
	static class Session {
		JSONObject user;
		long expire;
	}

	/*发出的短信验证码*/
	static class SmsCode {
		String code;
		long expire;
		boolean used;
	}

	final JSONObject seed;
	final List<JSONObject> users = new ArrayList<JSONObject>();
	/*各店铺的商品: goods_id, shop_id, parent_id, cate_parent_name, cate_id, cate_name, brand_id, brand_name, model_id, model_name, goods_name,
	 * goods_status(1在售 2下架 3自己售出 4代理商售出), is_allow_agent(1开放代理 2否), is_display_price(1显示 2否), hours, tonnage, product_year,
	 * price, special_price(元, 标签1时用), commission_fix(元), province_id/_name, city_id/_name, description, release_time(秒), img_url, img_list,
	 * tag_id, tag_name, pv, pc, follow_count; 删除后带 is_delete 1*/
	final List<JSONObject> goods = new ArrayList<JSONObject>();
	final List<JSONObject> follows = new ArrayList<JSONObject>();	/*关注(喜欢)的商品: shop_id(关注方), user_id, goods_id, create_time(秒)*/
	/*代理关系: shop_id(代理方), user_id(代理方), goods_id, self_shop_id(货主), agent_goods_status(1在售 2下架 3已售), create_time(秒)*/
	final List<JSONObject> agents = new ArrayList<JSONObject>();
	/*售出记录: order_id, order_sn, order_title, goods_id, shop_id(货主), sale_shop_id(卖出方: 货主或代理商), deal_price, deal_user, order_status, create_time(秒)*/
	final List<JSONObject> sales = new ArrayList<JSONObject>();
	/*代理商售出申请: apply_id, shop_id(代理方), user_id(代理方), goods_id, self_shop_id(货主), agent_deal_price, deal_user,
	 * sale_application_status(1待审核 2未通过 3已通过), rejection_content, message, create_time(秒), do_application_time(秒, 处理时)*/
	final List<JSONObject> applies = new ArrayList<JSONObject>();
	final Map<String, Session> sessions = new HashMap<String, Session>();	/*token -> 会话*/
	final Map<String, String> captchas = new HashMap<String, String>();	/*sms_code_flag -> 图片验证码*/
	final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();	/*手机号#sms_type -> 短信验证码*/
	final Map<String, byte[]> files = new HashMap<String, byte[]>();	/*上传的文件*/
	final Set<String> uptokens = new HashSet<String>();
	final List<JSONObject> crashLogs = new ArrayList<JSONObject>();
	private final SecureRandom m_rnd = new SecureRandom();

	private Store(JSONObject seed) throws Exception {
		this.seed = seed;
		JSONArray arr = seed.getJSONArray("users");
		for (int i = 0; i < arr.length(); i++) {
			users.add(arr.getJSONObject(i));
		}
		/*种子里的 days_ago 换成距今的时间(秒)*/
		long now = System.currentTimeMillis() / 1000;
		String[][] lists = {{"goods", "release_time"}, {"follows", "create_time"}, {"agents", "create_time"}, {"sales", "create_time"}, {"applies", "create_time"}};
		List<List<JSONObject>> to = List.of(goods, follows, agents, sales, applies);
		for (int k = 0; k < lists.length; k++) {
			arr = seed.getJSONArray(lists[k][0]);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject r = arr.getJSONObject(i);
				if (r.has("days_ago")) {
					r.put(lists[k][1], now - r.getLong("days_ago") * 86400 - 3600L * (i % 12)).remove("days_ago");
				}
				to.get(k).add(r);
			}
		}
	}

	static Store load() throws Exception {
		try (InputStream in = Store.class.getResourceAsStream("/stub-seed.json")) {
			if (in == null) {
				throw new IOException("stub-seed.json is not on the class path");
			}
			return new Store(new JSONObject(new String(in.readAllBytes(), UTF_8)));
		}
	}

	JSONObject userByMobile(String mobile) {
		for (JSONObject u : users) {
			if (u.optString("mobile").equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/*按token找用户, 过期的会话作废*/
	JSONObject userByToken(String token) {
		Session s = token == null ? null : sessions.get(token);
		if (s != null && s.expire < System.currentTimeMillis()) {
			sessions.remove(token);
			s = null;
		}
		return s == null ? null : s.user;
	}

	String newToken(JSONObject user) {
		Session s = new Session();
		s.user = user;
		s.expire = System.currentTimeMillis() + seed.optLong("token_ttl_minutes", 10080) * 60000L;
		String token = hex(16);
		sessions.put(token, s);
		return token;
	}

	JSONObject addUser(String mobile, String password) throws Exception {
		int id = 0;
		for (JSONObject u : users) {
			id = Math.max(id, u.optInt("user_id"));
		}
		JSONObject u = new JSONObject().put("user_id", id + 1).put("mobile", mobile).put("password", password);
		users.add(u);
		return u;
	}

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		m_rnd.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(m_rnd.nextInt(10));
		}
		return sb.toString();
	}

	/*文件: 上传的, 图片验证码, 种子里的图片(现画纯色PNG)和下载文件; 没有时为null*/
	byte[] file(String key) throws Exception {
		if (files.containsKey(key)) {
			return files.get(key);
		}
		if (key.matches("captcha_\\w+\\.png")) {
			String code = captchas.get(key.substring(8, key.length() - 4));
			return code == null ? null : Pictures.captcha(code);
		}
		String colour = seed.getJSONObject("images").optString(key, null);
		if (colour != null) {
			return Pictures.solid(Color.decode(colour));
		}
		String text = seed.getJSONObject("downloads").optString(key, null);
		return text == null ? null : text.getBytes(UTF_8);
	}

	/*按id找商品(删除的不算), 没有时为null*/
	JSONObject goodsById(int id) {
		for (JSONObject g : goods) {
			if (g.optInt("goods_id") == id && g.optInt("is_delete") != 1) {
				return g;
			}
		}
		return null;
	}

	/*按店铺id找店主用户, 没有时为null*/
	JSONObject userByShop(int shopId) {
		for (JSONObject u : users) {
			if (u.optJSONObject("shop") != null && u.optJSONObject("shop").optInt("shop_id") == shopId) {
				return u;
			}
		}
		return null;
	}

	/*店铺统计: 在售的自己货品与代理货品数, 其中今天发布的自己货品数, 自己货品被喜欢的次数与喜欢它们的店铺数*/
	JSONObject shopCount(int shop) throws Exception {
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		int mine = 0, fresh = 0, agent = 0, follow = 0;
		Set<Integer> shops = new HashSet<Integer>();
		for (JSONObject g : goods) {
			if (g.optInt("shop_id") == shop && g.optInt("goods_status") == 1 && g.optInt("is_delete") != 1) {
				mine++;
				fresh += g.optLong("release_time") >= today ? 1 : 0;
			}
		}
		for (JSONObject a : agents) {
			agent += a.optInt("shop_id") == shop && a.optInt("agent_goods_status") == 1 ? 1 : 0;
		}
		for (JSONObject f : follows) {
			JSONObject g = goodsById(f.optInt("goods_id"));
			if (g != null && g.optInt("shop_id") == shop) {
				follow++;
				shops.add(f.optInt("shop_id"));
			}
		}
		return new JSONObject().put("agent_count", agent).put("follow_count", follow).put("follow_shop_count", shops.size()).put("my_goods_count", mine)
				.put("new_goods_count", fresh);
	}

	/*某店铺对某商品的代理关系, 没有时为null*/
	JSONObject agentOf(int shopId, int goodsId) {
		for (JSONObject a : agents) {
			if (a.optInt("shop_id") == shopId && a.optInt("goods_id") == goodsId) {
				return a;
			}
		}
		return null;
	}

	final List<JSONObject> opinions = new ArrayList<JSONObject>();	/*意见反馈: user_id, content, time*/
	final Map<String, Long> messageRead = new HashMap<String, Long>();	/*店铺id#消息类型 -> 上次读该类消息列表的时间(秒)*/
}
