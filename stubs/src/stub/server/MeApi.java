/* API服务替身: 应用HTTP接口的 user/* 的设置与账号、certificate/authenticateMiddleman、意见反馈、邀请 */
package stub.server;

class MeApi {

	static void register(ApiServer s) {
	}
}
