/*
 * Shows a list of equipment categories, each carrying a list of child categories, fetched
 * asynchronously through DataWrap. onCreate wires the views, installs a loading view as the list's
 * empty view and requests the data. The reply arrives in OnMessageHandler, which either fills
 * cateList for the adapter or swaps the loading view for an empty view. initData repeats the
 * request after a refresh, and onKeyDown turns back into press-twice-to-exit when videoType is
 * "2".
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
import android.widget.TextView;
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

public class EquiCateActivity extends SwipeBackActivity implements View.OnClickListener, OnMessageHandlerListener{

	ImageView backIV;
	TextView titleTV;
	ImageView refreshIv;
	ListView equiCateLV;
	VideoCateAdapter videoCateAdapter;
	
	/**
	 * Request tag passed to obtain and returned as msg.arg1, so the handler knows which reply it
	 * is processing.
	 */
	final int CATE_LIST = 1;
	
	ArrayList<HashMap<String, Object>> cateList = new ArrayList<HashMap<String,Object>>();
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private  long  exitTime = 0;
	
	String videoType = "2";
	private View mEmptyView;
	private View mLoadingView;
	Button refreshBtn;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// videoType is replaced from the intent in onCreate; when it is null or anything other
		// than "2", keys are handled normally.
		if (!"2".equals(videoType)) {
			res = super.onKeyDown(keyCode, event);
		} else {
			if ((KeyEvent.KEYCODE_BACK == keyCode)) {
				
				// Two back presses within 2000 ms exit. With exitTime 0, a press at 10000 shows
				// the toast and stores 10000; a second press at 11500 differs by 1500 and
				// finishes. The event is consumed either way.
				if (System.currentTimeMillis() - exitTime > 2000) {
					Toast.makeText(getApplicationContext(),"再按一次退出活乐羽毛球" , Toast.LENGTH_SHORT).show();
					
					exitTime = System.currentTimeMillis();
				}  else {
					finish();
				}
				res = true;
			} else {
				res = super.onKeyDown(keyCode, event);
			}
		}
		return res;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.refresh_iv:	
			// Clearing the old rows first keeps the reply's addAll from appending duplicates.
			cateList.clear();
			initData();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void OnMessageHandler(Object sender, Message msg) {

		switch (msg.what) {
		case DataWrap.DATA_OK:
			DataWrap data = (DataWrap) msg.obj;
			TreeNodes mDataNodes = data.getDataNodes();
			switch (msg.arg1) {
			case CATE_LIST://获取装备类别列表
				if (mDataNodes != null) {
					// A result of "0" marks a successful reply; only then is the category list
					// read.
					String result = mDataNodes.getTreeNode("action.result");
					if (result.equals("0")) {
						TreeNode cateListNode = mDataNodes.returnTreeNode("action.cateList");
						TreeNodes cateNodes = cateListNode.getSubNodes();
						
						int cateCount = cateNodes.size();
						// With no categories the loading view is swapped for the empty view, and
						// this break leaves the arg1 switch, skipping parsing and the adapter
						// update.
						if (result.equals("0") && cateCount == 0) {
							ViewGroup parent = (ViewGroup) equiCateLV.getParent();
							parent.removeView(mLoadingView);
			                parent.addView(mEmptyView);
			                equiCateLV.setEmptyView(mEmptyView);
							break;
						}
						
						// Rows are built in a temporary list and added in one step before a single
						// notifyDataSetChanged.
						ArrayList<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
						for ( int i = 0; i < cateCount; i++) {
							HashMap<String, Object> m = new HashMap<String, Object>();
							TreeNode cateNode = cateNodes.getTreeNode(i);
							
							String cateId = cateNode.getSubNodes().getTreeNode("cateId");
							String cateName = cateNode.getSubNodes().getTreeNode("cateName");
							String cateLogo = cateNode.getSubNodes().getTreeNode("logo");
							m.put("CATE_ID", cateId);
							m.put("CATE_NAME", cateName);
							m.put("CATE_LOGO", cateLogo);
							
							TreeNode childListNode = cateNode.getSubNodes().returnTreeNode("childList");
							TreeNodes childListNodes = childListNode.getSubNodes();
							int childCount = childListNodes.size();
							ArrayList<HashMap<String, Object>> childTemp = new ArrayList<HashMap<String, Object>>();
							
							for ( int j = 0; j < childCount; j++) {
								HashMap<String, Object> subM = new HashMap<String, Object>();
								TreeNode childNode = childListNodes.getTreeNode(j);
								
								String childId = childNode.getSubNodes().getTreeNode("cateId");
								String childName = childNode.getSubNodes().getTreeNode("cateName");
								String childLogo = childNode.getSubNodes().getTreeNode("logo");
								String equiCount = childNode.getSubNodes().getTreeNode("equiCount");
								subM.put("CATE_TYPE", "2");
								subM.put("CATE_ID", childId);
								subM.put("CATE_NAME", childName);
								subM.put("CATE_LOGO", childLogo);
								subM.put("VIDEO_COUNT", equiCount);
								
								childTemp.add(subM);
							}
							// 补齐空项，使子类别数为3的倍数
							int count = childCount%3;
							
							if (count != 0) {
								for (int k = 0; k <3-count; k++) {
									HashMap<String, Object> last = new HashMap<String, Object>();
									last.put("CATE_ID", "0");
									childTemp.add(last);
								}
							}
							m.put("CHILD_LIST", childTemp);
							
							temp.add(m);
						}
						// Once cateList has rows, the list view hides its empty (loading) view and
						// shows them.
						cateList.addAll(temp);
						videoCateAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
			break;
		default:
			// Any msg.what other than DATA_OK is treated as a failed load and shows the empty view.
			ViewGroup parent = (ViewGroup) equiCateLV.getParent();
			parent.removeView(mLoadingView);
            parent.addView(mEmptyView);
            equiCateLV.setEmptyView(mEmptyView);
			break;
		}
	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equi_cate);
		
		equiCateLV = (ListView) findViewById(R.id.equicate_list);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("装备类别");
		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		
		videoCateAdapter = new VideoCateAdapter(this, cateList);
		equiCateLV.setAdapter(videoCateAdapter);
		
		// A missing extra leaves videoType null, which selects the plain empty layout below and
		// disables the double-back exit.
		videoType = getIntent().getStringExtra("videoType");
		if (videoType != null) {
			videoType.equals("2");
		}
		mLoadingView = View.inflate(this, R.layout.loading, null);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The loading view starts hidden, and the list shows it only while the adapter has no
		// rows. Both views get match-parent parameters so they fill the list's parent.
		mLoadingView.setVisibility(View.GONE);
        mLoadingView.setLayoutParams(p);
        if (videoType != null) {
			if (videoType.equals("2")) {
				// Only for videoType "2" does the empty view carry a refresh button, whose click
				// clears the list and reloads through initData.
				mEmptyView = View.inflate(this, R.layout.empty_refresh, null);
				refreshBtn = (Button) mEmptyView.findViewById(R.id.refreshBtn);
				refreshBtn.setOnClickListener(this);
				refreshBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cateList.clear();
						initData();
					}
				});
			} else {
				mEmptyView = View.inflate(this, R.layout.empty, null);
			}
		} else {
			mEmptyView = View.inflate(this, R.layout.empty, null);
		}
        mEmptyView.setLayoutParams(p);
        
        ((ViewGroup)equiCateLV.getParent()).addView(mLoadingView);
    	equiCateLV.setEmptyView(mLoadingView);
		// Request keyed by "equiCategory" and videoType; the answer comes back to OnMessageHandler
		// tagged CATE_LIST.
		DataWrap data = new DataWrap("equiCategory", videoType);
		data.setOnMessageHandlerListener(this);
		data.obtain(CATE_LIST);
		
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}
	
	private void initData() {
		// Detaches the empty view left by an earlier empty or failed reply, then puts the loading
		// view back as the empty view before re-requesting.
		ViewGroup emptyParent = (ViewGroup) mEmptyView.getParent();
		if (emptyParent != null) {
			emptyParent.removeView(mEmptyView);
		}
		ViewGroup parent = (ViewGroup) equiCateLV.getParent();
		equiCateLV.setVisibility(View.VISIBLE);
		((ViewGroup)equiCateLV.getParent()).addView(mLoadingView);
    	equiCateLV.setEmptyView(mLoadingView);
		DataWrap data = new DataWrap("equiCategory", videoType);
		data.setOnMessageHandlerListener(this);
		data.obtain(CATE_LIST);
	}
}
