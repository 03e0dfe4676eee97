/*
 * Lists the documents of one category page by page and opens a document's detail screen when a row
 * is tapped. onCreate reads the category id and name from the intent, then initData asks the
 * server for the first page, and loadMoreData, run by the scroll callback, asks for later ones.
 * Each page is saved through docListDao and appended to the list. When a request fails, rows come
 * from that local store instead. smallPostId, the id of the last row shown, is the paging cursor
 * for both the server and the cache, and footView being non-null means a request is pending.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivik.adapter.OtherDocListAdapter;
import com.garrivik.dao.OtherDocListDao;
import com.garrivik.data.DataWrap;
import com.garrivik.listener.AutoLoadListener;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OtherDocListActivity extends Activity implements View.OnClickListener,OnMessageHandlerListener, AdapterView.OnItemClickListener{

	ImageView backIV;
	TextView titleTV;
	ListView onlineDocListView;
	ImageView animationIV;
	private AnimationDrawable animationDrawable;     
	private LayoutInflater mInflater;
	OtherDocListAdapter odlAdapter;
	List<HashMap<String, Object>> onlineDocList;
	boolean isLastRow = false;
	View footView;
	OtherDocListDao docListDao;
	/**
	 * "0" means nothing has been loaded yet; afterwards it holds the docuId of the last row shown.
	 */
	String smallPostId = "0";
	String cateId = "";
	String title = "";
	String uId = "0";
	private AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
		public void execute() {
			// Runs only when no request is pending and the server has not yet returned an empty
			// page.
			if(footView == null && !isLastRow){
				loadMoreData();
			}
		}
	};
	
	@Override
	// 处理数据请求的响应结果
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap) msg.obj;
		if (msg.what == DataWrap.DATA_OK) {
			TreeNodes mDataNodes = data.getDataNodes();
			// 获取根节点
			if (mDataNodes != null) {
				String result = mDataNodes.getTreeNode("action.result");
				TreeNode listNode = mDataNodes.returnTreeNode("action.docuList");
				// listNode is used without a null check, so a response with no docuList fails here.
				TreeNodes listNodes = listNode.getSubNodes();
				int count = listNodes.size();
				// Rows are kept unless result is "0" and the page is empty; only that case sets
				// isLastRow.
				if(!result.equals("0") || count != 0){
					String title,creatTime,talkNum,showNum,onlineDocListId;
					List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
					for(int i = 0; i < count; i++){
						HashMap<String, Object> m = new HashMap<String, Object>();
						TreeNode subNode = listNodes.getTreeNode(i);
						title = subNode.getSubNodes().getTreeNode("title");
						creatTime = subNode.getSubNodes().getTreeNode("postTime");    
						talkNum = subNode.getSubNodes().getTreeNode("replyCount");
						showNum = subNode.getSubNodes().getTreeNode("readCount");
						onlineDocListId = subNode.getSubNodes().getTreeNode("docuId");
						// The last row's id becomes the cursor for the next page.
						if(i == count - 1){
							smallPostId = onlineDocListId;
						}
						m.put("onlineDocListId", onlineDocListId);
						m.put("onlineDocListTitle", title);
						m.put("onlineDocListCreateTime", creatTime);
						m.put("onlineDocListShowNum", showNum);
						m.put("onlineDocListtalkNum", talkNum);
						m.put("userId", uId);
						m.put("onlineDocuCateId", cateId);				
						temp.add(m);
					}
					// Each page is stored before it is shown, so the cache can stand in when a
					// later request fails.
					docListDao.save(temp);
					onlineDocList.addAll(temp);
					odlAdapter.notifyDataSetChanged();
				}else{
					isLastRow = true;
				}
			}
		}else{   //请求失败时读取本地缓存
			// With no cursor yet, "100000" is used in its place for the cache query.
			if(smallPostId.equals("0")){
				smallPostId = "100000";
			}
			ArrayList<HashMap<String, Object>> localList = docListDao.getNativeList(uId,cateId,smallPostId);
			int fCount = localList.size();
			if(fCount > 0){
				HashMap<String, Object> lastMap = localList.get(fCount - 1);
				// The cursor moves to the last cached row, so the next failed request queries from
				// there.
				smallPostId = lastMap.get("onlineDocListId").toString();
				onlineDocList.addAll(localList);
				odlAdapter.notifyDataSetChanged();
			}
		}
		// Always runs, so the footer goes away and scrolling can request again even after an
		// error.
		removeFooter();
	}

	// 界面的事件监听响应方法
	public void onClick(View v){
		switch (v.getId()  /** to get clicked view id **/){
		case R.id.back_iv:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 列表项的点击事件
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the loading footer after the last row opens nothing
		if (position >= onlineDocList.size()) {
			return;
		}
		Intent intent = new Intent(this, OtherDocDetailActivity.class);
		// The detail screen reads onlineDocListId from this map to fetch the document.
		intent.putExtra("onlineDocItem", onlineDocList.get(position));
		startActivity(intent);	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_doc_list);	
		uId = PreferencesUtils.getPreferenString(this, "userId", "0");
		Intent intent = this.getIntent();
		docListDao = new OtherDocListDao(this);		
		// Both onlineDocuCateId and onlineDocuCateName are required; a missing extra or key throws
		// a NullPointerException here.
		HashMap<String, Object> cateMap = (HashMap<String,Object>)intent.getSerializableExtra("onlineDocList");
		cateId = cateMap.get("onlineDocuCateId").toString();
		title = cateMap.get("onlineDocuCateName").toString();
		mInflater = getLayoutInflater();
		backIV = (ImageView)findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		titleTV = (TextView)findViewById(R.id.title_tv);
		titleTV.setText(title);
		onlineDocListView = (ListView)findViewById(R.id.online_doc_list);
		onlineDocList = new ArrayList<HashMap<String, Object>>();
		// Added before setAdapter, as older ListView versions need, and it makes initData treat
		// the first request as already pending.
		addFooter();
		odlAdapter = new OtherDocListAdapter(this,onlineDocList);
		onlineDocListView.setAdapter(odlAdapter);
		
		AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
		onlineDocListView.setOnScrollListener(autoLoadListener);
		onlineDocListView.setOnItemClickListener(this);
		initData();
	}
	/**
	 * 加载最新的数据
	 */
	private void initData(){
		if(footView == null){
			addFooter();
		}
		// The fourth argument is "0" here and "1" in loadMoreData, and smallPostId is still "0" on
		// this first call.
		DataWrap data = new DataWrap("docuPostList",uId,cateId,"0",smallPostId);
		data.setOnMessageHandlerListener(this);		
		data.obtain();
	}
	/**
	 * 加载更多的数据
	 */
	private void loadMoreData(){
		if(footView == null){
			addFooter();
		}
		// Passes smallPostId, the last row's id, as the paging cursor.
		DataWrap data = new DataWrap("docuPostList",uId,cateId,"1",smallPostId);
		data.setOnMessageHandlerListener(this);		
		data.obtain();
	}
	/**
	 * 添加加载布局
	 */
	private void addFooter(){
		footView=mInflater.inflate(R.layout.list_footview, null);
		animationIV = (ImageView)footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);//指定动画图片
		animationDrawable = (AnimationDrawable)animationIV.getDrawable();    
		animationDrawable.start(); 
		onlineDocListView.addFooterView(footView);
	}
	/**
	 * 删除加载布局
	 */
	private void removeFooter(){
		// Clearing footView is what lets the scroll callback request the next page.
		animationDrawable.stop();   	       	
		onlineDocListView.removeFooterView(footView);
		footView = null;
	}
}
