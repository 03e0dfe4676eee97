package com.garrivik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Shared helpers of the screens: blank test, image download and decode, relative times, device id,
 * login state, version name, weekday names and the e-mail check.
 */
public class Common {

	/**
	 * Coarse location text (province/city or city/district) set by the location listener, sent as
	 * the location of replies and posts. Never null: the command builder appends it to URLs raw.
	 */
	public static String address = "";

	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Whole text must match; the last label is at least two letters.
	 */
	private static final Pattern EMAIL = Pattern.compile(
			"^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** True for null and for text that is empty after trimming. The text "null" is not blank. */
	public static boolean isBlank(Object obj) {
		// Uses toString, so any object counts as blank only when its text is empty or spaces.
		return obj == null || obj.toString().trim().length() == 0;
	}

	/** Downloads and decodes an image; null on any failure. Blocking: call it off the UI thread. */
	public static Bitmap getHttpBitmap(String url) {
		if (isBlank(url)) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			// Any status other than 200 gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			// Runs on every path, including the early returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Decodes a local image file; null for "" (the "not cached" path), a missing file or bad data. */
	public static Bitmap getSDBitmap(String path, Context context) {
		// Missing file is checked first so decodeFile is not called on it.
		if (isBlank(path) || !new File(path).isFile()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** Same as getSDBitmap; the banner images use this name. */
	public static Bitmap getSDBitmapEx(String path, Context context) {
		return getSDBitmap(path, context);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 25 dp at density 1.5 is 37.5, giving 38 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Short relative text for a time in milliseconds: 刚刚, N分钟前, N小时前 (same day), 昨天 HH:mm,
	 * MM-dd HH:mm (same year), else yyyy-MM-dd. A time up to a minute ahead of the device clock
	 * reads 刚刚; later future times are shown as a date.
	 */
	public static String getTimeState(long time) {
		long now = System.currentTimeMillis();
		long diff = now - time;
		// A minute either side of now, so small clock skew reads as 刚刚.
		if (diff > -60 * 1000L && diff < 60 * 1000L) {
			return "刚刚";
		}
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTimeInMillis(now);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		boolean sameYear = nowCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR);
		boolean sameDay = sameYear && nowCal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
		// Only past times reach these texts: 125 000 ms gives "2分钟前", truncated.
		if (diff > 0 && diff < 60 * 60 * 1000L) {
			return (diff / (60 * 1000L)) + "分钟前";
		}
		// Hours count only on the same calendar day: 90 minutes ago gives "1小时前".
		if (diff > 0 && sameDay) {
			return (diff / (60 * 60 * 1000L)) + "小时前";
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(now);
		// Calendar.add rolls back into the previous year on the first day, so the year is compared
		// too.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (yesterday.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& yesterday.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
			// Locale is fixed; the time zone is the device's.
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(cal.getTime());
		}
		if (sameYear) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(cal.getTime());
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(cal.getTime());
	}

	/**
	 * Device id sent as the imei parameter: the phone's IMEI, else ANDROID_ID, else "0". Never null.
	 */
	public static String getLocalImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			// No READ_PHONE_STATE permission, or not allowed on this system.
		}
		if (isBlank(imei)) {
			try {
				imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				imei = null;
			}
		}
		// Both sources empty gives "0", so the value is never blank.
		return isBlank(imei) ? "0" : imei;
	}

	/** Logged in when the stored userId is not "0" (logout writes "0"). */
	public static boolean isLogin(Context context) {
		// The default "0" means a missing key reads as logged out.
		return !"0".equals(PreferencesUtils.getPreferenString(context, "userId", "0"));
	}

	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName may be null; callers always get text.
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/** dayOfWeek is Calendar.DAY_OF_WEEK: 1 = Sunday ... 7 = Saturday. */
	public static String getWeek(int dayOfWeek) {
		// Out of range gives "" rather than an index error.
		if (dayOfWeek < Calendar.SUNDAY || dayOfWeek > Calendar.SATURDAY) {
			return "";
		}
		// Index 0 is Sunday, matching Calendar.SUNDAY = 1.
		return WEEK[dayOfWeek - Calendar.SUNDAY];
	}

	/** The same e-mail pattern the registration form uses. */
	public static boolean checkEmail(String email) {
		// null is never a valid address.
		return email != null && EMAIL.matcher(email).matches();
	}
}
