// 替代微信 SDK 的 IWXAPI：应用用到的注册、检查安装和发送请求。
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
