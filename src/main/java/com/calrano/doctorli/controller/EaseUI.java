/*
 * Lazily creates one shared instance, and init only forwards the given context to EMChat's
 * initialisation.
 */
package com.calrano.doctorli.controller;

import android.content.Context;

import com.easemob.chat.EMChat;

/**
 * 环信 EaseUI 的初始化入口
 */
public class EaseUI {
	private static EaseUI instance;

	public static synchronized EaseUI getInstance() {
		if (instance == null) {
			instance = new EaseUI();
		}
		return instance;
	}

	public void init(Context context) {
		EMChat.getInstance().init(context);
	}
}
