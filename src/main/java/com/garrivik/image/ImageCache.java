/*
 * Loads an image from a URL into an ImageView, keeping downloaded bytes in a file cache. load()
 * queues a loading-image message and starts this thread, whose run() fetches bytes through
 * getImage (cache file, else HttpInvoke) and posts them, or a failure, to the MessageHandler.
 * OnMessageHandler then decodes and scales the bitmap, or shows the error image, on the handler's
 * thread, and finish() notifies the listener and drops the view. syncload() does the fetch and
 * display on the calling thread.
 */
package com.garrivik.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.garrivik.command.NetInterface;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.messagehandler.MessageHandler;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.net.HttpInvoke;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImageCache extends Thread implements OnMessageHandlerListener {

	public static String IMAGECACHEDIR = null;

	static {
		// This may be null; getImage then skips the cache lookup and the cache write.
		IMAGECACHEDIR = DirectoryBuilder.buildDirectory("/imagecache/");
	}

	/**
	 * Target width and height in pixels, used only when mFixSize is true; otherwise the bitmap is
	 * scaled by screen density.
	 */
	private boolean mFixSize;
	private int mFixWidth;
	private int mFixHeight;

	public String getFileName() {
		return mFileName;
	}

	public void setFixSize(boolean aValue) {
		mFixSize = aValue;
	}

	public void setFixWidth(int aValue) {
		mFixWidth = aValue;
	}

	public void setFixHeight(int aValue) {
		mFixHeight = aValue;
	}

	private ILoadImageListener mListener;

	public void setLoadImageListener(ILoadImageListener aValue) {
		mListener = aValue;
	}

	/**
	 * A resource id of 0 means no loading image is shown; mErrorImageResource follows the same
	 * rule for the error image.
	 */
	private int mLoadingImageResource;

	public void setLoadingImageResource(int aValue) {
		mLoadingImageResource = aValue;
	}

	private int mErrorImageResource;

	public void setErrorImageResource(int aValue) {
		mErrorImageResource = aValue;
	}

	private String mFileName;
	private HttpInvoke mInvoke;

	public String mUrl;

	public void setUrl(String aValue) {
		mUrl = aValue;

		// The name is the URL's String.hashCode plus ".che", e.g. hash -4021 gives "-4021.che", so
		// URLs with equal hashes share one file. mExdName is read here, so setExdName must come
		// before setUrl to affect the name.
		mFileName = String.valueOf(mUrl.hashCode()) + ".che";

		if (mExdName != null && !mExdName.equals("")) {
			mFileName += mFileName + "." + mExdName;
		}

	}

	private String mExdName;

	public void setImageView(ImageView aValue) {
		mImageView = aValue;
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public void setExdName(String aValue) {
		mExdName = aValue;
	}

	/**
	 * Handler() binds to the Looper of the thread running the constructor and throws if it has
	 * none, so an ImageCache is built on the UI thread for OnMessageHandler to touch views there.
	 */
	private MessageHandler mHandler;
	private ImageView mImageView;
	private Context mContext;

	public ImageCache(Context aContext) {
		mContext = aContext;

		mHandler = new MessageHandler();
		mHandler.setOnMessageHandlerListener(this);
	}

	/**
	 * The listener is told before the view is cleared, so it can still read getImageView().
	 */
	public void finish() {
		if (mListener != null) {
			mListener.loadImageEnded(this);
		}

		mImageView = null;
	}

	/**
	 * Returns the cached bytes if the file exists. Otherwise it downloads the image, writes the
	 * response to the cache file (when there is a cache directory) and returns it. Any network failure or timeout is thrown to the
	 * caller.
	 */
	public byte[] getImage() throws Exception {

		if (IMAGECACHEDIR != null) {
			String filePath = IMAGECACHEDIR + mFileName;

			File file = new File(filePath);
			if (file.exists()) {
				FileInputStream ins = new FileInputStream(file);
				byte[] bs = new byte[(int) file.length()];
				ins.read(bs);
				ins.close();

				return bs;
			}

		}

		mInvoke = new HttpInvoke();

		String[] s = HttpInvoke.parseUrl(mUrl);

		mInvoke.setHost(s[0]);
		mInvoke.setPort(s[1]);
		mInvoke.setUrl(s[2]);

		if (NetInterface.PROXYHOST != null) {
			mInvoke.setProxyHost(NetInterface.PROXYHOST);
			mInvoke.setProxyPort(NetInterface.PROXYPORT);
		}

		// invoke blocks until the response is read and throws on failure or timeout, so the cache
		// file is only written after a completed download.
		mInvoke.invoke();

		mInvoke.close();

		if (IMAGECACHEDIR == null)
			return mInvoke.getResponseData();

		String filePath = IMAGECACHEDIR + mFileName;

		File file = new File(filePath);

		if (!file.exists()) {
			file.createNewFile();
		}

		FileOutputStream outs = new FileOutputStream(file);

		outs.write(mInvoke.getResponseData());

		outs.close();

		return mInvoke.getResponseData();

	}

	/**
	 * A Thread starts only once, so a second load() on the same instance throws
	 * IllegalThreadStateException. Message 2 is queued before the thread starts and the handler
	 * takes messages in order, so the loading image appears before message 0 or 1 is handled.
	 */
	public void load() {
		// 设定加载等待图片
		android.os.Message msg = new android.os.Message();
		msg.what = 2;
		mHandler.sendMessage(msg);

		start();
	}

	/**
	 * Runs on the calling thread. A failure shows the error image and ends the load, as message 1
	 * does for load().
	 */
	public void syncload() {
		try {
			setImageView(getImage());
		} catch (Exception ex) {
			if (mErrorImageResource != 0)
				mImageView.setImageResource(mErrorImageResource);

			finish();
		}
	}

	/**
	 * Checks the cache file only; the result is false whenever the cache directory is null.
	 */
	public boolean isExists() {

		if (IMAGECACHEDIR != null) {
			String filePath = IMAGECACHEDIR + mFileName;

			File file = new File(filePath);
			if (file.exists()) {

				return true;
			}

		}

		return false;
	}

	public void run() {
		try {
			byte[] b = getImage();

			android.os.Message msg = new android.os.Message();
			msg.what = 0;
			msg.obj = b;

			mHandler.sendMessage(msg);

		} catch (Exception e) {
			android.os.Message msg = new android.os.Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}

	}

	private void setImageView(byte[] b) {

		// Null bytes or a cleared view skip decoding but still end the load through finish().
		if (b != null && mImageView != null) {

			Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0,
					b.length);

			if (bitmap == null) {
				// Not a picture (an error page, a cut-off body or a bad cached file): the cache
				// file is dropped so the next load downloads again, and the error image is shown.
				if (IMAGECACHEDIR != null)
					new File(IMAGECACHEDIR + mFileName).delete();
				if (mErrorImageResource != 0)
					mImageView.setImageResource(mErrorImageResource);

				finish();
				return;
			}

			// This branch casts mContext to Activity, so the constructor needs an Activity unless
			// a fixed size is set.
			if (!mFixSize) {
				DisplayMetrics dm = new DisplayMetrics();

				((Activity) mContext).getWindowManager().getDefaultDisplay()
						.getMetrics(dm);

				// Scales by densityDpi over DENSITY_DEFAULT (160) with integer division: a 101x40
				// bitmap at 240 dpi gives 151x60.
				int w = bitmap.getWidth() * dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
				int h = bitmap.getHeight() * dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT;

				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			} else {
				bitmap = Bitmap.createScaledBitmap(bitmap, mFixWidth,
						mFixHeight, true);
			}

			mImageView.setImageBitmap(bitmap);
		}

		finish();
	}

	/**
	 * Message codes: 0 carries the bytes from run(), 1 reports a failed fetch, 2 asks for the
	 * loading image from load().
	 */
	public void OnMessageHandler(Object sender, android.os.Message msg) {
		if (msg.what == 0) {
			byte[] b = (byte[]) msg.obj;

			setImageView(b);

		} else if (msg.what == 1) {
			if (mErrorImageResource != 0)
				mImageView.setImageResource(mErrorImageResource);

			finish();
		} else if (msg.what == 2) {
			if (mLoadingImageResource != 0)
				mImageView.setImageResource(mLoadingImageResource);
		}

	}

}
