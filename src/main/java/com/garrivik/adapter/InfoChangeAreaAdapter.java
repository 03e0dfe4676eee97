/*
 * Shows a list of posts as rows built from the info_change_area_item layout, where each post is a
 * HashMap keyed by strings. getView fills a row with the author label, grade, title, content,
 * counts and relative post time. It also starts background threads that fetch the author avatar
 * and the post logo; those threads send the bitmaps to handler, which sets them on the views on
 * the handler's thread. OnMessageHandler adds one to the like count stored in the row at clickPos
 * and asks the list to redraw. Tapping the author area opens UserCenterActivity for an author
 * whose userId is not "0", and shows a toast for anyone else.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.data.DirectoryBuilder;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.util.PreferencesUtils;
import com.garrivik.wangxing.R;
import com.garrivik.wangxing.UserCenterActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InfoChangeAreaAdapter extends BaseAdapter implements OnMessageHandlerListener{
	/**
	 * Message what code for the bitmap messages; handler acts only on this value.
	 */
	final int infoChangeIconH = 1;
	private LayoutInflater mInflater;
	Context context;
	/**
	 * Read from the stored userId preference in the constructor, "0" when none is stored.
	 */
	String uId = "0";
	private ArrayList<HashMap<String, Object>> mData;
	String proPostId = "-1";
	/**
	 * Row index whose like count OnMessageHandler increments; it starts at -1.
	 */
	int clickPos = -1;

	public InfoChangeAreaAdapter(Context context, ArrayList<HashMap<String, Object>> mData) {
		this.context = context;
		uId = PreferencesUtils.getPreferenString(this.context, "userId", "0");
		this.mData = mData;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the position itself, not the row map, so callers that need row data must index
	 * mData.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	private  class ViewHolder {
		ImageView userIconView;
		TextView userNameView;
		TextView likeNumView;
		TextView titleView;
		TextView contentView;
		LinearLayout likeLO;
		TextView talkNumView;
		LinearLayout talkLO;
		ImageView infoChangeIcon;
	}
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		// The like count is kept as a string and goes through an int round trip, so "7" becomes
		// "8". A non-numeric value throws NumberFormatException, which nothing in this method
		// catches.
		HashMap<String, Object> item = mData.get(clickPos);
		item.put("infoChangeLikeNum", String.valueOf(Integer.parseInt(item.get("infoChangeLikeNum").toString()) + 1));
		mData.set(clickPos, item);
		// Makes the list call getView again, so like_num shows the new value.
		notifyDataSetChanged();
	}
	/**
	 * Builds a new row on every call because the local convertView starts as null. The convert
	 * argument is not reused.
	 */
	public View getView(int position, View convert, ViewGroup parent){
		View convertView = null;
		try {
			// Declared final so the click listener and the loader threads can capture it.
			final Map<String, Object> curMap = mData.get(position);
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.info_change_area_item, null);
			}
			
			final ImageView userIconView = (ImageView)convertView.findViewById(R.id.user_icon);
			
			
			
			RelativeLayout userInfoView = (RelativeLayout)convertView.findViewById(R.id.user_info);
			userInfoView.setOnClickListener(new View.OnClickListener() {
               	public void onClick(View v) {
               		String userId = curMap.get("userId").toString();
               		String userLogo = (String)curMap.get("userIconUrl");
               		String userName = curMap.get("userName").toString();
               		// A userId of "0" marks an author who is not logged in; such an author gets a
               		// toast instead of the user centre.
               		if(userId != null && !userId.equals("0")){
               			Intent intent = new Intent(context, UserCenterActivity.class);
               			intent.putExtra("userId", userId);
               			intent.putExtra("userName", userName);
               			intent.putExtra("userLogo", userLogo);
               			context.startActivity(intent);
               		}else{
               			Toast.makeText(context, "该用户未登录无法取得信息", Toast.LENGTH_LONG).show();
               		}
                }
			});
			final TextView userNameView = (TextView)convertView.findViewById(R.id.user_name);
			final TextView likeNumView = (TextView)convertView.findViewById(R.id.like_num);
			TextView readNumView = (TextView)convertView.findViewById(R.id.read_num);
			TextView talkNumView = (TextView)convertView.findViewById(R.id.talk_num);
			TextView titleView = (TextView)convertView.findViewById(R.id.info_title);
			TextView contentView = (TextView)convertView.findViewById(R.id.info_content);
			TextView gradeNameView = (TextView)convertView.findViewById(R.id.grade_name);
			
			
			View picCountImg=(View)convertView.findViewById(R.id.number_of_documents_org_img);
			TextView picCountView = (TextView)convertView.findViewById(R.id.number_of_documents_org_txt);
			String picCountTxt=curMap.get("infoChangePicNum").toString();
			// The picture count must be a numeric string. "0" hides both the icon and the count,
			// while "3" shows "3". A non-numeric value throws, the generic catch below handles it,
			// and the row comes back only partly filled.
			if(Integer.valueOf(picCountTxt) == 0){
				picCountImg.setVisibility(View.GONE);
				picCountView.setVisibility(View.GONE);
			}else{
				picCountImg.setVisibility(View.VISIBLE);
				picCountView.setVisibility(View.VISIBLE);
				picCountView.setText(picCountTxt);
			}
			TextView infoChangeTime = (TextView)convertView.findViewById(R.id.info_change_time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The post time must match yyyy-MM-dd HH:mm:ss. It is turned into epoch milliseconds
			// and Common.getTimeState produces the shown text. A ParseException skips the rest of
			// the row setup.
			String createTime = Common.getTimeState(sdf.parse(curMap.get("infoChangePostTime").toString()).getTime());
			infoChangeTime.setText(createTime);
			final ImageView infoChangeIcon = (ImageView) convertView.findViewById(R.id.info_change_icon);
			curMap.get("userId").toString();
			
			Object userNameObj = curMap.get("userName");
			String userName = "";
			if(userNameObj != null){
				userName = userNameObj.toString();
			}
			Object locationObj = curMap.get("reLocation");
			// The author label follows location and name. With neither, it is a fixed label. With
			// a location only, it is the location plus a suffix. With a name only, it is the name.
			// With both, it is name[location]: name "li" with location "X" gives "li[X]".
			if(Common.isBlank(locationObj)){
				if(Common.isBlank(userName)){
					userNameView.setText("普通网友");
				}else{
					userNameView.setText(userName);
				}
			}else{
				String address = locationObj.toString();
				if(Common.isBlank(userName)){
					userNameView.setText(address + "网友");
				}else{
					userNameView.setText(userName + "[" + address + "]" );
				}
			}
			
			gradeNameView.setText("等级："+(String)curMap.get("infoChangeGradeName"));
			titleView.setText((String)curMap.get("infoChangeTitle"));
			contentView.setText((String)curMap.get("infoChangeContent"));
			String likeNum = curMap.get("infoChangeLikeNum").toString().trim();
			likeNumView.setText(likeNum);
			String readNum = curMap.get("infoChangeReadNum").toString().trim();
			readNumView.setText(readNum);
			String talkNum = curMap.get("infoChangeTalkNum").toString().trim();
			talkNumView.setText(talkNum);
			
			final String iconUrl = (String) curMap.get("userIconUrl");
			final String infoChangeLogo = (String) curMap.get("infoChangeLogo");
			// The avatar has no disk cache and is fetched over HTTP on each getView. Its result is
			// posted even when the fetch returns null. A blank URL leaves the layout's default
			// image.
			if(!Common.isBlank(iconUrl)){
				new Thread(){
					public void run(){
						Bitmap bitmap = Common.getHttpBitmap(iconUrl);
                    	HashMap<ImageView, Bitmap> map = new HashMap<ImageView, Bitmap>();
                    	map.put(userIconView, bitmap);
                    	Message bmpMsg = handler.obtainMessage(infoChangeIconH, map);
                    	handler.sendMessage(bmpMsg);
					}
				}.start();
			}
			if(Common.isBlank(infoChangeLogo)){
				// A post without a logo hides the icon instead of leaving an empty slot.
				infoChangeIcon.setVisibility(View.GONE);
			}else{
				new Thread(){
					public void run(){
						Bitmap bm = null;
						// The cache key is the MD5 of the URL without its last extension, plus the
						// extension. Example: ".../a.jpg" becomes md5(".../a") + ".jpg". A URL
						// with no dot has no extension: the whole URL is its name.
						String endName = infoChangeLogo.lastIndexOf(".") < 0 ? "" : infoChangeLogo.substring(infoChangeLogo.lastIndexOf(".") + 1);
						String imgName = infoChangeLogo.lastIndexOf(".") < 0 ? infoChangeLogo : infoChangeLogo.substring(0, infoChangeLogo.lastIndexOf("."));
						String md5Str = MD5.getMD5Str(imgName);
						String md5Name = md5Str + "." + endName;
						// A blank result means the image is not on storage yet. It is then
						// downloaded and saved under md5Name, so the next getView reads it
						// locally.
						String fileName = DirectoryBuilder.findImgByName(md5Name);
						if(!Common.isBlank(fileName)){
							bm = Common.getSDBitmap(fileName, context);
						}else{
							bm = Common.getHttpBitmap(infoChangeLogo);
							if(bm != null){
								DirectoryBuilder.saveFileByName(bm, md5Name);
							}
						}
						// Only a loaded logo is posted, so a failed download leaves the icon as it
						// is.
						if(bm != null){
							HashMap<ImageView, Bitmap> map = new HashMap<ImageView, Bitmap>();
	                    	map.put(infoChangeIcon, bm);
	                    	Message bmpMsg = handler.obtainMessage(infoChangeIconH, map);
	                    	handler.sendMessage(bmpMsg);
						}
					}
				}.start();
			}
			
		} catch (ParseException e){
			// Both catches only log the error, and the row is returned filled up to the step that
			// failed.
			e.printStackTrace();
		}catch(Exception e1){
			e1.printStackTrace();
		}
		return convertView;
	}
	// 在主线程中把加载好的位图设置到对应的图片控件上
	Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Handler is created with the no-argument constructor and is bound to the Looper
            // of the thread that builds the adapter. The adapter must therefore be constructed on
            // the main thread for these view updates to run there.
            switch (msg.what) {
                case infoChangeIconH:
                	// Each map holds one ImageView–Bitmap pair, posted by one loader thread.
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
