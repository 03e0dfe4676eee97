/*
 * Fills list rows for notice entries from a list of string-keyed maps, one map per position, and
 * loads each row's small icon in the background. getView inflates a row, copies the title,
 * content, relative time and counters out of the map, and hands a non-blank icon URL to loadImg.
 * loadImg starts a worker thread that reads the image from the file cache, or downloads, scales
 * and saves it, and then posts the view and bitmap to handler. handleMessage sets the image on the
 * handler's thread. The static block makes sure the cache directory exists before any of this
 * runs.
 */
package com.garrivik.adapter;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrivik.data.DirectoryBuilder;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.wangxing.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ToplineAdapter extends BaseAdapter {
	
	static{
		// Runs once when the class loads, so the /imagecache/ directory that loadImg searches and
		// writes to exists before the first row binds.
		DirectoryBuilder.buildDirectory("/imagecache/");
	}
	
	Context context;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so the caller's later changes to the list appear the next
	 * time rows are bound.
	 */
	private List<HashMap<String,Object>> mData;
	
	/**
	 * Message code used by loadImg's worker and matched in handler's switch; the two must stay
	 * equal.
	 */
	final int noticeIcon=1;
	
	public ToplineAdapter(Context context,List<HashMap<String,Object>> data) {
		this.context = context;
		this.mData = data;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map; code that needs the data must index mData.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
			// A fresh row is inflated on every call, so each icon load targets the view created
			// here.
			convertView = mInflater.inflate(R.layout.topline_item, null);
			
			ImageView noticeIconSmallView = (ImageView) convertView.findViewById(R.id.notice_icon_small);
			ImageView playVideoIv = (ImageView) convertView.findViewById(R.id.video_playing);
			ImageView quanziIv = (ImageView) convertView.findViewById(R.id.quanzi);
			TextView titleView = (TextView) convertView.findViewById(R.id.notice_title);
			TextView createTimeView = (TextView) convertView.findViewById(R.id.create_time);
			TextView contentView = (TextView) convertView.findViewById(R.id.content);
			LinearLayout amountView= (LinearLayout) convertView.findViewById(R.id.amount_ll);
			RelativeLayout iconSmallRL = (RelativeLayout) convertView.findViewById(R.id.icon_small);
			TextView showNumView = (TextView) convertView.findViewById(R.id.show_num);
			TextView talkNumView = (TextView) convertView.findViewById(R.id.talk_num);
			TextView likeNumView = (TextView) convertView.findViewById(R.id.like_num);
			
			
			// A missing key or wrong type below throws inside this try. The exception is printed
			// and the row is returned with only the fields set so far.
			Map<String,Object> curMap = mData.get(position);
			
			String title =(String)curMap.get("noticeTitle");
			// Titles over 20 characters keep their first 20 plus "...", so a 25-character title
			// shows as 23 characters.
			if(title.length()>20){
				title = title.substring(0, 20)+"...";
			}
			titleView.setText(title);
			
			String content = (String)curMap.get("noticeContent");
			// Content is cut the same way at 10 characters: 14 characters become 10 plus "...".
			if(content.length()>10){
				content = content.substring(0, 10)+"...";
			}
			contentView.setText(content);
			
			String timeStr = (String)curMap.get("noticeCreateTime");
			// The create time must match this pattern. A parse failure throws ParseException,
			// which the catch below handles, leaving the time and every later field of the row
			// unset.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String createTime = Common.getTimeState(sdf.parse(timeStr).getTime());
			createTimeView.setText(createTime);
			
			String iconUrl = (String)curMap.get("noticeLogo");
			String noticeType = (String)curMap.get("noticeType");
			String extra2 = (String)curMap.get("extra2");
			
			// Counters are hidden for type "4", and for type "3" only when extra2 is "0"; extra2
			// is compared only for type "3". Every other type shows the three counts as stored.
			if (noticeType.equals("4")){
				amountView.setVisibility(View.GONE);
			}else if (noticeType.equals("3")&&extra2.equals("0")){
				amountView.setVisibility(View.GONE);
			}else {
				showNumView.setText((String)curMap.get("infoChangeReadNum"));
				talkNumView.setText((String)curMap.get("infoChangeTalkNum"));
				likeNumView.setText((String)curMap.get("infoChangeLikeNum"));
			}
			// These checks are independent of the counter branch, so a type "3" row shows the play
			// marker whether or not its counters are hidden.
			if(noticeType.equals("3")){
				playVideoIv.setVisibility(View.VISIBLE);
			}
			if(noticeType.equals("2")){
				quanziIv.setVisibility(View.VISIBLE);
			}
			
			// A blank logo hides the whole small-icon container. Otherwise the image view keeps
			// its layout image until loadImg's message arrives.
			noticeIconSmallView.setVisibility(View.VISIBLE);
			if(Common.isBlank(iconUrl)){
				iconSmallRL.setVisibility(View.GONE);
			}else{
				loadImg(noticeIconSmallView, iconUrl, noticeType);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Returns a darkened copy of sourceBitmap with the go drawable drawn over it. All drawing is
	 * done on an ARGB_8888 copy, so the caller's bitmap is not drawn on.
	 */
	public Bitmap mix(Bitmap sourceBitmap){
        Bitmap bitmap=sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);   //原始图片的可变副本
        Bitmap addBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.go)).getBitmap();
        Bitmap newBitmap = Bitmap.createBitmap(bitmap);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
	    int w_2 = addBitmap.getWidth();
        int h_2 = addBitmap.getHeight();
        //画一个半透明黑色矩形作为遮罩
        paint.setColor(0);
        // Color 0 with alpha 125 gives black at about 49% opacity, laid over the whole image.
        paint.setAlpha( 125);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        // The overlay offsets are half the size difference: a 200x200 image with a 50x50 overlay
        // puts the overlay's top-left corner at (75, 75).
        Paint paint1 = new Paint();
        //把叠加图片居中画到新的bitmap上
        canvas.drawBitmap(addBitmap, Math.abs(w-w_2)/2, Math.abs(h-h_2)/2, paint1);
        canvas.save(Canvas.ALL_SAVE_FLAG);//保存
        canvas.restore();//恢复
        return newBitmap;
}
	
	/**
	 * The cache file name is the MD5 of the URL up to its last dot, with the original extension
	 * kept. For example, "a/b.png" becomes md5("a/b") + ".png". A URL with no dot has no
	 * extension: the whole URL is its name. The noticeType parameter is not used here.
	 */
	public void loadImg(final ImageView imgView,final String Photo,String noticeType){
		
		// A blank URL starts no thread and leaves the view unchanged.
		if(!Common.isBlank(Photo)){
			
			// One thread per call keeps file and network work off the handler's thread; only
			// handler touches the view.
			Thread t = new Thread() {
				@Override
				public void run() {
					String endName=Photo.lastIndexOf(".")<0 ? "" : Photo.substring(Photo.lastIndexOf(".")+1);
					String imgName=Photo.lastIndexOf(".")<0 ? Photo : Photo.substring(0,Photo.lastIndexOf("."));
					String md5Str=MD5.getMD5Str(imgName);
					String md5Name=md5Str+"."+endName;
					String fileName=DirectoryBuilder.findImgByName(md5Name);
					Bitmap bm = null ;
					// On a cache hit the stored file, already scaled when it was saved, is decoded
					// as is.
					if(!Common.isBlank(fileName)){
						bm=Common.getSDBitmap(fileName, context);
					}else{
						Bitmap httpBitmap = Common.getHttpBitmap(Photo);
						if(httpBitmap!=null){
							// Downloads are scaled to a square whose side is Common.dip2px for
							// 250dp, and that scaled bitmap is what gets cached.
							bm=Bitmap.createScaledBitmap(httpBitmap, Common.dip2px(context, 250.0F), Common.dip2px(context, 250.0F), true);
							DirectoryBuilder.saveFileByName(bm, md5Name);
						}
					}
					// If neither the cache nor the download yields a bitmap, nothing is posted and
					// the view keeps its current image.
					if(bm!=null){
						// The single-entry map carries the target view and the bitmap together to
						// the handler's thread.
						HashMap<ImageView,Bitmap> map = new HashMap<ImageView,Bitmap>();
						map.put(imgView, bm);
						Message bmpMsg = handler.obtainMessage(noticeIcon,map);
						handler.sendMessage(bmpMsg);
					}
				}
			};
			t.start();
		}
	}
	
	/**
	 * Created while the adapter is constructed, so it binds to that thread's Looper. The adapter
	 * must be built on the UI thread for handleMessage to update views there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case noticeIcon:
				HashMap<ImageView,Bitmap> map = (HashMap<ImageView, Bitmap>) msg.obj;
				Set<Entry<ImageView, Bitmap>> set = map.entrySet();
				// Each message holds one entry, so this loop sets one image; postInvalidate then
				// requests a redraw.
				for(Entry<ImageView, Bitmap> e:set){
					ImageView imgView=e.getKey();
					Bitmap bitmap=e.getValue();
					imgView.setImageBitmap(bitmap);
					imgView.postInvalidate();
				}
				break;
			}
		}
	};

}
