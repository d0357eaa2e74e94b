// Stand-in for the Easemob chat SDK's EMChat: whether the chat session is signed in.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	boolean loggedIn;

	public static EMChat getInstance() {
		return instance;
	}

	// 应用每次启动（一个新进程）时聊天服务都未登录
	public void init(Context context) {
		loggedIn = false;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}
}
