/*
 * Serializable hospital record: an int id, name, level and typeStr strings, and an address split
 * into province, city, county and street. Nothing is validated or combined, so callers that need
 * one address line must join the four parts themselves.
 */
package com.calrano.doctorli.model;

import java.io.Serializable;

// 医院
public class Hospital implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized forms readable across builds while the fields stay
	 * compatible; changing it makes earlier serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String level;
	private String typeStr;
	private String province;
	private String city;
	private String county;
	private String street;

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

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getTypeStr() {
		return typeStr;
	}

	public void setTypeStr(String typeStr) {
		this.typeStr = typeStr;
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
}
