/*
 * Shows replies as list rows, and each row handles three taps. A tap on the user area opens a user
 * profile. The talk button passes the reply id and a quoting hint to the registered reply
 * listener. The prove area sends a DataWrap request and plays a short animation. Row data comes
 * from one map per reply. User icons load on background threads in loadImg and reach their views
 * through handler, on the thread that created the adapter. mType is set only by the three-argument
 * constructor and picks the request type sent on a prove tap.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.data.DataWrap;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.wangxing.R;
import com.garrivik.wangxing.UserCenterActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NoticeReplyAdapter extends BaseAdapter {

	Context context;
	final int showUserIcon = 1;
	/**
	 * Passed to DataWrap.obtain, together with the row position, on each prove tap.
	 */
	private final int proveSubmit = 101;
	private List<HashMap<String, Object>> mData;
	private LayoutInflater mInflater;
	private Animation animation;
	/**
	 * Stays 0 unless the three-argument constructor sets it. Values 1 and 2 change the prove type;
	 * any other value keeps the default.
	 */
	private int mType=0;
	public NoticeReplyAdapter(Context context, List<HashMap<String, Object>> data) {
		this.context = context;
		this.mData = data;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public NoticeReplyAdapter(Context context, List<HashMap<String, Object>> data, int type) {
		this.context = context;
		this.mData = data;
		this.mType = type;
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
	
	private InfoChangeReplyAdapter.ReplyClickListener mReplyClickListener;
	
	/**
	 * May be left unset, in which case talk taps do nothing.
	 */
	public void setReplyClickListener(InfoChangeReplyAdapter.ReplyClickListener replyClickListener) {
		mReplyClickListener = replyClickListener;
	}

	@Override
	public View getView(final int position, View convertViewIn, ViewGroup parent) {
		// A new row is inflated on every call, so the listeners and the final locals they capture
		// always belong to this position.
		View convertView = mInflater.inflate(R.layout.notice_reply_item,null);
		try{	
			ImageView userIconView = (ImageView)convertView.findViewById(R.id.user_icon);
			TextView userNameView = (TextView)convertView.findViewById(R.id.user_name);
			TextView createTimeView = (TextView)convertView.findViewById(R.id.create_time);
			TextView replyContentView = (TextView)convertView.findViewById(R.id.reply_content);
			final TextView likeNumView = (TextView)convertView.findViewById(R.id.like_num);
			ImageView talkButton = (ImageView)convertView.findViewById(R.id.talk_lo);
			final Map<String, Object> curMap = mData.get(position);
			Object userNameObj =  curMap.get("userName");
			String userName = "";
			if(userNameObj!=null) 
				userName = userNameObj.toString();
			LinearLayout userInfoView = (LinearLayout)convertView.findViewById(R.id.user_info);
			userInfoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Values are read in the order id, logo, name. A missing id throws first,
					// keeps "0" and shows the toast instead of opening the profile. A missing name
					// after a found id still opens the profile, with an empty name.
					String userId="0";
					String userLogo="";
					String userName="";
					try{
						userId = curMap.get("userId").toString();
						userLogo = (String)curMap.get("userIconUrl");
						userName = curMap.get("userName").toString();
					}catch (Exception e) {
					}
			        if (null==userId||userId.equals("0")) {
						Toast.makeText(context, "该用户未登录无法取得信息", Toast.LENGTH_LONG).show();
					}else {
						Intent intent = new Intent(context,UserCenterActivity.class);
						intent.putExtra("userId", userId);
						intent.putExtra("userName", userName);
						intent.putExtra("userLogo", userLogo);
						context.startActivity(intent);
					}
				}
			});	
			// The label depends on location and name. Name "u1" with location "X" shows "u1[X]",
			// and name alone shows "u1". A blank name falls back to a fixed label, prefixed by the
			// location when there is one.
			Object locationObj = curMap.get("reLocation");
			if(Common.isBlank(locationObj)){
				if(Common.isBlank(userName)){
					userNameView.setText("普通网友");
				}else{
					userNameView.setText(userName);
				}
			}else{
				String address = locationObj.toString();
				if(Common.isBlank(userName)){
					userNameView.setText(address+"网友");
				}else{
					userNameView.setText(userName+"["+address+"]");
				}
			}
			
			// A missing proveCount throws here. The catch then skips the talk and prove listeners,
			// the time, the content and the icon, so only the name and the user-area tap are set.
			String likeNum = curMap.get("proveCount").toString().trim();
			likeNumView.setText(likeNum);
			talkButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(mReplyClickListener != null) {
						// The hint falls back in steps: "//@" if replyContent is missing, "//@:"
						// plus the content if userName is missing, and otherwise
						// "//@name:content". Content longer than 30 characters is cut, so a
						// 40-character reply keeps its first 30.
						String replyHint = "//@";
						try{
							String replyContent = curMap.get("replyContent").toString();
							if(replyContent.length()>30) {
								replyContent = replyContent.substring(0, 30);
							}
							replyHint = "//@:"+replyContent;
							replyHint = "//@"+curMap.get("userName").toString()+":"+replyContent;
						}catch (Exception e) {
						}
						
						try{
							// A missing reId throws and is swallowed, so the listener is not
							// called.
							mReplyClickListener.onReplyClick(curMap.get("reId").toString(),replyHint);
						} catch (Exception e) {}
					}
				}
			});
			

			
			LinearLayout proveLL = (LinearLayout)convertView.findViewById(R.id.ll_prove);
			final TextView tv_one = (TextView) convertView.findViewById(R.id.tv_one);
			proveLL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// mType 1 sends "8", mType 2 sends "10", and any other value sends "2".
					String proveType = "2";
					
					if(mType == 1) {
						proveType = "8";
					}
					
					if(mType == 2) {
						proveType = "10";
					}
					
					String imei=Common.getLocalImei(context);
					DataWrap data =new DataWrap("proveSubmit",proveType,curMap.get("reId").toString(),imei);
					// The adapter's context must implement OnMessageHandlerListener; otherwise
					// this cast throws inside the click, outside any catch. A missing reId one
					// line above throws there in the same way.
					data.setOnMessageHandlerListener((OnMessageHandlerListener)context);
					data.obtain(proveSubmit,position);
					// The shared animation field is reloaded on each tap. tv_one is shown while it
					// plays and is hidden 1000 ms later by a Handler on the clicking thread.
					animation = AnimationUtils.loadAnimation(context, R.anim.nn);
					tv_one.setVisibility(View.VISIBLE);
					tv_one.startAnimation(animation);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							tv_one.setVisibility(View.GONE);
						}
					}, 1000);
				}
			});
			String timeStr= (String)curMap.get("replyCreateTime");
			// Reply times are parsed as yyyy-MM-dd HH:mm. A null or unparsable value throws, which
			// skips the reply text and the icon.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String createTime = Common.getTimeState(sdf.parse(timeStr).getTime());
			createTimeView.setText(createTime);
			replyContentView.setText((String)curMap.get("replyContent"));

			String iconUrl = (String)curMap.get("userIconUrl");
			loadImg(userIconView,iconUrl);
			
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
				case showUserIcon:
					// msg.obj is the one-entry view-to-bitmap map built in loadImg.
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
					// A path without a dot has no extension: the whole path is its name.
					String endName = Photo.lastIndexOf(".")<0 ? "" : Photo.substring(Photo.lastIndexOf(".")+1);
					String imgName = Photo.lastIndexOf(".")<0 ? Photo : Photo.substring(0,Photo.lastIndexOf("."));
					imgName = MD5.getMD5Str(imgName);
					String md5Name = imgName+"."+endName;
					String fileName = DirectoryBuilder.findImgByName(md5Name);
					Bitmap bm = null;
					if(!Common.isBlank(fileName)){
						bm = Common.getSDBitmap(fileName, context);
						
					} else{
						// On a miss, the full download is saved under md5Name before scaling. The
						// cache keeps the unscaled image, while the view gets a 100×100 pixel
						// copy.
						Bitmap bitmap = Common.getHttpBitmap(Photo);
						if(bitmap!=null){
							DirectoryBuilder.saveFileByName(bitmap,md5Name);
							bm = Bitmap.createScaledBitmap(bitmap, 100, 100,true);
						}
						
					}	
					// Null when the cached file fails to decode or the download fails. In that
					// case nothing is posted and the view keeps its current image.
					if(bm!=null){
						HashMap<ImageView,Bitmap> map = new HashMap<ImageView, Bitmap>();
						map.put(imgView, bm);
						Message bmpMsg = handler.obtainMessage(showUserIcon, map);
						handler.sendMessage(bmpMsg);
					}
				}
			};
			t.start();
			
		}
	}
	
}
