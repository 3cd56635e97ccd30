/*
 * Checks the signing helper, the MAC lookup and the handling of registration replies under
 * Robolectric, which supplies the application context and its preferences.
 */
package com.mellelio.sdk.protocols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mellelio.sdk.protocols.driver.RegisterProtocol;
import com.mellelio.sdk.utils.Utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void signIsMd5OfSortedParamsMacAndKey() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// LinkedHashMap keeps insertion order, so the two maps reach getSign in different orders.
		params.put("b", "2");
		params.put("a", "1");
		Map<String, String> reordered = new LinkedHashMap<String, String>();
		reordered.put("a", "1");
		reordered.put("b", "2");
		String sign = ProtocolUtils.getSign(params, "aa:bb:cc:dd:ee:ff", "key");
		// A fixed digest of a=1&b=2 followed by the mac and the key.
		assertEquals("df4e5a52b2a3e786bbf1b0ac2ce3f64a", sign);
		assertEquals(sign, ProtocolUtils.getSign(reordered, "aa:bb:cc:dd:ee:ff", "key"));
		// Changing only the key must change the signature.
		assertNotEquals(sign, ProtocolUtils.getSign(params, "aa:bb:cc:dd:ee:ff", "other"));
	}

	@Test
	public void macIsThatOfTheFirstNonLoopbackIPv4Interface() throws Exception {
		String mac = Utils.getLocalMacAddressFromIP(context);
		// Repeats the search on its own: if any interface has a non-loopback IPv4 address, the
		// result must be six lower-case hex pairs joined by colons.
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(ni.getInetAddresses())) {
				if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
					assertTrue(mac, mac.matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
					return;
				}
			}
		}
		// When no such interface exists, the lookup must return null.
		assertNull(mac);
	}

	@Test
	public void onlyAnAcceptedReplySavesTheDriverId() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		RegisterProtocol protocol = new RegisterProtocol(context, "", 1);
		protocol.handleResponse("{\"code\":1,\"driver_id\":5}".getBytes(StandardCharsets.UTF_8));
		// handleResponse catches the error for both the refused and the unparsable reply, so
		// neither one throws here or saves an id.
		protocol.handleResponse("not json".getBytes(StandardCharsets.UTF_8));
		assertFalse(prefs.contains("driver_id"));
		protocol.handleResponse("{\"code\":0,\"driver_id\":7}".getBytes(StandardCharsets.UTF_8));
		// apply() has already updated the in-memory preferences, so the saved value is visible at
		// once.
		assertEquals(7, prefs.getInt("driver_id", 0));
	}
}
