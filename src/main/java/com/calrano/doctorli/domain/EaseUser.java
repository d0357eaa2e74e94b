package com.calrano.doctorli.domain;

/**
 * 好友（聊天联系人），以用户名（手机号）区分
 */
public class EaseUser {
	private String username;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
