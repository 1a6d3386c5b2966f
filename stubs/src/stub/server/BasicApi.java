/* API服务替身: 应用HTTP接口的 basic/* 与 app/* (地区、类目、标签、筛选项、上传凭证、版本、崩溃日志) */
package stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static stub.server.ApiServer.err;
import static stub.server.ApiServer.ok;

class BasicApi {

	static void register(ApiServer s) {
		final Store st = s.store;

		/*带版本号 v 的列表, 客户端版本不同时才重新解析*/
		s.route("basic/getAreas", (p, u) -> ok(st.seed.getJSONObject("areas")));
		s.route("basic/getTagList", (p, u) -> ok(st.seed.getJSONObject("tags")));
		s.route("basic/getRoutineSearch", (p, u) -> ok(st.seed.getJSONObject("routine_search")));

		/*类目: parent_id 为空时是一级类目, often_list 为常用的二级类目(带父类目名); 有 parent_id 时是其下的二级类目*/
		s.route("basic/getNewCategorysList", (p, u) -> {
			JSONObject cates = st.seed.getJSONObject("categories");
			JSONArray all = cates.getJSONArray("list"), often = new JSONArray(), list = new JSONArray();
			String pid = p.getOrDefault("parent_id", "").trim();
			int parent = pid.isEmpty() ? 0 : Integer.parseInt(pid);
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (c.getInt("parent_id") == parent) {
					list.put(c);
				}
				if (parent == 0 && c.getInt("parent_id") != 0 && c.optInt("often") == 1) {
					often.put(new JSONObject(c.toString()).put("cate_parent_name", cate(st, c.getInt("parent_id")).getString("cate_name")));
				}
			}
			return ok(new JSONObject().put("v", cates.getString("v")).put("often_list", often).put("list", list));
		});

		/*按关键字搜类目: 名称含关键字的二级类目(或父类目名含关键字时其全部子类目), 按一级类目分组在 parent 下*/
		s.route("basic/searchCategorysByKeywords", (p, u) -> {
			String kw = p.getOrDefault("keywords", "").trim();
			JSONArray all = st.seed.getJSONObject("categories").getJSONArray("list"), list = new JSONArray();
			for (int i = 0; i < all.length() && !kw.isEmpty(); i++) {
				JSONObject top = all.getJSONObject(i);
				if (top.getInt("parent_id") != 0) {
					continue;
				}
				JSONArray children = new JSONArray();
				for (int j = 0; j < all.length(); j++) {
					JSONObject c = all.getJSONObject(j);
					if (c.getInt("parent_id") == top.getInt("cate_id") && (c.getString("cate_name").contains(kw) || top.getString("cate_name").contains(kw))) {
						children.put(cateOut(c));
					}
				}
				if (children.length() > 0) {
					list.put(cateOut(top).put("parent", children));
				}
			}
			return ok(new JSONObject().put("list", list));
		});

		/*类目下的品牌(cate_id 可为一级或二级类目, 不传为全部): 常用的在前, 其余按首字母*/
		s.route("basic/getNewBrandsListByCateId", (p, u) -> {
			String cid = p.getOrDefault("cate_id", "").trim();
			JSONObject c = cid.isEmpty() ? null : cate(st, Integer.parseInt(cid));
			int top = c == null ? 0 : c.getInt("parent_id") == 0 ? c.getInt("cate_id") : c.getInt("parent_id");
			List<JSONObject> brands = new ArrayList<JSONObject>();
			JSONArray all = st.seed.getJSONArray("brands");
			for (int i = 0; i < all.length(); i++) {
				JSONObject b = all.getJSONObject(i);
				if (top == 0 || ("," + b.getJSONArray("cate_ids").join(",") + ",").contains("," + top + ",")) {
					brands.add(b);
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject b : sorted(brands)) {
				list.put(new JSONObject().put("brand_id", b.getInt("brand_id")).put("brand_name", b.getString("brand_name"))
						.put("first_letter", b.getString("first_letter")).put("is_often", b.optInt("often")).put("sort", list.length()));
			}
			return ok(new JSONObject().put("list", list));
		});

		/*品牌下的型号(有 cate_id 时只取该二级类目的): 常用的在前, 其余按首字母*/
		s.route("basic/getNewModelsListByBrandId", (p, u) -> {
			if (ApiServer.missing(p, "brand_id") != null) {
				return err("E000001", "缺少参数: brand_id");
			}
			String cid = p.getOrDefault("cate_id", "").trim();
			List<JSONObject> models = new ArrayList<JSONObject>();
			JSONArray all = st.seed.getJSONArray("models");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (String.valueOf(m.getInt("brand_id")).equals(p.get("brand_id").trim()) && (cid.isEmpty() || cid.equals(String.valueOf(m.getInt("cate_id"))))) {
					models.add(m);
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject m : sorted(models)) {
				list.put(new JSONObject().put("model_id", m.getInt("model_id")).put("brand_id", m.getInt("brand_id")).put("model_name", m.getString("model_name"))
						.put("first_letter", m.getString("first_letter")).put("is_often", m.optInt("often")));
			}
			return ok(new JSONObject().put("list", list));
		});

		/*七牛上传凭证*/
		s.route("basic/getUptoken", (p, u) -> {
			String token = "up" + st.hex(12);
			st.uptokens.add(token);
			return ok(new JSONObject().put("domain", "{base}/files/").put("uptoken", token));
		});

		/*新版本信息*/
		s.route("app/getAppInfo", (p, u) -> ok(st.seed.getJSONObject("about").getJSONObject("appInfo")));

		/*崩溃日志*/
		s.route("app/uploadCrashLog", (p, u) -> {
			if (ApiServer.missing(p, "crash_log") != null) {
				return err("E000001", "缺少参数: crash_log");
			}
			st.crashLogs.add(new JSONObject().put("file_name", p.getOrDefault("file_name", "")).put("crash_log", p.get("crash_log"))
					.put("device_id", p.getOrDefault("device_id", "")).put("time", System.currentTimeMillis() / 1000));
			ApiServer.log("崩溃日志 file_name=" + p.get("file_name") + " (" + p.get("crash_log").length() + " 字符)");
			return ok(new JSONObject());
		});
	}

	/*类目, 没有时为null*/
	static JSONObject cate(Store st, int id) throws Exception {
		JSONArray all = st.seed.getJSONObject("categories").getJSONArray("list");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("cate_id") == id) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject cateOut(JSONObject c) throws Exception {
		return new JSONObject().put("cate_id", c.getInt("cate_id")).put("parent_id", c.getInt("parent_id")).put("cate_name", c.getString("cate_name"))
				.put("first_letter", c.getString("first_letter")).put("is_often", c.optInt("often"));
	}

	/*常用的在前, 其余按首字母("#"在最后)*/
	private static List<JSONObject> sorted(List<JSONObject> l) {
		l.sort(Comparator.comparing((JSONObject o) -> o.optInt("often") != 1).thenComparing(o -> o.optInt("often") == 1 ? "" : o.optString("first_letter").replace("#", "~")));
		return l;
	}
}
