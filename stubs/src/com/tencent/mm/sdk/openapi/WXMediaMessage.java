// 替代微信 SDK 的 WXMediaMessage：分享消息的标题、描述、缩略图和网页对象。
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

	public final WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/*缩略图压缩为 JPEG 保存*/
	public void setThumbImage(Bitmap bmp) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
		thumbData = bos.toByteArray();
	}
}
