/*
 * Fills a grid of document categories, each cell showing a name and an icon loaded on a background
 * thread. getView inflates a fresh cell on every call and starts loadImg for the icon URL. loadImg
 * uses the same MD5-named cache as the other adapters, scaling downloads to 130 pixels square
 * before saving. The handler sets each delivered bitmap on its view with no tag comparison.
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
import java.util.Set;

public class VideoDocAdapter extends BaseAdapter {
	static {
		// Runs once, when the class is first loaded, before any adapter instance can start
		// loadImg.
		DirectoryBuilder.buildDirectory("/imagecache/");
	}

	Context context;
	private LayoutInflater mInflater;

	private ArrayList<HashMap<String, Object>> mData;
	/**
	 * Message code that loadImg sends and the handler's switch matches.
	 */
	final int cateIcon = 1;
	/**
	 * Applies every delivered bitmap on the constructing thread's looper; the message carries no
	 * logo, so nothing is matched against the view.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case cateIcon:
				HashMap<ImageView, Bitmap> map = (HashMap<ImageView, Bitmap>) msg.obj;
				Set<Map.Entry<ImageView, Bitmap>> entrySet = map.entrySet();
				Iterator<Map.Entry<ImageView, Bitmap>> iterator = entrySet
						.iterator();
				while (iterator.hasNext()) {
					Map.Entry<ImageView, Bitmap> entry = iterator.next();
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

	public VideoDocAdapter(Context context,
			ArrayList<HashMap<String, Object>> items) {
		this.context = context;
		this.mData = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Inflates a new cell each call, so no earlier item's icon can appear in it; the icon shows
	 * the layout's default until loadImg delivers.
	 */
	public View getView(int position, View convert, ViewGroup parent) {
		View convertView = null;
		try {
			convertView = mInflater.inflate(R.layout.video_doc_grid_item, null);
			ImageView cateIconView = (ImageView) convertView
					.findViewById(R.id.oneline_doc_item_icon);
			TextView cateNameView = (TextView) convertView
					.findViewById(R.id.online_doc_item_text);
			Map<String, Object> curMap = mData.get(position);
			cateNameView.setText((String) curMap
					.get("onlineDocuCateName"));
			// A null or blank URL makes loadImg return without starting a thread.
			String iconUrl = (String) curMap.get("onlineDocuCateIconUrl");
			loadImg(cateIconView, iconUrl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView cateIconView;
		TextView cateNameView;
	}

	/**
	 * Starts a new thread on each call with a non-blank path.
	 */
	public void loadImg(final ImageView imgView, final String Photo) {
		if (!Common.isBlank(Photo)) {
			Thread t = new Thread() {
				public void run() {
					// A path without a dot has no extension: the whole path is its name.
					String endName = Photo.lastIndexOf(".") < 0 ? "" : Photo.substring(
							Photo.lastIndexOf(".") + 1, Photo.length());
					String imgName = Photo.lastIndexOf(".") < 0 ? Photo : Photo.substring(0,
							Photo.lastIndexOf("."));
					// For a path ending in "a.png" the cache name is "<md5 of the part before the
					// last dot>.png"; no dot leaves the name ending in ".".
					String md5Str = MD5.getMD5Str(imgName);
					String md5Name = md5Str + "." + endName;
					String fileName = DirectoryBuilder.findImgByName(md5Name);
					Bitmap bm = null;
					if (!Common.isBlank(fileName)) {
						bm = Common.getSDBitmap(fileName, context);
					} else {
						Bitmap httpBitmap = Common.getHttpBitmap(Photo);
						if (httpBitmap != null) {
							// 130 is in pixels, not dp, so the icon's on-screen size varies with
							// screen density.
							bm = Bitmap.createScaledBitmap(httpBitmap, 130,
									130, true);
							DirectoryBuilder.saveFileByName(bm, md5Name);
						}
					}
					// Nothing is sent when reading or downloading fails.
					if (bm != null) {
						HashMap<ImageView, Bitmap> map = new HashMap<ImageView, Bitmap>();
						map.put(imgView, bm);
						// Only the view-to-bitmap map travels in the message; no logo string is
						// added.
						Message bmpMsg = handler.obtainMessage(cateIcon,
								map);
						handler.sendMessage(bmpMsg);
					}
				}
			};
			t.start();
		}
	}
}
