/*
 * Fills a grid of document categories, one cell per map holding a category name and an icon URL.
 * getView inflates a fresh cell, sets the name and calls loadImg. On a background thread, loadImg
 * reads the icon from the MD5-named image cache, or downloads it, scales it to 130x130 and saves
 * the scaled copy. The thread then passes the bitmap to the handler, which sets it on the view;
 * the static block hands DirectoryBuilder a directory path once, when the class is initialised.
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
import java.util.Map;

public class OtherDocAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> mData;
	Context context;
	final int cateIcon = 1;

	public OtherDocAdapter(Context context,
			ArrayList<HashMap<String, Object>> mData) {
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convert, ViewGroup parent) {
		View convertView = null;
		try {
			// The holder only groups this call's views and is not stored as a tag, so nothing is
			// reused between calls.
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.other_doc_grid_item, null);
			holder.cateIconView = (ImageView) convertView
					.findViewById(R.id.oneline_doc_item_icon);
			holder.cateNameView = (TextView) convertView
					.findViewById(R.id.online_doc_item_text);
			Map<String, Object> curMap = mData.get(position);
			holder.cateNameView.setText((String) curMap
					.get("onlineDocuCateName"));
			String iconUrl = (String) curMap.get("onlineDocuCateIconUrl");
			// A blank URL starts no thread and leaves the layout's icon in place.
			loadImg(holder.cateIconView, iconUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView cateIconView;
		TextView cateNameView;
	}

	public void loadImg(final ImageView imgView, final String Photo) {
		if (!Common.isBlank(Photo)) {
			Thread t = new Thread() {
				@Override
				public void run() {
					// A path without a dot has no extension: the whole path is its name.
					String endName = Photo.lastIndexOf(".") < 0 ? "" : Photo.substring(Photo.lastIndexOf(".") + 1);
					String imgName = Photo.lastIndexOf(".") < 0 ? Photo : Photo.substring(0, Photo.lastIndexOf("."));
					String md5Str = MD5.getMD5Str(imgName);
					String md5Name = md5Str + "." + endName;
					String fileName = DirectoryBuilder.findImgByName(md5Name);
					Bitmap bm = null;
					if (!Common.isBlank(fileName)) {
						bm = Common.getSDBitmap(fileName, context);
					} else {
						Bitmap httpBitmap = Common.getHttpBitmap(Photo);
						if (httpBitmap != null) {
							// Scaled before saving, so cache hits also come back at 130x130,
							// unlike the reply adapter, which caches the full image.
							bm = Bitmap.createScaledBitmap(httpBitmap, 130, 130, true);
							DirectoryBuilder.saveFileByName(bm, md5Name);
						}
					}
					if (bm != null) {
						HashMap<ImageView, Bitmap> map = new HashMap<ImageView, Bitmap>();
						map.put(imgView, bm);
						Message bmpMsg = handler.obtainMessage(cateIcon, map);
						handler.sendMessage(bmpMsg);
					}
				}
			};
			t.start();
		}
	}

	/**
	 * Runs on the looper of the thread that created the adapter and sets each bitmap on its paired
	 * view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case cateIcon:
				@SuppressWarnings("unchecked")
				HashMap<ImageView, Bitmap> map = (HashMap<ImageView, Bitmap>) msg.obj;
				for (Map.Entry<ImageView, Bitmap> entry : map.entrySet()) {
					ImageView imgView = entry.getKey();
					Bitmap bitmap = entry.getValue();
					imgView.setImageBitmap(bitmap);
					imgView.postInvalidate();
				}
				break;
			default:
				break;
			}
		}
	};

	static {
		// Runs once when the class is initialised, before any constructor or loadImg call, passing
		// the /imagecache/ path to DirectoryBuilder.
		DirectoryBuilder.buildDirectory("/imagecache/");
	}
}
