/*
 * Serializable order record: an orderCode, a dphone/dname pair, a uphone/uname pair, a total
 * price, and a creation time kept only as preformatted text.
 */
package com.calrano.doctorli.model;

import java.io.Serializable;

// 挂号订单
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderCode;
	private String dphone;
	private String dname;
	private String uphone;
	private String uname;
	/**
	 * sumPrice is a binary double, so decimal amounts such as 0.1 are held only approximately;
	 * nothing here rounds it.
	 */
	private double sumPrice;
	/**
	 * Stored as given; nothing here parses or checks its format.
	 */
	private String createTimeStr;

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getDphone() {
		return dphone;
	}

	public void setDphone(String dphone) {
		this.dphone = dphone;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public String getUphone() {
		return uphone;
	}

	public void setUphone(String uphone) {
		this.uphone = uphone;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public double getSumPrice() {
		return sumPrice;
	}

	public void setSumPrice(double sumPrice) {
		this.sumPrice = sumPrice;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}
}
