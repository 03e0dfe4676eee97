/*
 * Shows the replies to a post, one HashMap per row, built from the info_change_reply_item layout.
 * Each row holds the author label, grade, floor, time, content, like count, an owner badge, an
 * avatar and a nested ListView of child replies. getView registers each row's nested ListView by
 * position in mListViewMap. Tapping "more" calls loadMoreChildReply, which requests the children
 * through DataWrap with this adapter as listener. OnMessageHandler parses the reply tree, sets a
 * child adapter on the registered ListView and stores the list in the row map, so later getView
 * calls rebuild it. Avatars are loaded on background threads with a disk cache and set on the
 * views through handler.
 */
package com.garrivik.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.data.DataWrap;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.wangxing.R;
import com.garrivik.wangxing.UserCenterActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoChangeReplyAdapter extends BaseAdapter implements OnMessageHandlerListener{
	private List<HashMap<String, Object>> mData;
	Context context;
	/**
	 * Message what code that handler uses for avatar bitmaps.
	 */
	final int showUserIcon = 1;
	private LayoutInflater mInflater;
	private Animation animation;
	/**
	 * Request code passed to DataWrap.obtain when a like is submitted.
	 */
	private final int proveSubmit=100;
	/**
	 * Compared with each reply's reuId to decide the owner badge, where "0" shows no badge. It is
	 * also handed to every child adapter.
	 */
	private String mId;
	/**
	 * The number of child replies that count as shown inline. The "more" text counts the rest: a
	 * total of 5 gives 5 - 3 = 2.
	 */
	private static final int DISPLAY_ROW = 3;
	/**
	 * Maps a position to the nested ListView of the row last built for it. OnMessageHandler finds
	 * the target list through msg.arg1.
	 */
	private Map<Integer, ListView> mListViewMap = new HashMap<Integer, ListView>();
	private ReplyClickListener mReplyClickListener;

	public InfoChangeReplyAdapter(Context context, List<HashMap<String, Object>> mData, String id) {
		this.context = context;
		this.mData = mData;
		mId = id;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		// msg.obj must be a DataWrap, and msg.arg1 is read as the row position that
		// loadMoreChildReply passed to obtain.
		DataWrap data = (DataWrap)msg.obj;
		switch(msg.what){
		case DataWrap.DATA_OK:
			TreeNodes dataNodes = data.getDataNodes();
			if(dataNodes != null){
				String result = dataNodes.getTreeNode("action.result");
				// Only the result "0" is handled; any other result leaves the row unchanged.
				if("0".equals(result)){
					List<HashMap<String, Object>> childReplys = new ArrayList<HashMap<String, Object>>();
					
					TreeNode replyChildNode = dataNodes.returnTreeNode("action.childReplyList");
					// Each child node's subnodes supply the name, uid, time, content and location.
					// These are copied into a map under the same keys that the tree uses.
					TreeNodes replyNodes = replyChildNode.getSubNodes();
					int count = replyNodes.size();
					for(int i=0; i<count; i++){
						TreeNode reChildNode = replyNodes.getTreeNode(i);
						String reChildName = reChildNode.getSubNodes().getTreeNode("uName");
						String uid = reChildNode.getSubNodes().getTreeNode("uid");
						String reChildTime = reChildNode.getSubNodes().getTreeNode("childreply_time");
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							// Child times use minute precision. On a ParseException the raw string
							// is kept as the display text.
							reChildTime = Common.getTimeState(sdf.parse(reChildTime).getTime());
						} catch (ParseException e) {
							e.printStackTrace();
						}
						String reChildContent = reChildNode.getSubNodes().getTreeNode("content");
						String reChildLocation = reChildNode.getSubNodes().getTreeNode("childlocation");
						HashMap<String, Object> childReply = new HashMap<String, Object>();
						childReply.put("childreply_time", reChildTime);
						childReply.put("uName", reChildName);
						childReply.put("childlocation", reChildLocation);
						childReply.put("content", reChildContent);
						childReply.put("uid", uid);
						childReplys.add(childReply);
					}

					InfoChangReplyChildAdapter childAdapter = new InfoChangReplyChildAdapter(childReplys, mId);
					// Targets the ListView registered by the latest getView for row arg1. If no
					// row was built at that position, get returns null and the call throws.
					mListViewMap.get(msg.arg1).setAdapter(childAdapter);
					Map<String, Object> curMap = mData.get(msg.arg1);
					// Storing the list lets the next getView rebuild all children. Once the stored
					// size reaches childReplyListSize, the "more" link stays hidden.
					curMap.put("replyChildList", childReplys);
				}
			}
			break;
		default:
			break;
		}
	}

	public View getView(final int position, View convertViewIn, ViewGroup parent){
		// Inflates a fresh view each time, so every position gets its own ListView for
		// mListViewMap.
		View convertView = mInflater.inflate(R.layout.info_change_reply_item, null);
		try {

			ImageView userIconView,ownerView,
			talkButton;
			userIconView = (ImageView)convertView.findViewById(R.id.user_icon);
			ownerView = (ImageView) convertView.findViewById(R.id.owner);
			talkButton = (ImageView) convertView.findViewById(R.id.talk_lo);
			TextView moreChildReply = (TextView) convertView.findViewById(R.id.info_more_child_reply);
			TextView floorView = (TextView)convertView.findViewById(R.id.floor);
			final TextView userNameView = (TextView)convertView.findViewById(R.id.user_name);
			TextView createTimeView = (TextView)convertView.findViewById(R.id.create_time);
			TextView replyContentView = (TextView)convertView.findViewById(R.id.reply_content);
			TextView gradeNameView = (TextView)convertView.findViewById(R.id.grade_name);
			ListView listview = (ListView)convertView.findViewById(R.id.reply_child_list);
			final TextView likeNumView = (TextView)convertView.findViewById(R.id.like_num);
			
			final Map<String, Object> curMap = mData.get(position);
			LinearLayout userInfoView = (LinearLayout)convertView.findViewById(R.id.user_info);
			userInfoView.setOnClickListener(new View.OnClickListener() {
               	public void onClick(View v) {
               		String userId = "0";
               		String userLogo = "";
               		String userName = "";
               		try{
               			// A missing key is swallowed and userId stays "0", which leads to the
               			// toast branch.
               			userId = curMap.get("reuId").toString();
               		userLogo = (String)curMap.get("userIconUrl");
               		userName = curMap.get("userName").toString();
               		}catch(Exception E){
               			
               		}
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
			 /**
			  * 添加爆料点赞
			  */
			 LinearLayout proveLL=(LinearLayout)convertView.findViewById(R.id.ll_prove);
			 final TextView tv_one=(TextView)convertView.findViewById(R.id.tv_one);
			 proveLL.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String proveType="5";
					String imei=Common.getLocalImei(context);
					
					// Likes are sent with type "5", the reply id and the device IMEI. The Context
					// must implement OnMessageHandlerListener, because the cast throws
					// ClassCastException otherwise.
					DataWrap data = new DataWrap("proveSubmit",proveType,curMap.get("replyId").toString(),imei);
					data.setOnMessageHandlerListener((OnMessageHandlerListener) context);
					data.obtain(proveSubmit,position);
					animation=AnimationUtils.loadAnimation(context, R.anim.nn);
					tv_one.setVisibility(View.VISIBLE);
					tv_one.startAnimation(animation);
					
					// After 1000 ms this hides the animated label and re-reads proveCount from the
					// map. The shown count is whatever the map holds by then; this adapter itself
					// never writes proveCount.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							tv_one.setVisibility(View.GONE);
							
							String likeNum = curMap.get("proveCount").toString().trim();
							likeNumView.setText(likeNum);
							}
						},1000);
				}
			});
			 
			String gradeName = (String) curMap.get("infoChangeGradeName");
			gradeNameView.setText("等级："+gradeName);

			likeNumView.setText((String)curMap.get("proveCount"));
			Object userNameObj = curMap.get("userName");
			String userName = "";
			if(userNameObj != null){
				userName = userNameObj.toString();
			}
			Object floorObj = curMap.get("floor");
			if(floorObj != null){
				String floorText = floorObj.toString();
				// A floor of "0" or an empty floor leaves the floor view as the layout defines it.
				if(!floorText.equals("0") && !floorText.equals("")){
					floorView.setText(floorText + "楼");
				}
			}
			try {
				if(!mId.equals("0")){
					// The badge shows when the reply author's reuId equals mId. A missing reuId
					// throws inside this try and is ignored, so the badge stays hidden.
					if(mId.equals(curMap.get("reuId").toString())){
						ownerView.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
			}
			String userNameHint;
			Object locationObj = curMap.get("reLocation");
			if(Common.isBlank(locationObj)){
				if(Common.isBlank(userName)){
					userNameHint = "普通网友";
					userNameView.setText("普通网友");
				}else{
					userNameHint = userName;
					userNameView.setText(userName);
				}
			}else{
				String address = locationObj.toString();
				if(Common.isBlank(userName)){
					userNameHint = address + "网友";
					userNameView.setText(address + "网友");
				}else{
					userNameHint = userName + "[" + address + "]" ;
					userNameView.setText(userName + "[" + address + "]" );
				}
			};
			// A final copy of the label, so the reply button's listener can pass it as the hint.
			final String hint = userNameHint;

			String timeStr = (String) curMap.get("replyCreateTime");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The reply time must match yyyy-MM-dd HH:mm. A parse failure jumps to the outer catch
			// and leaves the rest of the row unfilled.
			String createTime = Common.getTimeState(sdf.parse(timeStr).getTime());
			createTimeView.setText(createTime);
			
			replyContentView.setText((String)curMap.get("replyContent"));
			
			String iconUrl = (String) curMap.get("userIconUrl");
			loadImg(userIconView, iconUrl);

			// Registered before the child list is read, so a later load-more response for this
			// position finds the list.
			mListViewMap.put(position, listview);
			List<HashMap<String, Object>> childReplys = (ArrayList<HashMap<String, Object>>) curMap.get("replyChildList");
			// childReplyListSize is the total count on the server, while replyChildList holds only
			// the loaded children; a missing replyChildList means none are loaded.
			int childReplyListSize = Integer.valueOf(curMap.get("childReplyListSize").toString());
			if (childReplyListSize == 0) {
				convertView.findViewById(R.id.info_line).setVisibility(View.GONE);
			}
			// Example: a total of 5 with 3 loaded shows the link with 2 more. After loading, 5 are
			// stored, 5 > 5 is false and the link hides. A total of 3 or fewer never shows the
			// link.
			if (childReplyListSize > DISPLAY_ROW && (childReplys == null || childReplyListSize > childReplys.size())) {
				moreChildReply.setVisibility(View.VISIBLE);
				moreChildReply.setText("查看更多" + (childReplyListSize - DISPLAY_ROW) + "条消息");
				moreChildReply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadMoreChildReply(curMap.get("replyId").toString(), position);
					}
				});
			} else {
				moreChildReply.setVisibility(View.GONE);
			}
			// A missing or empty child list leaves the nested ListView without an adapter.
			if(childReplys != null && childReplys.size() > 0){
				InfoChangReplyChildAdapter childAdapter = new InfoChangReplyChildAdapter(childReplys, mId);
				listview.setAdapter(childAdapter);
			}
			
			talkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mReplyClickListener != null) {
						try {
							mReplyClickListener.onReplyClick(curMap.get("replyId").toString(), hint);
						} catch (Exception e) {
						}
					}
				}
			});
		} catch (Exception e1){
			e1.printStackTrace();
		}
		return convertView;

	}
	/**
	 * Looks up the image on storage under the MD5 of the path without its extension, plus the
	 * extension. A fresh download is saved at full size but shown scaled to 100x100, while a
	 * cached file is shown as read. A blank path starts no thread.
	 */
	public void loadImg(final ImageView imgView, final String Photo){
		if(!Common.isBlank(Photo)){
			Thread t = new Thread(){
				@Override
				public void run() {
					Bitmap bm = null;
					// A path without a dot has no extension: the whole path is its name.
					String endName = Photo.lastIndexOf(".") < 0 ? "" : Photo.substring(Photo.lastIndexOf(".") + 1);
					String imgName = Photo.lastIndexOf(".") < 0 ? Photo : Photo.substring(0, Photo.lastIndexOf("."));
					String md5Str = MD5.getMD5Str(imgName);
					String md5Name = md5Str + "." + endName;
					String fileName = DirectoryBuilder.findImgByName(md5Name);
					if(!Common.isBlank(fileName)){
						bm = Common.getSDBitmap(fileName, context);
					}else{
						Bitmap httpBitmap = Common.getHttpBitmap(Photo);
						if(httpBitmap != null){
							DirectoryBuilder.saveFileByName(httpBitmap, md5Name);
							bm = Bitmap.createScaledBitmap(httpBitmap, 100, 100, true);
						}
					}
					
					if(bm != null){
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
	// 在主线程中把加载好的位图设置到对应的图片控件上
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
				// The showUserIcon case has no break and falls through to default, which only
				// breaks.
				default:
					break;
            }
        }
    };

	/**
	 * 加载该评论的更多子评论
	 * @param replyId 评论ID
	 */
	private void loadMoreChildReply(String replyId, int position) {
		// Only this request makes the adapter its own listener, so its responses reach
		// OnMessageHandler with the row position in arg1.
		Log.i("loadMoreChildReply, replyId=", replyId);
		DataWrap data = new DataWrap("zoneChildReplyList", replyId);
		data.setOnMessageHandlerListener(this);
		data.obtain(position);
	}

	public interface ReplyClickListener {
		void onReplyClick(String replyId, String userNameHint);
	}

	/**
	 * Passing null disables the reply button, since its click checks for a listener first.
	 */
	public void setReplyClickListener(ReplyClickListener replyClickListener) {
		this.mReplyClickListener = replyClickListener;
	}
}
