/*
 * Shows document categories in a grid, loaded once in onCreate with a "docuCategory" request whose
 * answer comes back through OnMessageHandler. Rows from a DATA_OK answer are shown and saved with
 * OnlineDocCateDao; any other answer shows the categories cached for the user. A loading view
 * starts as the grid's empty view and is replaced by the empty-state view when the server returns
 * no categories or the answer is not DATA_OK. Tapping a category opens its document list.
 */
package com.garrivik.wangxing;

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

import com.garrivik.adapter.OnlineDocAdapter;
import com.garrivik.dao.OnlineDocCateDao;
import com.garrivik.data.DataWrap;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.PreferencesUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class OnlineDocActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnMessageHandlerListener {
	ImageView backIV;
	TextView titleTV;
	GridView onlineGrid;

	private LayoutInflater mInflater;

	OnlineDocCateDao cateDao;
	/** 用户id */
	String uId = "0";

	ArrayList<HashMap<String, Object>> list;
	OnlineDocAdapter docAdapter;

	/**
	 * Added to the grid's parent as the grid's empty view, so it shows only while the adapter has
	 * no rows.
	 */
	private View mLoadingView;
	private View mEmptyView;

	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap) msg.obj;
		if (msg.what == DataWrap.DATA_OK) {
			TreeNodes mDataNodes = data.getDataNodes();
			if (mDataNodes != null) {
				String result = mDataNodes.getTreeNode("action.result");
				TreeNode listNode = mDataNodes.returnTreeNode("action.cateList");
				TreeNodes listNodes = listNode.getSubNodes();
				int count = listNodes.size();
				// Result "0" with no rows swaps the loading view for the empty-state view; other
				// results, even with zero rows, show nothing and leave the loading view in place.
				if (result.equals("0") && count == 0) {
					ViewGroup parent = (ViewGroup) onlineGrid.getParent();
					parent.removeView(mLoadingView);
					parent.addView(mEmptyView);
					onlineGrid.setEmptyView(mEmptyView);
				} else {
					List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < count; i++) {
						HashMap<String, Object> m = new HashMap<String, Object>();
						TreeNode subNode = listNodes.getTreeNode(i);

						String cateId = subNode.getSubNodes().getTreeNode("cateId");
						String cateName = subNode.getSubNodes().getTreeNode("cateName");
						String intro = subNode.getSubNodes().getTreeNode("intro");
						String logo = subNode.getSubNodes().getTreeNode("logo");
						String postCount = subNode.getSubNodes().getTreeNode("docuCount");

						m.put("onlineDocuCateId", cateId);
						m.put("onlineDocuCateName", cateName);
						m.put("onlineDocuCateIntro", intro);
						m.put("onlineDocuCateIconUrl", logo);
						m.put("onlineDocuCateCount", postCount);
						// Each row is tagged with the user id the cache is later read by.
						m.put("userId", uId);

						temp.add(m);
					}
					list.addAll(temp);
					docAdapter.notifyDataSetChanged();
					// Rows are saved after they are shown.
					cateDao.save(temp);
				}
			}
		} else {
			// Rows cached for this user are shown; a null result leaves the grid empty.
			ArrayList<HashMap<String, Object>> tempList = cateDao.getNativeList(uId);
			if (tempList != null) {
				list.addAll(tempList);
				docAdapter.notifyDataSetChanged();
			}
			// The empty view is set even when cached rows arrived; setEmptyView keeps it hidden
			// while the adapter has rows, so the grid then stays visible.
			ViewGroup parent = (ViewGroup) onlineGrid.getParent();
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, OnlineDocListActivity.class);
		// The chosen category row goes to the list screen together with a "cateFlag" of "1".
		intent.putExtra("onlineDocList", list.get(position));
		intent.putExtra("cateFlag", "1");
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_doc);
		cateDao = new OnlineDocCateDao(this);
		uId = PreferencesUtils.getPreferenString(this, "userId", "0");
		mInflater = getLayoutInflater();
		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("知识分类");
		onlineGrid = (GridView) findViewById(R.id.online_grid);
		list = new ArrayList<HashMap<String, Object>>();
		mLoadingView = View.inflate(this, R.layout.loading, null);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Starts as GONE; once it is the grid's empty view, the grid sets its visibility from the
		// adapter's row count.
		mLoadingView.setVisibility(View.GONE);
		mLoadingView.setLayoutParams(p);
		ViewGroup parent = (ViewGroup) onlineGrid.getParent();
		parent.addView(mLoadingView);
		onlineGrid.setEmptyView(mLoadingView);
		mEmptyView = View.inflate(this, R.layout.empty, null);
		mEmptyView.setLayoutParams(p);
		docAdapter = new OnlineDocAdapter(this, list);
		onlineGrid.setAdapter(docAdapter);
		onlineGrid.setOnItemClickListener(this);
		// The single request of this screen, sent with the user id and two "0" values.
		DataWrap data = new DataWrap("docuCategory", uId, "0", "0");
		data.setOnMessageHandlerListener(this);
		data.obtain();
		PushAgent.getInstance(this).onAppStart();
	}
}
