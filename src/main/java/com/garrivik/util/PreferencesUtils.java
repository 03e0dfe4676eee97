package com.garrivik.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one private SharedPreferences file ("config") that every screen reads
 * and writes through these methods (login state, server address connURL/connPort, share links,
 * push switch, UPDATE_DATE, database version). Getters never throw; a missing key gives the
 * default.
 */
public class PreferencesUtils {

	private static final String FILE_NAME = "config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void addConfigInfo(Context context, String key, String value) {
		// commit() writes to disk before returning, so a value is stored when the call ends.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void addConfigInfo(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void addConfigInfo(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

	/**
	 * A value stored under another type (userFlag is written both as a String and as an int) is
	 * returned as its text.
	 */
	public static String getPreferenString(Context context, String key, String defValue) {
		// getAll() reads a key without knowing its stored type; getString on an int key would
		// throw ClassCastException.
		Object value = getPreferences(context).getAll().get(key);
		return value == null ? defValue : String.valueOf(value);
	}

	public static int getPreferenInt(Context context, String key, int defValue) {
		Object value = getPreferences(context).getAll().get(key);
		// A value of another type gives the default: "5" stored as text reads as defValue.
		return value instanceof Integer ? ((Integer) value).intValue() : defValue;
	}

	/** For UpdateManager, which honours the "UPDATE_DATE" postponement. */
	static long getPreferenLong(Context context, String key, long defValue) {
		Object value = getPreferences(context).getAll().get(key);
		// Must have been written with the long overload; an int stored under the key gives the
		// default.
		return value instanceof Long ? ((Long) value).longValue() : defValue;
	}
}
