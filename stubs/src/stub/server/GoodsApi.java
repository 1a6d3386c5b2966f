/* API服务替身: 应用HTTP接口的 goods/* 与 distribution/follow、cancelFollow (商品、列表筛选排序分页、上下架、售出、分销、代理、关注) */
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static stub.server.ApiServer.err;
import static stub.server.ApiServer.missing;
import static stub.server.ApiServer.ok;

class GoodsApi {

	/*对一件商品的改动: 货主或代理方的店铺id、商品 -> 出错时的提示, 成功为null*/
	interface Change {
		String apply(int shop, JSONObject g) throws Exception;
	}

	static void register(ApiServer s) {
		final Store st = s.store;

		s.route("goods/getGoodsList", (p, u) -> list(st, p, u));

		/*商品详情和货主店铺, 别人看时浏览数加一*/
		s.route("goods/getGoodsInfo", (p, u) -> {
			JSONObject g = st.goodsById(num(p.get("goods_id"), -1));
			if (g == null) {
				return err("E009999", "商品不存在");
			}
			if (g.optInt("shop_id") != shopOf(u)) {
				g.put("pv", g.optInt("pv") + 1);
			}
			JSONObject owner = st.userByShop(g.optInt("shop_id"));
			JSONObject shop = new JSONObject(owner.getJSONObject("shop").toString()).put("user_id", owner.getInt("user_id"))
					.put("shop_count", st.shopCount(g.optInt("shop_id")));
			return ok(new JSONObject().put("goods_info", row(st, g, shopOf(u))).put("shop_info", shop));
		});

		/*货主的上下架、删除、分销*/
		s.route("goods/sale", (p, u) -> own(st, p, u, (shop, g) -> status(g, 2, 1, "只有已下架的商品能上架")));
		s.route("goods/unsale", (p, u) -> own(st, p, u, (shop, g) -> status(g, 1, 2, "只有在售的商品能下架")));
		s.route("goods/delete", (p, u) -> own(st, p, u, (shop, g) -> {
			g.put("is_delete", 1);
			return null;
		}));
		s.route("goods/distribution", (p, u) -> {
			double fix = dbl(p.get("commission_fix"), -1), rate = dbl(p.get("commission_rate"), -1);
			if (fix < 0 && (rate < 0 || rate > 100)) {
				return err("E000001", "佣金不正确");
			}
			return own(st, p, u, (shop, g) -> {
				if (g.optInt("goods_status") != 1) {
					return "只有在售的商品能分销";
				}
				double c = fix >= 0 ? fix : Math.round(price(g) * rate) / 100.0;
				if (c > price(g)) {
					return "佣金不能高于价格";
				}
				g.put("is_allow_agent", 1).put("commission_fix", c);
				return null;
			});
		});
		s.route("goods/cancelDistribution", (p, u) -> own(st, p, u, (shop, g) -> {
			g.put("is_allow_agent", 2);
			return null;
		}));
		s.route("goods/setPriceShare", (p, u) -> {
			int v = num(p.get("is_display_price"), 0);
			if (v != 1 && v != 2) {
				return err("E000001", "缺少参数: is_display_price");
			}
			p.put("goods_ids", p.getOrDefault("goods_id", ""));
			return own(st, p, u, (shop, g) -> {
				g.put("is_display_price", v);
				return null;
			});
		});

		/*货主自己售出: 记一条售出记录*/
		s.route("goods/doSaleFinished", (p, u) -> {
			String m = missing(p, "goods_id", "deal_price", "deal_user");
			if (m != null || dbl(p.get("deal_price"), -1) < 0) {
				return err("E000001", "缺少参数: " + (m == null ? "deal_price" : m));
			}
			p.put("goods_ids", p.get("goods_id"));
			return own(st, p, u, (shop, g) -> {
				String e = status(g, 1, 3, "只有在售的商品能设为已售");
				if (e == null) {
					sale(st, g, shop, dbl(p.get("deal_price"), 0), p.get("deal_user"));
				}
				return e;
			});
		});

		/*代理: 别家开放代理的在售商品*/
		s.route("goods/agent", (p, u) -> each(st, p, u, (shop, g) -> {
			if (g.optInt("shop_id") == shop) {
				return "不能代理自己的商品";
			}
			if (g.optInt("is_allow_agent") != 1 || g.optInt("goods_status") != 1) {
				return "该商品未开放代理";
			}
			if (st.agentOf(shop, g.optInt("goods_id")) != null) {
				return "已代理该商品";
			}
			st.agents.add(new JSONObject().put("shop_id", shop).put("user_id", st.userByShop(shop).getInt("user_id")).put("goods_id", g.getInt("goods_id"))
					.put("self_shop_id", g.getInt("shop_id")).put("agent_goods_status", 1).put("create_time", now()));
			return null;
		}));
		s.route("goods/cancelAgent", (p, u) -> agented(st, p, u, (shop, a) -> {
			st.agents.remove(a);
			return null;
		}));
		s.route("goods/agentSale", (p, u) -> agented(st, p, u, (shop, a) -> agentStatus(a, 2, 1, "只有已下架的代理商品能上架")));
		s.route("goods/agentUnsale", (p, u) -> agented(st, p, u, (shop, a) -> agentStatus(a, 1, 2, "只有在售的代理商品能下架")));

		/*代理商售出: 交给货主审核的申请*/
		s.route("goods/doAgentSaleFinished", (p, u) -> {
			String m = missing(p, "goods_id", "agent_deal_price", "deal_user");
			if (m != null || dbl(p.get("agent_deal_price"), -1) < 0) {
				return err("E000001", "缺少参数: " + (m == null ? "agent_deal_price" : m));
			}
			p.put("goods_ids", p.get("goods_id"));
			return agented(st, p, u, (shop, a) -> {
				if (a.optInt("agent_goods_status") != 1 || st.goodsById(a.getInt("goods_id")).optInt("goods_status") != 1) {
					return "该商品已不在售";
				}
				JSONObject last = apply(st, a);
				if (last != null && last.optInt("sale_application_status") == 1) {
					return "已提交售出申请, 请等待货主审核";
				}
				int id = 0;
				for (JSONObject x : st.applies) {
					id = Math.max(id, x.optInt("apply_id"));
				}
				st.applies.add(new JSONObject().put("apply_id", id + 1).put("shop_id", shop).put("user_id", a.get("user_id")).put("goods_id", a.get("goods_id"))
						.put("self_shop_id", a.get("self_shop_id")).put("agent_deal_price", dbl(p.get("agent_deal_price"), 0)).put("deal_user", p.get("deal_user"))
						.put("sale_application_status", 1).put("rejection_content", "").put("message", "").put("create_time", now()));
				return null;
			});
		});

		/*关注(喜欢)与取消*/
		s.route("distribution/follow", (p, u) -> each(st, p, u, (shop, g) -> {
			if (follow(st, shop, g) != null) {
				return "已关注该商品";
			}
			st.follows.add(new JSONObject().put("shop_id", shop).put("user_id", u.getInt("user_id")).put("goods_id", g.getInt("goods_id")).put("create_time", now()));
			g.put("follow_count", g.optInt("follow_count") + 1);
			return null;
		}));
		s.route("distribution/cancelFollow", (p, u) -> each(st, p, u, (shop, g) -> {
			JSONObject f = follow(st, shop, g);
			if (f == null) {
				return "未关注该商品";
			}
			st.follows.remove(f);
			g.put("follow_count", Math.max(0, g.optInt("follow_count") - 1));
			return null;
		}));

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
			JSONObject g = new JSONObject().put("goods_id", id + 1).put("shop_id", shop.getInt("shop_id")).put("release_time", now())
					.put("pv", 0).put("pc", 0).put("follow_count", 0).put("tonnage", 0);
			fill(st, g, p);
			if (g.optInt("goods_status") <= 0) {
				g.put("goods_status", 1);
			}
			st.goods.add(g);
			ApiServer.log("发布商品 goods_id=" + g.getInt("goods_id") + " " + g.getString("goods_name") + " (" + g.getString("cate_parent_name") + "/" + g.getString("cate_name") + ") 图片" + g.getJSONArray("img_list").length() + "张 主图 " + g.getString("img_url"));
			return ok(new JSONObject().put("goods_id", g.getInt("goods_id")));
		});

		/*编辑: 只能改本店的商品, 改传来的字段*/
		s.route("goods/editGoods", (p, u) -> {
			if (ApiServer.missing(p, "goods_id") != null) {
				return err("E000001", "缺少参数: goods_id");
			}
			JSONObject g = st.goodsById(num(p.get("goods_id"), -1));
			if (g != null) {
				if (g.getInt("shop_id") != shopOf(u)) {
					return err("E000003", "不能编辑其他店铺的货品");
				}
				fill(st, g, p);
				ApiServer.log("编辑商品 goods_id=" + g.getInt("goods_id") + " " + g.getString("goods_name"));
				return ok(new JSONObject().put("goods_id", g.getInt("goods_id")));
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

	/*商品列表: select_type 1自己的 2代理的(按代理状态) 3本店浏览 4别家开放代理的 5某店开放代理的; 筛选、关键字、排序、分页*/
	static JSONObject list(Store st, Map<String, String> p, JSONObject u) throws Exception {
		int me = shopOf(u), type = num(p.get("select_type"), 1), status = num(p.get("goods_status"), -1);
		int shop = type == 1 ? me : num(p.get("shop_id"), type == 3 ? me : -1);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : st.goods) {
			if (g.optInt("is_delete") == 1) {
				continue;
			}
			JSONObject a = st.agentOf(me, g.getInt("goods_id"));
			boolean in;
			if (type == 2) {
				in = a != null && (status < 0 || sameStatus(a.optInt("agent_goods_status"), status));
			} else if (type == 4 || type == 5) {
				in = g.optInt("is_allow_agent") == 1 && (type == 4 ? g.optInt("shop_id") != me : g.optInt("shop_id") == shop)
						&& sameStatus(g.optInt("goods_status"), status < 0 ? 1 : status);
			} else {
				in = g.optInt("shop_id") == shop && (status < 0 || sameStatus(g.optInt("goods_status"), status));
			}
			if (in && matches(g, p)) {
				found.add(g);
			}
		}
		found.sort(order(p.get("sort")));
		JSONObject data = ApiServer.page(found, p, 15);
		JSONArray arr = data.getJSONArray("list");
		if (arr.length() == 0) {
			return err("E009999", "暂无数据");
		}
		for (int i = 0; i < arr.length(); i++) {
			arr.put(i, row(st, arr.getJSONObject(i), me));
		}
		return ok(data);
	}

	/*筛选状态7为已售(3自己售出、4代理商售出; 代理关系里3为已售)*/
	private static boolean sameStatus(int v, int wanted) {
		return wanted == 7 ? v == 3 || v == 4 : v == wanted;
	}

	/*GoodsFilter.combineParam 的各筛选项和关键字*/
	private static boolean matches(JSONObject g, Map<String, String> p) {
		int tag = num(p.get("tag_id"), 0), model = num(p.get("model_id"), -1), prov = num(p.get("province_id"), 0);
		if (tag > 0 && g.optInt("tag_id") != tag || model >= 0 && g.optInt("model_id") != model || prov > 0 && g.optInt("province_id") != prov
				|| num(p.get("new_sale"), -1) == 1 && g.optInt("new_sale") != 1) {
			return false;
		}
		if (!oneOf(p.get("cate_id"), g.optInt("cate_id"), g.optInt("parent_id")) || !oneOf(p.get("brand_ids"), g.optInt("brand_id"), -1)
				|| !oneOf(p.get("city_ids"), g.optInt("city_id"), -1)) {
			return false;
		}
		long now = now();
		int age = Calendar.getInstance().get(Calendar.YEAR) - g.optInt("product_year");
		double days = (now - g.optLong("release_time")) / 86400.0;
		if (!inRanges(p.get("hours"), g.optDouble("hours")) || !inRanges(p.get("price"), price(g) / 10000) || !inRanges(p.get("commission_fix"), g.optDouble("commission_fix"))
				|| !inRanges(p.get("tonnage"), g.optDouble("tonnage")) || !inRanges(p.get("product_year"), age) || !inRanges(p.get("release_time"), days)) {
			return false;
		}
		String kw = p.get("keyword");
		if (kw != null && !kw.trim().isEmpty()) {
			String text = "";
			for (String k : new String[] {"goods_name", "brand_name", "model_name", "cate_name", "cate_parent_name", "province_name", "city_name", "description"}) {
				text += g.optString(k) + " ";
			}
			for (String w : kw.trim().toLowerCase().split("\\s+")) {
				if (!text.toLowerCase().contains(w)) {
					return false;
				}
			}
		}
		return true;
	}

	/*"3,7" 这样的多个id里有a或b; 空串或没有时不筛*/
	private static boolean oneOf(String ids, int a, int b) {
		if (ids == null || ids.trim().isEmpty()) {
			return true;
		}
		for (String id : ids.split(",")) {
			int v = num(id.trim(), Integer.MIN_VALUE);
			if (v == a || v == b) {
				return true;
			}
		}
		return false;
	}

	/*"0-10,60-" 这样的区间(含下限不含上限, 上限空为不限); 单个数为上限(如发布时间"7"为7天内)*/
	private static boolean inRanges(String ranges, double v) {
		if (ranges == null || ranges.trim().isEmpty()) {
			return true;
		}
		for (String r : ranges.split(",")) {
			int i = r.indexOf('-');
			double lo = i < 0 ? 0 : dbl(r.substring(0, i), 0), hi = dbl(i < 0 ? r : r.substring(i + 1), Double.MAX_VALUE);
			if (v >= lo && (i < 0 ? v <= hi : v < hi)) {
				return true;
			}
		}
		return false;
	}

	/*排序: "字段-ASC/DESC", 也认 GoodsFilter 注释里的 time、hours、t5p、t5pdown、commission、commission_down、hot、hot_down; 默认最新发布在前*/
	private static Comparator<JSONObject> order(String sort) {
		String s = sort == null || sort.isEmpty() ? "release_time-DESC" : sort;
		String[][] alias = {{"time", "release_time-DESC"}, {"hours", "hours-ASC"}, {"t5p", "price-ASC"}, {"t5pdown", "price-DESC"}, {"commission", "commission_fix-ASC"},
				{"commission_down", "commission_fix-DESC"}, {"hot", "pv-ASC"}, {"hot_down", "pv-DESC"}};
		for (String[] a : alias) {
			if (a[0].equals(s)) {
				s = a[1];
			}
		}
		final String key = s.replaceAll("-(ASC|DESC|asc|desc)$", "");
		Comparator<JSONObject> c = Comparator.comparingDouble(g -> key.equals("price") ? price(g) : g.optDouble(key, 0));
		if (s.toUpperCase().endsWith("-DESC")) {
			c = c.reversed();
		}
		return c.thenComparing(Comparator.comparingInt((JSONObject g) -> g.optInt("goods_id")).reversed());
	}

	/*应答里的一行: 商品加上列表用的键、与请求店铺的关系(goods_flag 1自己的 2代理的 3别人的)、关注、代理信息; 分享链接带查询串, 应用在后面接 &ss=1/2*/
	static JSONObject row(Store st, JSONObject g, int me) throws Exception {
		JSONObject r = new JSONObject(g.toString());
		int id = g.getInt("goods_id"), count = 0;
		for (JSONObject a : st.agents) {
			count += a.optInt("goods_id") == id ? 1 : 0;
		}
		JSONObject a = st.agentOf(me, id);
		r.put("image_url", g.optString("img_url")).put("region_name", g.optString("province_name") + g.optString("city_name")).put("agent_count", count)
				.put("ba_release_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(g.optLong("release_time") * 1000)))
				.put("goods_flag", g.optInt("shop_id") == me ? 1 : a != null ? 2 : 3).put("is_follow", follow(st, me, g) != null ? 1 : 0)
				.put("goods_share", "{base}/pages/goods.html?goods_id=" + id);
		if (a != null) {
			JSONObject last = apply(st, a), info = new JSONObject(a.toString());
			info.put("ba_create_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(a.optLong("create_time") * 1000))).put("is_display_price", g.optInt("is_display_price"))
					.put("sale_application_status", last == null ? 0 : last.optInt("sale_application_status"))
					.put("agent_deal_price", last == null ? 0 : last.optDouble("agent_deal_price")).put("do_application_time", last == null ? 0 : last.optLong("do_application_time"));
			r.put("goods_agent_info", info);
		}
		return r;
	}

	/*对 goods_ids 里的每件商品做改动; 全部出错时回第一条提示*/
	private static JSONObject each(Store st, Map<String, String> p, JSONObject u, Change c) throws Exception {
		if (missing(p, "goods_ids") != null) {
			return err("E000001", "缺少参数: goods_ids");
		}
		String first = null;
		int done = 0;
		for (String id : p.get("goods_ids").split(",")) {
			JSONObject g = st.goodsById(num(id.trim(), -1));
			String e = g == null ? "商品不存在" : c.apply(shopOf(u), g);
			if (e == null) {
				done++;
			} else if (first == null) {
				first = e;
			}
		}
		return done > 0 ? ok(new JSONObject().put("count", done)) : err("E000002", first);
	}

	/*只对本店自己的商品*/
	private static JSONObject own(Store st, Map<String, String> p, JSONObject u, Change c) throws Exception {
		return each(st, p, u, (shop, g) -> g.optInt("shop_id") != shop ? "不是本店的商品" : c.apply(shop, g));
	}

	/*只对本店代理的商品, 改动的是代理关系*/
	private static JSONObject agented(Store st, Map<String, String> p, JSONObject u, Change c) throws Exception {
		return each(st, p, u, (shop, g) -> {
			JSONObject a = st.agentOf(shop, g.getInt("goods_id"));
			return a == null ? "未代理该商品" : c.apply(shop, a);
		});
	}

	private static String status(JSONObject g, int from, int to, String error) throws Exception {
		if (g.optInt("goods_status") != from) {
			return error;
		}
		g.put("goods_status", to);
		return null;
	}

	private static String agentStatus(JSONObject a, int from, int to, String error) throws Exception {
		if (a.optInt("agent_goods_status") != from) {
			return error;
		}
		a.put("agent_goods_status", to);
		return null;
	}

	/*记一条售出记录(sale_shop 为卖出方)*/
	static void sale(Store st, JSONObject g, int saleShop, double price, String buyer) throws Exception {
		int id = 0;
		for (JSONObject x : st.sales) {
			id = Math.max(id, x.optInt("order_id"));
		}
		st.sales.add(new JSONObject().put("order_id", id + 1).put("order_sn", String.format("SO%d%06d", Calendar.getInstance().get(Calendar.YEAR), id + 1)).put("order_title", "")
				.put("goods_id", g.getInt("goods_id")).put("shop_id", g.getInt("shop_id")).put("sale_shop_id", saleShop).put("deal_price", price).put("deal_user", buyer)
				.put("order_status", 1).put("create_time", now()));
	}

	/*代理关系上最近的售出申请, 没有时为null*/
	static JSONObject apply(Store st, JSONObject a) {
		JSONObject last = null;
		for (JSONObject x : st.applies) {
			if (x.optInt("shop_id") == a.optInt("shop_id") && x.optInt("goods_id") == a.optInt("goods_id")
					&& (last == null || x.optInt("apply_id") > last.optInt("apply_id"))) {
				last = x;
			}
		}
		return last;
	}

	private static JSONObject follow(Store st, int shop, JSONObject g) {
		for (JSONObject f : st.follows) {
			if (f.optInt("shop_id") == shop && f.optInt("goods_id") == g.optInt("goods_id")) {
				return f;
			}
		}
		return null;
	}

	/*标签1(车况良好)时用特价*/
	private static double price(JSONObject g) {
		return g.optInt("tag_id") == 1 && g.optDouble("special_price", 0) > 0 ? g.optDouble("special_price") : g.optDouble("price", 0);
	}

	static int shopOf(JSONObject u) {
		return u != null && u.optJSONObject("shop") != null ? u.optJSONObject("shop").optInt("shop_id") : -1;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static double dbl(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
