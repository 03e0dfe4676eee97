/*
 * Turns a list of comment row maps into rows and fetches each avatar on a worker thread. getView
 * fills the text views directly. loadImg looks for the avatar in the local cache under a hashed
 * name, or downloads and saves it. It then hands the bitmap to the handler, which sets it on the
 * view on the thread that created the adapter. The layout id is the only thing a subclass changes.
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

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comment rows of a document: author with location, time, content and avatar (no like or
 * reply). Rows hold userName, reLocation, replyCreateTime, replyContent and userIconUrl.
 */
public class OtherDocReplyAdapter extends BaseAdapter {
	/**
	 * Kept for loadImg, which passes it to Common.getSDBitmap when decoding a cached avatar.
	 */
	Context context;
	/**
	 * Message code that the worker thread in loadImg sends and handleMessage switches on.
	 */
	final int showUserIcon = 1;
	private List<HashMap<String, Object>> mData;
	private LayoutInflater mInflater;
	/**
	 * Layout inflated for every row; it must contain the user_icon, user_name, create_time and
	 * reply_content ids that getView looks up.
	 */
	private int mLayoutId;

	public OtherDocReplyAdapter(Context context, List<HashMap<String, Object>> data) {
		this(context, data, R.layout.other_doc_reply_item);
	}

	/**
	 * Protected so a subclass can reuse the same binding with its own row layout.
	 */
	protected OtherDocReplyAdapter(Context context, List<HashMap<String, Object>> data, int layoutId) {
		this.context = context;
		this.mData = data;
		this.mLayoutId = layoutId;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map; to get the row, index the list that was
		// passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertViewIn, ViewGroup parent) {
		// A fresh row is inflated on every call and convertViewIn is not used, so each row has its
		// own views and its own avatar target.
		View convertView = mInflater.inflate(mLayoutId, null);
		try {
			ImageView userIconView = (ImageView) convertView.findViewById(R.id.user_icon);
			TextView userNameView = (TextView) convertView.findViewById(R.id.user_name);
			TextView createTimeView = (TextView) convertView.findViewById(R.id.create_time);
			TextView replyContentView = (TextView) convertView.findViewById(R.id.reply_content);
			Map<String, Object> curMap = mData.get(position);
			Object userNameObj = curMap.get("userName");
			String userName = userNameObj == null ? "" : userNameObj.toString();
			// 与其他回复列表相同：名字[地点]，无名字时显示地点网友或普通网友
			Object locationObj = curMap.get("reLocation");
			if (Common.isBlank(locationObj)) {
				userNameView.setText(Common.isBlank(userName) ? "普通网友" : userName);
			} else {
				String address = locationObj.toString();
				userNameView.setText(Common.isBlank(userName) ? address + "网友" : userName + "[" + address + "]");
			}
			replyContentView.setText((String) curMap.get("replyContent"));
			loadImg(userIconView, (String) curMap.get("userIconUrl"));
			// The time is parsed last. A missing value, or one not in yyyy-MM-dd HH:mm form,
			// throws inside the try; the name, content and avatar request are already done, and
			// the time view keeps its layout text.
			String timeStr = (String) curMap.get("replyCreateTime");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			createTimeView.setText(Common.getTimeState(sdf.parse(timeStr).getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that created the adapter, which is where the avatar is set on its view.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case showUserIcon:
				HashMap<ImageView, Bitmap> map = (HashMap<ImageView, Bitmap>) msg.obj;
				// Each message from loadImg carries a map with exactly one view and its bitmap.
				for (Map.Entry<ImageView, Bitmap> entry : map.entrySet()) {
					entry.getKey().setImageBitmap(entry.getValue());
					entry.getKey().postInvalidate();
				}
				break;
			}
		}
	};

	/**
	 * 头像：先找本地缓存，没有则下载保存，同其他回复列表
	 */
	public void loadImg(final ImageView imgView, final String Photo) {
		if (Common.isBlank(Photo)) {
			return;
		}
		Thread t = new Thread() {
			public void run() {
				// A path without a dot has no extension: the whole path is its name.
				String endName = Photo.lastIndexOf(".") < 0 ? "" : Photo.substring(Photo.lastIndexOf(".") + 1);
				String imgName = Photo.lastIndexOf(".") < 0 ? Photo : Photo.substring(0, Photo.lastIndexOf("."));
				// Example: "img/a.png" gives extension "png", name "img/a" and cache name
				// md5("img/a") + ".png". A path with no dot gives a cache name that ends in a bare
				// dot.
				String md5Name = MD5.getMD5Str(imgName) + "." + endName;
				String fileName = DirectoryBuilder.findImgByName(md5Name);
				Bitmap bm = null;
				if (!Common.isBlank(fileName)) {
					// A cached file is decoded at its stored size. A fresh download is saved at
					// full size and then shown scaled to 100x100.
					bm = Common.getSDBitmap(fileName, context);
				} else {
					Bitmap bitmap = Common.getHttpBitmap(Photo);
					if (bitmap != null) {
						DirectoryBuilder.saveFileByName(bitmap, md5Name);
						bm = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
					}
				}
				// If neither the cache nor the download gives a bitmap, no message is sent and the
				// view keeps its layout image.
				if (bm != null) {
					HashMap<ImageView, Bitmap> map = new HashMap<ImageView, Bitmap>();
					map.put(imgView, bm);
					handler.sendMessage(handler.obtainMessage(showUserIcon, map));
				}
			}
		};
		t.start();
	}
}
