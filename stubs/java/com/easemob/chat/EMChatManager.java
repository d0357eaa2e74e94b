// Stand-in for the Easemob chat SDK's EMChatManager: signs in any non-empty user and password, answering on the main thread.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String user, final String password, final EMCallBack callBack) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
					callBack.onError(-1, "用户名或密码为空");
				} else {
					EMChat.getInstance().loggedIn = true;
					callBack.onSuccess();
				}
			}
		});
	}
}
