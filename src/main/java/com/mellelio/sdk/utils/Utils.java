/*
 * Finds a MAC address by walking network interfaces in enumeration order and taking the first one
 * that has a non-loopback IPv4 address.
 */
package com.mellelio.sdk.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class Utils {
	/**
	 * @return The MAC address (lower case, colon separated) of the interface holding the first
	 *         non-loopback IPv4 address, or null when there is none.
	 */
	public static String getLocalMacAddressFromIP(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						byte[] mac = ni.getHardwareAddress();
						// The search stops at that first interface even when it has no hardware
						// address, and returns null without trying later ones.
						if (mac == null)
							return null;
						StringBuilder sb = new StringBuilder();
						for (byte b : mac) {
							if (sb.length() > 0)
								sb.append(':');
							// Bytes such as 0x0a and 0xff print as 0a and ff.
							sb.append(String.format("%02x", b));
						}
						return sb.toString();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
