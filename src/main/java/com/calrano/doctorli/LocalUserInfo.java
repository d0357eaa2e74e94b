/*
 * Keeps the signed-in user's details as strings in a private SharedPreferences file named
 * local_userinfo, reached through the one shared instance that getInstance hands out.
 */
package com.calrano.doctorli;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录用户信息（SharedPreferences），未保存的项读出为 ""。
 */
public class LocalUserInfo {
	private static LocalUserInfo instance;
	private Context appContext;
	private SharedPreferences sp;

	private LocalUserInfo(Context appContext) {
		this.appContext = appContext;
		sp = appContext.getSharedPreferences("local_userinfo", Context.MODE_PRIVATE);
	}

	public static synchronized LocalUserInfo getInstance(Context context) {
		// The application context is stored rather than the caller's, so the instance does not
		// hold on to an Activity.
		Context app = context.getApplicationContext();
		// 应用重新创建时跟着换
		if (instance == null || instance.appContext != app) {
			instance = new LocalUserInfo(app);
		}
		return instance;
	}

	public String getUserInfo(String key) {
		return sp.getString(key, "");
	}

	public void setUserInfo(String key, String value) {
		// commit writes synchronously, so the value is already saved when this returns.
		sp.edit().putString(key, value).commit();
	}

	// 退出登录时清空
	public void clear() {
		sp.edit().clear().commit();
	}
}
