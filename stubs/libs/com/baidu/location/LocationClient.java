// Stand-in for the Baidu location SDK's LocationClient: no device fix; once started it delivers, on the main thread,
// the location set through setLocation (then again every scan span while started), and nothing when none is set.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private static volatile BDLocation sLocation;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mDeliver = new Runnable() {
		public void run() {
			if (!mStarted)
				return;
			BDLocation location = sLocation;
			if (location != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners))
					l.onReceiveLocation(location);
			}
			// Any positive span repeats here, while the Baidu SDK locates only once when the span
			// is below 1000 ms.
			if (mOption.mScanSpan > 0)
				mHandler.postDelayed(this, mOption.mScanSpan);
		}
	};

	/** Sets the location every client delivers; null means no fix. */
	public static void setLocation(BDLocation location) {
		sLocation = location;
	}

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		if (mStarted)
			return;
		mStarted = true;
		mHandler.post(mDeliver);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mDeliver);
	}
}
