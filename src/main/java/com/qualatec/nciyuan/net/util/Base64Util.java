/*
 * Returns standard Base64 text for a byte array using commons-codec, turned into a String with the
 * platform default charset.
 */
package com.qualatec.nciyuan.net.util;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64编码
 * 
 */
public class Base64Util {

	public static String encode(byte[] data) {
		return new String(Base64.encodeBase64(data));
	}
}
