/*
 * Lists video categories, each with a grid of child categories, fetched by a DataWrap
 * "videoCategory" request using the intent's videoType. onCreate and initData both start the
 * request with CATE_LIST, and the reply reaches OnMessageHandler, which flattens the tree into
 * maps in cateList for VideoCateAdapter. While loading, a loading view attached beside the
 * ListView is its empty view; a failed reply or an empty category list swaps in mEmptyView. For
 * videoType "2" the empty view has a refresh button, and Back needs a second press within two
 * seconds to close.
 */
package com.garrivik.wangxing;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.garrivik.adapter.VideoCateAdapter;
import com.garrivik.data.DataWrap;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class VideoCateActivity extends SwipeBackActivity implements
		View.OnClickListener,OnMessageHandlerListener{
	
	/**
	 * Passed to DataWrap.obtain and returned in msg.arg1 so OnMessageHandler can tell which
	 * request answered.
	 */
	final int CATE_LIST = 1;
	ImageView refreshIv;
	ListView videoCateLV;
	VideoCateAdapter videoCateAdapter;

	/**
	 * Shared with videoCateAdapter; it is only appended to, then notifyDataSetChanged is called.
	 */
	ArrayList<HashMap<String, Object>> cateList = new ArrayList<HashMap<String, Object>>();
	
	Button refreshBtn;
	

	private long exitTime = 0;
	
	
	private View mLoadingView;
	private View mEmptyView;
	
	/**
	 * Replaced in onCreate by the "videoType" extra, which may be null.
	 */
	String videoType = "2";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// "2".equals also handles a null videoType, which falls through to default key handling.
		if (!"2".equals(videoType)){
			return super.onKeyDown(keyCode, event);
		}
		
		if ((KeyEvent.KEYCODE_BACK == keyCode)) {
			// Example: with exitTime 0 a press at time t toasts and stores t; another press at
			// t+1500 finishes, while one at t+2500 toasts again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出活乐羽毛球",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {

				finish();
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_iv:
			// Cleared first because the reload appends with addAll, which would otherwise
			// duplicate every category.
			cateList.clear();
			initData();
			break;
		
		default:
			break;
		}
	}

	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		// what == DATA_OK carries data; any other code is treated as a failed load and shows the empty
		// view.
		if(msg.what == DataWrap.DATA_OK){
			DataWrap data = (DataWrap) msg.obj;
			
			TreeNodes mDataNodes = data.getDataNodes();
			
			String result = null;
			TreeNode dataNode = null;
			TreeNodes nodes;
			int count = 0;
			HashMap<String, Object> m;
			TreeNode subNode;
			
			
			String cateId;
			String cateName;
			String cateLogo;
			
			switch (msg.arg1) {
			

			case CATE_LIST:
				if (mDataNodes != null) {
					result = mDataNodes.getTreeNode("action.result");
					// A result other than "0" changes neither the list nor the loading view.
					if (result.equals("0")) {
						dataNode = mDataNodes.returnTreeNode("action.cateList");
						nodes = dataNode.getSubNodes();
						count = nodes.size();
						/*
						 * 无分类
						 */
						if (result.equals("0") && count == 0) {
							// With no categories the loading view is replaced by mEmptyView so the
							// list no longer shows as loading.
							ViewGroup parent = (ViewGroup) videoCateLV.getParent();
							parent.removeView(mLoadingView);
							parent.addView(mEmptyView);
							videoCateLV.setEmptyView(mEmptyView);

							break;
						}

						// Rows are built into a separate list and added together, so the adapter
						// is notified only once.
						ArrayList templist = new ArrayList();
						
						int i = 0;
						for (; i < count; i++) {
							m = new HashMap<String, Object>();
							subNode = nodes.getTreeNode(i);
							
							String catelistId = null;
							String catelistName = null;
							String catelistLogo = null;
							String videoCount = null;
							//子项
							ArrayList subListArrayList = null;
							
							cateId = subNode.getSubNodes().getTreeNode(
									"cateId");
							cateName = subNode.getSubNodes().getTreeNode(
									"cateName");
							cateLogo = subNode.getSubNodes().getTreeNode(
									"logo");
							
							m.put("CATE_ID", cateId);
							m.put("CATE_NAME", cateName);
							m.put("CATE_LOGO", cateLogo);
					
							
							/**
							 * 子类目录处理
							 */
							dataNode = subNode.getSubNodes().returnTreeNode("childList");
							// The childList node holds this category's children; each becomes a
							// map whose keys match the parent map's, plus CATE_TYPE and
							// VIDEO_COUNT.
							TreeNodes childTreeNodes = dataNode.getSubNodes();
							
							int childCount = childTreeNodes.size();
							
							subListArrayList = new ArrayList();
							
							for(int j = 0; j < childCount; j++){
								HashMap<String,Object> subMap = new HashMap<String, Object>();
								
								TreeNode childTreeNode = childTreeNodes.getTreeNode(j);
								
								catelistId = childTreeNode.getSubNodes().getTreeNode("cateId");
								catelistName = childTreeNode.getSubNodes().getTreeNode("cateName");
								catelistLogo = childTreeNode.getSubNodes().getTreeNode("logo");
								videoCount = childTreeNode.getSubNodes().getTreeNode("videoCount");
								
								// Real children carry CATE_TYPE "1"; the padding maps below carry
								// only CATE_ID "0".
								subMap.put("CATE_TYPE", "1");
								subMap.put("CATE_ID", catelistId);
								subMap.put("CATE_NAME", catelistName);
								subMap.put("CATE_LOGO", catelistLogo);
								subMap.put("VIDEO_COUNT", videoCount);
								
								subListArrayList.add(subMap);
							}
							
							//不足3的倍数时补空MAP
							int addCount = childCount % 3;
							if(addCount != 0){
								for(int k = 0; k < 3 - addCount; k++){
									HashMap<String,Object> tempChildMap = new HashMap<String, Object>();
									tempChildMap.put("CATE_ID", "0");
									
									subListArrayList.add(tempChildMap);
								}
							}
							
							m.put("CHILD_LIST", subListArrayList);
							
							templist.add(m);
						}

						cateList.addAll(templist);
						videoCateAdapter.notifyDataSetChanged();
					}
				}

				break;
			}
		}else{
			// A failed load swaps the loading view for mEmptyView, which for videoType "2" offers
			// the refresh button.
			ViewGroup parent = (ViewGroup) videoCateLV.getParent();
			parent.removeView(mLoadingView);
			parent.addView(mEmptyView);
			videoCateLV.setEmptyView(mEmptyView);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_cate);
		
		videoCateLV = (ListView) findViewById(R.id.videocate_list);

		videoCateAdapter = new VideoCateAdapter(VideoCateActivity.this, cateList);

		videoCateLV.setAdapter(videoCateAdapter);
		
		videoType = getIntent().getStringExtra("videoType");
		
		
		if(videoType != null){
			if(videoType.equals("2")){
			}
		}
		
		mLoadingView = View.inflate(this, R.layout.loading, null);
		 ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(  
			        android.view.ViewGroup.LayoutParams.FILL_PARENT,  
			        android.view.ViewGroup.LayoutParams.FILL_PARENT);  
		// Starts hidden; once set as the ListView's empty view, the ListView shows it only while
		// the adapter is empty.
		mLoadingView.setVisibility(View.GONE);
        mLoadingView.setLayoutParams(p);
		
        if(videoType != null){
          
        	if(videoType.equals("2")){
				mEmptyView = View.inflate(VideoCateActivity.this, R.layout.empty_refresh, null);
				refreshBtn = (Button)mEmptyView.findViewById(R.id.refreshBtn);
				refreshBtn.setOnClickListener(VideoCateActivity.this);
				// This listener replaces the activity set on the line above, so a refresh click
				// clears cateList and calls initData directly.
				refreshBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cateList.clear();
						initData();
					}
				});
			}else{
				mEmptyView = View.inflate(this, R.layout.empty, null);
			}
        }else{
        	mEmptyView = View.inflate(this, R.layout.empty, null);
        }
        
        
        
        mEmptyView.setLayoutParams(p);
        
        ((ViewGroup) videoCateLV.getParent()).addView(mLoadingView);
        // Attaching the loading view beside the list before the request makes it the empty view
        // until the reply arrives.
        videoCateLV.setEmptyView(mLoadingView);
		
		DataWrap data = new DataWrap("videoCategory", videoType);
		data.setOnMessageHandlerListener(VideoCateActivity.this);
		data.obtain(CATE_LIST);
		
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}
	
	private void initData(){
		// mEmptyView is detached only if a failed load attached it, so a refresh from the normal
		// list state skips this.
		ViewGroup parent = (ViewGroup) mEmptyView.getParent();
		if(parent != null){
			parent.removeView(mEmptyView);
		}
		
		ViewGroup p = (ViewGroup) videoCateLV.getParent();
		// The list is made visible and the loading view attached again before the same CATE_LIST
		// request is sent as in onCreate.
		videoCateLV.setVisibility(View.VISIBLE);
		((ViewGroup) videoCateLV.getParent()).addView(mLoadingView);
        videoCateLV.setEmptyView(mLoadingView);
		DataWrap data = new DataWrap("videoCategory", videoType);
		data.setOnMessageHandlerListener(VideoCateActivity.this);
		data.obtain(CATE_LIST);
	}
}
