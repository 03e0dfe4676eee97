/*
 * Fetches the list of categories from the server and shows them in a grid; tapping one opens
 * KbActivity with that category's name and search key. While a request is pending, a loading view
 * sits beside the grid in the grid's parent. When the answer holds nothing and the grid is empty,
 * an empty view takes the grid's place. initData restores the grid, adds the loading view and
 * sends the request; OnMessageHandler fills the grid or swaps in the empty view, then removes the
 * loading view.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivik.adapter.KbAdapter;
import com.garrivik.data.DataWrap;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.PreferencesUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KbMainActivity extends Activity implements 
AdapterView.OnItemClickListener,View.OnClickListener,OnMessageHandlerListener{

	ImageView backIV,refreshIv;
	List<HashMap<String, Object>> kblList;
	GridView kbListView;
	KbAdapter kbAdapter;
	ImageView animationIV;
	private AnimationDrawable animationDrawable;
	/**
	 * mEmptyView and mLoadingView fill their parent and are attached and detached as needed rather
	 * than hidden.
	 */
	View footView,mEmptyView,mLoadingView;
	TextView titleTV;
	String uId ="0";
	boolean isLastRow =false;
	private LayoutInflater mInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kb_main);
		
		// With no stored user the id stays "0".
		uId = PreferencesUtils.getPreferenString(KbMainActivity.this,
				"userId", "0");
		mInflater = getLayoutInflater();
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		mEmptyView = View.inflate(this, R.layout.empty, null);
		mEmptyView.setLayoutParams(p);
		refreshIv  = (ImageView) findViewById(R.id.refresh_iv);
		refreshIv.setOnClickListener(this);
		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("经验谈");
		kbListView = (GridView) findViewById(R.id.kb_list);
		mLoadingView = View.inflate(this, R.layout.loading, null);
		mLoadingView.setLayoutParams(p);
		kblList = new ArrayList<HashMap<String, Object>>();
		kbAdapter = new KbAdapter(KbMainActivity.this,kblList);
		kbListView.setAdapter(kbAdapter);
		// Rows are read from kblList by the tapped position, so the grid order must match that
		// list.
		kbListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(KbMainActivity.this,KbActivity.class);
				intent.putExtra("kbcateName", (String)(kblList.get(position).get("kbcateName")));
				intent.putExtra("kbSearchKey", (String)(kblList.get(position).get("kbSearchKey")));
				startActivity(intent);
			}
		});
		initData();
		PushAgent.getInstance(KbMainActivity.this).onAppStart();
	}
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap) msg.obj;
		if(msg.what ==DataWrap.DATA_OK){
			TreeNodes mDataNodes = data.getDataNodes();
			if (mDataNodes != null) {
				String result = mDataNodes.getTreeNode("action.result");
				TreeNode listNode = mDataNodes.returnTreeNode("action.cateList");
				TreeNodes listNodes = listNode.getSubNodes();
				int count = listNodes.size();
				// Items are added unless the result is "0" with an empty list.
				if (!result.equals("0") || count != 0) {
					 List<HashMap<String, Object>> tempKb = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < count; i++) {
						HashMap<String, Object> m = new HashMap<String, Object>();
						TreeNode subNode = listNodes.getTreeNode(i);
						String cateId = subNode.getSubNodes().getTreeNode("cateId");
						String cateName = subNode.getSubNodes().getTreeNode("cateName");
						String searchKey = subNode.getSubNodes().getTreeNode("searchKey");
						try {
							m.put("kbCateId", cateId);
							m.put("kbcateName", cateName);
							m.put("kbSearchKey", searchKey);
							Log.i("kbcateName", cateName);
							tempKb.add(m);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					kblList.addAll(tempKb);
					kbAdapter.notifyDataSetChanged();
				}else{
					// The grid gives way to the empty view only when nothing is shown yet; a grid
					// that already has items stays.
					if(kblList.size()==0){
						ViewGroup parent = (ViewGroup) kbListView.getParent();//获取kbListView父组件
						parent.removeView(kbListView);//移除kbListView
						parent.removeView(mLoadingView);
						parent.addView(mEmptyView);
						}
				}
			}else{
				if(kblList.size()==0){
					ViewGroup parent = (ViewGroup) kbListView.getParent();//获取kbListView父组件
					parent.removeView(kbListView);//移除kbListView
					parent.removeView(mLoadingView);
					parent.addView(mEmptyView);
					}
			}
		}else{
			// On a failed request the same swap happens when the grid is empty; removeFooter below
			// takes the loading view away in every case.
			if(kblList.size()==0){
			ViewGroup parent = (ViewGroup) kbListView.getParent();//获取kbListView父组件
			parent.removeView(kbListView);//移除kbListView
			parent.addView(mEmptyView);
			}
		}
		removeFooter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.refresh_iv:	
			// Ignored while the loading view is up: the answer on its way brings the categories.
			if (mLoadingView.getParent() != null) {
				break;
			}
			// Clearing before the request leaves the grid empty, so a failed or empty answer shows
			// the empty view.
			kblList.clear();
			initData();
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	private void initData() {
		// If an earlier answer swapped in the empty view, it is removed and the grid goes back
		// into that parent. addFooter needs the grid attached in order to find its parent.
		ViewGroup parent = (ViewGroup) mEmptyView.getParent();
		if(parent!=null){
			parent.removeView(mEmptyView);
			// put the list back where the empty view was shown
			if(kbListView.getParent()==null){
				parent.addView(kbListView);
			}
		}
		ViewGroup listParent = (ViewGroup) kbListView.getParent();
		kbListView.setVisibility(View.VISIBLE);	
		addFooter();	
		// Asks for the categories; the answer comes back to OnMessageHandler.
		DataWrap data = new DataWrap("locationCategory",uId ,"1");
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}

	/**
	 * Adds the loading view next to the grid. Adding a view that already has a parent throws,
	 * which is why refresh is ignored while it is attached.
	 */
	private void addFooter(){
		((ViewGroup)kbListView.getParent()).addView(mLoadingView);;
	}
	private void removeFooter(){
		// Does nothing when the loading view is not attached.
		ViewGroup parent = (ViewGroup) mLoadingView.getParent();
		if(parent!=null){
			parent.removeView(mLoadingView);
		}
	}
	
}
