/*
 * Describes one album image by its ID and by two forms of its path, plus a mutable selection flag.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

/**
 * 相册图片信息
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int image_id;//图片ID
	private String path_absolute;//绝对路径
	private String path_file;//file://路径
	/**
	 * Starts false. Only isChoose and setChoose read or change it, and it is serialized with the
	 * other fields.
	 */
	private boolean choose = false;//是否选中

	public int getImage_id() {
		return image_id;
	}
	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}
	public String getPath_absolute() {
		return path_absolute;
	}
	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}
	public String getPath_file() {
		return path_file;
	}
	public void setPath_file(String path_file) {
		this.path_file = path_file;
	}
	public boolean isChoose() {
		return choose;
	}
	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
