package com.garrivik.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garrivik.command.NetInterface;

/**
 * Screen size, soft keyboard and Wi-Fi helpers.
 */
public class Tools {

	/**
	 * Pixels per dp; on a screen where 1dp is 2 pixels this is 2.0, so a 48dp size is 96 pixels.
	 */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** Screen width in pixels. */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Screen height in pixels. */
	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Hides the keyboard of the window the view belongs to; does nothing when the input method
	 * service is not available.
	 */
	public static void hideSoftKeyBoard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Opens the keyboard for a view that has just taken the focus. */
	public static void showSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static boolean isWifiConnected(Context context) {
		return NetInterface.isWiFiActive(context);
	}
}
