/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters, or null on any
 * exception.
 */
package com.qualatec.nciyuan.util;

import java.security.MessageDigest;

/**
 * MD5加密
 * 
 */
public class MD5Class {

	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 返回字符串MD5摘要的32位小写十六进制串
	 */
	public static String MD5Encode(String origin) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					origin.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask undoes sign extension: byte 0xff is -1, and (-1 >> 4) & 0x0f is 15,
				// giving "ff".
				sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
