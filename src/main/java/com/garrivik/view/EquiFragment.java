/*
 * Shows a paged list of entries for one channel, fetched through DataWrap and drawn by
 * OnlineDocListAdapter. onCreate reads the channel id, and onCreateView builds the list and sends
 * the first request. Each reply reaches OnMessageHandler, which appends rows to equiList and takes
 * the loading footer away. footView doubles as the busy flag, and smallPostTime carries the post
 * time of the last row received into the next request. Tapping a row opens NoticeDetailActivity
 * for that entry.
 */
package com.garrivik.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrivik.adapter.OnlineDocListAdapter;
import com.garrivik.data.DataWrap;
import com.garrivik.listener.AutoLoadListener;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.wangxing.NoticeDetailActivity;
import com.garrivik.wangxing.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EquiFragment extends Fragment implements View.OnClickListener,OnMessageHandlerListener,AdapterView.OnItemClickListener{
	
	private static final String TAG = "EquiFragment";
	Activity activity;
	ListView equiListView;
	ArrayList<HashMap<String,Object>> equiList;
	OnlineDocListAdapter equiAdapter;
	View footView;
	ImageView animationIV;
	private AnimationDrawable animationDrawable;
	boolean isLastRow = false;
	String smallPostId = "0";
	String uId = "0";
	String type = "-1";
	String cateId = "0";
	View mEmptyView;
	/**
	 * Starts at "1970-1-1" for the first request and is then replaced by the post_time of the last
	 * row of each non-empty reply.
	 */
	String smallPostTime = "1970-1-1";
	private LayoutInflater mInflater;
	int channel_id;
	/**
	 * Request code handed to DataWrap.obtain and returned as msg.arg1, so OnMessageHandler can
	 * tell which request a reply answers.
	 */
	final int EQUI_LIST =1;
	String text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Missing arguments leave text empty and channel_id 0, so requests then go out for
        // category "0".
        Bundle args = getArguments();
        text = args != null ? args.getString("text") : "";
		channel_id = args != null ? args.getInt("id", 0) : 0;
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public void onAttach(Activity activity) {
		// Kept because onCreateView uses it for the inflater, the adapter and the hosting
		// activity's intent.
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.equi_fragment, null);
		// Must be set before addFooter below, which inflates the footer with it.
		mInflater = activity.getLayoutInflater();
		cateId = String.valueOf(channel_id);
		equiListView = (ListView)view.findViewById(R.id.equi_list);
		equiList = new ArrayList<HashMap<String,Object>>();
		// The footer goes in before setAdapter and marks the first load as running, so initData
		// sees footView set and does not add a second one.
		addFooter();
		equiAdapter = new OnlineDocListAdapter(activity, equiList);
		equiListView.setAdapter(equiAdapter);
		AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
		equiListView.setOnScrollListener(autoLoadListener);
		equiListView.setOnItemClickListener(this);

		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT); //宽高
		// Falls back to "0" when the hosting activity's intent has no "type" extra.
		type = activity.getIntent().getStringExtra("type");
		if (type == null) {
            type = "0";
        }
		
		// The empty view stays detached until a reply leaves the list with no rows; it is then
		// added to the list's parent in place of the hidden list.
		mEmptyView = View.inflate(activity, R.layout.empty,null);
		mEmptyView.setLayoutParams(p);
		initData();

		return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	
	// 滚动到底部时，若无正在加载且未到最后一页则加载更多
	private AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack(){

		public void execute() {
			if(footView == null && isLastRow == false){
				loadMoreData();
			}
		}
		
	};
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * msg.what == DATA_OK is a delivered reply and arg1 selects which request it answers. Every path
	 * ends in removeFooter, which clears the busy flag even on failure, so later scrolling can
	 * retry.
	 */
	public void OnMessageHandler(Object sender, Message msg) {
		if(msg.what == DataWrap.DATA_OK){
			DataWrap data = (DataWrap) msg.obj;
			TreeNodes dataNodes = data.getDataNodes();
			switch(msg.arg1){
			case EQUI_LIST:
				if ( dataNodes != null ){
					String result = dataNodes.getTreeNode("action.result");
					if(result.equals("0")){
						
						TreeNode listNode = dataNodes.returnTreeNode("action.EquiList");
						TreeNodes nodes = listNode.getSubNodes();
						int count = nodes.size();
						ArrayList<HashMap<String,Object>> temp = new ArrayList<HashMap<String,Object>>();
						// A reply with no rows marks the end, so the scroll callback stops
						// loading; if nothing had been loaded at all the list is hidden behind the
						// empty view.
						if(count == 0){
							if(equiList.size() == 0){
								ViewGroup parent = (ViewGroup)equiListView.getParent();
								equiListView.setVisibility(View.INVISIBLE);
								if (mEmptyView.getParent() == null){
									parent.addView(mEmptyView);
								}
							}
							isLastRow = true;
						}
						for(int i=0;i<count;i++){
							HashMap<String,Object> m = new HashMap<String, Object>();
							TreeNode subNode = nodes.getTreeNode(i);
							String equiId = subNode.getSubNodes().getTreeNode("equiId");
							String name = subNode.getSubNodes().getTreeNode("name");
							String contentHint = subNode.getSubNodes().getTreeNode("contentHint");
							String logo = subNode.getSubNodes().getTreeNode("logo");
							String postTime = subNode.getSubNodes().getTreeNode("post_time");
							String replyCount = subNode.getSubNodes().getTreeNode("replyCount");
							String readCount = subNode.getSubNodes().getTreeNode("readCount");
							String proveCount = subNode.getSubNodes().getTreeNode("proveCount");
							subNode.getSubNodes().getTreeNode("type");
							// Example: with three rows, i == 2 is the last, and its post_time
							// becomes the cursor for the next loadMoreData.
							if(i == count-1){
								smallPostTime = postTime;
							}
							// These keys are the ones the adapter and onItemClick read;
							// onItemClick uses the id and the logo.
							m.put("onlineDocListId", equiId);
							m.put("onlineDocListTitle", name);
							m.put("onlineDocuLogo", logo);
							m.put("onlineDocListContentHint", contentHint);
							m.put("onlineDocListCreateTime", postTime);
							m.put("onlineDocListShowNum", readCount);
							m.put("onlineDocListtalkNum", replyCount);
							m.put("onlineDocListLikeNum", proveCount);
							temp.add(m);
						}
						equiList.addAll(temp);
						equiAdapter.notifyDataSetChanged();	
					}			
					
				}else{
					// No data nodes, or a reply other than DATA_OK below, shows the empty view
					// only if no earlier page produced rows.
					if(equiList.size() == 0){
						ViewGroup parent = (ViewGroup)equiListView.getParent();
						equiListView.setVisibility(View.INVISIBLE);
						if (mEmptyView.getParent() == null){
							parent.addView(mEmptyView);
						}
					}
				}
				break;
			default:
				break;
			}
		}else{
			if(equiList.size() == 0){
				ViewGroup parent = (ViewGroup)equiListView.getParent();
				equiListView.setVisibility(View.INVISIBLE);
				if (mEmptyView.getParent() == null){
					parent.addView(mEmptyView);
				}
			}
		}
		removeFooter();
	}
	private void initData(){
		// Undoes a previous empty state so the list is visible again before the request goes out.
		ViewGroup parent = (ViewGroup)mEmptyView.getParent();
		if (parent != null){
			parent.removeView(mEmptyView);
		}
		ViewGroup parent1 = (ViewGroup)equiListView.getParent();
		equiListView.setVisibility(View.VISIBLE);

		if(footView == null){
			addFooter();
		}
		// The first request sends "0" as the last argument, while loadMoreData sends "1"; both
		// pass the category and the smallPostTime cursor.
		DataWrap data = new DataWrap("equiElement", cateId,smallPostTime,"0");
		data.setOnMessageHandlerListener(this);
		data.obtain(EQUI_LIST);
	}
	
	private void loadMoreData(){
		if(footView == null){
			addFooter();
		}
		DataWrap data = new DataWrap("equiElement", cateId,smallPostTime,"1");
		data.setOnMessageHandlerListener(this);
		data.obtain(EQUI_LIST);
	}
	private void addFooter(){
		// Each call inflates a new footer and starts its animation; removeFooter only detaches the
		// view currently held in footView.
		footView = mInflater.inflate(R.layout.list_footview,null);
		animationIV = (ImageView) footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable)animationIV.getDrawable();
		animationDrawable.start();
		equiListView.addFooterView(footView);
	}
	private void removeFooter(){
		// Setting footView to null is what lets the scroll callback start the next load.
		animationDrawable.stop();
		equiListView.removeFooterView(footView);
		footView = null;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The loading footer comes after the last row: it opens nothing.
		if (position >= equiList.size())
			return;
		Intent intent = new Intent(activity,NoticeDetailActivity.class);
		// equiFlag "1" is also what CollectActivity sends for its type "4" entries.
		intent.putExtra("equiFlag", "1");
		intent.putExtra("postId", (String)equiList.get(position).get("onlineDocListId"));
    	intent.putExtra("noticeLogo",(String)equiList.get(position).get("onlineDocuLogo"));
		startActivity(intent);
	
	}
}
