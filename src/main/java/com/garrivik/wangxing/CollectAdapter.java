/*
 * Fills list rows from a list of string-keyed maps, inflating one topline_item row per entry with
 * a shortened title and content, a relative creation time, three counters and, for notice type
 * "3", a play marker. Each row's icon comes from loadImg, where a worker thread reads the image
 * cache or downloads, scales and stores the picture. The worker then posts the bitmap to the
 * handler, which sets it on the ImageView on the handler's thread. The static block prepares the
 * cache folder before any adapter exists, and mix builds a dimmed copy of a bitmap with an icon
 * over its centre.
 */
package com.garrivik.wangxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectAdapter extends BaseAdapter{

	private List<HashMap<String, Object>>     mData;
	/**
	 * Message code that loadImg's worker sends and handleMessage matches; as a final int set to a
	 * constant it can be used as a case label.
	 */
	final int noticeIcon = 1;
	/**
	 * Built without a Looper argument, so it delivers on the thread that constructed the adapter;
	 * creating the adapter on the UI thread is what lets handleMessage touch views. Each message
	 * carries a map holding one ImageView and its bitmap.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case noticeIcon:
				HashMap<ImageView,Bitmap> map=(HashMap<ImageView,Bitmap>)msg.obj;
				for (Map.Entry<ImageView, Bitmap> entry : map.entrySet()) {
					ImageView imgView = entry.getKey();
					Bitmap bitmap= entry.getValue();
					imgView.setImageBitmap(bitmap);
					imgView.postInvalidate();
				}
				break;
			default:
				break;
			}
		}
	};
	private LayoutInflater mInflater;	
	static {
		DirectoryBuilder.buildDirectory("/imagecache/");		
	}
	Context context;
	public CollectAdapter(Context c, List<HashMap<String, Object>> data) {
		this.context = c;
		this.mData = data;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		// 得到ListView中数据的条数
		return mData.size();
	}
	/**
	 * Returns the position itself, not the row's map; callers wanting the data must index the list
	 * passed to the constructor.
	 */
	@Override
	public Object getItem(int position) {
		// 得到ListView中指定的数据项
		return position;
	}
	@Override
	public long getItemId(int position) {
		// 得到当前行的id
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A failure below, such as a null title or a time string that does not parse, is printed
		// and the row is returned with only the fields set so far; if the inflate itself fails,
		// the caller's convertView is returned.
		try{
		// 定义并生成ListView中的组件
		convertView = mInflater.inflate(R.layout.topline_item, null);
		ImageView noticeIconSmallView = (ImageView) convertView
				.findViewById(R.id.notice_icon_small);
		
		ImageView playVideoIv =  (ImageView) convertView
				.findViewById(R.id.video_playing);
		ImageView quanziIv = (ImageView) convertView.findViewById(R.id.quanzi);
		TextView titleView = (TextView) convertView
				.findViewById(R.id.notice_title);
		TextView createTimeView = (TextView) convertView.findViewById(R.id.create_time);
		TextView contentView = (TextView) convertView
				.findViewById(R.id.content);
		LinearLayout amountView = (LinearLayout) convertView
				.findViewById(R.id.amount_ll);
		TextView showNumView = (TextView) convertView
				.findViewById(R.id.show_num);
		TextView talkNumView = (TextView) convertView
				.findViewById(R.id.talk_num);
		TextView likeNumView = (TextView) convertView
				.findViewById(R.id.like_num);
		
		Map<String, Object> curMap = mData.get(position);
		String title = (String) curMap.get("noticeTitle");
		// Titles longer than 20 characters keep the first 20 plus "...": a 25-character title
		// shows as 23 characters, while one of exactly 20 is unchanged.
		if(title.length()>20){
			title = title.substring(0, 20)+"...";
		}
		titleView.setText(title);
		
		String content = (String) curMap.get("noticeContent");
		// Same rule with a 12-character limit for the content line.
		if(content.length()>12){
			content = content.substring(0, 12)+"...";
		}
		contentView.setText(content);
		
		String timeStr = (String) curMap.get("noticeCreateTime");
		// The stored time must match this pattern, with a 24-hour clock; its epoch milliseconds
		// are turned into display text by Common.getTimeState.
		SimpleDateFormat sdf   =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = sdf.parse(timeStr);
		long dateTime = date.getTime();
		String createTime = Common.getTimeState(dateTime);
		createTimeView.setText(createTime);
		
		String iconUrl = (String) curMap.get("noticeLogo");;

		String noticeType = (String) curMap.get("noticeType");
		String extra2 = (String) curMap.get("extra2");

		String infoChangeReadNum = (String) curMap.get("infoChangeReadNum");
		String infoChangeTalkNum = (String) curMap.get("infoChangeTalkNum");
		String infoChangeLikeNum = (String) curMap.get("infoChangeLikeNum");
		// Counters are shown as the raw strings from the map, with no number formatting.
		showNumView.setText(infoChangeReadNum);
		talkNumView.setText(infoChangeTalkNum);
		likeNumView.setText(infoChangeLikeNum);
		
		// noticeType must be non-null here; a type other than "3" leaves the marker at the
		// layout's visibility.
		if (noticeType.equals("3")) {
			// 视频
			playVideoIv.setVisibility(View.VISIBLE);
		}
		
		// The icon view is shown before loading starts; if the URL is blank or nothing loads, it
		// keeps what the layout gives it.
		noticeIconSmallView.setVisibility(View.VISIBLE);
		loadImg(noticeIconSmallView, iconUrl, noticeType);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return convertView;
	}
	/**
	 * Returns a copy of the source with a black layer at alpha 125 of 255 over it and the go
	 * drawable drawn on top, offset by half the size difference: a 200x200 source and a 50x50 icon
	 * put the icon's corner at (75, 75).
	 */
	public Bitmap mix(Bitmap sourceBitmap){ 
		  Bitmap bitmap =sourceBitmap.copy(Bitmap.Config.ARGB_8888, true); 
		  BitmapDrawable drawable = (BitmapDrawable)this.context.getResources ().getDrawable(R.drawable.go);
		  Bitmap addBitmap = drawable.getBitmap();
		  Bitmap newBitmap = Bitmap.createBitmap(bitmap);
		  Canvas canvas = new Canvas(newBitmap); 
		  Paint paint = new Paint (); 
		  int w = bitmap.getWidth(); 
		  int h = bitmap.getHeight(); 
		  int w_2 = addBitmap.getWidth(); 
		  int h_2 = addBitmap.getHeight(); 
		  paint.setColor(0); 
		  paint.setAlpha(125); 
		  canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
		  Paint paint1 = new Paint (); 
		  canvas.drawBitmap(addBitmap, Math.abs(w-w_2)/2, Math.abs(h-h_2)/2, paint1);

		  canvas.save(Canvas.ALL_SAVE_FLAG); 
		  canvas.restore();
		  return newBitmap; 
		 }
	/**
	 * A blank URL returns before any thread starts; otherwise each call starts its own thread.
	 */
	public void loadImg(final ImageView imgView,final String Photo, String noticeType) {
		if(Common.isBlank(Photo)){return;}
		Thread t = new Thread() {
			@Override
			public void run() {
				// The cache key is the MD5 of the URL without its extension, with the extension
				// added back. A URL without a dot has no extension: the whole URL is its name.
				String endName = Photo.lastIndexOf(".") < 0 ? "" : Photo.substring(Photo.lastIndexOf(".") + 1);
				String imgName = Photo.lastIndexOf(".") < 0 ? Photo : Photo.substring(0, Photo.lastIndexOf("."));
				String md5Str = MD5.getMD5Str(imgName);
				md5Str +="."+endName;
				String fileName = DirectoryBuilder.findImgByName(md5Str);
				
				Bitmap bm = null;
				// A cache hit is read back as stored, which is already the scaled size written
				// below.
				if (!Common.isBlank(fileName)) {
					bm = Common.getSDBitmap(fileName, context);
				} else {
					Bitmap httpBitmap = Common
							.getHttpBitmap(Photo);
					if (httpBitmap != null) {
						// Downloads are forced into a square of 250dp converted to this device's
						// pixels, so the aspect ratio is not kept. The scaled copy, not the
						// original, is saved under the cache key, so later hits load the same
						// size.
						bm = Bitmap
								.createScaledBitmap(
										httpBitmap,
										Common.dip2px(
												context,
												250),
										Common.dip2px(
												context,
												250),
										true);
						DirectoryBuilder.saveFileByName(bm, md5Str);
					}
				}
				// If neither cache nor network yields a bitmap, nothing is posted and the view
				// stays as it is.
				if (bm != null) {
					HashMap<ImageView,Bitmap> map=new HashMap<ImageView,Bitmap>();
					map.put(imgView, bm);
					Message bmpMsg = handler.obtainMessage(noticeIcon,map);
					handler.sendMessage(bmpMsg);
				}
			}
		};
		t.start();
	}
}
