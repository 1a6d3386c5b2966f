// 替代 QQ SDK 的 IUiListener：分享完成的回调。
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);
}
