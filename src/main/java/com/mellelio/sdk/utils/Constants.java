/*
 * Holds the server base URL that every protocol address starts from and a local-log switch
 * compiled as off.
 */
package com.mellelio.sdk.utils;

/**
 * Build-time settings shared by the library and the protocols.
 */
public class Constants {
	/**
	 * Base URL of the server the protocols talk to.
	 */
	public static final String SERVER_URL = "http://api.dev.sample-vendor.example";

	private static final boolean LOCAL_LOG_ENABLED = false;

	public static boolean isLocalLogEnabled() {
		return LOCAL_LOG_ENABLED;
	}
}
