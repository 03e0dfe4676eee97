// Stand-in for Vitamio's LibsChecker: the player libraries are always reported present.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
