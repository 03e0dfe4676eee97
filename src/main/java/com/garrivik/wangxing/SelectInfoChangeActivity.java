/*
 * Shows a list of info-exchange categories handed over in the launching intent and returns the one
 * the user taps: the clicked position goes back as RESULT_OK under the key held in itemPos. The
 * list is shared with the adapter, so the message handler can append categories from a cateList
 * answer and refresh the view. Back finishes without setting a result.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.adapter.InfoChangeAdapter;
import com.garrivik.data.DataWrap;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectInfoChangeActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, OnMessageHandlerListener {

	/**
	 * Extra key for the tapped position in the result intent.
	 */
	public static String itemPos = "itemPos";
	ImageView backIV;
	TextView titleTV;
	ListView infoChangeListView;

	InfoChangeAdapter sicAdapter;

	/**
	 * Backs the adapter: first the maps from the transList extra, then any appended by the
	 * handler, so item positions index this list.
	 */
	ArrayList<HashMap<String, Object>> list;

	/**
	 * The launching intent, reused as the result intent.
	 */
	Intent lastIntent;

	private LayoutInflater mInflater;

	/**
	 * On success a toast shows the raw action.result; a result of "0" with no categories only
	 * shows a no-data toast, otherwise each node is mapped to the adapter's keys (cateId to
	 * cateChangeId, logo to cateChangeIconUrl, postCount to cateChangePostCount) and appended. Any
	 * answer other than DATA_OK shows a read-failure toast.
	 */
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap) msg.obj;
		if (msg.what == DataWrap.DATA_OK) {
			TreeNodes mDataNodes = data.getDataNodes();
			if (mDataNodes != null) {
				String result = mDataNodes.getTreeNode("action.result");
				Toast.makeText(SelectInfoChangeActivity.this, "result--->" + result, Toast.LENGTH_LONG).show();
				TreeNode listNode = mDataNodes
						.returnTreeNode("action.cateList");
				// listNode is dereferenced without a check, so a response without action.cateList
				// throws here.
				TreeNodes listNodes = listNode.getSubNodes();
				int count = listNodes.size();
				if (result.equals("0") && count == 0) {
					Toast.makeText(SelectInfoChangeActivity.this, "没有相关数据...", Toast.LENGTH_LONG).show();
				} else {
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
						String postCount = subNode.getSubNodes().getTreeNode(
								"postCount");
						m.put("cateChangeId", cateId);
						m.put("cateName", cateName);
						m.put("cateIntro", intro);
						m.put("cateChangeIconUrl", logo);
						m.put("cateChangePostCount", postCount);
						temp.add(m);
					}
					list.addAll(temp);
					sicAdapter.notifyDataSetChanged();
				}
			}
		}
		else {
			Toast.makeText(SelectInfoChangeActivity.this, "读取失败!", Toast.LENGTH_LONG).show();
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
		// Because the result is the launching intent itself, it also carries the original extras,
		// transList included, alongside the position.
		lastIntent.putExtra(itemPos, position);
		setResult(RESULT_OK, lastIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_info_change);

		mInflater = getLayoutInflater();

		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("请选择信息交流区");

		infoChangeListView = (ListView) findViewById(R.id.select_info_change_list);

		list = new ArrayList<HashMap<String, Object>>();

		lastIntent = getIntent();
		// A missing transList leaves the list empty; the cast is unchecked, so the extra must be a
		// list of maps.
		ArrayList<HashMap<String, Object>> transList = (ArrayList<HashMap<String, Object>>) lastIntent
				.getSerializableExtra("transList");
		if (transList != null)
			list.addAll(transList);

		sicAdapter = new InfoChangeAdapter(SelectInfoChangeActivity.this,
				list);
		infoChangeListView.setAdapter(sicAdapter);
		infoChangeListView.setOnItemClickListener(this);

		PushAgent.getInstance(this).onAppStart();
	}
}
