/*
 * Holds one goods image: its id, its storage path and an int flag marking whether it is the first
 * image. Instances of this class fill the img_list of GoodsUnit.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;

/**
 * 车源图片
 *
 */
public class GoodsImage implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private int images_id;
	private String image_path;//图片路径
	private int is_first;//是否首图
	public int getImages_id() {
		return images_id;
	}
	public void setImages_id(int images_id) {
		this.images_id = images_id;
	}
	public String getImage_path() {
		return image_path;
	}
	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}
	public int getIs_first() {
		return is_first;
	}
	public void setIs_first(int is_first) {
		this.is_first = is_first;
	}	
}
