/*
 * Shows notices in a paged list requested with "noticeList" messages, whose answers come back
 * through OnMessageHandler and are appended to newNoticeList, the list the adapter shows.
 * smallPostId carries the postId of the last row loaded and is sent as the cursor for the next
 * page; type comes from the "type" intent extra. footView is non-null while a request is pending,
 * and both the scroll callback and the refresh button check it before starting another. When an
 * answer brings no rows and the list is still empty, the list view is hidden and an empty-state
 * view is placed in its parent; initData undoes this before each first-page request.
 */
package com.garrivik.wangxing;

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

import com.garrivik.adapter.NewNoticeAdapter;
import com.garrivik.data.DataWrap;
import com.garrivik.listener.AutoLoadListener;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.PreferencesUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewNoticeActivity extends BaseActivity implements View.OnClickListener, OnMessageHandlerListener,
		AdapterView.OnItemClickListener {
	ImageView refreshIv;
	TextView titleTV;
	ListView noticeListView;
	ImageView animationIV;
	View footView;

	boolean isLastRow = false;
	/**
	 * Paging cursor: "0" for the first page and after a refresh, otherwise the postId of the last
	 * row appended.
	 */
	String smallPostId = "0";
	String uId = "0";
	/**
	 * Sent with every request; "-1" when the intent has no "type" extra.
	 */
	String type = "-1";

	List<HashMap<String, Object>> newNoticeList;
	NewNoticeAdapter nnAdapter;

	private AnimationDrawable animationDrawable;

	private LayoutInflater mInflater;

	/**
	 * Inflated once and reused; it is added to the list's parent only when nothing can be shown,
	 * and removed again by initData.
	 */
	View mEmptyView;

	/**
	 * Run by AutoLoadListener on scroll; a pending request or a reached end stops it from asking
	 * for another page.
	 */
	private AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
		@Override
		public void execute() {
			if (footView == null && !isLastRow) {
				loadMoreData();
			}
		}
	};

	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		ViewGroup parent;
		DataWrap data = (DataWrap) msg.obj;
		if (msg.what == DataWrap.DATA_OK) {
			TreeNodes mDataNodes = data.getDataNodes();
			if (mDataNodes != null) {
				String result = mDataNodes.getTreeNode("action.result");
				TreeNode listNode = mDataNodes.returnTreeNode("action.noticeList");
				TreeNodes listNodes = listNode.getSubNodes();
				int count = listNodes.size();
				// Result "0" with no rows ends the paging; other results, even with zero rows,
				// append nothing and leave isLastRow false.
				if (result.equals("0") && count == 0) {
					// On a later page the rows already shown stay; the empty view appears only
					// when the whole list is empty.
					if (newNoticeList.size() == 0) {
						parent = (ViewGroup) noticeListView.getParent();
						noticeListView.setVisibility(View.INVISIBLE);
						// The parent check matters because addView throws IllegalStateException
						// for a view that already has a parent.
						if (mEmptyView.getParent() == null) {
							parent.addView(mEmptyView);
						}
					}
					isLastRow = true;
				} else {
					List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < count; i++) {
						HashMap<String, Object> m = new HashMap<String, Object>();
						TreeNode subNode = listNodes.getTreeNode(i);

						String title = subNode.getSubNodes().getTreeNode("title");
						String creatTime = subNode.getSubNodes().getTreeNode("postTime");
						String talkNum = subNode.getSubNodes().getTreeNode("replyCount");
						String showNum = subNode.getSubNodes().getTreeNode("readCount");
						String likeNum = subNode.getSubNodes().getTreeNode("proveCount");
						String noticeId = subNode.getSubNodes().getTreeNode("postId");
						String noticeLogo = subNode.getSubNodes().getTreeNode("logo");
						String noticeHot = subNode.getSubNodes().getTreeNode("hot");
						String noticeType = subNode.getSubNodes().getTreeNode("type");
						// The last row's postId is the next cursor; with count 20 it comes from
						// the row at index 19.
						if (i == count - 1) {
							smallPostId = noticeId;
						}

						m.put("postId", noticeId);
						m.put("noticeTitle", title);
						m.put("noticeCreateTime", creatTime);
						m.put("showNum", showNum);
						m.put("talkNum", talkNum);
						m.put("likeNum", likeNum);
						m.put("noticeLogo", noticeLogo);
						m.put("noticeHot", noticeHot);
						m.put("noticeType", noticeType);

						temp.add(m);
					}
					newNoticeList.addAll(temp);
					nnAdapter.notifyDataSetChanged();
				}
			} else {
				// A DATA_OK answer with no parsed data gets the same empty handling, but isLastRow
				// stays false so scrolling may try again.
				if (newNoticeList.size() == 0) {
					parent = (ViewGroup) noticeListView.getParent();
					noticeListView.setVisibility(View.INVISIBLE);
					if (mEmptyView.getParent() == null) {
						parent.addView(mEmptyView);
					}
				}
			}
		} else {
			// Any answer other than DATA_OK is handled as empty; no cached data is read here.
			if (newNoticeList.size() == 0) {
				parent = (ViewGroup) noticeListView.getParent();
				noticeListView.setVisibility(View.INVISIBLE);
				if (mEmptyView.getParent() == null) {
					parent.addView(mEmptyView);
				}
			}
		}
		// Every answer ends the pending state, so the next scroll or refresh can send a request.
		removeFooter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_iv:
			// Ignored while a page loads (the footer is there), so only one load runs at a time
			// and the list is not cleared under it. The paging starts again from the first page,
			// as on the first load.
			if (footView != null) {
				break;
			}
			smallPostId = "0";
			isLastRow = false;
			newNoticeList.clear();
			initData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the loading footer after the last row opens nothing
		if (position >= newNoticeList.size()) {
			return;
		}
		Intent intent = new Intent(this, NoticeDetailActivity.class);
		// The detail screen gets the notice id and its logo, both read as String.
		intent.putExtra("postId", (String) newNoticeList.get(position).get("postId"));
		intent.putExtra("noticeLogo", (String) newNoticeList.get(position).get("noticeLogo"));
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_notice);
		uId = PreferencesUtils.getPreferenString(this, "userId", "0");
		mInflater = getLayoutInflater();
		// The empty view fills its parent when shown.
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		type = getIntent().getStringExtra("type");
		if (type == null) {
			type = "-1";
		}
		mEmptyView = View.inflate(this, R.layout.empty, null);
		mEmptyView.setLayoutParams(p);
		refreshIv = (ImageView) findViewById(R.id.refresh_iv);
		refreshIv.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(getResources().getString(R.string.new_notice));
		noticeListView = (ListView) findViewById(R.id.new_notice_list);
		newNoticeList = new ArrayList<HashMap<String, Object>>();
		// The footer goes on before setAdapter, which older platform versions require for ListView
		// footers.
		addFooter();
		nnAdapter = new NewNoticeAdapter(this, newNoticeList);
		noticeListView.setAdapter(nnAdapter);
		AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
		noticeListView.setOnScrollListener(autoLoadListener);
		noticeListView.setOnItemClickListener(this);
		initData();
		PushAgent.getInstance(this).onAppStart();
	}

	private void initData() {
		// Removing the empty view and showing the list again lets a refresh that returns rows be
		// seen.
		ViewGroup parent = (ViewGroup) mEmptyView.getParent();
		if (parent != null) {
			parent.removeView(mEmptyView);
		}
		parent = (ViewGroup) noticeListView.getParent();
		noticeListView.setVisibility(View.VISIBLE);

		if (footView == null) {
			addFooter();
		}
		// First-page request, "0" in the fourth position; loadMoreData sends "1" there with the
		// same cursor and type.
		DataWrap data = new DataWrap("noticeList", uId, smallPostId, "0", type);
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}

	private void loadMoreData() {
		if (footView == null) {
			addFooter();
		}
		DataWrap data = new DataWrap("noticeList", uId, smallPostId, "1", type);
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}

	/**
	 * Each call inflates a new footer and starts its animation; a non-null footView is the busy
	 * flag.
	 */
	private void addFooter() {
		footView = mInflater.inflate(R.layout.list_footview, null);
		animationIV = (ImageView) footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();
		noticeListView.addFooterView(footView);

	}

	/**
	 * Called once per answer, after a footer has been added for the request.
	 */
	private void removeFooter() {
		animationDrawable.stop();
		noticeListView.removeFooterView(footView);
		footView = null;
	}

}
