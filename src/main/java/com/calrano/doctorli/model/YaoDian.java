/*
 * Serializable YaoDian record: name, phone and description under drugstore-prefixed field names,
 * plus the province, city, county and street split used by Hospital and User. It has no id field,
 * and equals is not overridden, so two instances with identical strings still compare as different
 * objects.
 */
package com.calrano.doctorli.model;

import java.io.Serializable;

// 药店
public class YaoDian implements Serializable {
	private static final long serialVersionUID = 1L;
	private String drugstoreName;
	private String drugstorePhone;
	private String description;
	private String province;
	private String city;
	private String county;
	private String street;

	public String getDrugstoreName() {
		return drugstoreName;
	}

	public void setDrugstoreName(String drugstoreName) {
		this.drugstoreName = drugstoreName;
	}

	public String getDrugstorePhone() {
		return drugstorePhone;
	}

	public void setDrugstorePhone(String drugstorePhone) {
		this.drugstorePhone = drugstorePhone;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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
