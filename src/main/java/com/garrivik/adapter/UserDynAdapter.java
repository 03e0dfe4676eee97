/*
 * Fills list rows for user reply entries, each a string-keyed map, and wires three click actions
 * per row. getView inflates a row and fills in the name and location, source label, reply text,
 * title, like count and relative time. It then starts worker threads for the avatar and the source
 * logo, which post their bitmaps to handler. Tapping the avatar opens the user center, and tapping
 * the like area sends a proveSubmit request and plays a short animation. Tapping the source block
 * opens the matching detail screen or sends a zonePostList request. DataWrap replies go to the
 * Context, which must implement OnMessageHandlerListener.
 */
package com.garrivik.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.data.DataWrap;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.util.PreferencesUtils;
import com.garrivik.wangxing.NoticeDetailActivity;
import com.garrivik.wangxing.OnlineDocDetailActivity;
import com.garrivik.wangxing.R;
import com.garrivik.wangxing.UserCenterActivity;
import com.garrivik.wangxing.VideoPlayNActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class UserDynAdapter extends BaseAdapter implements
		OnMessageHandlerListener {
	private LayoutInflater mInflater;
	/**
	 * Held by reference, and each row's listeners keep their own map, so values written into a map
	 * later, such as proveCount, are what the delayed like refresh reads.
	 */
	private ArrayList<HashMap<String, Object>> mData;
	Context context;

	/**
	 * Request codes passed to DataWrap.obtain: this one for like submissions, the next for
	 * source-post lookups.
	 */
	private final int proveSubmit = 100;
	private final int infoChangePost = 101;
	private Animation animation;
	/**
	 * Message code shared by both image threads and handler's switch.
	 */
	final int infoChangeIconH = 1;
	/**
	 * Current user's id from preferences, "0" when absent. It is read once in the constructor and
	 * sent with zonePostList requests.
	 */
	String uId = "0";
	String proPostId = "-1";
	int clickPos = -1;

	public UserDynAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		uId = PreferencesUtils.getPreferenString(this.context, "userId", "0");
		this.mData = data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	private class ViewHolder{
		ImageView userIconView;
		TextView userNameView;
		TextView likeNumView;
		TextView titleView;
		TextView contentView;
		ImageView infoChangeIcon;
		LinearLayout likeLO;
		LinearLayout talkLO;
		TextView talkNumView;
	}
	
	
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap obj = (DataWrap) msg.obj;
		int arg1 = msg.arg1;
	}

	@Override
	public View getView(final int position, View convert, ViewGroup parent) {
		View convertView = null;
		try {
			int viewFlag = 0;
			final Map<String, Object> curMap = mData.get(position);

			// viewFlag is fixed at 0, so every call inflates a new row and the convert argument is
			// never read.
			if (viewFlag == 0) {
				convertView = mInflater.inflate(R.layout.user_dyn_item, null);
			}

			final ImageView userIconView = (ImageView) convertView
					.findViewById(R.id.user_icon);
			final TextView userNameView = (TextView) convertView
					.findViewById(R.id.user_name);
			final TextView likeNumView = (TextView) convertView
					.findViewById(R.id.like_num);
			TextView titleView = (TextView) convertView
					.findViewById(R.id.info_title);
			TextView contentView = (TextView) convertView
					.findViewById(R.id.info_content);
			final TextView gradeNameView = (TextView) convertView
					.findViewById(R.id.grade_name);
			RelativeLayout infoIconRl = (RelativeLayout) convertView
					.findViewById(R.id.info_icon);
			final ImageView playVideoIv = (ImageView) convertView
					.findViewById(R.id.video_playing);
			final ImageView userIcon = (ImageView) convertView
					.findViewById(R.id.user_icon);
			// userIcon and userIconView look up the same user_icon view; this listener is set on
			// that view.
			userIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String userId = "0";
					String userLogo = "";
					String userName = "";
					// Fields are read in order, and a failure skips the rest. With userId present
					// but no userName, the id is kept and the name stays empty.
					try {
						userId = curMap.get("userId").toString();
						userLogo = (String) curMap.get("headPhoto");
						userName = curMap.get("userName").toString();
					} catch (Exception e) {
					}
					// Only a known id other than "0" opens the user center; otherwise a toast is
					// shown.
					if (userId != null && !userId.equals("0")) {
						Intent intent = new Intent(context,
								UserCenterActivity.class);
						intent.putExtra("userId", userId);
						intent.putExtra("userName", userName);
						intent.putExtra("userLogo", userLogo);
						context.startActivity(intent);
					} else {
						Toast.makeText(context, "该用户未登录无法取得信息",
								Toast.LENGTH_LONG).show();
					}

				}

			});

			LinearLayout proveLL = (LinearLayout) convertView
					.findViewById(R.id.like_lo);
			final TextView tv_one = (TextView) convertView
					.findViewById(R.id.tv_one);
			proveLL.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// type must be present. It maps to the submit code as 0 to 5, 1 to 2, 2 to 4,
					// 3 to 8 and 4 to 10; any other value sends an empty code.
					String type = curMap.get("type").toString();
					String proveType = "";
					if (type.equals("0")) {
						proveType = "5";
					}

					if (type.equals("1")) {
						proveType = "2";
					}

					if (type.equals("2")) {
						proveType = "4";
					}

					if (type.equals("3")) {
						proveType = "8";
					}
					if (type.equals("4")) {
						proveType = "10";
					}
					String imei = Common.getLocalImei(context);
					DataWrap data = new DataWrap("proveSubmit", proveType,
							curMap.get("replyId").toString(), imei);
					// Replies go to the Context, not to this adapter. The Context must implement
					// OnMessageHandlerListener, because this cast runs when the like area is
					// tapped, outside getView's try.
					data.setOnMessageHandlerListener((OnMessageHandlerListener) context);
					data.obtain(proveSubmit, position);

					animation = AnimationUtils.loadAnimation(context,
							R.anim.nn);
					tv_one.setVisibility(View.VISIBLE);
					tv_one.startAnimation(animation);
					// 延迟1秒后隐藏动画文字并刷新点赞数
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// After the 1000 ms delay the count is read again from the row map, so
							// it shows whatever proveCount holds at that moment. If nothing has
							// updated the map, the old count reappears.
							tv_one.setVisibility(View.GONE);
							String likeNum = curMap.get("proveCount")
									.toString().trim();
							likeNumView.setText(likeNum);
						}
					}, 1000);

				}
			});
			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.like_lo);
			final View picCountImg = convertView
					.findViewById(R.id.number_of_documents_org_img);
			final TextView picCountView = (TextView) convertView
					.findViewById(R.id.number_of_documents_org_txt);
			String picCountTxt = "0";
			// picCountTxt is fixed at "0", so this branch always hides the document-count image
			// and text.
			if (Integer.valueOf(picCountTxt) == 0) {
				picCountImg.setVisibility(View.GONE);
				picCountView.setVisibility(View.GONE);
			} else {
				picCountImg.setVisibility(View.VISIBLE);
				picCountView.setVisibility(View.VISIBLE);
				picCountView.setText(picCountTxt);
			}
			TextView infoChangeTime = (TextView) convertView
					.findViewById(R.id.info_change_time);

			// replyTime must match this pattern. A missing key or a parse failure ends the row
			// through the catch below, leaving the name, labels, counts and images unset.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String createTime = Common.getTimeState(sdf.parse(
					curMap.get("replyTime").toString()).getTime());
			infoChangeTime.setText(createTime);
			LinearLayout oriInfo_ll = (LinearLayout) convertView
					.findViewById(R.id.ori_info);
			oriInfo_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// sourcePostId, logo, title and type must all be present, since each is
					// converted before the type is checked. Only VIDEO_URL may be missing, and
					// then it defaults to empty.
					String sourcePostId = curMap.get("sourcePostId").toString();
					String logo = curMap.get("logo").toString();
					String title = curMap.get("title").toString();
					String type = curMap.get("type").toString();
					String url = "";
					if (curMap.get("VIDEO_URL") != null) {
						url = curMap.get("VIDEO_URL").toString();
					}
					// Type "0" fetches the post instead of opening a screen. The uId used here is
					// the preference field, because the local uId below is declared after this
					// listener.
					if (type.equals("0")) {
						DataWrap data = new DataWrap("zonePostList", uId, "0",
								"0", "1970-1-1", sourcePostId);
						data.setOnMessageHandlerListener((OnMessageHandlerListener) context);
						data.obtain(infoChangePost);
					}
					if (type.equals("1")) {
						Intent intent = new Intent(context,
								NoticeDetailActivity.class);
						intent.putExtra("postId", sourcePostId);
						intent.putExtra("noticeLogo", logo);
						context.startActivity(intent);
					}
					if (type.equals("2")) {
						HashMap<String, Object> m = new HashMap<String, Object>();
						m.put("onlineDocListId", sourcePostId);
						m.put("onlineDocListContentHint", title);
						m.put("onlineDocuLogo", logo);
						Intent intent = new Intent(context,
								OnlineDocDetailActivity.class);
						intent.putExtra("onlineDocItem", m);
						context.startActivity(intent);
					}
					if (type.equals("3")) {
						Intent intent = new Intent(context,
								VideoPlayNActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("VIDEO_ID", sourcePostId);
						intent.putExtra("VIDEO_LOGO", logo);
						context.startActivity(intent);
					}
					// Type "4" opens the same notice screen as type "1", with equiFlag "1" added;
					// any other type does nothing.
					if (type.equals("4")) {
						Intent intent = new Intent(context,
								NoticeDetailActivity.class);
						intent.putExtra("postId", sourcePostId);
						intent.putExtra("noticeLogo", logo);
						intent.putExtra("equiFlag", "1");
						context.startActivity(intent);
					}
				}

			});

			final ImageView infoChangeIcon = (ImageView) convertView
					.findViewById(R.id.info_change_icon);

			// This local shadows the uId field for the rest of getView. The key must exist, or the
			// row stops here.
			String uId = curMap.get("userId").toString();
			String userName = "";
			Object userNameObj = curMap.get("userName");
			if (userNameObj != null) {
				userName = userNameObj.toString();
			}
			Object locationObj = curMap.get("reLocation");
			// Name label rules: name abc with location Xyz shows "abc[Xyz]". A location without a
			// name shows the location plus a suffix, and neither shows a fixed default label.
			if (Common.isBlank(locationObj)) {
				if (Common.isBlank(userName)) {
					userNameView.setText("普通网友");
				} else {
					userNameView.setText(userName);
				}
			} else {
				String address = locationObj.toString();
				if (Common.isBlank(userName)) {
					userNameView.setText(address + "网友");
				} else {
					userNameView.setText(userName + "[" + address + "]");
				}
			}
			String gradeName = (String) curMap.get("gradeName");
			String type = curMap.get("type").toString();
			// Type "0" and unknown types show the grade. Types 1 to 4 show a source label instead,
			// and type "3" also shows the play marker.
			if (type.equals("0")) {
				gradeNameView.setText("等级：" + gradeName);
			} else if (type.equals("1")) {
				gradeNameView.setText("来自资讯");
			} else if (type.equals("2")) {
				gradeNameView.setText("来自知识");
			} else if (type.equals("3")) {
				gradeNameView.setText("来自视频");
				playVideoIv.setVisibility(View.VISIBLE);
			} else if (type.equals("4")) {
				gradeNameView.setText("来自装备");
			} else {
				gradeNameView.setText("等级：" + gradeName);
			}

			String replyContent = (String) curMap.get("replyContent");
			// An absent or empty reply hides the title view; the post title goes into the content
			// view.
			if (replyContent == null || replyContent.equals("")) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText((String) curMap.get("replyContent"));
			}

			contentView.setText((String) curMap.get("title"));

			// proveCount must be present; it is trimmed before display.
			String likeNum = curMap.get("proveCount").toString().trim();
			likeNumView.setText(likeNum);
			final String iconUrl = (String) curMap.get("headPhoto");
			final String infoChangeLogo = (String) curMap.get("logo");
			// The avatar skips the file cache and is downloaded on every bind. If getHttpBitmap
			// returns null, that null is still posted and set on the view.
			if (!Common.isBlank(iconUrl)) {
				Thread t = new Thread() {
					@Override
					public void run() {
						Bitmap bitmap = Common.getHttpBitmap(iconUrl);
						HashMap<ImageView, Bitmap> map = new HashMap<ImageView, Bitmap>();
						map.put(userIconView, bitmap);
						Message bmpMsg = handler
								.obtainMessage(infoChangeIconH, map);
						handler.sendMessage(bmpMsg);
					}
				};
				t.start();
			}

			// A blank logo hides both the icon and its container.
			if (Common.isBlank(infoChangeLogo)) {
				infoChangeIcon.setVisibility(View.GONE);
				infoIconRl.setVisibility(View.GONE);
			} else {
				// The logo uses the same MD5 cache naming as in ToplineAdapter, but the downloaded
				// image is saved without scaling. A logo URL with no dot has no extension: the
				// whole URL is its name.
				Thread t = new Thread() {
					@Override
					public void run() {
						String endName = infoChangeLogo.lastIndexOf(".") < 0 ? "" : infoChangeLogo.substring(infoChangeLogo
								.lastIndexOf(".") + 1);
						String imgName = infoChangeLogo.lastIndexOf(".") < 0 ? infoChangeLogo : infoChangeLogo.substring(0,
								infoChangeLogo.lastIndexOf("."));
						String md5Str = MD5.getMD5Str(imgName);
						String md5Name = md5Str + "." + endName;
						String fileName = DirectoryBuilder
								.findImgByName(md5Name);
						Bitmap bm = null;
						if (!Common.isBlank(fileName)) {
							bm = Common.getSDBitmap(fileName, context);
						} else {
							bm = Common.getHttpBitmap(infoChangeLogo);
							if (bm != null) {
								DirectoryBuilder.saveFileByName(bm, md5Name);
							}
						}
						// Unlike the avatar thread, a logo that can be neither read nor downloaded
						// posts nothing.
						if (bm != null) {
							HashMap<ImageView, Bitmap> map = new HashMap<ImageView, Bitmap>();
							map.put(infoChangeIcon, bm);
							Message bmpMsg = handler
									.obtainMessage(infoChangeIconH, map);
							handler.sendMessage(bmpMsg);
						}
					}
				};
				t.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Built during construction, so it runs on the thread that created the adapter, which must
	 * have a Looper. Both image threads post here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case infoChangeIconH:
				HashMap<ImageView, Bitmap> map = (HashMap<ImageView, Bitmap>) msg.obj;
				Set<Entry<ImageView, Bitmap>> set = map.entrySet();
				// Each message carries one view and bitmap pair, and the bitmap may be the null an
				// avatar thread posts.
				for (Entry<ImageView, Bitmap> e : set) {
					ImageView imgView = e.getKey();
					Bitmap bitmap = e.getValue();
					imgView.setImageBitmap(bitmap);
					imgView.postInvalidate();
				}
				break;
			}
		}
	};

}
