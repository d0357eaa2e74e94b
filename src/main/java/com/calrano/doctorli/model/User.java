/*
 * Serializable user record: id, name and phone, a touxiang string, a uType code, the same
 * four-part address split as Hospital, and the creation time. It is a passive bean with no checks,
 * so each field stays null, or 0 for id, until its setter runs.
 */
package com.calrano.doctorli.model;

import java.io.Serializable;
import java.util.Date;

// 用户（患者、医生、客服）
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String phone;
	private String touxiang;
	private String uType;
	private String province;
	private String city;
	private String county;
	private String street;
	/**
	 * createTime and createTimeStr are independent: setting the Date never fills the string, or
	 * the reverse, so code that sets only one must not read the other.
	 */
	private Date createTime;
	private String createTimeStr;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTouxiang() {
		return touxiang;
	}

	public void setTouxiang(String touxiang) {
		this.touxiang = touxiang;
	}

	/**
	 * The lowercase u after get and set follows the field name uType; keep the accessor and field
	 * spellings in step if either is renamed.
	 */
	public String getuType() {
		return uType;
	}

	public void setuType(String uType) {
		this.uType = uType;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}
}
