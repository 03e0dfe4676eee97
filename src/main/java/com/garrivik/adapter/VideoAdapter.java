/*
 * Fills each list row with a video's name, intro, counts and logo from a map of string keys,
 * loading the logo on a background thread. getView binds a row through a recycled holder, tags the
 * logo view with the logo path and calls loadImg. loadImg looks for a cached file named by the MD5
 * of the path's name part plus its extension; otherwise it downloads the image, scales it, saves
 * it under that name and sends it to the handler. The handler runs on the thread that built the
 * adapter and sets the bitmap only if the view's tag still equals the logo carried in the message.
 */
package com.garrivik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class VideoAdapter extends BaseAdapter {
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
	final int videoImg = 1;
	boolean delShow = false;

	/**
	 * Built with no looper argument, so it binds to the looper of the thread that constructs the
	 * adapter; worker threads reach views only through it.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case videoImg:
				// The message object maps each target ImageView to the bitmap that goes into it;
				// the map always holds one entry. Its data names the logo the bitmap is of.
				HashMap<ImageView, Bitmap> map = (HashMap<ImageView, Bitmap>) msg.obj;
				Set<Map.Entry<ImageView, Bitmap>> entrySet = map.entrySet();
				Iterator<Map.Entry<ImageView, Bitmap>> iterator = entrySet
						.iterator();
				while (iterator.hasNext()) {
					Map.Entry<ImageView, Bitmap> entry = iterator.next();
					ImageView imgView = entry.getKey();
					Bitmap bitmap = entry.getValue();
					// loadImg always puts "logo" into the data, so equals is called on a non-null
					// string; a null tag just fails the match and the bitmap is dropped.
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
	 * Keeps the caller's list by reference, so rows reflect later changes to it once the view is
	 * refreshed.
	 */
	public VideoAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		this.context = context;
		this.mData = items;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the position itself, not the row's map; callers that need the item read mData.
	 */
	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Any exception while binding is caught and printed, so a row whose VIDEO_NAME or VIDEO_INTRO
	 * is missing (length() on null) is returned partly bound instead of crashing the list.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.video_item, null);
				holder.logoIv = (ImageView) convertView.findViewById(R.id.logo);
				holder.nameTv = (TextView) convertView.findViewById(R.id.name);
				holder.introTv = (TextView) convertView
						.findViewById(R.id.intro);
				holder.amountL = (LinearLayout) convertView
						.findViewById(R.id.amount_ll);
				holder.showNumTv = (TextView) convertView
						.findViewById(R.id.show_num);
				holder.talkNumTv = (TextView) convertView
						.findViewById(R.id.talk_num);
				holder.likeNumTv = (TextView) convertView
						.findViewById(R.id.like_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> curMap = mData.get(position);
			String nameStr = (String) curMap.get("VIDEO_NAME");
			// Longer than 20 characters is cut to 20 plus "...": a 25-character name shows as 23
			// characters; exactly 20 stays whole.
			if (nameStr.length() > 20) {
				nameStr = nameStr.substring(0, 20) + "...";
			}
			holder.nameTv.setText(nameStr);
			String introStr = (String) curMap.get("VIDEO_INTRO");
			if (introStr.length() > 20) {
				introStr = introStr.substring(0, 20) + "...";
			}
			holder.introTv.setText(introStr);
			String logo = (String) curMap.get("VIDEO_LOGO");
			String noticeType=(String) curMap.get("noticeType");
			// Only the string "0" hides the counts; null or any other value shows them. Both
			// branches set visibility because a recycled row may carry the other state.
			if(noticeType!=null&& noticeType.equals("0")){
				holder.amountL.setVisibility(View.GONE);
			}else{
				holder.amountL.setVisibility(View.VISIBLE);
			}
			// Each count must be a String; another type throws ClassCastException here, caught
			// below, which leaves the logo unloaded for that row.
			holder.showNumTv.setText((String)curMap.get("showNum"));
			holder.talkNumTv.setText((String)curMap.get("talkNum"));
			holder.likeNumTv.setText((String)curMap.get("likeNum"));
			// A recycled row shows the default image until its own logo arrives; the tag names the
			// logo the row waits for, so a late result for its previous item is dropped.
			holder.logoIv.setImageResource(R.drawable.on_phtot);
			holder.logoIv.setTag(logo);
			// A blank logo starts no load, so the default image set above stays.
			if (!Common.isBlank(logo)) {
				loadImg(holder.logoIv, logo);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView logoIv;
		TextView nameTv;
		TextView introTv;
		LinearLayout amountL;
		TextView showNumTv;
		TextView talkNumTv;
		TextView likeNumTv;
	}

	/**
	 * Copies the source into a mutable ARGB_8888 bitmap and darkens it with a half-transparent
	 * black wash (transparent colour with alpha 125). It then draws the "go" drawable offset by
	 * half the size difference: a 200x200 source and a 60x60 overlay put it at (70, 70).
	 */
	public Bitmap mix(Bitmap sourceBitmap) {
		Bitmap bitmap1 = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap bitmap2 = ((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.go)).getBitmap();
		Bitmap newBitmap = Bitmap.createBitmap(bitmap1);
		Canvas canvas = new Canvas(newBitmap);
		Paint paint = new Paint();
		int w1 = bitmap1.getWidth();
		int h1 = bitmap1.getHeight();
		int w2 = bitmap2.getWidth();
		int h2 = bitmap2.getHeight();
		paint.setColor(Color.TRANSPARENT);
		paint.setAlpha(125);
		canvas.drawRect(0, 0, bitmap1.getWidth(), bitmap1.getHeight(), paint);
		paint = new Paint();
		canvas.drawBitmap(bitmap2, Math.abs(w1 - w2) / 2,
				Math.abs(h1 - h2) / 2, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return newBitmap;
	}

	/**
	 * Starts a new thread on each call with a non-blank path; a blank path returns at once.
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
					// For a path ending in "a.png" the name part is everything before the last dot
					// and the extension is "png", giving "<md5>.png"; with no dot the result is
					// "<md5>." with an empty extension.
					String md5Str = MD5.getMD5Str(imgName);
					String md5Name = md5Str + "." + endName;
					String fileName = DirectoryBuilder.findImgByName(md5Name);
					Bitmap bm = null;
					// A cache hit reads the stored file; only a miss goes to the network.
					if (!Common.isBlank(fileName)) {
						bm = Common.getSDBitmap(fileName, context);
					} else {
						Bitmap httpBitmap = Common.getHttpBitmap(Photo);
						if (httpBitmap != null) {
							// Scaled to an 86.5 dp square regardless of aspect ratio, and this
							// scaled copy is what gets saved, so later cache hits load it without
							// rescaling.
							bm = Bitmap.createScaledBitmap(httpBitmap,
									Common.dip2px(context, 86.5f),
									Common.dip2px(context, 86.5f), true);
							DirectoryBuilder.saveFileByName(bm, md5Name);
						}
					}
					// A failed download or read sends nothing, so the view keeps the default
					// image.
					if (bm != null) {
						HashMap<ImageView, Bitmap> map = new HashMap<ImageView, Bitmap>();
						map.put(imgView, bm);
						// obtainMessage sets both what and obj; getData creates the message's
						// bundle on demand.
						Message bmpMsg = handler.obtainMessage(videoImg, map);
						bmpMsg.getData().putString("logo", Photo);
						handler.sendMessage(bmpMsg);
					}
				}
			};
			t.start();
		}
	}
}
