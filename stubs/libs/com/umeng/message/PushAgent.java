// Stand-in for the Umeng push SDK's PushAgent: one shared instance that only remembers whether push is on.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent sInstance;

	private boolean mEnabled = true;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null)
			sInstance = new PushAgent();
		return sInstance;
	}

	public void onAppStart() {
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void enable() {
		mEnabled = true;
	}

	public void disable() {
		mEnabled = false;
	}
}
