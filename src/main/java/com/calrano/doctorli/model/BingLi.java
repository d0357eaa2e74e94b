/*
 * Serializable bean with an int id, content text, a creation time already formatted as a string,
 * and a list of image strings; it only holds data, with no checks or conversions.
 */
package com.calrano.doctorli.model;

import java.io.Serializable;
import java.util.List;

// 健康档案（病历）
public class BingLi implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String content;
	private String createTimeStr;
	/**
	 * setImgList keeps the caller's list itself, not a copy, so later changes to that list show
	 * through getImgList.
	 */
	private List<String> imgList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}
}
