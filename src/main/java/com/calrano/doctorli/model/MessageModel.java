/*
 * Holds an int id and an image path string; id reads 0 and imgPath null until set.
 */
package com.calrano.doctorli.model;

// 首页轮播图对应的文章
public class MessageModel {
	private int id;
	private String imgPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
