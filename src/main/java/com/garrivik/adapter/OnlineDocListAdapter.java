/*
 * Backs a list of online documents held as string-keyed maps, building one row per map with a
 * title cut to 20 characters, a content hint cut to 12, a relative creation time and three
 * counters. getView inflates a fresh row on every call. When the map carries a logo URL, getView
 * starts a background thread that reads the logo from the MD5-named local image cache, or
 * downloads and saves it. That thread hands the bitmap and its target ImageView to the handler
 * field, which sets the image on the looper of the thread that built the adapter. OnMessageHandler
 * makes attached views redraw from the shared list.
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
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.wangxing.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineDocListAdapter extends BaseAdapter implements
		OnMessageHandlerListener{

	private LayoutInflater mInflater;
	/**
	 * Held by reference and not copied, so changes the caller makes to this list show once
	 * notifyDataSetChanged runs.
	 */
	private List<HashMap<String, Object>> mData;
	Context context;
	/**
	 * Message code that the handler matches to set a loaded logo on its view.
	 */
	final int onlineIconH = 1;

	public OnlineDocListAdapter(Context context,
			List<HashMap<String, Object>> mData) {
		this.context = context;
		this.mData = mData;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Redraws the list for any incoming message; neither sender nor msg is read.
	 */
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the position itself rather than the map at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convert, ViewGroup parent) {
		// The recycled view passed as convert is not used, so each call inflates a new row.
		View convertView = null;
		// flag stays false, so the block below runs on every call.
		boolean flag = false;
		try {
			final Map<String, Object> curMap = mData.get(position);
			if (!flag) {
				convertView = mInflater.inflate(R.layout.online_doc_list_item,
						null);
				TextView titleView = (TextView) convertView
						.findViewById(R.id.online_doc_list_title);
				TextView createTimeView = (TextView) convertView
						.findViewById(R.id.create_time);
				TextView showNumView = (TextView) convertView
						.findViewById(R.id.show_num);
				TextView talkNumView = (TextView) convertView
						.findViewById(R.id.talk_num);
				TextView likeNumView = (TextView) convertView
						.findViewById(R.id.like_num);
				TextView contentView = (TextView) convertView
						.findViewById(R.id.online_doc_list_content);
				final ImageView onlineIcon = (ImageView) convertView
						.findViewById(R.id.online_icon);
				String title = (String) curMap.get("onlineDocListTitle");
				// Example: a 25-character title keeps its first 20 characters plus "...", 23 in
				// all; a null title throws into the catch and the row is returned partly filled.
				if(title.length() > 20){
					title = title.substring(0, 20)+"...";
				}
				titleView.setText(title);
				String content = (String) curMap.get("onlineDocListContentHint");
				if(content.length() > 12){
					content = content.substring(0, 12)+"...";
				}
				contentView.setText(content);
				String timeStr = (String) curMap.get("onlineDocListCreateTime");
				// Times must match yyyy-MM-dd HH:mm:ss; a parse failure jumps to the catch,
				// leaving the time, the counters and the logo unset.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = sdf.parse(timeStr);
				long timeLong = date.getTime();
				String createTime = Common.getTimeState(timeLong);
				createTimeView.setText(createTime);
				// Counters may be any object and toString gives their text; a missing key throws
				// into the catch.
				showNumView.setText(curMap.get("onlineDocListShowNum")
						.toString());
				talkNumView.setText(curMap.get("onlineDocListtalkNum")
						.toString());
				likeNumView.setText(curMap.get("onlineDocListLikeNum")
						.toString());
				final String onlineDocuLogo = (String) curMap
						.get("onlineDocuLogo");
				if (!Common.isBlank(onlineDocuLogo)) {
					// Runs off the UI thread because the logo may come from the network; the view
					// is touched only through the handler.
					Thread icThread = new Thread() {
						@Override
						public void run() {
							// The cache name is the MD5 of the URL up to its last dot plus the
							// original extension, so the same URL always maps to the same cached
							// file. A URL without a dot has no extension: the whole URL is its name.
							String endName = onlineDocuLogo.lastIndexOf(".") < 0 ? "" : onlineDocuLogo
									.substring(onlineDocuLogo
											.lastIndexOf(".") + 1);
							String imgName = onlineDocuLogo.lastIndexOf(".") < 0 ? onlineDocuLogo : onlineDocuLogo.substring(0,
									onlineDocuLogo.lastIndexOf("."));
							String md5Str = MD5.getMD5Str(imgName);
							String md5Name = md5Str + "." + endName;
							// A blank result means no cached file, so the logo is downloaded and
							// saved under md5Name, and later rows with the same URL read it from
							// the cache.
							String fileName = DirectoryBuilder
									.findImgByName(md5Name);
							Bitmap bm = null;
							if (!Common.isBlank(fileName)) {
								bm = Common.getSDBitmap(fileName, context);
							} else {
								bm = Common.getHttpBitmap(onlineDocuLogo);
								if (bm != null) {
									DirectoryBuilder.saveFileByName(bm,
											md5Name);
								}
							}
							// When neither the cache nor the download gives a bitmap, no message
							// is sent and the icon keeps whatever the layout gave it.
							if (bm != null) {
								HashMap<ImageView, Bitmap> map = new HashMap<ImageView, Bitmap>();
								map.put(onlineIcon, bm);
								Message bmpMsg = handler.obtainMessage(onlineIconH, map);
								handler.sendMessage(bmpMsg);
							}
						}

					};
					icThread.start();
				} else {
					// Rows without a logo hide the icon so it takes no space.
					onlineIcon.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Built with the adapter, so handleMessage runs on that thread's looper; each message carries
	 * a one-entry map from an ImageView to its Bitmap.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case onlineIconH:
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
}
