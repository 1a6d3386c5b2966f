/* API服务替身: 应用HTTP接口的 distribution/* (代理中心、商家名录、供货列表) */
package stub.server;

class AgentApi {

	static void register(ApiServer s) {
	}
}
