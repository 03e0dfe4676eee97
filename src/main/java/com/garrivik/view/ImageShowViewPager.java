/*
 * Decides for each touch event whether the pager may page or must leave the gesture to the image
 * in mCurrentView, which has to be set before any touch arrives since both handlers read it. An
 * event is passed on when the image allows pager scrolling, or when it sits at one edge and the
 * drag moves away from that edge.
 */
package com.garrivik.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageShowViewPager extends ViewPager {
	PointF last;
	public TouchImageView mCurrentView;

	public ImageShowViewPager(Context context) {
		super(context);
	}

	public ImageShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 返回相对按下位置的位移，按下及其他事件返回 null
	private float[] handleMotionEvent(MotionEvent event) {
		// Measured from the last ACTION_DOWN using the first pointer only; a second finger, a
		// cancel or any other action gives null.
		float[] difference = null;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last = new PointF(event.getX(0), event.getY(0));
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			PointF curr = new PointF(event.getX(0), event.getY(0));
			// Example: down at x=300 and then a move to x=250 gives difference[0] = -50, a
			// leftward drag.
			difference = new float[] { curr.x - last.x, curr.y - last.y };
			break;
		}

		return difference;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean handled = false;
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			// The pager always receives the release first, so a drag it began is ended even if the
			// checks below turn the event down.
			super.onTouchEvent(event);
		}

		float[] difference = handleMotionEvent(event);

		if (mCurrentView.pagerCanScroll()) {
			handled = super.onTouchEvent(event);
		} else if (difference != null && mCurrentView.onRightSide && difference[0] < 0) {
			handled = super.onTouchEvent(event);
		} else if (difference != null && mCurrentView.onLeftSide && difference[0] > 0) {
			handled = super.onTouchEvent(event);
		} else if (difference == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			handled = super.onTouchEvent(event);
		}

		return handled;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		boolean handled = false;
		// Same rules as onTouchEvent; returning true here takes the rest of the gesture away from
		// the image.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onInterceptTouchEvent(event);
		}

		float[] difference = handleMotionEvent(event);

		if (mCurrentView.pagerCanScroll()) {
			handled = super.onInterceptTouchEvent(event);
		} else if (difference != null && mCurrentView.onRightSide && difference[0] < 0) {
			handled = super.onInterceptTouchEvent(event);
		} else if (difference != null && mCurrentView.onLeftSide && difference[0] > 0) {
			handled = super.onInterceptTouchEvent(event);
		} else if (difference == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
			handled = super.onInterceptTouchEvent(event);
		}

		return handled;
	}
}
