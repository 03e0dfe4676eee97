// Stand-in for the Baidu map SDK's BMapManager: created and kept by the app, never used.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}
}
