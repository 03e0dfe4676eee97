/*
 * Offers a free-text video search above a grid of online video categories of type "1". onCreate
 * wires the search button, builds the grid with loading and empty placeholders, and starts a
 * "docuCategory" request. OnMessageHandler parses the reply into row maps, shows them and caches
 * them through OtherDocCateDao, falling back to cached rows on failure. A search and a grid tap
 * both launch VideoShowPlayActivity with a map under "videoDocList": a grid tap sends the category
 * row, and a search sends a map built from the typed key.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivik.adapter.VideoDocAdapter;
import com.garrivik.dao.OtherDocCateDao;
import com.garrivik.data.DataWrap;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Common;
import com.garrivik.util.PreferencesUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoSearchActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,OnMessageHandlerListener  {
	ImageView backIV;
	TextView titleTV;
	GridView onlineGrid;
	Button searchBtn;
	EditText searchKeyView;
	ArrayList<HashMap<String, Object>> list;
	VideoDocAdapter docAdapter;
	OtherDocCateDao cateDao;
	String uId="0";
	String videoType="0";
	String searchKey;
    private View mLoadingView;
    private View mEmptyView;//空数据view
	private LayoutInflater mInflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_search);
		cateDao = new OtherDocCateDao(this);
		uId = PreferencesUtils.getPreferenString(this, "userId", "0");
		
		mInflater = getLayoutInflater();
		Intent intent = getIntent();
		// The type is fixed to "1" here rather than read from the Intent, so the request and the
		// cache lookup both use it.
		videoType = "1";
		onlineGrid = (GridView) findViewById(R.id.online_grid);
		list = new ArrayList<HashMap<String,Object>>();
		searchKeyView = (EditText) findViewById(R.id.search_key);
		searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		mLoadingView = View.inflate(this, R.layout.loading, null);
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.setLayoutParams(p);
        ((ViewGroup) onlineGrid.getParent()).addView(mLoadingView);
        // While the adapter is empty the grid shows this placeholder. OnMessageHandler swaps it
        // for mEmptyView when there is nothing to show.
        onlineGrid.setEmptyView(mLoadingView);
        
        
        mEmptyView = View.inflate(this, R.layout.empty, null);
        mEmptyView.setLayoutParams(p);
		
		
		docAdapter = new VideoDocAdapter(this, list);
		onlineGrid.setAdapter(docAdapter);
		onlineGrid.setOnItemClickListener(this);
		
		DataWrap data = new DataWrap("docuCategory", uId, "1",videoType);
    	data.setOnMessageHandlerListener(this);
    	data.obtain();
    	PushAgent.getInstance(this).onAppStart();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_btn:
			// If Common.isBlank returns true for the typed text, the click does nothing.
			searchKey = searchKeyView.getText().toString();
			if(!Common.isBlank(searchKey)){
				Intent intent = new Intent(this,VideoShowPlayActivity.class);
				HashMap<String, Object> m = new HashMap<String, Object>();
				// The field is cleared before the launch, so the box is empty when this screen is
				// seen again.
				searchKeyView.setText("");
				// The typed key is appended after a fixed query prefix and two spaces to form the
				// link.
				String linkUrl = "http://www.soku.com/m/y/video?q=羽毛球教学  "+searchKey;
				// The map holds only the name and link keys, which grid rows also carry, so the
				// player screen receives the same key names from both paths.
				m.put("onlineDocuCateName", searchKey);
				m.put("onlineDocuCateLinkUrl", linkUrl);
				intent.putExtra("videoDocList", m);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.video_search, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		// msg.obj is cast for every message, but it is used only on the success path.
		DataWrap data = (DataWrap) msg.obj;
		if( msg.what == DataWrap.DATA_OK ){
			
			TreeNodes mDataNodes = data.getDataNodes();
			if( mDataNodes != null ){
				String result = mDataNodes.getTreeNode( "action.result" );
				TreeNode listNode = mDataNodes.returnTreeNode( "action.cateList" );
				TreeNodes listNodes = listNode.getSubNodes();
				final int count = listNodes.size();
				// Only result "0" with no nodes counts as empty. For example, result "0" with 5
				// nodes fills the grid, and result "0" with 0 nodes shows the empty view.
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
						
						m.put("userId", uId);
						m.put("onlineVideoType", videoType);
						temp.add(m);
					}
					// Rows go into the list the adapter shares, and the same batch is then saved
					// under type "1".
					list.addAll(temp);
					docAdapter.notifyDataSetChanged();
					//将网络数据保存到本地
					cateDao.save(temp,videoType);
					
				}else{
					ViewGroup parent = (ViewGroup) onlineGrid.getParent();
					parent.removeView(mLoadingView);
					parent.addView(mEmptyView);
					onlineGrid.setEmptyView(mEmptyView);
				}
			}
		}else{
			//读取本地保存的数据
			ArrayList<HashMap<String, Object>> tempList = cateDao.getNativeList(uId,videoType);
			// Cached rows for this user and type "1" are shown when the request fails. The empty
			// view installed next appears only if the grid has no rows.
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
		// Sends the tapped category's whole map, which has the same shape the search builds but
		// with every field filled.
		intent.putExtra("videoDocList", list.get(position));
		startActivity(intent);
	}
	
	
}
