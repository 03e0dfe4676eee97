/*
 * Shows document categories in a grid, fetched once in onCreate with a docuCategory request whose
 * reply reaches OnMessageHandler. A DATA_OK reply with rows fills list, refreshes the adapter and
 * saves the rows through cateDao; any other message reads the rows cateDao has stored. A loading
 * view serves as the grid's empty view, and the empty-result and non-DATA_OK paths swap it for
 * mEmptyView. Tapping a category opens OtherDocListActivity with that category's map.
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

import com.garrivik.adapter.OtherDocAdapter;
import com.garrivik.dao.OtherDocCateDao;
import com.garrivik.data.DataWrap;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OtherDocActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,OnMessageHandlerListener{
	TextView titleTV;
	ImageView backIV;
	GridView onlineGrid;
	OtherDocAdapter docAdapter;
	private LayoutInflater mInflater;
	ArrayList<HashMap<String, Object>> list;
	OtherDocCateDao cateDao ;
	private View mLoadingView;
	private View mEmptyView;
	
	/**
	 * Stays "0" when no userId preference is stored.
	 */
	String uId = "0";
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap) msg.obj;
		if (msg.what == DataWrap.DATA_OK) {
			TreeNodes mDataNodes = data.getDataNodes();
			if (mDataNodes != null) {
				String result = mDataNodes.getTreeNode("action.result");
				TreeNode listNode = mDataNodes
						.returnTreeNode("action.cateList");
				TreeNodes listNodes = listNode.getSubNodes();

				int count = listNodes.size();

				// Rows are built unless result is "0" and the list is empty, the same test the
				// document list uses.
				if (!result.equals("0") || count != 0) {
					
					List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < count; i++) {
						HashMap<String, Object> m = new HashMap<String, Object>();
						TreeNode subNode = listNodes.getTreeNode(i);
						String cateId = subNode.getSubNodes().getTreeNode(
								"cateId");
						String cateName = subNode.getSubNodes().getTreeNode(
								"cateName");
						String intro = subNode.getSubNodes().getTreeNode(
								"intro");
						String logo = subNode.getSubNodes().getTreeNode(
								"logo");
						String postCount = subNode.getSubNodes()
								.getTreeNode("docuCount");

						m.put("onlineDocuCateId", cateId);
						m.put("onlineDocuCateName", cateName);
						m.put("onlineDocuCateIntro", intro);
						m.put("onlineDocuCateIconUrl", logo);
						m.put("onlineDocuCateCount", postCount);
						m.put("userId", uId);
						// Every category row is tagged "0" under onlineVideoType.
						m.put("onlineVideoType", "0");
						temp.add(m);
					}
					list.addAll(temp);
					docAdapter.notifyDataSetChanged();

					// The rows are cached under "0", the same key the fallback branch reads back.
					cateDao.save(temp, "0");
				}else {
					// Only result "0" with no rows reaches here; the loading view is replaced so
					// the grid shows mEmptyView.
					ViewGroup parent = (ViewGroup)onlineGrid.getParent();
					parent.removeView(mLoadingView);
					parent.addView(mEmptyView);
					onlineGrid.setEmptyView(mEmptyView);
				}
			}
		}else {
			// Cached rows are shown if there are any. The empty view is attached either way, and
			// the grid shows it only while the adapter has no rows.
			ArrayList<HashMap<String, Object>> tempList = cateDao.getNativeList(uId, "0");
			if(tempList != null){
				list.addAll(tempList);
				docAdapter.notifyDataSetChanged();
			}
			ViewGroup parent = (ViewGroup)onlineGrid.getParent();
			parent.removeView(mLoadingView);
			parent.addView(mEmptyView);
			onlineGrid.setEmptyView(mEmptyView);

		}
		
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
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(OtherDocActivity.this,OtherDocListActivity.class);
		// The category map goes under "onlineDocList", the same extra name OnlineDocListActivity
		// reads its category from.
		intent.putExtra("onlineDocList", list.get(position));
		startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_doc);
		

		cateDao = new OtherDocCateDao(this);
		uId = PreferencesUtils.getPreferenString(
				OtherDocActivity.this, "userId", "0");
		mInflater = getLayoutInflater();

		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);

		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("其它文档");

		onlineGrid = (GridView) findViewById(R.id.online_grid);


		list = new ArrayList<HashMap<String, Object>>();
		
		// Starts GONE; once it is the grid's empty view, AdapterView shows it while the adapter is
		// empty.
		mLoadingView = View.inflate(OtherDocActivity.this,R.layout.loading, null);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mLoadingView.setVisibility(View.GONE);
		mLoadingView.setLayoutParams(p);
		ViewGroup parent = (ViewGroup) onlineGrid
				.getParent();
		parent.addView(mLoadingView);

		onlineGrid.setEmptyView(mLoadingView);

		// Not attached here; it joins the grid's parent only in OnMessageHandler.
		mEmptyView = View.inflate(OtherDocActivity.this,
				R.layout.empty, null);
		mEmptyView.setLayoutParams(p);
		
		docAdapter = new OtherDocAdapter(this, list);
		onlineGrid.setAdapter(docAdapter);
		onlineGrid.setOnItemClickListener(this);

		// 网络中获取数据
		DataWrap data = new DataWrap("docuCategory", uId, "2", "0");
		// The reply, success or not, is handled in OnMessageHandler.
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}

}
