/*
 * Fills each category row with a name, a logo and a grid of child categories; tapping a child
 * opens a list screen for it. getView converts the row's CHILD_LIST maps into ChannelItems through
 * convertChannel and hands them to a new DragAdapter on the row's DragGrid. The click listener
 * reads back the same maps by position, which works because convertChannel keeps their order.
 * Logos load on a background thread through the same cache scheme as the other adapters, scaled to
 * 250 dp, and are set by the handler only if the view's tag still equals the logo in the message.
 */
package com.garrivik.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivik.bean.ChannelItem;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.view.DragGrid;
import com.garrivik.wangxing.EquiListActivity;
import com.garrivik.wangxing.R;
import com.garrivik.wangxing.VideoListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoCateAdapter extends BaseAdapter {
	static {
		// Runs once, when the class is first loaded, before any adapter instance can start
		// loadImg.
		DirectoryBuilder.buildDirectory("/imagecache/");
	}

	Context context;
	private LayoutInflater mInflater;

	public ArrayList<HashMap<String, Object>> mData;
	/**
	 * Message code that loadImg sends and the handler's switch matches.
	 */
	final int cateIcon = 1;
	boolean delShow = false;

	/**
	 * Bound to the looper of the thread that constructs the adapter, so bitmaps are applied there,
	 * not on the loader threads.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case cateIcon:
				// The message's data names the logo the bitmap is of.
				HashMap<ImageView, Bitmap> map = (HashMap<ImageView, Bitmap>) msg.obj;
				Set<Map.Entry<ImageView, Bitmap>> entrySet = map.entrySet();
				Iterator<Map.Entry<ImageView, Bitmap>> iterator = entrySet
						.iterator();
				while (iterator.hasNext()) {
					Map.Entry<ImageView, Bitmap> entry = iterator.next();
					ImageView imgView = entry.getKey();
					Bitmap bitmap = entry.getValue();
					// loadImg always puts "logo" into the data, so equals runs on a non-null
					// string; a null tag fails the match and the bitmap is dropped.
					if (!msg.getData().getString("logo").equals(imgView.getTag()))
						continue;
					imgView.setImageBitmap(bitmap);
					imgView.postInvalidate();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps the caller's list by reference; each item's CHILD_LIST is read on every bind.
	 */
	public VideoCateAdapter(Context context,
			ArrayList<HashMap<String, Object>> items) {
		this.context = context;
		this.mData = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the position itself, not the row's map.
	 */
	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Returns null, not an empty list, for null or empty input. Each CATE_ID must be a numeric
	 * string: Integer.valueOf throws NumberFormatException for "abc" or null. Output order matches
	 * input order, which the grid's click handling depends on.
	 */
	public List<ChannelItem> convertChannel(
			ArrayList<HashMap<String, Object>> channelList) {
		if (channelList == null || channelList.isEmpty()) {
			return null;
		}
		int count = channelList.size();
		List<ChannelItem> list = new ArrayList<ChannelItem>();
		for (int i = 0; i < count; i++) {
			ChannelItem channelItem = new ChannelItem();
			Map<String, Object> curMap = channelList.get(i);
			channelItem.setId(Integer.valueOf((String) curMap.get("CATE_ID")));
			channelItem.setName((String) curMap.get("CATE_NAME"));
			list.add(channelItem);
		}
		return list;
	}

	/**
	 * Binding exceptions, such as a non-numeric child CATE_ID, are caught and printed and the
	 * partly bound row is still returned.
	 */
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.videocate_item, null);
				holder.logoIv = (ImageView) convertView
						.findViewById(R.id.videocate_icon);
				holder.nameTv = (TextView) convertView.findViewById(R.id.name);
				holder.userGridView = (DragGrid) convertView
						.findViewById(R.id.userGridView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> curMap = mData.get(position);
			holder.nameTv.setText((String) curMap.get("CATE_NAME"));
			String cateLogo = (String) curMap.get("CATE_LOGO");

			final ArrayList<HashMap<String, Object>> childList = (ArrayList<HashMap<String, Object>>) curMap
					.get("CHILD_LIST");
			// A row with no children gets an empty grid, so a recycled row shows none of its previous
			// category's children.
			if (childList != null && childList.size() > 0) {
				// A new grid adapter is built on every bind, so a recycled row never keeps its
				// previous category's children.
				List<ChannelItem> channelList = convertChannel(childList);
				DragAdapter subAdapter = new DragAdapter(context, channelList);
				holder.userGridView.setAdapter(subAdapter);
				holder.userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The grid position indexes childList directly, valid because
						// convertChannel preserved order; a child whose CATE_ID is "0" opens
						// nothing.
						HashMap<String, Object> item = childList.get(position);
						if (item.get("CATE_ID").equals("0")) {
							return;
						}
						Intent intent = null;
						// CATE_TYPE "1" opens VideoListActivity; any other value opens
						// EquiListActivity.
						if (item.get("CATE_TYPE").equals("1")) {
							intent = new Intent(context, VideoListActivity.class);
						} else {
							intent = new Intent(context, EquiListActivity.class);
						}
						// Passed as a Serializable extra, so the child map and every value in it
						// must be serializable.
						intent.putExtra("CATE_ITEM", item);
						context.startActivity(intent);
					}

				});
			} else {
				holder.userGridView.setAdapter(null);
			}
			// A recycled row shows no logo until its own arrives; the tag names the logo the row
			// waits for, so a late result for its previous item is dropped. A blank or null logo
			// is skipped inside loadImg.
			holder.logoIv.setImageDrawable(null);
			holder.logoIv.setTag(cateLogo);
			loadImg(holder.logoIv, cateLogo);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView logoIv;
		TextView nameTv;
		DragGrid userGridView;
	}

	/**
	 * Starts a new thread on each call with a non-blank path; a blank or null path returns at
	 * once.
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
					// last dot>.png".
					String md5Str = MD5.getMD5Str(imgName);
					String md5Name = md5Str + "." + endName;
					String fileName = DirectoryBuilder.findImgByName(md5Name);
					Bitmap bm = null;
					if (!Common.isBlank(fileName)) {
						bm = Common.getSDBitmap(fileName, context);
					} else {
						Bitmap httpBitmap = Common.getHttpBitmap(Photo);
						if (httpBitmap != null) {
							// Scaled to a 250 dp square regardless of aspect ratio; the saved file
							// holds this scaled copy, so cache hits skip scaling.
							bm = Bitmap.createScaledBitmap(httpBitmap,
									Common.dip2px(context, 250.00f),
									Common.dip2px(context, 250.00f), true);
							DirectoryBuilder.saveFileByName(bm, md5Name);
						}
					}
					// A failed read or download sends no message and the view stays empty.
					if (bm != null) {
						HashMap<ImageView, Bitmap> map = new HashMap<ImageView, Bitmap>();
						map.put(imgView, bm);
						Message bmpMsg = handler.obtainMessage(cateIcon, map);
						bmpMsg.getData().putString("logo", Photo);
						handler.sendMessage(bmpMsg);
					}
				}
			};
			t.start();
		}
	}
}
