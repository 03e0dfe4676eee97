/*
 * Shows a paged list of documents for one category taken from the launching Intent, and loads the
 * next page whenever AutoLoadListener reports the end of the list. onCreate reads the category id
 * and title, then initData sends the first request. Each reply reaches OnMessageHandler, which
 * appends rows to onlineDocList, moves the smallPostId cursor to the last row's id and removes the
 * loading footer. The footer view doubles as an in-flight flag: while footView is non-null the
 * scroll callback sends nothing, so one page request runs at a time. When the message is not
 * DATA_OK, rows come from docListDao instead.
 */
package com.garrivik.wangxing;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivik.adapter.OnlineDocListAdapter;
import com.garrivik.dao.OnlineDocListDao;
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

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class OnlineDocListActivity extends SwipeBackActivity implements
		View.OnClickListener, OnMessageHandlerListener, AdapterView.OnItemClickListener {

	ListView onlineDocListView;
	OnlineDocListAdapter odlAdapter;
	TextView titleTV;
	Button cateBtn;
	ImageView backIV;
	ImageView animationIV;
	List<HashMap<String, Object>> onlineDocList;
	private LayoutInflater mInflater;
	OnlineDocListDao docListDao;

	/**
	 * Non-null from addFooter until removeFooter, and callBack reads it as "a request is pending".
	 */
	View footView;
	LinearLayout cate_ll;
	

	private AnimationDrawable animationDrawable;
	/**
	 * Set only when a DATA_OK reply has result "0" and no rows; once it is true, scrolling loads
	 * nothing more.
	 */
	boolean isLastRow = false;

	/**
	 * Paging cursor: the id of the last row loaded, sent with every request; "0" means nothing has
	 * loaded yet.
	 */
	String smallPostId = "0";
	String cateId = "";
	String title = "";
	String uId = "0";

	/**
	 * Handles both the first load and later pages. The msg.what DATA_OK is network data; any other
	 * value falls back to rows stored by docListDao. Either way the footer is removed at the end.
	 */
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap) msg.obj;
		if (msg.what == DataWrap.DATA_OK) {
			TreeNodes mDataNodes = data.getDataNodes();
			if (mDataNodes != null) {
				String result = mDataNodes.getTreeNode("action.result");
				TreeNode listNode = mDataNodes.returnTreeNode("action.docuList");
				TreeNodes listNodes = listNode.getSubNodes();

				int count = listNodes.size();

				// Paging ends only on result "0" with an empty list. For example, result "1" with
				// 0 rows runs an empty loop and leaves isLastRow false, so the next scroll asks
				// again with the same cursor.
				if (!result.equals("0") || count != 0) {
					List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < count; i++) {
						HashMap<String, Object> m = new HashMap<String, Object>();
						TreeNode subNode = listNodes.getTreeNode(i);
						String title = subNode.getSubNodes().getTreeNode(
								"title");
						String logo = subNode.getSubNodes().getTreeNode("logo");
						String creatTime = subNode.getSubNodes().getTreeNode(
								"postTime");
						String talkNum = subNode.getSubNodes().getTreeNode(
								"replyCount");
						String showNum = subNode.getSubNodes().getTreeNode(
								"readCount");
						String likeNum = subNode.getSubNodes().getTreeNode(
								"proveCount");
						String onlineDocListId = subNode.getSubNodes()
								.getTreeNode("docuId");
						String picCount = subNode.getSubNodes().getTreeNode(
								"picCount");
						String contentHint = subNode.getSubNodes().getTreeNode(
								"contentHint");
						// The last row's docuId becomes the cursor; a page ending with docuId
						// "523" makes the next loadMoreData send "523".
						if (i == count - 1) {
							smallPostId = onlineDocListId;
						}

						m.put("onlineDocListId", onlineDocListId);
						m.put("onlineDocListTitle", title);
						m.put("onlineDocListCreateTime", creatTime);
						m.put("onlineDocListShowNum", showNum);
						m.put("onlineDocListtalkNum", talkNum);
						m.put("onlineDocListLikeNum", likeNum);
						// Every row carries the current user and category, so onItemClick can pass
						// the whole map on.
						m.put("userId", uId);
						m.put("onlineDocuCateId", cateId);
						m.put("onlineDocuLogo", logo);
						m.put("onlineDocuPicCount", picCount);
						m.put("onlineDocListContentHint", contentHint);

						temp.add(m);
					}
					onlineDocList.addAll(temp);
					odlAdapter.notifyDataSetChanged();
				} else {
					isLastRow = true;
				}
			}
		}else {
			// The starting cursor "0" is replaced before the local query.
			if(smallPostId.equals("0")){
				smallPostId = "100000";
			}
			ArrayList<HashMap<String, Object>> localList =  docListDao.getNativeList(uId, cateId, smallPostId);
			int fCount = localList.size();
			// An empty local result leaves both the cursor and isLastRow unchanged, so a later
			// scroll retries.
			if(fCount > 0){
				HashMap<String, Object> lastMap = localList.get(fCount-1);
				smallPostId = lastMap.get("onlineDocListId").toString();
				onlineDocList.addAll(localList);
				odlAdapter.notifyDataSetChanged();
			}
			

		}
		// Runs on every path, including null data nodes. It clears footView, which lets callBack
		// send the next request.
		removeFooter();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;

		case R.id.cate_btn:
			Intent intent = new Intent(OnlineDocListActivity.this,
					OnlineDocActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the loading footer after the last row opens nothing
		if (position >= onlineDocList.size()) {
			return;
		}
		// Footer clicks are filtered above; with 20 rows loaded, positions 0 to 19 open rows and
		// 20 is the footer. The row map goes whole to OnlineDocDetailActivity under onlineDocItem.
		Intent intent = new Intent(OnlineDocListActivity.this,
				OnlineDocDetailActivity.class);
		intent.putExtra("onlineDocItem", onlineDocList.get(position));
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.online_doc_list);
		cate_ll = (LinearLayout) findViewById(R.id.cate_ll);

		uId = PreferencesUtils.getPreferenString(
				OnlineDocListActivity.this, "userId", "0");

		Intent intent = this.getIntent();
		docListDao  = new OnlineDocListDao(this);
		
		@SuppressWarnings("unchecked")
		HashMap<String, Object> cateMap = (HashMap<String, Object>) intent
				.getSerializableExtra("onlineDocList");
		
		String cateFlag = intent.getStringExtra("cateFlag");
		// The launching Intent must supply this map with onlineDocuCateId and onlineDocuCateName,
		// since both are read with toString below.
		if(cateFlag != null &&cateFlag.equals("1")){
			cate_ll.setVisibility(View.GONE);
		}

		cateId = cateMap.get("onlineDocuCateId").toString();
		title = cateMap.get("onlineDocuCateName").toString();
		
		if(cateId.equals("0")){
			LinearLayout ll = (LinearLayout) findViewById(R.id.left_top);
			ll.setVisibility(View.GONE);
		}
		
		mInflater = getLayoutInflater();
		
		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);

		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(title);

		cateBtn = (Button) findViewById(R.id.cate_btn);
		cateBtn.setOnClickListener(this);

		onlineDocListView = (ListView) findViewById(R.id.online_doc_list);
		onlineDocList = new ArrayList<HashMap<String, Object>>();


		// The footer is added before setAdapter and before initData, so initData finds footView
		// set and adds no second footer.
		addFooter();

		odlAdapter = new OnlineDocListAdapter(this, onlineDocList);
		onlineDocListView.setAdapter(odlAdapter);
		
		// AutoLoadListener calls callBack.execute, which returns early while footView is set or
		// isLastRow is true.
		AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
		onlineDocListView.setOnScrollListener(autoLoadListener);

		

		onlineDocListView.setOnItemClickListener(this);

		initData();
		
		PushAgent.getInstance(this).onAppStart();
	}

	private AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
		@Override
		public void execute() {
			if (footView != null || isLastRow) {
				return;
			}
			loadMoreData();
		}
	};

	private void initData() {
		if (footView == null) {
			addFooter();
		}
		// The first request and later pages differ only in the fourth argument, "0" here and "1"
		// in loadMoreData; both send the current cursor.
		DataWrap data = new DataWrap("docuPostList", uId,cateId, "0",
				smallPostId);
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}

	private void loadMoreData() {
		if (footView == null) {
			addFooter();
		}
		DataWrap data = new DataWrap("docuPostList", uId, cateId, "1",
				smallPostId);
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}

	/**
	 * Inflates the footer, starts its animation and attaches it; setting footView blocks callBack
	 * until removeFooter runs.
	 */
	private void addFooter() {
		footView = mInflater.inflate(R.layout.list_footview, null);
		animationIV = (ImageView) footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();
		onlineDocListView.addFooterView(footView);
	}

	/**
	 * Relies on a prior addFooter for animationDrawable and footView; both request methods add the
	 * footer before sending.
	 */
	private void removeFooter() {
		animationDrawable.stop();
		onlineDocListView.removeFooterView(footView);
		footView = null;
	}
}
