/*
 * Signum 1 keeps the number positive, and %032x pads leading zeros, so the result is always 32
 * characters long.
 */
package com.zalterio.airqualityly.util.tool;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 摘要 (32位小写十六进制)
 */
public class SimpleEncryption {

	public String encryptToMD5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
