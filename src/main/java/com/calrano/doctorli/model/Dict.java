/*
 * Value-and-name pair; toString gives only the name, so lists that render items by toString show
 * names and keep value out of view.
 */
package com.calrano.doctorli.model;

// 字典项（专科、职称、医院）
public class Dict {
	private String value;
	private String name;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// 下拉框显示名称
	@Override
	public String toString() {
		return name;
	}
}
