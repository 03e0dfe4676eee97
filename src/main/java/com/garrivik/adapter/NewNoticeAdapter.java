/*
 * Shows notices as list rows. getView inflates a row on each call, fills in the title, a relative
 * creation time and three counters from the row's map, and passes the logo URL to loadImg. loadImg
 * runs on its own thread and either looks up a disk copy by a hashed file name or downloads and
 * saves one. It then posts the bitmap and its target view to handler, which sets the image on the
 * handler's thread. The handler is created with the adapter, so the adapter must be built on a
 * thread with a Looper, normally the UI thread.
 */
package com.garrivik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.garrivik.util.Tools;
import com.garrivik.wangxing.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewNoticeAdapter extends BaseAdapter {
	Context context;
	/**
	 * Message code that loadImg posts and handler matches; handler ignores any other code.
	 */
	final int noticeIcon = 1;
	private List<HashMap<String, Object>> mData;
	private LayoutInflater mInflater;
	static {
        DirectoryBuilder.buildDirectory("/imagecache/");
    }
	public NewNoticeAdapter(Context context, List<HashMap<String, Object>> data) {
		this.context = context;
		this.mData = data;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		try{	
			convertView = mInflater.inflate(R.layout.new_notice_item, null);
			ImageView noticeIconView = (ImageView)convertView.findViewById(R.id.notice_icon);
			ImageView noticeIconSmallView = (ImageView)convertView.findViewById(R.id.notice_icon_small);
			// The big icon's height keeps the drawable's aspect ratio at full screen width: a
			// width of 1080 and a 540×300 drawable give 1080 / 540 × 300 = 600.
			int width = Tools.getDisplayWidth(context);
			Drawable drawable = noticeIconView.getDrawable();
			int height = (int)((float)width/(float)drawable.getMinimumWidth()*drawable.getMinimumHeight());
			noticeIconView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			TextView titleView = (TextView)convertView.findViewById(R.id.notice_title);
			TextView createTimeView = (TextView)convertView.findViewById(R.id.create_time);
			TextView showNumView = (TextView)convertView.findViewById(R.id.show_num);
			TextView talkNumView = (TextView)convertView.findViewById(R.id.talk_num);
			TextView likeNumView = (TextView)convertView.findViewById(R.id.like_num);
			// Values are cast to String. A missing key sets null text. A non-String value throws,
			// and the catch leaves the rest of the row unfilled.
			Map<String, Object> curMap = mData.get(position);
			titleView.setText((String)curMap.get("noticeTitle"));
			String timeStr= (String)curMap.get("noticeCreateTime");
			// The creation time must match yyyy-MM-dd HH:mm:ss. A null or malformed value throws,
			// and the counters and icon after it stay unset.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String createTime = Common.getTimeState(sdf.parse(timeStr).getTime());
			createTimeView.setText(createTime);
			showNumView.setText((String)curMap.get("showNum"));
			talkNumView.setText((String)curMap.get("talkNum"));
			likeNumView.setText((String)curMap.get("likeNum"));
			String iconUrl = (String)curMap.get("noticeLogo");
			// Only the small icon is shown: the big one is hidden after it is sized, and the small
			// one is also hidden when the logo URL is blank.
			noticeIconView.setVisibility(View.GONE);
			noticeIconSmallView.setVisibility(View.VISIBLE);
			if(Common.isBlank(iconUrl)){
				noticeIconSmallView.setVisibility(View.GONE);
			}else{
				loadImg(noticeIconSmallView,iconUrl);
			}				
		}catch (Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	// Applies loaded bitmaps to their image views on the UI thread
	Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what){
				case noticeIcon:
					// msg.obj is the one-entry map from target view to bitmap that loadImg builds.
					HashMap<ImageView,Bitmap> map = (HashMap<ImageView,Bitmap>)msg.obj;
					Set<Map.Entry<ImageView,Bitmap>> sets=  map.entrySet();
					
					for(Map.Entry<ImageView,Bitmap> entry:sets){
						ImageView imgView = entry.getKey();
						Bitmap bitmap = entry.getValue();
						imgView.setImageBitmap(bitmap);
						imgView.postInvalidate();
					}			
					break;
			}
		}
	};
	public void loadImg(final ImageView imgView,final String Photo)
	{
		if(!Common.isBlank(Photo)){
			Thread t = new Thread(){
				public void run(){
					// A URL without a "." has no extension: the whole URL is its name. The
					// extension is whatever follows the last dot, even if that dot is in the host
					// part.
					String endName = Photo.lastIndexOf(".")<0 ? "" : Photo.substring(Photo.lastIndexOf(".")+1);
					String imgName = Photo.lastIndexOf(".")<0 ? Photo : Photo.substring(0,Photo.lastIndexOf("."));
					imgName = MD5.getMD5Str(imgName);
					String md5Name = imgName+"."+endName;
					String fileName = DirectoryBuilder.findImgByName(md5Name);
					// A non-blank result from findImgByName is read as a cached file. If that file
					// decodes to null, nothing is posted and no download is tried.
					if(!Common.isBlank(fileName)){
						Bitmap bm = Common.getSDBitmap(fileName, context);
						if(bm!=null){
							HashMap<ImageView,Bitmap> map = new HashMap<ImageView, Bitmap>();
							map.put(imgView, bm);
							Message bmpMsg = handler.obtainMessage(noticeIcon, map);
							handler.sendMessage(bmpMsg);
						}
					}else{
						// On a miss, the download is scaled to a 250 dp square, and that scaled
						// copy is both saved under md5Name and shown.
						Bitmap bm = Common.getHttpBitmap(Photo);
						if(bm!=null){
							Bitmap scaledBmp = Bitmap.createScaledBitmap(bm,Common.dip2px(context, 250),Common.dip2px(context, 250), true);
							DirectoryBuilder.saveFileByName(scaledBmp,md5Name);
							HashMap<ImageView,Bitmap> cMap = new HashMap<ImageView, Bitmap>();
							cMap.put(imgView, scaledBmp);
							Message bmpMsg = handler.obtainMessage(noticeIcon, cMap);
							handler.sendMessage(bmpMsg);
						}
					}	
				}
			};
			t.start();			
		}
	}
	private class ViewHolder {
		ImageView noticeIconView;
		ImageView noticeIconSmallView;
		TextView titleView;
		TextView createTimeView;
		TextView showNumView;
		TextView talkNumView;
		
	}
	
}
