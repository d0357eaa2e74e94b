/*
 * Mutable id-and-name pair; toString returns just the name, which is null until setName is called.
 */
package com.calrano.doctorli.model;

// 地区（省、市）
public class DiQu {
	private int id;
	private String name;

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

	// 下拉框显示地区名，也作为查询的省、市
	@Override
	public String toString() {
		return name;
	}
}
