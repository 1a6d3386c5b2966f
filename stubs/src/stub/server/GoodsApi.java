/* API服务替身: 应用HTTP接口的 goods/* 与 distribution/follow、cancelFollow (商品、列表筛选排序分页、上下架、售出、分销、代理、关注) */
package stub.server;

class GoodsApi {

	static void register(ApiServer s) {
		form(s);
	}

	/*发布与编辑: goods/addGoods、goods/editGoods*/
	private static void form(ApiServer s) {
	}
}
