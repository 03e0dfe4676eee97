/*
 * Lists the user's saved items, fetched in pages with DataWrap and shown through CollectAdapter,
 * and lets a long press remove one. onCreate shows the loading spinner as a list header and sends
 * the first query; later pages come from the scroll callback and show it as a footer. Each reply
 * goes to OnMessageHandler, which appends rows, keeps the last row's collectId in smallPostId as
 * the paging cursor and removes the spinner; a null footView means no query is out. Tapping a row
 * hands its fields to dealNoticeType, which picks the screen to open.
 */
package com.garrivik.wangxing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivik.data.DataWrap;
import com.garrivik.listener.AutoLoadListener;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Common;
import com.garrivik.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 我的收藏
 */
public class CollectActivity extends SwipeBackActivity implements View.OnClickListener,OnMessageHandlerListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	
	ListView collectListView;
	CollectAdapter collectAdapter;
	View footView;
	ImageView backIV,animationIV;
	TextView titleTV;
	private AnimationDrawable animationDrawable;
	List<HashMap<String,Object>> collectList;
	boolean isLastRow = false;
	String smallPostId = "0";
	String uId = "0";
	/**
	 * Row chosen by the last long press; the confirm dialog reads it when its button is pressed.
	 */
	int selectedIndex;
	/**
	 * Given to obtain for cancel requests so their replies can be told apart by msg.arg1; queries
	 * use the obtain that takes no code.
	 */
	final int COLLECTCANCEL =1;
	private LayoutInflater mInflater;
	View mEmptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		// Read from preferences under "userId", "0" when absent, and sent with every query.
		uId = PreferencesUtils.getPreferenString(CollectActivity.this,"userId", "0");
		mInflater = getLayoutInflater();
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT); // 宽高

		mEmptyView = View.inflate(CollectActivity.this, R.layout.empty, null);
		mEmptyView.setLayoutParams(p);
		backIV = (ImageView)findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		titleTV = (TextView)findViewById(R.id.title_tv);
		titleTV.setText("我的收藏");
		collectListView = (ListView)findViewById(R.id.collect_list);
		// mInflater and collectListView must be set first, since addHeadFooter uses both. The
		// header spinner marks the first load as running, so initData adds no footer.
		addHeadFooter();
		collectList = new ArrayList<HashMap<String,Object>>();
		collectAdapter = new CollectAdapter(CollectActivity.this, collectList);
		collectListView.setAdapter(collectAdapter);
		collectListView.setOnScrollListener(new AutoLoadListener(callBack));
		collectListView.setOnItemClickListener(this);
		collectListView.setOnItemLongClickListener(this);
		initData();
	}
	// 滚动到底部时，若无正在加载且未到最后一页则加载更多
	private AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack(){

		public void execute() {
			if(footView == null && isLastRow == false){
				loadMoreData();
			}
		}
	};
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap) msg.obj;
		// Checked before msg.what: cancel replies change nothing here, since the dialog handler
		// removes the row itself; the spinner is still removed below.
		if(msg.arg1 == COLLECTCANCEL){
			
		}else if(msg.what == DataWrap.DATA_OK){		
			TreeNodes mDataNodes = data.getDataNodes();
			if ( mDataNodes != null ) {
				String result = mDataNodes.getTreeNode("action.result");
				TreeNode listNode = mDataNodes.returnTreeNode("action.collectList");
				// With no collectList node nothing is added and isLastRow stays as it was.
				if(listNode!=null){
					TreeNodes listNodes = listNode.getSubNodes();
					int count = listNodes.size();
					// Rows are appended unless the result is "0" with no rows; only that pair is
					// treated as the end of the list.
					if(!result.equals("0")||count!=0){
						List<HashMap<String,Object>> temp =new ArrayList<HashMap<String,Object>>();
						for(int i=0;i<count;i++){
							HashMap<String,Object> m = new HashMap<String, Object>();
							TreeNode subNode = listNodes.getTreeNode(i);
							String topId = subNode.getSubNodes().getTreeNode("collectId");
							String title = subNode.getSubNodes().getTreeNode("title");
							String contentHint = subNode.getSubNodes().getTreeNode("contentHint");
							String logo = subNode.getSubNodes().getTreeNode("logo");
							String type = subNode.getSubNodes().getTreeNode("type");
							String linkId = subNode.getSubNodes().getTreeNode("linkId");
							String creatTime = subNode.getSubNodes().getTreeNode("createTime");
							String videoUrl = subNode.getSubNodes().getTreeNode("videoUrl");
							String infoChangeLikeNum = subNode.getSubNodes().getTreeNode("proveCount");
							String infoChangeReadNum = subNode.getSubNodes().getTreeNode("readCount");
							String infoChangeTalkNum = subNode.getSubNodes().getTreeNode("replyCount");
							m.put("infoChangeLikeNum", infoChangeLikeNum);
							m.put("infoChangeReadNum", infoChangeReadNum);
							m.put("infoChangeTalkNum", infoChangeTalkNum);
							// Example: if a page ends with collectId "57", smallPostId becomes
							// "57" and the next loadMoreData sends it.
							if(i == count-1){
								smallPostId = topId;
							}
							m.put("topId", topId);
							m.put("noticeTitle", title);
							m.put("noticeContent", contentHint);
							m.put("noticeLogo", logo);
							m.put("noticeType", type);
							m.put("linkId", linkId);
							m.put("noticeCreateTime", creatTime);
							m.put("VIDEO_URL", videoUrl);
							temp.add(m);
						}
						collectList.addAll(temp);
						collectAdapter.notifyDataSetChanged();
					}else{
						if(collectList.size()==0){
							ViewGroup parent = (ViewGroup)collectListView.getParent();
							collectListView.setVisibility(View.INVISIBLE);
							if (mEmptyView.getParent() == null){
								parent.addView(mEmptyView);
							}
						}
						// Once set, the scroll callback stops requesting further pages.
						isLastRow = true;
					}
					
					
				}
			}else{
				// Shown only if no earlier page produced rows; otherwise the loaded rows stay
				// visible.
				if(collectList.size() == 0){	
					ViewGroup parent = (ViewGroup)collectListView.getParent();
					collectListView.setVisibility(View.INVISIBLE);
					if (mEmptyView.getParent() == null){
						parent.addView(mEmptyView);
					}
				}
				
			}
		}
		removeFooter();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_iv:
			finish();
			break;
		case R.id.refresh_iv:
			// Clears the loaded rows so the new reply fills an empty list.
			collectList.clear();
			initData();
			break;
		}
		
		
	}
	
	/**
	 * Maps type "1" to "4" to a screen: "1" and "4" open NoticeDetailActivity, "4" with equiFlag
	 * "1"; "2" sends a map with the online document keys to OnlineDocDetailActivity; "3" plays
	 * extra1 as the video url. Any other type opens nothing.
	 */
	public void dealNoticeType(String type,String linkId,String content,String logo,String extra1){
		if (type.equals("1")) {
			Intent intent = new Intent(CollectActivity.this, NoticeDetailActivity.class);
			intent.putExtra("postId", linkId);
	    	intent.putExtra("noticeLogo",logo);
			startActivity(intent);
		}		
		if (type.equals("2")) {
			HashMap<String,Object> m = new HashMap<String, Object>();
			m.put("onlineDocListId", linkId);
			m.put("onlineDocListContentHint", content);
			m.put("onlineDocuLogo", logo);
			Intent intent = new Intent(this,OnlineDocDetailActivity.class);
			intent.putExtra("onlineDocItem", m);
			startActivity(intent);
		}
		if (type.equals("3")) {
			Intent intent = new Intent(this, VideoPlayNActivity.class);
			intent.putExtra("url", extra1);
			intent.putExtra("VIDEO_ID", linkId);
			intent.putExtra("VIDEO_LOGO", logo);
			startActivity(intent);
		}
		if (type.equals("4")) {
			Intent intent = new Intent(CollectActivity.this, NoticeDetailActivity.class);
			intent.putExtra("equiFlag", "1");
			intent.putExtra("postId", linkId);
	    	intent.putExtra("noticeLogo",logo);
			startActivity(intent);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The loading spinner row (header or footer) has no entry in collectList.
		if(position >= collectList.size()){
			return;
		}
		// The keys read here are the ones OnMessageHandler stored for each row.
		String type = (String) collectList.get(position).get("noticeType");
		String linkId = (String) collectList.get(position).get("linkId");
		String content = (String) collectList.get(position).get("noticeContent");
		String logo = (String) collectList.get(position).get("noticeLogo");
		String extra1 = (String) collectList.get(position).get("VIDEO_URL");
		dealNoticeType(type,linkId,content,logo,extra1);
	}
	
	private void addFooter(){
		footView = mInflater.inflate(R.layout.list_footview,null);
		animationIV = (ImageView) footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable)animationIV.getDrawable();
		animationDrawable.start();
		collectListView.addFooterView(footView);
	}
	/**
	 * Same as addFooter except that the spinner goes above the rows; only onCreate uses it, for
	 * the first load.
	 */
	private void addHeadFooter(){
		footView = mInflater.inflate(R.layout.list_footview,null);
		animationIV = (ImageView) footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable)animationIV.getDrawable();
		animationDrawable.start();
		collectListView.addHeaderView(footView);
	}
	private void removeFooter(){
		// Removes the view from both the header and footer slots, since either may hold it, and
		// clears footView so the next page can be requested.
		animationDrawable.stop();
		collectListView.removeFooterView(footView);
		collectListView.removeHeaderView(footView);
		footView = null;
	}
	private void loadMoreData(){
		if(footView == null){
			addFooter();
		}
		// Both queries send the user id, the device IMEI from Common and the smallPostId cursor;
		// the last argument is "1" here and "0" in initData.
		String imei = Common.getLocalImei(CollectActivity.this);
		DataWrap data = new DataWrap("collectQuery", uId, imei, smallPostId, "1");
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}
	private void initData(){
		// Undoes a previous empty state before querying, so the list is visible while the first
		// page loads.
		ViewGroup parent = (ViewGroup)mEmptyView.getParent();
		if (parent != null){
			parent.removeView(mEmptyView);
		}
		ViewGroup listParent = (ViewGroup)collectListView.getParent();
		collectListView.setVisibility(View.VISIBLE);
		
		if(footView == null){
			addFooter();
		}
		String imei = Common.getLocalImei(CollectActivity.this);
		DataWrap data = new DataWrap("collectQuery", uId, imei, smallPostId, "0");
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Returning false for the spinner row leaves the long press unconsumed and shows no
		// dialog.
		if(position >= collectList.size()){
			return false;
		}
		selectedIndex = position;
		AlertDialog cancelDialog = new AlertDialog.Builder(this)  
		.setTitle("取消该收藏？")  
		.setPositiveButton("是", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {
        		String type = (String) collectList.get(selectedIndex).get("noticeType");
				String linkId = (String) collectList.get(selectedIndex).get("linkId");
				String uId = PreferencesUtils.getPreferenString(CollectActivity.this,"userId", "0");
	    		String imei = Common.getLocalImei(CollectActivity.this);
				// The cancel names the item by its type and link id, not by collectId.
				DataWrap data = new DataWrap("collectCancel", uId,imei,type,linkId);
				data.setOnMessageHandlerListener(CollectActivity.this);
				data.obtain(COLLECTCANCEL);
				// The row leaves the list at once, without waiting for the reply.
				collectList.remove(collectList.get(selectedIndex));
				collectAdapter.notifyDataSetChanged();
            }  
       })  
        .setNegativeButton("否", null)  
        .create();  
		cancelDialog.show();
		return true;
	}

}
