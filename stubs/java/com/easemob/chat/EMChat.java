// Stand-in for the Easemob chat SDK's EMChat: whether the chat session is signed in.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	boolean loggedIn;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}
}
