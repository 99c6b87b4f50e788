/*
 * Hashes a string with MessageDigest and returns the digest as a lowercase hex number; HttpRequest
 * uses it to name cache files.
 */
package com.melvolix.image;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5 {
	/**
	 * 计算md5值
	 */
	public static String md5(String data) {
		return hash(data, "MD5");
	}

	/**
	 * getBytes uses the platform default charset. Any exception, including one from null data,
	 * makes the method return null.
	 */
	private static String hash(String data, String algorithm) {
		String hash = null;
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(data.getBytes());
			BigInteger i = new BigInteger(1, md.digest());
			hash = i.toString(16);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return hash;
	}
}
