/*
 * Null-safe static checks: isEmpty trims first, while the two regex tests must match the whole
 * string, so " 13812345678" fails the phone check.
 */
package com.calrano.doctorli.util;

import java.util.regex.Pattern;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	// 手机号：1 开头的 11 位数字
	public static boolean isMobileNO(String mobile) {
		return mobile != null && Pattern.matches("1\\d{10}", mobile);
	}

	// 密码只能由数字、字母或 _ 组成
	public static boolean checkPasswdRule(String passwd) {
		return passwd != null && Pattern.matches("\\w+", passwd);
	}
}
