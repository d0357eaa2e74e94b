package com.calrano.doctorli.domain;

/**
 * 好友（聊天联系人）
 */
public class EaseUser {
}
