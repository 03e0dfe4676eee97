/*
 * Shows a grid of online video categories for the videoType passed in the launching Intent.
 * onCreate builds the grid, its adapter, and a loading and an empty placeholder, then starts a
 * "docuCategory" DataWrap request with this activity as listener. OnMessageHandler turns the
 * reply's cateList nodes into row maps, appends them to the list the adapter reads, and saves them
 * through OtherDocCateDao. When the request fails it falls back to rows saved earlier for this
 * user and type. Tapping a cell sends that cell's map to VideoShowPlayActivity.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivik.adapter.VideoDocAdapter;
import com.garrivik.dao.OtherDocCateDao;
import com.garrivik.data.DataWrap;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.PreferencesUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoDocActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,OnMessageHandlerListener {
	ImageView backIV;
	TextView titleTV;
	GridView onlineGrid;
	ArrayList<HashMap<String, Object>> list;
	VideoDocAdapter docAdapter;
	OtherDocCateDao cateDao;
	/**
	 * Defaults to "0" until onCreate reads the stored "userId" preference, which also falls back
	 * to "0". The value goes into the request and into every row map.
	 */
	String uId="0";
	/**
	 * Overwritten in onCreate by the "videoType" extra, which is null if the launcher did not set
	 * it. It selects both the remote categories and the cached ones.
	 */
	String videoType="0";
    private View mLoadingView;
    private View mEmptyView;//空数据view
	private LayoutInflater mInflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_doc);
		cateDao = new OtherDocCateDao(this);
		uId = PreferencesUtils.getPreferenString(this, "userId", "0");
		
		mInflater = getLayoutInflater();
		Intent intent = getIntent();
		videoType = intent.getStringExtra("videoType");
		onlineGrid = (GridView) findViewById(R.id.online_grid);
		list = new ArrayList<HashMap<String,Object>>();
		
		mLoadingView = View.inflate(this, R.layout.loading, null);
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.setLayoutParams(p);
        ((ViewGroup) onlineGrid.getParent()).addView(mLoadingView);
        // The grid shows mLoadingView only while its adapter is empty. OnMessageHandler later
        // swaps this placeholder for mEmptyView.
        onlineGrid.setEmptyView(mLoadingView);
        
        
        mEmptyView = View.inflate(this, R.layout.empty, null);
        mEmptyView.setLayoutParams(p);
		
		
		// The adapter holds this same list, so later rows are appended to it and followed by
		// notifyDataSetChanged rather than replacing it.
		docAdapter = new VideoDocAdapter(this, list);
		onlineGrid.setAdapter(docAdapter);
		onlineGrid.setOnItemClickListener(this);
		
		// The listener is set before obtain() so the reply reaches OnMessageHandler.
		DataWrap data = new DataWrap("docuCategory", uId, "1",videoType);
    	data.setOnMessageHandlerListener(this);
    	data.obtain();
    	PushAgent.getInstance(this).onAppStart();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		// msg.obj is cast before msg.what is checked, so every message delivered here is expected
		// to carry the DataWrap.
		DataWrap data = (DataWrap) msg.obj;
		if( msg.what == DataWrap.DATA_OK ){
			
			TreeNodes mDataNodes = data.getDataNodes();
			if( mDataNodes != null ){
				String result = mDataNodes.getTreeNode( "action.result" );
				TreeNode listNode = mDataNodes.returnTreeNode( "action.cateList" );
				TreeNodes listNodes = listNode.getSubNodes();
				final int count = listNodes.size();
				// Rows are built unless the result is "0" and the list is empty. For example,
				// result "0" with 3 nodes fills the grid, result "0" with 0 nodes shows the empty
				// view, and any other result adds whatever nodes came back, even none.
				if (!result.equals("0")||count!=0) {
					List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
					for(int i=0; i<count; i++){
						HashMap<String, Object> m = new HashMap<String, Object>();
						TreeNode subNode = listNodes.getTreeNode(i);
						String cateId =subNode.getSubNodes().getTreeNode( "cateId" );
						String cateName =subNode.getSubNodes().getTreeNode( "cateName" );
						String intro =subNode.getSubNodes().getTreeNode( "intro" );
						String logo =subNode.getSubNodes().getTreeNode( "logo" );
						String docuCount =subNode.getSubNodes().getTreeNode( "docuCount" );
						String linkUrl = subNode.getSubNodes().getTreeNode( "linkURL" );
						
						m.put("onlineDocuCateId", cateId);
						m.put("onlineDocuCateName", cateName);
						m.put("onlineDocuCateIntro", intro);
						m.put("onlineDocuCateIconUrl", logo);
						m.put("onlineDocuCateCount", docuCount);
						m.put("onlineDocuCateLinkUrl", linkUrl);
						
						// Each row also carries the current user id and video type alongside the
						// server fields.
						m.put("userId", uId);
						m.put("onlineVideoType", videoType);
						temp.add(m);
					}
					// New rows go after any already shown, and the same batch is then written to
					// the local cache under videoType.
					list.addAll(temp);
					docAdapter.notifyDataSetChanged();
					//将网络数据保存到本地
					cateDao.save(temp,videoType);
					
				}else{
					// Replaces the loading placeholder with the empty one in the grid's parent and
					// registers it, so an empty grid now shows the empty layout.
					ViewGroup parent = (ViewGroup) onlineGrid.getParent();
					parent.removeView(mLoadingView);
					parent.addView(mEmptyView);
					onlineGrid.setEmptyView(mEmptyView);
				}
			}
		}else{
			//读取本地保存的数据
			ArrayList<HashMap<String, Object>> tempList = cateDao.getNativeList(uId,videoType);
			// A null cache leaves the grid empty. Either way the empty view is installed below,
			// and the grid shows it only while it has no rows, so cached rows still display.
			if( tempList != null ){
				list.addAll(tempList);
				docAdapter.notifyDataSetChanged();
			}
			ViewGroup parent = (ViewGroup) onlineGrid.getParent();
			parent.removeView(mLoadingView);
			parent.addView(mEmptyView);
			onlineGrid.setEmptyView(mEmptyView);
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,VideoShowPlayActivity.class);
		// The row map is passed whole as a Serializable extra, so its keys are exactly what
		// VideoShowPlayActivity receives.
		intent.putExtra("videoDocList", list.get(position));
		startActivity(intent);
	}
}
