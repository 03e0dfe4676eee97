/*
 * Builds rows for the replies to an online document, each a string-keyed map giving the poster's
 * name, location, icon URL, reply text, time and approval count. Every row wires three click
 * actions. The user area opens UserCenterActivity for a known user. The talk button passes the
 * reply id and a quoting hint to the registered ReplyClickListener. The approval area submits an
 * approval through DataWrap, with the Context as result listener, and plays a short animation.
 * User icons load on a background thread in loadImg, which uses the same MD5-named image cache as
 * the other adapters and passes each bitmap to the handler field to set on its view.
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineDocReplyAdapter extends BaseAdapter {
	/**
	 * Request code passed to DataWrap.obtain, along with the row position, when an approval is
	 * submitted.
	 */
	private final int proveSubmit = 101;
	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> mData;
	Context context;
	/**
	 * Message code that the handler matches to set a loaded user icon.
	 */
	final int showUserIcon = 1;
	/**
	 * Optional; while it is null, the talk button does nothing.
	 */
	private InfoChangeReplyAdapter.ReplyClickListener mReplyClickListener;

	public OnlineDocReplyAdapter(Context context,
			List<HashMap<String, Object>> mData) {
		this.context = context;
		this.mData = mData;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	public void setReplyClickListener(InfoChangeReplyAdapter.ReplyClickListener replyClickListener) {
		this.mReplyClickListener = replyClickListener;
	}

	@Override
	public View getView(final int position, View convert, ViewGroup parent) {
		View convertView = null;
		// Each call inflates a fresh row and ignores the recycled view.
		convertView = mInflater.inflate(R.layout.online_doc_reply_item, null);
		try {
			ImageView userIconView = (ImageView) convertView
					.findViewById(R.id.user_icon);
			TextView userNameView = (TextView) convertView
					.findViewById(R.id.user_name);
			TextView createTimeView = (TextView) convertView
					.findViewById(R.id.create_time);
			TextView replyContentView = (TextView) convertView
					.findViewById(R.id.reply_content);
			TextView likeNumView = (TextView) convertView
					.findViewById(R.id.like_num);
			ImageView talkButton = (ImageView) convertView
					.findViewById(R.id.talk_lo);
			final Map<String, Object> curMap = mData.get(position);
			Object userNameObj = curMap.get("userName");
			String userName = "";
			// A missing userName leaves the empty string, which selects the anonymous labels
			// below.
			if(userNameObj!=null){
				userName = curMap.get("userName").toString();
			}
			LinearLayout userInfoView = (LinearLayout)convertView.findViewById(R.id.user_info);
			userInfoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Keys are read in order, and the first missing one throws, is swallowed and
					// leaves the earlier values set; a missing userId keeps "0", which shows a
					// toast instead of opening the user page.
					String userId = "0"; String userLogo = ""; String userName = "";
					try{
						userId = curMap.get("userId").toString();
						userLogo = (String) curMap.get("userIconUrl");
						userName = curMap.get("userName").toString();
					}catch(Exception e){}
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
			// With a location, the label is either "name[location]" or the location plus a fixed
			// suffix; without one, a blank name gets a fixed placeholder. Example: name A at
			// location B shows "A[B]".
			Object locationObj = curMap.get("reLocation");
			if(Common.isBlank(locationObj)){
				if(Common.isBlank(userName)){
					userNameView.setText("普通网友");
				} else {
					userNameView.setText(userName);
				}
			} else {
				String address = locationObj.toString();
				if(Common.isBlank(userName)){
					userNameView.setText(address+"网友");
				} else {
					userNameView.setText(userName+"["+address+"]");
				}
			}
			// A missing proveCount throws here and skips everything after it in this method,
			// including the talk and approval listeners, the time, the content and the icon.
			String likeNum = curMap.get("proveCount").toString().trim();
			likeNumView.setText(likeNum);
			talkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mReplyClickListener != null) {
						String replyHint = "//@";
						try{
							String replyContent = curMap.get("replyContent").toString();
							// Example: a 45-character reply keeps its first 30 characters, and no
							// ellipsis is added.
							if(replyContent.length()>30){
								replyContent = replyContent.substring(0, 30);
							}
							// Assigned first, so a missing userName, which throws on the next
							// line, still leaves the quoted content; when both are present the
							// hint becomes //@name:content.
							replyHint = "//@:"+replyContent;
							replyHint = "//@" + curMap.get("userName").toString()+":"+replyContent;
						}catch(Exception e){
							
						}
						// reId is read outside the try, so it must be present for the click to
						// reach the listener.
						mReplyClickListener.onReplyClick(curMap.get("reId")
								.toString(), replyHint);
					}
				}
			});
			
			final LinearLayout proveLL=(LinearLayout)convertView.findViewById(R.id.ll_prove);
			final TextView tv_one = (TextView) convertView.findViewById(R.id.tv_one);
			
			proveLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String proveType = "4";
					String imei = Common.getLocalImei(context);
					DataWrap data = new DataWrap("proveSubmit",proveType,curMap.get("reId").toString(),imei);
					// The submit result goes to the Context, so the Context must implement
					// OnMessageHandlerListener; any other Context makes this cast throw.
					data.setOnMessageHandlerListener((OnMessageHandlerListener)context);
					data.obtain(proveSubmit,position);
					// The label shows for 1000 ms and is then hidden by a Handler created here on
					// the click's thread.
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
			String timeStr = (String) curMap.get("replyCreateTime");
			// Reply times carry no seconds, unlike the document list format; a mismatch jumps to
			// the catch and leaves the content and icon unset.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = sdf.parse(timeStr);
			long timeLong = date.getTime();
			String createTime = Common.getTimeState(timeLong);
			createTimeView.setText(createTime);
			replyContentView.setText((String) curMap.get("replyContent"));
			String iconUrl = (String) curMap.get("userIconUrl");
			loadImg(userIconView, iconUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * One field shared by all rows and replaced on each approval click.
	 */
	private Animation animation;
	/**
	 * Does nothing for a blank URL, so the icon keeps whatever the layout gives it.
	 */
	public void loadImg(final ImageView imgView, final String Photo) {
		if (!Common.isBlank(Photo)) {
			Thread t = new Thread() {
				@Override
				public void run() {
					// A path without a dot has no extension: the whole path is its name.
					String endName = Photo.lastIndexOf(".") < 0 ? "" : Photo.substring(Photo.lastIndexOf(".") + 1);
					String imgName = Photo.lastIndexOf(".") < 0 ? Photo : Photo.substring(0, Photo.lastIndexOf("."));
					String md5Str = MD5.getMD5Str(imgName);
					String md5Name = md5Str + "." + endName;
					String fileName = DirectoryBuilder.findImgByName(md5Name);
					Bitmap bm = null;
					if (!Common.isBlank(fileName)) {
						bm = Common.getSDBitmap(fileName, context);
					} else {
						// The full-size download is what gets cached, while the view gets a
						// 100x100 copy; a cache hit is shown at its stored size.
						Bitmap httpBitmap = Common.getHttpBitmap(Photo);
						if (httpBitmap != null) {
							DirectoryBuilder.saveFileByName(httpBitmap, md5Name);
							bm = Bitmap.createScaledBitmap(httpBitmap, 100, 100, true);
						}
					}
					if (bm != null) {
						HashMap<ImageView, Bitmap> map = new HashMap<ImageView, Bitmap>();
						map.put(imgView, bm);
						Message bmpMsg = handler.obtainMessage(showUserIcon, map);
						handler.sendMessage(bmpMsg);
					}
				}
			};
			t.start();
		}
	}

	/**
	 * Bound to the looper of the thread that builds the adapter; each message maps one ImageView
	 * to its bitmap.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case showUserIcon:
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
