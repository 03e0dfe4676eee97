package com.garrivik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.garrivik.wangxing.ToplineActivity;

/**
 * Banner gallery of the headlines page: a fling moves one picture at a time, and the automatic
 * turning of ToplineActivity pauses while a finger is on it.
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {
	private ToplineActivity imageActivity;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(ToplineActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// With no down event there is no direction, so the default fling is used.
		if (e1 == null) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		// 每次只滑动一张
		int keyCode = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Consumed, so Gallery does not also fling.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an activity or timer, touches only scroll.
		if (imageActivity != null && imageActivity.timeTaks != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// 按住时暂停自动轮播
				imageActivity.timeTaks.timeCondition = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 松开后由 ToplineActivity 的监视线程恢复轮播
				imageActivity.timeFlag = false;
				break;
			}
		}
		// Always passed on so scrolling and taps still work.
		return super.onTouchEvent(event);
	}
}
