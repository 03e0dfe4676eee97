package com.garrivik.image;

import java.util.Stack;

/**
 * Runs queued ImageCache loads one at a time on a single worker thread. It waits on mLock while
 * the queue is empty.
 */
public class ImageCacheManager implements Runnable {

	private Stack<ImageCache> mList;
	private boolean mIsRunning;

	public ImageCacheManager() {
		mList = new Stack<ImageCache>();
		mLock = new Object();
	}

	public void addImageCache(ImageCache aImageCache) {
		synchronized (this) {
			mList.push(aImageCache);
		}
	}

	/**
	 * Wakes the worker only if it is idle. Call this after addImageCache so queued items get
	 * processed.
	 */
	public void reset() {
		// mLock is taken after this is released: the worker takes this while it holds mLock.
		synchronized (this){
			if (mIsRunning)
				return;
			mIsRunning = true;
		}
		synchronized (mLock) {
			mLock.notify();
		}
	}

	private Object mLock;

	public void start() {
		new Thread(this).start();
	}

	public void run() {
		// The worker holds mLock for its whole life. reset and stop can take mLock only while the
		// worker is in wait().
		synchronized (mLock) {

			try {
				while (true) {

					if (!mList.isEmpty()) {
						mIsRunning = true;
						ImageCache imageCahce;
						
						synchronized (this) {
							// Pushes go to the top of the stack, but items are taken from index 0,
							// so loads run oldest first.
							imageCahce = mList.get(0);

							mList.remove(0);
						}
						// 同步载入
						imageCahce.load();
						
						// The worker waits for each download thread to end before starting the
						// next, which keeps the loads serial.
						while (imageCahce.isAlive()) {
							imageCahce.join(100);
						}
					} else {
						// An item added since the isEmpty check keeps the worker running: its
						// reset saw mIsRunning still true and sent no notify.
						synchronized (this) {
							mIsRunning = !mList.isEmpty();
						}
						
						if (!mIsRunning)
							mLock.wait();
					}

					if (mStopped)
						break;
				}
			} catch (Exception e) {
			}
		}
	}

	private boolean mStopped;

	public void stop() {
		if (!mIsRunning) {
			synchronized (mLock) {
				mStopped = true;
				mLock.notify();
			}
		} else {
			mStopped = true;
		}
	}

}
