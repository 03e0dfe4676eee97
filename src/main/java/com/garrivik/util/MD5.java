package com.garrivik.util;

import java.security.MessageDigest;

/**
 * MD5 digest as 32 lower-case hex characters. The image cache names its files
 * md5(url without extension) + "." + extension.
 */
public class MD5 {

	public static String getMD5Str(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// UTF-8 bytes, so the same text names the same file whatever the device charset.
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Two lower-case digits per byte keep leading zeros: byte 0x0A becomes "0a".
				sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
				sb.append(Character.forDigit(b & 0x0F, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present; this cannot happen.
			throw new IllegalStateException(e);
		}
	}
}
