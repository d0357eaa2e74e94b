// Stand-in for the cplatform MD5 helper: MD5 of the UTF-8 text as 32 lowercase hex digits.
package com.cplatform.util2.security;

import java.security.MessageDigest;

public final class MD5 {

	public static String digest2Str(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
