/*
 * Shows the posts of one category, passed in as a map, in a list that loads further pages as the
 * user scrolls. Each request goes through a DataWrap, whose answer comes back to OnMessageHandler.
 * That method turns the post tree into row maps, stores them through the DAO and appends them;
 * when the request fails, rows are read from that store instead. The footer doubles as the marker
 * for a pending request: it is added before each request and removed when the answer arrives, and
 * scroll loads wait until it is gone. replyTime, the reply time of the last row, is the cursor
 * sent with each further page.
 */
package com.garrivik.wangxing;

import android.app.Activity;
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

public class InfoChangeAreaActivity extends Activity implements View.OnClickListener, OnMessageHandlerListener, AdapterView.OnItemClickListener{
	
	ImageView backIV;
	
	Button editInfoChangeBtn;
	
	TextView titleTV;
	
	ListView infoChangeListView;
	
	View footView;
	
	ImageView animationIV;
	
	private AnimationDrawable animationDrawable;
	
	InfoChangeAreaAdapter icaAdapter;
	
	ArrayList<HashMap<String, Object>> infoChangeList;
	
	/**
	 * Set once the server answers with result "0" and no posts; it stops the scroll callback from
	 * asking for more until reLoad clears it.
	 */
	boolean isLastRow =false;
	
	/**
	 * Reply time of the last row received. It is sent as the paging cursor and used to read the
	 * local store; empty means start from the top.
	 */
	String replyTime = "";
	
	String cateId = "";
	
	ImageView myPostImgView;
	
	HashMap<String, Object> areaMap;
	
	ZonePostListDao postListDao;
	
	int localDataCount = 0;
	
	String uId ="0";
	
	/**
	 * Row opened in the detail screen, so the like count returned to onActivityResult lands on the
	 * same row.
	 */
	int itemPos = 0;
	
	RelativeLayout leftTopRL;
	
	private LayoutInflater mInflater;
	
	private String mPageName = "";

	/**
	 * Fired by the scroll listener. A non-null footView means a request is still pending, so this
	 * waits for its answer, and isLastRow stops paging after the end.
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
		if(msg.what ==DataWrap.DATA_OK){
			TreeNodes mDataNodes = data.getDataNodes();
			
			if (mDataNodes != null) {
				String result = mDataNodes.getTreeNode("action.result");
				TreeNode listNode = mDataNodes.returnTreeNode("action.postList");
				TreeNodes listNodes = listNode.getSubNodes();
				int count = listNodes.size();
				// Rows are parsed unless the server says result "0" with an empty list. For
				// example, result "1" with 0 posts parses nothing but doesn't end paging, while
				// result "0" with 0 posts sets isLastRow.
				if (!result.equals("0") || count != 0) {
					List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < count; i++) {
						HashMap<String, Object> m = new HashMap<String, Object>();
						TreeNode subNode = listNodes.getTreeNode(i);
						String headPhoto = subNode.getSubNodes()
								.getTreeNode("headPhoto");
						String logo = subNode.getSubNodes()
								.getTreeNode("logo");
						String userName = subNode.getSubNodes()
								.getTreeNode("uName");
						String infoChangeTitle = subNode.getSubNodes()
								.getTreeNode("title");
						String infoChangeContent = subNode.getSubNodes()
								.getTreeNode("contentHint");
						String infoChangeLikeNum = subNode.getSubNodes()
								.getTreeNode("proveCount");
						String infoChangeReadNum = subNode.getSubNodes().getTreeNode(
								"readCount");
						String infoChangeTalkNum = subNode.getSubNodes().getTreeNode(
								"replyCount");
						String reLocation = subNode.getSubNodes().getTreeNode(
								"location");
						String infoChangePostId = subNode.getSubNodes().getTreeNode(
								"postId");
						String postTime = subNode.getSubNodes().getTreeNode(
								"postTime");
						String reTime = subNode.getSubNodes().getTreeNode(
								"replyTime");
						String picCount = subNode.getSubNodes().getTreeNode(
								"picCount");
						String teUId = subNode.getSubNodes().getTreeNode(
								"uId");
						String gradeName = subNode.getSubNodes().getTreeNode(
								"gradeName");
						// The last post's reply time becomes the cursor for the next page.
						if(i==(count-1)){
							replyTime =reTime;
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
						// A missing or empty picture count is stored as a fixed default instead.
						if(picCount==null || picCount.length()==0){
							picCount = "7";
						}
						m.put("infoChangePicNum", picCount);
						m.put("cateChangeId", cateId);
						m.put("reLocation", reLocation);
						m.put("infoChangeGradeName", gradeName);
						temp.add(m);
					}
					// Rows are saved to the local store first, so the fallback branch below can
					// serve them when a later request fails.
					postListDao.save(temp);
					infoChangeList.addAll(temp);
					icaAdapter.notifyDataSetChanged();
					
				} else {
					isLastRow = true;
				}
			}
		}else{
			// On a failed request, rows are read from the local store for this user, category and
			// cursor. The cursor then moves to the last of them, so the next attempt continues
			// after them; if the store has none, nothing changes.
			ArrayList<HashMap<String, Object>> localList = postListDao.getNativeList(uId,cateId,replyTime);
			int fCount = localList.size();
			if(fCount>0){
				HashMap<String,Object> lastMap = localList.get(fCount-1);
				replyTime =lastMap.get("infoChangeReplayTime").toString();
				infoChangeList.addAll(localList);
				icaAdapter.notifyDataSetChanged();
			}
		}
		// Runs on every answer, success or not, so footView is cleared and the scroll callback may
		// load again.
		removeFooter();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.edit_info_btn:
			// Posting needs a login; without one the login screen opens instead. The send screen
			// is started for a result so that a result code 21 can reload the list.
			if (!Common.isLogin(InfoChangeAreaActivity.this)) {
				Intent intent = new Intent();
				intent.setClass(InfoChangeAreaActivity.this,
						ThirdLoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(InfoChangeAreaActivity.this,
						SendInfoChangeActivity.class);
				intent.putExtra("areaMap", areaMap);
				startActivityForResult(intent,0);
			}
			
			break;
		case R.id.mypost_list:
			Intent intent = new Intent();
			intent.setClass(InfoChangeAreaActivity.this,
					MyInfoChangeAreaActivity.class);
			intent.putExtra("infoChangeArea", areaMap);
			startActivity(intent);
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
		Intent intent = new Intent(InfoChangeAreaActivity.this,InfoChangeDetailActivity.class);	
		intent.putExtra("infoItem", infoChangeList.get(position));
		// onActivityResult checks the result code, not this request code.
		startActivityForResult(intent,20);
		itemPos = position;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_change_area);
		postListDao = new ZonePostListDao(InfoChangeAreaActivity.this);
		uId = PreferencesUtils.getPreferenString(InfoChangeAreaActivity.this,
				"userId", "0");
		leftTopRL = (RelativeLayout)findViewById(R.id.left_top);
		Intent intent = getIntent();
		String noTitle = intent.getStringExtra("NoTitle");
		// The extra "NoTitle" equal to "1" hides the top-left area.
		if(noTitle!=null&&noTitle.equals("1")){
			leftTopRL.setVisibility(View.GONE);
		}
		// The category map is required: its cateChangeId sets cateId, and its cateName sets the
		// title and the tracked page name.
		areaMap = (HashMap<String, Object>) intent.getSerializableExtra("infoChangeArea");
		cateId = areaMap.get("cateChangeId").toString();
		mInflater = getLayoutInflater();
		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		editInfoChangeBtn = (Button) findViewById(R.id.edit_info_btn);
		editInfoChangeBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText((String)areaMap.get("cateName"));
		mPageName = "圈子-"+(String) areaMap.get("cateName");
		infoChangeListView = (ListView) findViewById(R.id.info_change_list);
		infoChangeList = new ArrayList<HashMap<String, Object>>();
		// The footer is added before setAdapter, which older platform versions require for a
		// ListView. It also marks the first request as pending, so initData does not add a second
		// one.
		addFooter();
		myPostImgView = (ImageView) findViewById(R.id.mypost_list);
		myPostImgView.setOnClickListener(this);
		icaAdapter = new InfoChangeAreaAdapter(InfoChangeAreaActivity.this,
				infoChangeList);
		infoChangeListView.setAdapter(icaAdapter);
		infoChangeListView.setOnScrollListener(new AutoLoadListener(callBack));
		infoChangeListView.setOnItemClickListener(this);
		initData();
		PushAgent.getInstance(InfoChangeAreaActivity.this).onAppStart();
         MobclickAgent.openActivityDurationTrack(false);
         MobclickAgent.updateOnlineConfig( this );
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Page tracking uses the name built in onCreate; it is ended here and started again in
		// onResume.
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
		if(footView == null)
		{
			addFooter();
		}			
		// "0" asks for the first page, with replyTime empty at start or after reLoad; loadMoreData
		// sends "1" with the current cursor.
		DataWrap data = new DataWrap("zonePostList",uId ,cateId,"0",replyTime);
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}
	private void loadMoreData() {
		if(footView == null) {
			addFooter();
		}
		DataWrap data = new DataWrap("zonePostList", uId,cateId,"1",replyTime);
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}
	/**
	 * Inflates the loading footer with its running animation and attaches it. footView stays
	 * non-null until removeFooter, which is what callBack checks.
	 */
	private void addFooter(){
		footView = mInflater.inflate(R.layout.list_footview, null);
		animationIV = (ImageView) footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();
		infoChangeListView.addFooterView(footView);
	}
	private void removeFooter(){
		animationDrawable.stop();
		infoChangeListView.removeFooterView(footView);
		// Clearing footView lets callBack and initData tell that no request is pending.
		footView = null;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 comes back with the new like count, which is written into the row saved
		// in itemPos. Code 21 means the list must be fetched again from the start.
		if(20==resultCode){
			int likeNum = data.getIntExtra("likeNum", 0);
		   	HashMap<String,Object> map = infoChangeList.get(itemPos);
		   	map.put("infoChangeLikeNum", likeNum);
		   	infoChangeList.set(itemPos, map);
		   	icaAdapter.notifyDataSetChanged();
		}else if(21==resultCode){
			reLoad();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Clears the rows and the paging state (cursor, end flag) and requests the first page again
	 * through initData, as on the first load.
	 */
	private void reLoad(){
		replyTime = "";
		isLastRow = false;
		infoChangeList.clear();
		icaAdapter.notifyDataSetChanged();
		initData();
	}
}
