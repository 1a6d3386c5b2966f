/* API服务替身: 应用HTTP接口的 basic/* 与 app/* (地区、类目、标签、筛选项、上传凭证、版本、崩溃日志) */
package stub.server;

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

		/*类目: parent_id 为空时是一级类目; often_list 为常用类目*/
		s.route("basic/getNewCategorysList", (p, u) -> {
			JSONObject cates = st.seed.getJSONObject("categories");
			JSONArray all = cates.getJSONArray("list"), often = new JSONArray(), list = new JSONArray();
			String pid = p.getOrDefault("parent_id", "").trim();
			int parent = pid.isEmpty() ? 0 : Integer.parseInt(pid);
			String parentName = "";
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getInt("cate_id") == parent) {
					parentName = all.getJSONObject(i).getString("cate_name");
				}
			}
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (c.getInt("parent_id") == parent) {
					list.put(c);
					if (c.optInt("often") == 1) {
						often.put(new JSONObject(c.toString()).put("cate_parent_name", parentName));
					}
				}
			}
			return ok(new JSONObject().put("v", cates.getString("v")).put("often_list", often).put("list", list));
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
}
