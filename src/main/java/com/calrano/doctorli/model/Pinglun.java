/*
 * Mutable record linking a uphone and a dphone string, with an id, a pjTypeStr and the content
 * text. Unlike BingLi, Hospital, Order and User, it does not implement Serializable.
 */
package com.calrano.doctorli.model;

// 对医生的评论
public class Pinglun {
	private int id;
	private String uphone;
	private String dphone;
	private String pjTypeStr;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUphone() {
		return uphone;
	}

	public void setUphone(String uphone) {
		this.uphone = uphone;
	}

	public String getDphone() {
		return dphone;
	}

	public void setDphone(String dphone) {
		this.dphone = dphone;
	}

	public String getPjTypeStr() {
		return pjTypeStr;
	}

	public void setPjTypeStr(String pjTypeStr) {
		this.pjTypeStr = pjTypeStr;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
