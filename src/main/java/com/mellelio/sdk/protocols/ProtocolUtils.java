/*
 * Computes a request signature: an MD5 over the parameters in key order, followed directly by mac
 * and key, so the map's order never changes the result.
 */
package com.mellelio.sdk.protocols;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class ProtocolUtils {
	/**
	 * @return The lower-case hex MD5 of "name=value" pairs sorted by name and joined with '&',
	 *         followed by the mac and the key.
	 */
	public static String getSign(Map<String, String> params, String mac, String key) {
		StringBuilder sb = new StringBuilder();
		// Copying into a TreeMap sorts by key; for {b=2, a=1}, mac m and key k the hashed text is
		// a=1&b=2mk.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		sb.append(mac).append(key);
		try {
			StringBuilder hex = new StringBuilder();
			// %02x prints two digits per byte, so the result is always 32 characters.
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
