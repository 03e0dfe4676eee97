/*
 * Shows categories in a grid. Each getView call inflates a fresh item, fills the name from
 * "cateName" and the hint from "cateIntro", and hands "cateChangeIconUrl" to loadImg. loadImg
 * starts its own thread, which finds the icon in the file cache or downloads it, scales it to 86.5
 * dp square and saves it. The thread posts the bitmap with its ImageView to handler, which sets it
 * on the Looper thread that built the adapter.
 */
package com.garrivik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivik.data.DirectoryBuilder;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.wangxing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class InfoChangeAdapter extends BaseAdapter {
	static {
		// Runs once at class load, so the cache directory exists before any loadImg thread uses
		// it.
		DirectoryBuilder.buildDirectory("/imagecache/");
	}

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> mData;
	Context context;
	/**
	 * The message code that loadImg sends and handler matches.
	 */
	final int infoChangeIcon = 1;

	public InfoChangeAdapter(Context context,
			ArrayList<HashMap<String, Object>> mData) {
		super();
		this.context = context;
		this.mData = mData;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return mData.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the category map.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	private class ViewHolder {
		ImageView infoChangeIconView;
		TextView infoChangeTextView;
	}

	@Override
	public View getView(int position, View convert, ViewGroup parent) {
		// The recycled view is ignored, so each call inflates a new item and starts a new icon
		// thread.
		View convertView = null;
		try {
			convertView = mInflater.inflate(R.layout.info_change_grid_item,
					null);
			ImageView infoChangeIconView = (ImageView) convertView
					.findViewById(R.id.info_change_item_icon);
			TextView infoChangeTextView = (TextView) convertView
					.findViewById(R.id.info_change_item_text);
			TextView txtHint = (TextView) convertView
					.findViewById(R.id.txtHint);

			// 获取数据
			Map<String, Object> curMap = mData.get(position);
			infoChangeTextView.setText((String) curMap.get("cateName"));
			txtHint.setText((String) curMap.get("cateIntro"));
			String iconUrl = (String) curMap.get("cateChangeIconUrl");
			loadImg(infoChangeIconView, iconUrl);
		} catch (Exception e) {
			// If inflation threw, null is returned; a failure after inflation returns the partly
			// filled item.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 加载图片的url地址
	 */
	public void loadImg(final ImageView imgView, final String Photo) {

		// A null or blank URL leaves the icon as the layout inflated it.
		if (Common.isBlank(Photo))
			return;

		Thread t = new Thread() {
			public void run() {
				// A URL without a dot has no extension: the whole URL is its name.
				String endName = Photo.lastIndexOf(".") < 0 ? "" : Photo.substring(Photo.lastIndexOf(".") + 1);
				String imgName = Photo.lastIndexOf(".") < 0 ? Photo : Photo.substring(0, Photo.lastIndexOf("."));
				String md5Str = MD5.getMD5Str(imgName);
				// For "icons/news.png" the name is md5("icons/news") + ".png"; for a URL without a
				// dot the name ends with a bare ".".
				String md5Name = md5Str + "." + endName;

				// A blank result means the icon is not cached yet.
				String fileName = DirectoryBuilder.findImgByName(md5Name);
				// 图片已存在
				Bitmap bm = null;
				if (!Common.isBlank(fileName)) {
					bm = Common.getSDBitmap(fileName, context);
				} else {
					Bitmap httpBitmap = Common.getHttpBitmap(Photo);
					// A failed download ends the thread with no message, so the icon keeps its
					// layout image.
					if (httpBitmap == null)
						return;

					// dip2px converts 86.5 dp to pixels for the current screen. Both sides get
					// that size, so the aspect ratio is not kept.
					Bitmap scaledBmp = httpBitmap;

					// 设置缩放尺寸
					scaledBmp = Bitmap.createScaledBitmap(scaledBmp,
							Common.dip2px(context, 86.5f),
							Common.dip2px(context, 86.5f), true);

					// 保存
					bm = scaledBmp;

					// Saved under md5Name so later calls for this URL read the file instead of
					// downloading.
					DirectoryBuilder.saveFileByName(scaledBmp, md5Name);
				}

				if (bm != null) {
					HashMap<ImageView, Bitmap> map = new HashMap<ImageView, Bitmap>();
					map.put(imgView, bm);
					// The map pairs the target view with its bitmap, so handler updates the right
					// item.
					Message bmpMsg = handler.obtainMessage(infoChangeIcon, map);
					handler.sendMessage(bmpMsg);
				}
			}
		};
		t.start();
	}

	/**
	 * Bound to the Looper of the thread that constructs the adapter, so the bitmap is set on that
	 * thread; the adapter must be created on a Looper thread, normally the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case infoChangeIcon:
				HashMap<ImageView, Bitmap> map = (HashMap<ImageView, Bitmap>) msg.obj;
				for (Iterator<?> itr = map.entrySet().iterator(); itr.hasNext();) {
					Entry<ImageView, Bitmap> entry = (Entry<ImageView, Bitmap>) itr
							.next();
					ImageView imgView = entry.getKey();
					Bitmap bitmap = entry.getValue();
					imgView.setImageBitmap(bitmap);
					imgView.postInvalidate();
				}
				break;
			}
		};
	};
}
