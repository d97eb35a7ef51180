/*
 * Keeps two device-local values in the private "UUID" shared preferences: a pending postback tag
 * and a registration flag. It also reads the Android ID as the device identifier. Setters use
 * commit(), so each write is on disk before the method returns.
 */
package com.ixrarix.mobile.recharge;

import android.content.Context;
import android.provider.Settings;

/**
 * This is used for handle pending postback
 * 
 */
public class UUID {

	/**
	 * Returns null until a tag has been stored.
	 */
	public static String getPendingPostback(Context c) {
		return c.getSharedPreferences("UUID", Context.MODE_PRIVATE)
				.getString("pendingPostback", null);
	}

	public static void setPendingPostback(String tag, Context c) {
		c.getSharedPreferences("UUID", Context.MODE_PRIVATE).edit()
				.putString("pendingPostback", tag).commit();
	}

	public static boolean isRegistered(Context c) {
		return c.getSharedPreferences("UUID", Context.MODE_PRIVATE)
				.getBoolean("isRegistered", false);
	}

	/**
	 * Only ever writes true, and nothing here clears the flag.
	 */
	public static void setRegistered(Context c) {
		c.getSharedPreferences("UUID", Context.MODE_PRIVATE).edit()
				.putBoolean("isRegistered", true).commit();
	}

	// This is get the UUID
	public static String getUUID(Context c) {
		return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
