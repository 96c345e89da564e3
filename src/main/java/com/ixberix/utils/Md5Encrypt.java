/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex digits. It returns null if hashing
 * fails, and a null input ends there too.
 */
package com.ixberix.utils;

import java.security.MessageDigest;

public class Md5Encrypt {

	/**
	 * 32位十六进制小写MD5
	 */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
