/* API服务替身: 应用HTTP接口的 message/*、transaction/*、customer/* (消息、交易管理、客户) */
package stub.server;

class TradeApi {

	static void register(ApiServer s) {
	}
}
