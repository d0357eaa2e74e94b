/*
 * Holds two strings, keshi and value, with plain getters and setters and no other behaviour.
 */
package com.calrano.doctorli.model;

// 二级科室
public class DoctorGuodu {
	private String keshi;
	private String value;

	public String getKeshi() {
		return keshi;
	}

	public void setKeshi(String keshi) {
		this.keshi = keshi;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
