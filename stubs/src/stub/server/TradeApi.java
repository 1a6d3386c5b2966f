/* API服务替身: 应用HTTP接口的 message/*、transaction/*、customer/* (消息、交易管理、客户);
 * 消息和交易列表在查询时由 Store 里的售出、代理商售出申请、关注、代理记录与种子里的买家预约、系统通知算出 */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static stub.server.ApiServer.err;
import static stub.server.ApiServer.missing;
import static stub.server.ApiServer.ok;
import static stub.server.GoodsApi.now;
import static stub.server.GoodsApi.num;
import static stub.server.GoodsApi.shopOf;

class TradeApi {

	private static final String[] KINDS = {"sold", "follow", "agent", "activity", "message"};	/*消息的五类: 交易、喜欢、代理、易机活动、系统*/

	static void register(ApiServer s) throws Exception {
		final Store st = s.store;
		/*种子里预约的 days_ago 换成距今的时间(秒)*/
		JSONArray seeded = st.seed.getJSONArray("reservations");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject r = seeded.getJSONObject(i);
			if (r.has("days_ago")) {
				r.put("create_time", now() - r.getLong("days_ago") * 86400 - 3600L * (i % 12)).remove("days_ago");
			}
		}

		/*各类消息的未读数: 上次读该类列表之后的消息*/
		s.route("message/getMessageCount", (p, u) -> {
			JSONObject data = new JSONObject();
			for (String kind : KINDS) {
				long read = st.messageRead.getOrDefault(shopOf(u) + "#" + kind, 0L);
				int n = 0;
				for (JSONObject m : messages(st, u, kind)) {
					n += m.getLong("create_time") > read ? 1 : 0;
				}
				data.put(kind, new JSONObject().put("count", n));
			}
			return ok(data);
		});

		/*某类消息, 新的在前; 读过即记下时间*/
		s.route("message/getMessageList", (p, u) -> {
			String kind = p.get("type");
			if (!Arrays.asList(KINDS).contains(kind)) {
				return err("E000001", "消息类型不正确");
			}
			List<JSONObject> list = messages(st, u, kind);
			list.sort((a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
			st.messageRead.put(shopOf(u) + "#" + kind, now());
			return list.isEmpty() ? err("E009999", "暂无消息") : ok(new JSONArray(list));
		});

		/*待办(代理商对我的车源的待审核申请)与我的申请(被驳回待重新申请)的数量*/
		s.route("transaction/getCount", (p, u) -> {
			int todo = 0, apply = 0;
			for (JSONObject a : applies(st, u, true)) {
				todo += a.optInt("sale_application_status") == 1 ? 1 : 0;
			}
			for (JSONObject a : applies(st, u, false)) {
				apply += a.optInt("sale_application_status") == 2 ? 1 : 0;
			}
			return ok(new JSONObject().put("todo_count", todo).put("apply_count", apply));
		});

		/*已售: 我的车源的售出, 与我代理售出的别家车源, 各带该车源的预约*/
		s.route("transaction/getOrderList", (p, u) -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject sale : st.sales) {
				JSONObject g = st.goodsById(sale.optInt("goods_id"));
				if (g != null && (sale.optInt("shop_id") == shopOf(u) || sale.optInt("sale_shop_id") == shopOf(u)) && matches(g, p)) {
					list.add(new JSONObject(sale.toString()).put("ba_create_time", day(sale.optLong("create_time"))).put("goods_info", GoodsApi.row(st, g, shopOf(u)))
							.put("reserve_list", reserveList(st, g.getInt("goods_id"))));
				}
			}
			return page(list, p);
		});

		/*预定: 我的未售车源中有买家预约的, 各带它的预约记录*/
		s.route("transaction/getGoodsReserveList", (p, u) -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject g : st.goods) {
				JSONArray reserves = reserveList(st, g.optInt("goods_id"));
				if (g.optInt("shop_id") == shopOf(u) && g.optInt("is_delete") != 1 && g.optInt("goods_status") <= 2 && reserves.length() > 0 && matches(g, p)) {
					list.add(new JSONObject().put("goods_info", GoodsApi.row(st, g, shopOf(u))).put("reserve_list", reserves)
							.put("create_time", reserves.getJSONObject(0).getLong("create_time")));
				}
			}
			return page(list, p);
		});

		/*待办: 代理商对我的车源的售出申请*/
		s.route("transaction/getTodoList", (p, u) -> applyList(st, u, p, true));

		/*我的申请: 我代理的别家车源的售出申请(被驳回的可由 goods/doAgentSaleFinished 再申请)*/
		s.route("transaction/getApplyList", (p, u) -> applyList(st, u, p, false));

		/*货主审核代理商的售出申请: 3确认(车源记为代理商售出), 2驳回(须有理由, 至多50字)*/
		s.route("transaction/doAgentSaleFinishedApplication", (p, u) -> {
			String miss = missing(p, "goods_id", "shop_id", "sale_application_status");
			if (miss != null) {
				return err("E000001", "缺少参数: " + miss);
			}
			int status = num(p.get("sale_application_status"), 0);
			String reason = p.getOrDefault("rejection_content", "").trim();
			if (status != 2 && status != 3) {
				return err("E000001", "审核状态不正确");
			} else if (status == 2 && (reason.isEmpty() || reason.length() > 50)) {
				return err("E000001", "请填写50字以内的驳回理由");
			}
			JSONObject g = st.goodsById(num(p.get("goods_id"), 0));
			JSONObject agent = g == null || g.optInt("shop_id") != shopOf(u) ? null : st.agentOf(num(p.get("shop_id"), 0), g.getInt("goods_id"));
			JSONObject a = agent == null ? null : GoodsApi.apply(st, agent);
			if (a == null) {
				return err("E009999", "没有这条售出申请");
			} else if (a.optInt("sale_application_status") != 1) {
				return err("E000201", "该申请已处理过");
			} else if (status == 3 && g.optInt("goods_status") != 1) {
				return err("E000201", "该车源已不在售");
			}
			a.put("sale_application_status", status).put("rejection_content", status == 2 ? reason : "").put("do_application_time", now());
			if (status == 3) {
				g.put("goods_status", 4);
				agent.put("agent_goods_status", 3);
				GoodsApi.sale(st, g, agent.getInt("shop_id"), a.optDouble("agent_deal_price", 0), a.optString("deal_user"));
			}
			return ok(JSONObject.NULL);
		});

		/*客户(按手机号合起来的买家, 带最近的一条预约), 三栏: is_handle=2未处理, is_handle=1已处理, is_collect=1已收藏*/
		s.route("customer/customerReserveList", (p, u) -> {
			Map<String, JSONObject> customers = new LinkedHashMap<String, JSONObject>();
			for (JSONObject r : reservations(st, u, null)) {
				JSONObject c = customers.get(r.getString("mobile"));
				if (c == null) {
					customers.put(r.getString("mobile"), customer(st, u, r).put("reserve_count", 1));
				} else {
					c.put("reserve_count", c.getInt("reserve_count") + 1).put("is_handle", Math.max(c.getInt("is_handle"), r.optInt("is_handle", 2)));
				}
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : customers.values()) {
				if ((p.get("is_handle") == null || p.get("is_handle").equals(c.get("is_handle").toString()))
						&& (p.get("is_collect") == null || p.get("is_collect").equals(c.get("is_collect").toString()))) {
					list.add(c);
				}
			}
			return page(list, p);
		});

		/*一个客户(手机号)对我的车源的全部预约*/
		s.route("customer/customerReserveDetail", (p, u) -> {
			JSONArray arr = new JSONArray();
			for (JSONObject r : reservations(st, u, p.get("mobile"))) {
				arr.put(customer(st, u, r));
			}
			return arr.length() == 0 ? err("E009999", "暂无该客户的预约") : ok(arr);
		});

		/*把一个客户的预约记为已处理*/
		s.route("customer/doHandle", (p, u) -> {
			List<JSONObject> list = reservations(st, u, p.get("mobile"));
			for (JSONObject r : list) {
				r.put("is_handle", 1);
			}
			return list.isEmpty() ? err("E009999", "暂无该客户的预约") : ok(JSONObject.NULL);
		});

		/*收藏(is_collect=1)或取消收藏(0)一个客户*/
		s.route("customer/setCustomerCollectionStatus", (p, u) -> {
			if (!"0".equals(p.get("is_collect")) && !"1".equals(p.get("is_collect"))) {
				return err("E000001", "收藏状态不正确");
			}
			List<JSONObject> list = reservations(st, u, p.get("mobile"));
			for (JSONObject r : list) {
				r.put("is_collect", num(p.get("is_collect"), 0));
			}
			return list.isEmpty() ? err("E009999", "暂无该客户的预约") : ok(JSONObject.NULL);
		});
	}

	private static String day(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
	}

	private static String shopName(Store st, int shopId) throws Exception {
		JSONObject u = st.userByShop(shopId);
		return u == null ? "" : u.getJSONObject("shop").optString("shop_name");
	}

	/*关键字(keyword)对车源标题*/
	private static boolean matches(JSONObject g, Map<String, String> p) {
		String kw = p.get("keyword");
		return kw == null || kw.trim().isEmpty() || g.optString("goods_name").contains(kw.trim());
	}

	/*新的在前, 按 ApiServer.page 分页(size 默认10)*/
	private static JSONObject page(List<JSONObject> all, Map<String, String> p) throws Exception {
		all.sort((a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
		return ok(ApiServer.page(all, p, 10));
	}

	/*售出申请, 每个代理关系只取最近的一条: owner 为真时是我的车源收到的, 否则是我发出的*/
	private static List<JSONObject> applies(Store st, JSONObject u, boolean owner) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : st.agents) {
			JSONObject last = (owner ? a.optInt("self_shop_id") : a.optInt("shop_id")) == shopOf(u) ? GoodsApi.apply(st, a) : null;
			if (last != null && st.goodsById(last.optInt("goods_id")) != null) {
				list.add(last);
			}
		}
		return list;
	}

	private static JSONObject applyList(Store st, JSONObject u, Map<String, String> p, boolean owner) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : applies(st, u, owner)) {
			JSONObject g = st.goodsById(a.getInt("goods_id"));
			if (!matches(g, p)) {
				continue;
			}
			int status = a.optInt("sale_application_status");
			String msg = owner ? shopName(st, a.optInt("shop_id")) + " 申请确认售出, 买家 " + a.optString("deal_user")
					: status == 1 ? "已申请确认售出, 等待货主审核" : status == 2 ? "售出申请被驳回, 可修改后再次申请" : "货主已确认售出";
			list.add(new JSONObject(a.toString()).put("message", a.optString("message").isEmpty() ? msg : a.optString("message"))
					.put("agent_goods_status", st.agentOf(a.optInt("shop_id"), g.getInt("goods_id")).optInt("agent_goods_status"))
					.put("is_display_price", g.optInt("is_display_price")).put("release_time", g.optLong("release_time")).put("ba_release_time", day(g.optLong("release_time")))
					.put("do_application_time", a.optLong("do_application_time", a.optLong("create_time"))).put("goods_info", GoodsApi.row(st, g, shopOf(u))));
		}
		return page(list, p);
	}

	/*我店铺车源的买家预约(mobile 不为null时只取这个客户的)*/
	private static List<JSONObject> reservations(Store st, JSONObject u, String mobile) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray arr = st.seed.getJSONArray("reservations");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject r = arr.getJSONObject(i), g = st.goodsById(r.optInt("goods_id"));
			if (g != null && g.optInt("shop_id") == shopOf(u) && (mobile == null || mobile.equals(r.optString("mobile")))) {
				list.add(r);
			}
		}
		list.sort((a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
		return list;
	}

	/*一个车源的预约记录(预约人、电话、意向价、时间), 新的在前*/
	private static JSONArray reserveList(Store st, int goodsId) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray arr = st.seed.getJSONArray("reservations");
		for (int i = 0; i < arr.length(); i++) {
			JSONObject r = arr.getJSONObject(i);
			if (r.optInt("goods_id") == goodsId) {
				list.add(new JSONObject().put("truename", r.optString("truename")).put("mobile", r.optString("mobile"))
						.put("expect_price", r.optDouble("expect_price", -1)).put("create_time", r.optLong("create_time")));
			}
		}
		list.sort((a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
		return new JSONArray(list);
	}

	/*一条预约作为客户记录, 带预约的车源*/
	private static JSONObject customer(Store st, JSONObject u, JSONObject r) throws Exception {
		JSONObject g = st.goodsById(r.getInt("goods_id"));
		return new JSONObject(r.toString()).put("shop_id", g.optInt("shop_id")).put("sale_shop_id", g.optInt("shop_id")).put("is_handle", r.optInt("is_handle", 2))
				.put("expect_price", r.optDouble("expect_price", -1)).put("goods_info", GoodsApi.row(st, g, shopOf(u)));
	}

	/*一类消息, 由店铺的事件算出: 售出与售出申请(交易), 被关注(喜欢), 被代理(代理), 种子里的通知(易机活动、系统)*/
	private static List<JSONObject> messages(Store st, JSONObject u, String kind) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		int me = shopOf(u);
		if (kind.equals("sold")) {
			for (JSONObject sale : st.sales) {
				JSONObject g = st.goodsById(sale.optInt("goods_id"));
				int seller = sale.optInt("sale_shop_id");
				String what = g == null ? null : "车源「" + g.optString("goods_name") + "」";
				if (g != null && sale.optInt("shop_id") == me) {
					list.add(message("车源已售出", "您的" + what + (seller == me ? "" : "由 " + shopName(st, seller) + " ") + "售出, 成交价 " + price(sale.optDouble("deal_price")),
							sale.optLong("create_time")));
				} else if (g != null && seller == me) {
					list.add(message("代理售出已确认", "您代理的" + what + "已确认售出, 成交价 " + price(sale.optDouble("deal_price")), sale.optLong("create_time")));
				}
			}
			for (JSONObject a : st.applies) {
				JSONObject g = st.goodsById(a.optInt("goods_id"));
				if (g != null && a.optInt("self_shop_id") == me) {
					list.add(message("代理商售出申请", shopName(st, a.optInt("shop_id")) + " 申请确认已售出您的车源「" + g.optString("goods_name") + "」", a.optLong("create_time")));
				} else if (g != null && a.optInt("shop_id") == me && a.optInt("sale_application_status") == 2) {
					list.add(message("售出申请被驳回", "车源「" + g.optString("goods_name") + "」的售出申请被驳回: " + a.optString("rejection_content"),
							a.optLong("do_application_time", a.optLong("create_time"))));
				}
			}
		} else if (kind.equals("follow") || kind.equals("agent")) {
			for (JSONObject f : kind.equals("follow") ? st.follows : st.agents) {
				JSONObject g = st.goodsById(f.optInt("goods_id"));
				if (g != null && g.optInt("shop_id") == me) {
					list.add(message(kind.equals("follow") ? "车源被关注" : "车源被代理", shopName(st, f.optInt("shop_id")) + (kind.equals("follow") ? " 关注了" : " 代理了")
							+ "您的车源「" + g.optString("goods_name") + "」", f.optLong("create_time")));
				}
			}
		} else {
			JSONArray arr = st.seed.getJSONArray("notices");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject n = arr.getJSONObject(i);
				if (kind.equals(n.optString("type"))) {
					list.add(message(n.optString("title"), n.optString("content"), n.optLong("create_time")));
				}
			}
		}
		return list;
	}

	private static JSONObject message(String title, String content, long time) throws Exception {
		return new JSONObject().put("title", title).put("content", content).put("create_time", time);
	}

	private static String price(double yuan) {
		return yuan >= 10000 ? String.format("%.2f万元", yuan / 10000) : String.format("%.0f元", yuan);
	}
}
