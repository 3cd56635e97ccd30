/*
 * Supplies the address and form body for a driver registration post and reads the JSON reply. Only
 * a reply with code 0 changes state, by storing its driver_id. Refusals and unreadable replies are
 * logged and leave any stored id as it was.
 */
package com.mellelio.sdk.protocols.driver;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mellelio.sdk.utils.Constants;
import com.mellelio.sdk.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device as a driver. A successful reply's driver_id is saved in the app's default
 * SharedPreferences.
 */
public class RegisterProtocol {
	private static final String KEY_DRIVER_ID = "driver_id";
	private final Context context;
	private final String name;
	private final int type;

	public RegisterProtocol(Context context, String name, int type) {
		this.context = context.getApplicationContext();
		this.name = name;
		this.type = type;
	}

	public String getUrl() {
		return Constants.SERVER_URL + "/driver/register";
	}

	/**
	 * @return The form-encoded UTF-8 fields mac, name and type.
	 */
	public byte[] getBytes() {
		String mac = Utils.getLocalMacAddressFromIP(context);
		try {
			// With mac aa:bb, name "a b" and type 1, the body is mac=aa%3Abb&name=a+b&type=1; a
			// missing mac is sent as an empty value.
			return ("mac=" + URLEncoder.encode(mac == null ? "" : mac, "UTF-8")
					+ "&name=" + URLEncoder.encode(name, "UTF-8")
					+ "&type=" + type).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void handleResponse(byte[] data) {
		try {
			JSONObject json = new JSONObject(new String(data, "UTF-8"));
			if (json.getInt("code") != 0) {
				Log.w("Yees", "register refused: " + json);
				return;
			}
			// apply() updates the in-memory preferences at once and writes the file in the
			// background.
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putInt(KEY_DRIVER_ID, json.getInt(KEY_DRIVER_ID)).apply();
		} catch (JSONException | UnsupportedEncodingException e) {
			// A code 0 reply without driver_id also ends here, so nothing is saved.
			Log.w("Yees", "register reply not understood", e);
		}
	}
}
