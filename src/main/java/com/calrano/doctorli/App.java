/*
 * Application subclass that stores itself in a static field on creation, makes a directory on
 * external storage, then initializes EaseUI. It also keeps an in-memory map of EaseUser contacts
 * keyed by name, which is created lazily on the first put. Its getters read the login name, user
 * name, avatar and user type from LocalUserInfo. getInstance returns null until onCreate has run.
 */
package com.calrano.doctorli;

import android.annotation.SuppressLint;
import android.app.Application;

import com.calrano.doctorli.controller.EaseUI;
import com.calrano.doctorli.domain.EaseUser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class App extends Application {
	public static App instance;

    /**
     * Stays null until putContactsMap or setContactsMap runs, so getContactsMap can return null;
     * deleteByName and clearContactsMap do nothing in that case.
     */
    private Map<String, EaseUser> contactsMap;

    public Map<String, EaseUser> getContactsMap(){
        return contactsMap;
    }

    public void putContactsMap(String name,EaseUser user){
        if (contactsMap != null){
            contactsMap.put(name,user);
        } else {
            contactsMap = new HashMap<String, EaseUser>();
            contactsMap.put(name,user);
        }
    }

    public void deleteByName(String name){
        if (contactsMap != null){
            contactsMap.remove(name);
        }
    }

    public void clearContactsMap(){
        if (contactsMap != null){
            contactsMap.clear();
        }
    }

    /**
     * Keeps the given map itself, not a copy, so later puts and removes also change the caller's
     * map, and passing null resets the lazy state.
     */
    public void setContactsMap(Map<String, EaseUser> map){
        contactsMap = map;
    }

	public static App getInstance() {
		return instance;
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
        initFile();
        // 环信EaseUI初始化；
        EaseUI.getInstance().init(this);
    }

    @SuppressLint("SdCardPath")
    public void initFile(){
        File file = new File("/sdcard/doctorli");

        // mkdirs also creates any missing parent folders.
        if (!file.exists()){
            file.mkdirs();
        }
    }

    // 获取登录名
    public String getLoginName(){
        return LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("login_name");
    }

    // 获取用户名
    public String getUserName(){
        return LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("user_name");
    }

    public String getAvatar() {
        return LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("touxiang");
    }

    public String getUtype(){
        return LocalUserInfo.getInstance(getApplicationContext()).getUserInfo("uType");
    }
}
