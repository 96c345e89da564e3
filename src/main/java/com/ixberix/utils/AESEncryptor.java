/*
 * Encrypts strings with AES under a key made from the MD5 digest of a seed, returning uppercase
 * hex, and reverses that. Both directions get their Cipher from one helper, so the same seed
 * always yields the same key.
 */
package com.ixberix.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密存储：密钥由种子的MD5得到，密文为十六进制字符串。
 * 解密不是本类密文的文字时抛出异常，调用方以原文为准。
 */
public class AESEncryptor {

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] result = cipher(seed, Cipher.ENCRYPT_MODE).doFinal(cleartext.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : result) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		// encrypt always outputs whole 16-byte blocks, which is a multiple of 32 uppercase hex
		// digits. Any other text is rejected before decrypting; "abc" fails the length test.
		if (encrypted.length() == 0 || encrypted.length() % 32 != 0 || !encrypted.matches("[0-9A-F]+")) {
			throw new IllegalArgumentException("not a cipher text");
		}
		byte[] enc = new byte[encrypted.length() / 2];
		for (int i = 0; i < enc.length; i++) {
			enc[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher(seed, Cipher.DECRYPT_MODE).doFinal(enc), "UTF-8");
	}

	private static Cipher cipher(String seed, int mode) throws Exception {
		// MD5 always gives 16 bytes, so the key is AES-128 whatever the seed's length.
		byte[] key = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}
}
