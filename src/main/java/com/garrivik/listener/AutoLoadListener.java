/*
 * Calls a callback when a list comes to rest with its last item in view and the last row's
 * position and screen y differ from the stored ones.
 */
package com.garrivik.listener;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

public class AutoLoadListener implements AbsListView.OnScrollListener {

	private AutoLoadCallBack mCallback;

	private int lastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;

	public AutoLoadListener(AutoLoadCallBack callback) {
		this.mCallback = callback;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	} // 这个方法不用管

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			Log.i("view.getLastVisiblePosition()--->",view.getLastVisiblePosition()+"");
			Log.i("view.getCount() - 1--->",view.getCount()+"");
			// 判断是否滚动到底部
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// 加载更多功能的代码

				//获取到底部ListView的View
				View v = view.getChildAt(view.getChildCount() - 1); 
				if (v != null) {
					int[] location = new int[2]; 
					v.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标 
					int y = location[1]; 

					if (view.getLastVisiblePosition() != lastVisiblePosition
							&& lastVisiblePositionY != y) {//第一次拖动或者 没滑到底部的时候
						lastVisiblePosition = view.getLastVisiblePosition(); 
						lastVisiblePositionY = y; 
						mCallback.execute();
					}
				}
			}

			// Both fields are cleared after every idle event, so the test above compares with 0:
			// it passes unless the position or y is 0, e.g. a one-item list never triggers the
			// callback.
			lastVisiblePosition = 0; 
			lastVisiblePositionY = 0; 

		}

	}

	/**
	 * Invoked on the UI thread when the end is reached.
	 */
	public interface AutoLoadCallBack {
		public void execute();
	}

}
