/*
 * Shows a paged list of a user's activity entries, loaded by building a DataWrap with
 * "userDynList" and calling obtain(). The first page is requested with mode "0"; later pages use
 * mode "1" and send the earliest proveTime seen for each type "0" to "4". Every reply comes back
 * through OnMessageHandler, which branches on msg.arg1: proveSubmit updates a row's proveCount,
 * infoChangePost opens a detail screen for the first returned post, and any other value appends a
 * page of rows. A footer with a loading animation is added before each request and removed after
 * each handled reply; while footView is non-null, the scroll callback sends no further request.
 */
package com.garrivik.wangxing;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.adapter.UserDynAdapter;
import com.garrivik.data.DataWrap;
import com.garrivik.listener.AutoLoadListener;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Common;
import com.garrivik.util.PreferencesUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class UserDynActivity extends SwipeBackActivity implements View.OnClickListener, OnMessageHandlerListener, AdapterView.OnItemClickListener {

	/********************** UI控件 *********************/
	ImageView backIV;
	TextView titleTV;
	/**
	 * Loading icon inside the footer; it is looked up again each time addFooter inflates a new
	 * footer.
	 */
	ImageView animationIV;

	ListView dynListView;
	
	/**
	 * Non-null only while the loading footer is attached, which lasts from a request until its
	 * reply is handled, so it also marks a request in flight.
	 */
	View footView;
	private AnimationDrawable animationDrawable;
	
	private LayoutInflater mInflater;
	
	HashMap<String, Object> areaMap;
	/** 动态列表数据对象 */
	ArrayList<HashMap<String, Object>> dynList;
	
	UserDynAdapter udAdapter;

	
	/************************** 变量 ***************************/
	boolean isLastRow = false;

	/**
	 * arg1 values that tell reply kinds apart in OnMessageHandler; any other arg1 is handled as a
	 * page of list rows.
	 */
	private final int proveSubmit = 100;
	private final int infoChangePost = 101;

	
	/**
	 * Holds the "proveTime" value of the last row of the latest page, because reTime is read from
	 * that key.
	 */
	String replyTime = "";
	/**
	 * Smallest proveTime seen so far for each row type "0" to "4", where "" means none yet.
	 * loadMoreData sends them as paging cursors. They are compared with String.compareTo, which is
	 * lexical, so "9" sorts after "10"; this only matches time order if the values have a fixed
	 * width.
	 */
	String proveTime0 = "";
	String proveTime1 = "";
	String proveTime2 = "";
	String proveTime3 = "";
	String proveTime4 = "";
	
	int localDataCount = 0;

	String uId = "0";
	int itemPos = 0;

	

	/**
	 * Each branch reads data.getDataNodes(). The method always ends in removeFooter, whatever arg1
	 * or msg.what is, so a failed reply still hides the footer and lets a later scroll retry.
	 */
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap) msg.obj;
		if (msg.arg1 == proveSubmit) {
			TreeNodes mDataNodes = data.getDataNodes();
			if (mDataNodes != null) {
				// Results "0" and "1" both write the returned count into the row, and "1" also
				// tells the user the like was already given. Any other result leaves the row as it
				// is.
				String result = mDataNodes.getTreeNode("action.result");
				mDataNodes.getTreeNode("action.linkId");
				String proveCount = mDataNodes.getTreeNode("action.proveCount");
				// arg2 carries the row index the like was sent for, and it must still be a valid
				// index into dynList when the reply arrives.
				int position = msg.arg2;
				if (result.equals("0") || result.equals("1")) {
					if (result.equals("1")) {
						Toast.makeText(UserDynActivity.this, "您已经赞过了", Toast.LENGTH_SHORT).show();
					}
					
					HashMap<String, Object> item = dynList.get(position);

					// The row map is changed in place, so set stores the same object back and the
					// adapter notification redraws it.
					item.put("proveCount", proveCount);

					dynList.set(position, item);

					udAdapter.notifyDataSetChanged();

					
				} 
			}
			
		} else if (msg.arg1 == infoChangePost) {
			if (msg.what == DataWrap.DATA_OK) {
				TreeNodes mDataNodes = data.getDataNodes();
				if (mDataNodes != null) {
					String result = mDataNodes.getTreeNode("action.result");
					TreeNode listNode = mDataNodes.returnTreeNode("action.postList");
					TreeNodes listNodes = listNode.getSubNodes();
					int count = listNodes.size();
					// Opens the detail screen unless the reply is result "0" with no posts, and
					// reads only the first post.
					if (!result.equals("0") || count != 0) {
						HashMap<String, Object> m = new HashMap<String, Object>();	

						TreeNode subNode = listNodes.getTreeNode(0);

						String headPhoto = subNode.getSubNodes().getTreeNode("headPhoto");
						String logo = subNode.getSubNodes().getTreeNode("logo");
						String userName = subNode.getSubNodes().getTreeNode("uName");
						String infoChangeTitle = subNode.getSubNodes().getTreeNode("title");
						String infoChangeContent = subNode.getSubNodes().getTreeNode("contentHint");
						String infoChangeLikeNum = subNode.getSubNodes().getTreeNode("proveCount");
						String infoChangeReadNum = subNode.getSubNodes().getTreeNode("readCount");
						String infoChangeTalkNum = subNode.getSubNodes().getTreeNode("replyCount");
						String reLocation = subNode.getSubNodes().getTreeNode("location");
						String infoChangePostId = subNode.getSubNodes().getTreeNode("postId");
						String postTime = subNode.getSubNodes().getTreeNode("postTime");
						String reTime = subNode.getSubNodes().getTreeNode("replyTime");
						String picCount = subNode.getSubNodes().getTreeNode("picCount");
						String teUId = subNode.getSubNodes().getTreeNode("uId");
						String gradeName = subNode.getSubNodes().getTreeNode("gradeName");

						m.put("infoChangePostId", infoChangePostId);
						m.put("infoChangeTitle", infoChangeTitle);
						m.put("infoChangeContent", infoChangeContent);
						m.put("userId", teUId);
						m.put("userName", userName);
						m.put("infoChangeLikeNum", infoChangeLikeNum);
						m.put("infoChangeReadNum", infoChangeReadNum);
						m.put("infoChangeTalkNum", infoChangeTalkNum);
						m.put("userIconUrl", headPhoto);
						m.put("infoChangeLogo", logo);
						m.put("infoChangePostTime", postTime);
						m.put("infoChangeReplayTime", reTime);
						if (picCount == null || picCount.length() == 0) {
							picCount = "7";
						}
						m.put("infoChangePicNum", picCount);
						m.put("reLocation", reLocation);
						m.put("infoChangeGradeName", gradeName);

						// The keys in m are what the detail screen receives under "infoItem".
						// Request code 20 is used here, but onActivityResult branches on the
						// result code rather than the request code.
						Intent intent = new Intent(UserDynActivity.this, InfoChangeDetailActivity.class);
						intent.putExtra("infoItem", m);
						startActivityForResult(intent, 20);
					}
				}
			}
		} else {
			if (msg.what == DataWrap.DATA_OK) {
				TreeNodes mDataNodes = data.getDataNodes();

				if (mDataNodes != null) {
					String result = mDataNodes.getTreeNode("action.result");

					TreeNode listNode = mDataNodes.returnTreeNode("action.dynList");
					TreeNodes listNodes = listNode.getSubNodes();
					int count = listNodes.size();

					// Result "0" with zero rows means there is no more data. Any other reply is
					// parsed and appended, so a non-"0" result with zero rows appends nothing and
					// does not set isLastRow.
					if (result.equals("0") && count == 0) {
						isLastRow = true;
					} else {
						List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
	
						for (int i = 0; i < count; i++) {
							HashMap<String, Object> m = new HashMap<String, Object>();

							TreeNode subNode = listNodes.getTreeNode(i);
							String replyId = subNode.getSubNodes().getTreeNode("replyId");
							String headPhoto = subNode.getSubNodes().getTreeNode("headPhoto");
							String logo = subNode.getSubNodes().getTreeNode("sourceLogo");
							String userName = subNode.getSubNodes().getTreeNode("uName");
							String replyContent = subNode.getSubNodes().getTreeNode("replyContent");
							String title = subNode.getSubNodes().getTreeNode("sourceTitle");
							String proveCount = subNode.getSubNodes().getTreeNode("proveCount");
							String reLocation = subNode.getSubNodes().getTreeNode("location");
							String sourcePostId = subNode.getSubNodes().getTreeNode("sourcePostId");
							String proveTime = subNode.getSubNodes().getTreeNode("proveTime");
							// Reads "proveTime" too, so reTime always equals proveTime; replyTime
							// on the next line is a local that hides the field of the same name.
							String reTime = subNode.getSubNodes().getTreeNode("proveTime");
							String replyTime = subNode.getSubNodes().getTreeNode("replyTime");
							String teUId = subNode.getSubNodes().getTreeNode("uId");
							String type = subNode.getSubNodes().getTreeNode("type");
							
							// 按类型记录最早的 proveTime，供加载更多时使用
							if (type.equals("0")) {
								if (proveTime0.equals("")) {
									proveTime0 = proveTime;
								} else {
									// Keeps the smaller value. For example, with proveTime0 "15"
									// and a row of type "0" with "12", the cursor becomes "12",
									// and a later "14" leaves it at "12".
									if (proveTime.compareTo(proveTime0) < 0) {
										proveTime0 = proveTime;
									}
								}
							}
							if (type.equals("1")) {
								if (proveTime1.equals("")) {
									proveTime1 = proveTime;
								} else {
									if (proveTime.compareTo(proveTime1) < 0) {
										proveTime1 = proveTime;
									}
								}
							}
							if (type.equals("2")) {
								if (proveTime2.equals("")) {
									proveTime2 = proveTime;
								} else {
									if (proveTime.compareTo(proveTime2) < 0) {
										proveTime2 = proveTime;
									}
								}
							}
							if (type.equals("3")) {
								if (proveTime3.equals("")) {
									proveTime3 = proveTime;
								} else {
									if (proveTime.compareTo(proveTime3) < 0) {
										proveTime3 = proveTime;
									}
								}
							}
							if (type.equals("4")) {
								if (proveTime4.equals("")) {
									proveTime4 = proveTime;
								} else {
									if (proveTime.compareTo(proveTime4) < 0) {
										proveTime4 = proveTime;
									}
								}
							}

							String gradeName = subNode.getSubNodes().getTreeNode("gradeName");
							// Missing gradeName and videoUrl become "" so the row map holds
							// strings rather than null.
							if (gradeName == null) {
								gradeName = "";
							}
							
							String videoUrl = subNode.getSubNodes().getTreeNode("videoUrl");
							if (videoUrl == null) {
								videoUrl = "";
							}
							
							// The field replyTime is set from the last item in the page.
							if (i == count - 1) {	
								// this. is needed because the local replyTime hides the field.
								this.replyTime = reTime;
							}
							
							m.put("replyId", replyId);
							m.put("sourcePostId", sourcePostId);
							m.put("replyContent", replyContent);
							m.put("title", title);
							m.put("userId", teUId);
							m.put("userName", userName);
							m.put("proveCount", proveCount);
							m.put("headPhoto", headPhoto);
							m.put("logo", logo);
							m.put("proveTime", proveTime);
							m.put("replyTime", replyTime);
							m.put("reLocation", reLocation);
							m.put("type", type);
							m.put("gradeName", gradeName);
							m.put("VIDEO_URL", videoUrl);
														
							temp.add(m);
						}
						
						// Rows are collected in temp and appended together, so the adapter is
						// notified once per page.
						dynList.addAll(temp);
						
						udAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		removeFooter();
	}
	
	@Override
	public void onClick(View v) {
		// Back closes the screen. The edit button sends a user who is not logged in to the login
		// screen, and otherwise opens the composer with request code 0 and passes areaMap.
		switch (v.getId()) {
			case R.id.back_iv: {
				finish();
				break;
			}
			case R.id.edit_info_btn: {
				if (!Common.isLogin(this)) {//没有登录
					Intent intent = new Intent();
					intent.setClass(this, ThirdLoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(this, SendInfoChangeActivity.class);
					intent.putExtra("areaMap", areaMap);
					startActivityForResult(intent, 0);
				}
				break;
			}
			case R.id.mypost_list: {
				Intent intent = new Intent();
				intent.setClass(this, MyInfoChangeAreaActivity.class);
				intent.putExtra("infoChangeArea", areaMap);
				startActivity(intent);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: mInflater and dynListView must be set before addFooter, which inflates
		// the footer and attaches it. The footer is added before setAdapter, which older Android
		// versions require. initData then finds footView set and does not add a second footer.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_dyn);
		

		/********* 获取用户信息 **********/
		uId = PreferencesUtils.getPreferenString(UserDynActivity.this,
				"userId", "0");
		
		
		/********* 获取view对象 **********/
		
		getIntent();

		mInflater = getLayoutInflater();
		
		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("动态");

		/********* 填充listview **********/
		dynListView = (ListView) findViewById(R.id.dyn_list);

		dynList = new ArrayList<HashMap<String, Object>>();
		addFooter();
		
		udAdapter = new UserDynAdapter(UserDynActivity.this, dynList);
		
		dynListView.setAdapter(udAdapter);

		// Scroll events reach callBack, which decides whether to request another page.
		dynListView.setOnScrollListener(new AutoLoadListener(callBack));
		dynListView.setOnItemClickListener(this);
		
		initData();
		
		/**
		 * SDK初始化，自动辨别应用程序被打开
		 */
		PushAgent.getInstance(UserDynActivity.this).onAppStart();
	}

	/**
	 * Function: 填充数据。<br>
	 * 
	 */
	private void initData() {
		// Adds the footer only when none is attached, so repeated calls never stack footers.
		if (footView == null) {
			addFooter();
		}

		// Mode "0" with five empty cursors asks for the first page.
		DataWrap data = new DataWrap("userDynList", uId, "0", "", "", "", "", "", "0");
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}

	/**
	 * Function: 滚动加载更多数据。<br>
	 * 
	 */
	private void loadMoreData() {
		if (footView == null) {
			addFooter();
		}
		// Mode "1" sends the five per-type cursors. For example, with proveTime0 "12" and the
		// other cursors still "", only type "0" has a position to page from.
		DataWrap data = new DataWrap("userDynList", uId, "1", proveTime0, proveTime1, proveTime2, proveTime3, proveTime4, "0");
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}

	/**
	 * 增加“加载更多”View
	 */
	private void addFooter() {
		// A fresh footer is inflated on each call and its animation restarted; animationDrawable
		// is replaced so that removeFooter stops the animation currently shown.
		footView = mInflater.inflate(R.layout.list_footview, null);
		animationIV = (ImageView) footView.findViewById(R.id.load_iv);

		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable) this.animationIV.getDrawable();
		animationDrawable.start();

		dynListView.addFooterView(footView);
	}

	/**
	 * 移除“加载更多”View
	 */
	private void removeFooter() {
		animationDrawable.stop();
		dynListView.removeFooterView(footView);
		// Clearing footView lets the scroll callback and initData or loadMoreData add a footer
		// again for the next request.
		footView = null;
	}

	/**
	 * The list is cleared and the adapter notified before the request is sent, so the old rows
	 * disappear right away. The paging starts again from the first page, as on the first load.
	 */
	private void reLoad() {
		// The cursors are emptied so the next page fills them again from its own rows.
		proveTime0 = proveTime1 = proveTime2 = proveTime3 = proveTime4 = "";
		isLastRow = false;
		dynList.clear();
		udAdapter.notifyDataSetChanged();
		
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 20 reads likeNum and must come with a non-null Intent; it stores the value as an
		// Integer under "infoChangeLikeNum" in row itemPos. Result 21 rebuilds the list from the
		// first page.
		if (20 == resultCode) {
			int likeNum = data.getIntExtra("likeNum", 0);
			
			HashMap<String, Object> map = dynList.get(itemPos);
			map.put("infoChangeLikeNum", likeNum);
			
			dynList.set(itemPos, map);
			
			udAdapter.notifyDataSetChanged();
		} else if (21 == resultCode) {
			reLoad();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Requests the next page only when no request is in flight (no footer) and the end has not
	 * been reached, so fast scrolling cannot send duplicate requests.
	 */
	private AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {

		@Override
		public void execute() {
			if (footView == null) {
				if (!isLastRow) {
					loadMoreData();
				}
			}
		}
	};

}
