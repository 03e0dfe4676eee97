/*
 * Shows the posts of one zone category, passed in as the infoChangeArea map, and pages them with
 * replyTime as the cursor. initData asks for the first page with "0" and loadMoreData for the next
 * with "1"; OnMessageHandler appends each page, caches it through ZonePostListDao, and moves
 * replyTime to the last row's reply time. A loading footer is attached while a request is pending
 * and removed on every reply, and the scroll callback only starts a new request when no footer is
 * attached and isLastRow is false. Tapping a post opens its detail screen, and result codes 20 and
 * 21 from started screens update one row's like count or reload everything.
 */
package com.garrivik.wangxing;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class InfoChangeArea2Activity extends SwipeBackActivity implements View.OnClickListener, OnMessageHandlerListener,AdapterView.OnItemClickListener {
	
	ListView infoChangeListView;
	ImageView myPostImgView;
	InfoChangeAreaAdapter icaAdapter;
	View footView;
	ImageView backIV;
	TextView titleTV;
	ArrayList<HashMap<String, Object>> infoChangeList;
	private LayoutInflater mInflater;
	
	/**
	 * Set once a reply has result "0" and no rows; it stops scroll loading until reLoad clears it.
	 */
	boolean isLastRow = false;
	/**
	 * Paging cursor: "" before the first page, then the reply time of the last row shown.
	 */
	String replyTime = "";
	String cateId = "";
	int localDataCount = 0;
	String uId = "0";
	/**
	 * Position of the last post opened, so a returned like count updates the right row.
	 */
	int itemPos = 0;
	Button editInfoChangeBtn;
	ImageView animationIV;
	private AnimationDrawable animationDrawable;
	
	ZonePostListDao postListDao;
	
	HashMap<String, Object> areaMap;
	RelativeLayout leftTopRL;
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap) msg.obj;
		if (msg.what == DataWrap.DATA_OK) {
			TreeNodes mDataNodes = data.getDataNodes();
			if (mDataNodes != null) {
				String result = mDataNodes.getTreeNode("action.result");
				
				TreeNode listNode = mDataNodes.returnTreeNode("action.postList");
				TreeNodes listNodes = listNode.getSubNodes();
				
				int count = listNodes.size();
				// An empty last page adds no rows, but removeFooter below still runs.
				if(result.equals("0") && count==0) {
					isLastRow = true;
				}else{
					List<HashMap<String,Object>> temp = new ArrayList<HashMap<String,Object>>();
					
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
						
						//保存上一页最后一条的回复时间
						if(i==count-1){
							// For example, a page whose rows have reply times t1, t2 and t3 leaves
							// replyTime = t3, and the next loadMoreData sends "1" with t3.
							replyTime = reTime;
						}
						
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
						
						// A missing or empty picCount is stored as the fixed value "7".
						if(picCount==null||picCount.length()==0){
							picCount = "7";
						}
						m.put("infoChangePicNum", picCount);
						// Rows carry this screen's cateId, not a value from the reply.
						m.put("cateChangeId", cateId);
						m.put("reLocation", reLocation);
						m.put("infoChangeGradeName", gradeName);

						temp.add(m);
					}
					
					//缓存圈子帖子
					postListDao.save(temp);
					infoChangeList.addAll(temp);
					icaAdapter.notifyDataSetChanged();
				}
			}
		}else{
			
			// Without a good reply, cached posts are looked up by user, category and the current
			// cursor; if any come back, the cursor moves to the last cached row so the next
			// request pages on from there.
			ArrayList<HashMap<String, Object>> localList = postListDao.getNativeList(uId,cateId,replyTime);
			
			int fCount = localList.size();
			
			if(fCount>0){
				
				HashMap<String, Object> lastMap = localList.get(fCount - 1);
				replyTime = lastMap.get("infoChangeReplayTime").toString();
				
				infoChangeList.addAll(localList);
				icaAdapter.notifyDataSetChanged();
			}
		}
		// Runs after every reply, good or not, which sets footView to null and so lets the scroll
		// callback load again.
		removeFooter();
	}
	
	private AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {

		@Override
		public void execute() {

			// A non-null footView means a request is still pending, so scrolling cannot start a
			// second one.
			if (footView == null) {
				
				if (!isLastRow) {
					loadMoreData();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_iv:
				finish();
				break;
			case R.id.edit_info_btn:
				
				// Users who are not logged in go to the login screen instead; the send screen is
				// started for a result because result code 21 reloads the list.
				if (!Common.isLogin(this)) {
					Intent intent = new Intent();
					intent.setClass(this, ThirdLoginActivity.class);
					startActivity(intent);
					break;
				} else {
					Intent intent = new Intent();
					intent.setClass(this, SendInfoChangeActivity.class);
					intent.putExtra("areaMap", areaMap);
					startActivityForResult(intent, 0);
				}
				
				break;

			case R.id.mypost_list:
				Intent intent = new Intent();
				intent.setClass(this, MyInfoChangeAreaActivity.class);
				intent.putExtra("infoChangeArea", areaMap);
				startActivity(intent);
				
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The loading footer has no entry in infoChangeList.
		if (position >= infoChangeList.size()) {
			return;
		}
		Intent intent = new Intent(this,InfoChangeDetailActivity.class);
		
		intent.putExtra("infoItem", infoChangeList.get(position));
		// Request code 20; the detail screen answers with result code 20 and a likeNum extra,
		// which onActivityResult writes back into the row at itemPos.
		startActivityForResult(intent, 20);
		
		itemPos = position;
	}
	
	private String mPageName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.info_change_area);
		
		postListDao = new ZonePostListDao(this);
		
		uId = PreferencesUtils.getPreferenString(this, "userId", "0");
		
		leftTopRL = (RelativeLayout) findViewById(R.id.left_top);
		
		Intent intent = getIntent();
		String noTitle = intent.getStringExtra("NoTitle");
		
		// The extra "NoTitle" set to "1" hides the top-left bar.
		if (noTitle != null && noTitle.equals("1")) {
			leftTopRL.setVisibility(View.GONE);
		}

		// The caller must pass infoChangeArea with a cateChangeId, or the toString below throws.
		areaMap = (HashMap<String, Object>) intent.getSerializableExtra("infoChangeArea");
		
		// 圈子编号
		cateId = areaMap.get("cateChangeId").toString();
		
		mInflater = this.getLayoutInflater();
		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		editInfoChangeBtn = (Button) findViewById(R.id.edit_info_btn);
		editInfoChangeBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.title_tv);
		
		titleTV.setText((String) areaMap.get("cateName"));
		
		// Page name reported to the analytics calls in onResume and onPause.
		mPageName = "圈子-"+ (String) areaMap.get("cateName");
		
		// 帖子列表ListView
		infoChangeListView = (ListView) findViewById(R.id.info_change_list);
		infoChangeList = new ArrayList<HashMap<String, Object>>();

		// The footer goes in before setAdapter, which older Android versions require for
		// addFooterView; it also makes footView non-null, so initData adds no second footer.
		addFooter();
		
		myPostImgView = (ImageView) findViewById(R.id.mypost_list);
		myPostImgView.setOnClickListener(this);
		
		icaAdapter = new InfoChangeAreaAdapter(this, infoChangeList);
		infoChangeListView.setAdapter(icaAdapter);
		// 设置滚动监听
		infoChangeListView.setOnScrollListener(new AutoLoadListener(callBack));
		infoChangeListView.setOnItemClickListener(this);
		
		initData();
		PushAgent.getInstance(this).onAppStart();
		// Automatic activity tracking is switched off because pages are reported by hand with
		// onPageStart and onPageEnd.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	
	private void initData() {

		if (footView == null) {
			addFooter();
		}
		
		// "0" asks for the first page, against "1" in loadMoreData; both send the current
		// replyTime, which is "" on the first load.
		DataWrap data = new DataWrap("zonePostList", uId,cateId,"0",replyTime);
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}

	private void loadMoreData() {
		
		if (footView == null) {
			addFooter();
		}
		
		DataWrap data = new DataWrap("zonePostList", uId,cateId,"1",replyTime);
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}
	
	private void addFooter() {
		// Each call inflates a new footer and starts its animation; removeFooter stops that
		// animation, so it relies on addFooter having run first.
		footView = mInflater.inflate(R.layout.list_footview, null);

		animationIV = (ImageView) footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();

		infoChangeListView.addFooterView(footView);
	}
	
	private void removeFooter() {
		animationDrawable.stop();
		infoChangeListView.removeFooterView(footView);
		footView = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The branch depends on resultCode, not requestCode: 20 needs a non-null data carrying
		// likeNum, and 21 from any started screen reloads the list.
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
	 * Clearing isLastRow lets scroll loading work again, and emptying the list first keeps the new
	 * first page from being appended after the old rows.
	 */
	private void reLoad() {
		// The paging starts again from the first page, as on the first load.
		replyTime = "";
		isLastRow = false;
		infoChangeList.clear();
		icaAdapter.notifyDataSetChanged();

		initData();
	}
}
