/*
 * Holds a doctor's profile fields on top of User, with plain getters and setters and no other
 * logic; the overridden id and create-time accessors read and write the fields declared here.
 */
package com.calrano.doctorli.model;

import java.util.Date;

public class Doctor extends User {
	/**
	 * Fixed version id for Java serialization of this type.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Backs the overridden getId and setId; uId below is a separate value with its own accessors.
	 */
	private int id;
	private String zhicheng;
	private String zhuanke;
	private String techang;
	private String haoping;
	private String description;
	private int uId;
	/**
	 * createTime and createTimeStr are set independently, and neither setter derives one from the
	 * other.
	 */
	private Date createTime;
	private String createTimeStr;
	/**
	 * Integer value paired with atHospitalStr; zhicheng and zhuanke pair with their Str fields in
	 * the same way, and this class never keeps any pair in sync.
	 */
	private int atHospital;
	private String atHospitalStr;
	private String zhichengStr;
	private String zhuankeStr;
	/**
	 * Stored as a double, so amounts are subject to binary floating-point rounding.
	 */
	private double guahaoPrice;
	/**
	 * These counts, like haoping, are kept as strings rather than numbers.
	 */
	private String haoyouCount;
	private String fuwuCount;
	private String tuijianCount;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	public String getZhicheng() {
		return zhicheng;
	}

	public void setZhicheng(String zhicheng) {
		this.zhicheng = zhicheng;
	}

	public String getZhuanke() {
		return zhuanke;
	}

	public void setZhuanke(String zhuanke) {
		this.zhuanke = zhuanke;
	}

	public String getTechang() {
		return techang;
	}

	public void setTechang(String techang) {
		this.techang = techang;
	}

	public String getHaoping() {
		return haoping;
	}

	public void setHaoping(String haoping) {
		this.haoping = haoping;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getuId() {
		return uId;
	}

	public void setuId(int uId) {
		this.uId = uId;
	}

	@Override
	public Date getCreateTime() {
		return createTime;
	}

	@Override
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Override
	public String getCreateTimeStr() {
		return createTimeStr;
	}

	@Override
	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

	public int getAtHospital() {
		return atHospital;
	}

	public void setAtHospital(int atHospital) {
		this.atHospital = atHospital;
	}

	public String getAtHospitalStr() {
		return atHospitalStr;
	}

	public void setAtHospitalStr(String atHospitalStr) {
		this.atHospitalStr = atHospitalStr;
	}

	public String getZhichengStr() {
		return zhichengStr;
	}

	public void setZhichengStr(String zhichengStr) {
		this.zhichengStr = zhichengStr;
	}

	public String getZhuankeStr() {
		return zhuankeStr;
	}

	public void setZhuankeStr(String zhuankeStr) {
		this.zhuankeStr = zhuankeStr;
	}

	public double getGuahaoPrice() {
		return guahaoPrice;
	}

	public void setGuahaoPrice(double guahaoPrice) {
		this.guahaoPrice = guahaoPrice;
	}

	public String getHaoyouCount() {
		return haoyouCount;
	}

	public void setHaoyouCount(String haoyouCount) {
		this.haoyouCount = haoyouCount;
	}

	public String getFuwuCount() {
		return fuwuCount;
	}

	public void setFuwuCount(String fuwuCount) {
		this.fuwuCount = fuwuCount;
	}

	public String getTuijianCount() {
		return tuijianCount;
	}

	public void setTuijianCount(String tuijianCount) {
		this.tuijianCount = tuijianCount;
	}
	

}
