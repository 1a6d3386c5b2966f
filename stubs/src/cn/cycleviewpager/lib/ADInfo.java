// 替代轮播图库的 ADInfo：一条广告的图片地址、跳转地址和标题。
package cn.cycleviewpager.lib;

public class ADInfo {

	private String image_url;
	private String url;
	private String title;

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
