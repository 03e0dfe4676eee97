// Stand-in for the Umeng update SDK's UmengUpdateAgent: checks nothing (the app runs its own UpdateManager).
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}
}
