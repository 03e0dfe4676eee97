/*
 * Shows the current user's posts and replies in one area as a paged list, requested with
 * "zoneMyPostList" messages whose answers come back through OnMessageHandler. Rows from each
 * answer are saved through ZonePostListDao and appended to infoChangeList, the list the adapter
 * shows; when the answer is not DATA_OK, cached rows are appended instead. replyTime holds the
 * reply time of the last row loaded and is sent as the cursor for the next page, so pages are
 * appended strictly in order. footView is non-null while a request is pending, and the scroll
 * callback asks for a page only when it is null and isLastRow is false.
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

import com.garrivik.adapter.InfoChangeAreaAdapter;
import com.garrivik.dao.ZonePostListDao;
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

public class MyInfoChangeAreaActivity extends SwipeBackActivity implements View.OnClickListener, OnMessageHandlerListener, AdapterView.OnItemClickListener {
	
	ImageView backIV;
	TextView titleTV;
	ListView infoChangeListView;
	ImageView animationIV;
	View footView;
	
	/**
	 * Set once the server answers result "0" with no rows; scrolling then asks for nothing more
	 * until reLoad clears it.
	 */
	boolean isLastRow = false;
	/**
	 * Paging cursor: empty on the first request and after reLoad, otherwise the reply time of the
	 * last row appended.
	 */
	String replyTime = "";
	String cateId = "";
	int localDataCount = 0;
	
	private AnimationDrawable animationDrawable;
	
	InfoChangeAreaAdapter icaAdapter;
	ArrayList<HashMap<String, Object>> infoChangeList;	
	HashMap<String, Object> areaMap;
	ZonePostListDao postListDao;
	
	/** 用户id*/
	String uId = "0";
	/** 所点击下标*/
	int  itemPos = 0;
	
	private LayoutInflater mInflater;
	
	/**
	 * Run by AutoLoadListener as the list scrolls; the footView test keeps a second request from
	 * starting while one is pending.
	 */
	private AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
		@Override
		public void execute() {
			if (footView == null && !isLastRow) {
				loadMoreData();
			}
		}
	};

	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap) msg.obj;
		// what DATA_OK is a server answer; any other value reads the cached rows for this user, area and
		// cursor instead.
		if (msg.what == DataWrap.DATA_OK) {
			TreeNodes mDataNodes = data.getDataNodes();
			if (mDataNodes != null) {
				String result = mDataNodes.getTreeNode("action.result");
				TreeNode listNode = mDataNodes.returnTreeNode("action.postList");
				TreeNodes listNodes = listNode.getSubNodes();
				int count = listNodes.size();
				// Only result "0" with zero rows ends the paging; e.g. result "0" with 5 rows goes
				// to the else branch and appends them, and any other result with zero rows saves
				// an empty batch and leaves isLastRow false.
				if (result.equals("0") && count == 0) {
					isLastRow = true;
				} else {
					List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < count; i++) {
						HashMap<String, Object> m = new HashMap<String, Object>();
						TreeNode subNode = listNodes.getTreeNode(i);
						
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
						
						// The last row of the page sets the next cursor; with count 10 that is the
						// row at index 9.
						if (i == count - 1) {
							replyTime = reTime;
						}
						
						m.put("infoChangePostId", infoChangePostId);
						m.put("infoChangeTitle", infoChangeTitle);
						m.put("infoChangeContent", infoChangeContent);
						m.put("userId", teUId);
						m.put("userName", userName);
						m.put("infoChangeLikeNum", infoChangeLikeNum);
						m.put("infoChangeTalkNum", infoChangeTalkNum);
						m.put("userIconUrl", headPhoto);
						m.put("infoChangeLogo", logo);
						m.put("infoChangeReadNum", infoChangeReadNum);
						m.put("infoChangePostTime", postTime);
						m.put("infoChangeReplayTime", reTime);
						// A missing or empty picture count is stored as "7".
						if (picCount == null || picCount.length() == 0) {
							picCount = "7";
						}
						m.put("infoChangePicNum", picCount);
						// Each row is tagged with the area id read from the intent in onCreate.
						m.put("cateChangeId", cateId);
						m.put("reLocation", reLocation);
						m.put("infoChangeGradeName", gradeName);
						
						temp.add(m);
					}
					// The page is saved to the local store before it is shown.
					postListDao.save(temp);
					infoChangeList.addAll(temp);
					icaAdapter.notifyDataSetChanged();
				}
			}
		} else {
			ArrayList<HashMap<String, Object>> localList = postListDao.getNativeList(uId, cateId, replyTime);
			int fCount = localList.size();
			if (fCount > 0) {
				// Moves the cursor the same way as the server branch, from the last cached row;
				// when no rows are found, the cursor and list stay unchanged.
				HashMap<String, Object> lastMap = localList.get(fCount - 1);
				replyTime = lastMap.get("infoChangeReplayTime").toString();
				infoChangeList.addAll(localList);
				icaAdapter.notifyDataSetChanged();
			}
		}
		// Runs after every answer, with data or without, so footView is null again and the next
		// scroll can ask for a page.
		removeFooter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.edit_info_btn:
			// A user who is not logged in goes to the login screen instead of the compose screen.
			if (!Common.isLogin(this)) {
				Intent intent = new Intent();
				intent.setClass(this, ThirdLoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, SendInfoChangeActivity.class);
				intent.putExtra("areaMap", areaMap);
				// onActivityResult branches on resultCode only, so a 21 returned from this screen
				// or from the detail screen restarts the list.
				startActivityForResult(intent, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The loading footer has no entry in infoChangeList.
		if (position >= infoChangeList.size()) {
			return;
		}
		Intent intent = new Intent(this, InfoChangeDetailActivity.class);
		intent.putExtra("infoItem", infoChangeList.get(position));
		startActivityForResult(intent, 20);
		// Remembered so that a result of 20 from the detail screen updates this row.
		itemPos = position;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo_change_area);
		postListDao = new ZonePostListDao(this);
		// With no stored user id, requests and cache reads use "0".
		uId = PreferencesUtils.getPreferenString(this, "userId", "0");
		// The "infoChangeArea" extra must hold "cateChangeId"; its value scopes both the requests
		// and the cache reads.
		areaMap = (HashMap<String, Object>) getIntent().getSerializableExtra("infoChangeArea");
		cateId = areaMap.get("cateChangeId").toString();
		// mInflater must be set before addFooter runs just below.
		mInflater = getLayoutInflater();
		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("我的发表和回复");
		infoChangeListView = (ListView) findViewById(R.id.info_change_list);
		infoChangeList = new ArrayList<HashMap<String, Object>>();
		// The footer goes on before setAdapter, which older platform versions require for ListView
		// footers.
		addFooter();
		icaAdapter = new InfoChangeAreaAdapter(this, infoChangeList);
		infoChangeListView.setAdapter(icaAdapter);
		infoChangeListView.setOnScrollListener(new AutoLoadListener(callBack));
		infoChangeListView.setOnItemClickListener(this);
		localDataCount = postListDao.getNativeCount(uId, cateId);
		initData();
		PushAgent.getInstance(this).onAppStart();
	}
	
	/**
	 * Asks for a page with "0" in the fourth position and the current cursor; loadMoreData differs
	 * only by sending "1" there.
	 */
	private void initData() {
		if (footView == null) {
			addFooter();
		}
		DataWrap data = new DataWrap("zoneMyPostList", uId, cateId, "0", replyTime, Common.getLocalImei(this));
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}
	
	private void loadMoreData() {
		if (footView == null) {
			addFooter();
		}
		DataWrap data = new DataWrap("zoneMyPostList", uId, cateId, "1", replyTime, Common.getLocalImei(this));
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}
	
	/**
	 * A fresh footer is inflated each time with its loading animation started; its presence marks
	 * a request as pending.
	 */
	private void addFooter() {
		footView = mInflater.inflate(R.layout.list_footview, null);
		animationIV = (ImageView) footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();
		infoChangeListView.addFooterView(footView);
	}

	/**
	 * Stops the animation, detaches the footer and clears footView so the next load may start.
	 */
	private void removeFooter() {
		animationDrawable.stop();
		infoChangeListView.removeFooterView(footView);
		footView = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The new like count is stored as an int, while rows from the server hold it as a String.
		if (20 == resultCode) {
			int likeNum = data.getIntExtra("likeNum", 0);
			HashMap<String, Object> map = infoChangeList.get(itemPos);
			map.put("infoChangeLikeNum", likeNum);
			infoChangeList.set(itemPos, map);
			icaAdapter.notifyDataSetChanged();
		} else if (21 == resultCode) {
			reLoad();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The paging starts again from the first page, as on the first load.
	 */
	private void reLoad() {
		// An empty cursor makes initData request from the start of the list.
		replyTime = "";
		isLastRow = false;
		// The adapter is told at once, so old rows leave the screen before the new first page
		// arrives.
		infoChangeList.clear();
		icaAdapter.notifyDataSetChanged();
		initData();
	}
	
}
