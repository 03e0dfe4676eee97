// Stand-in for the Umeng social SDK's QZoneSsoHandler (QQ Zone): registers nothing.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void addToSocialSDK() {
	}
}
