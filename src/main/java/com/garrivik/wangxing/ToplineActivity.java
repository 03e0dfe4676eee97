/*
 * Shows a list of topline items below a paged gallery of hot items, loading them through DataWrap
 * requests whose replies arrive in OnMessageHandler. Replies append rows to toplineList or replace
 * hotList and rebuild the gallery. footView marks a load in progress: a request adds it and a
 * reply removes it, and callBack and the refresh button check it so that only one load starts at a
 * time. smallPostId is the paging cursor, and isLastRow stops further loads once a page comes back
 * empty. A Timer task moves the gallery every five seconds; onPause holds it and a watcher thread
 * releases it after onResume.
 */
package com.garrivik.wangxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivik.adapter.ImageAdapter;
import com.garrivik.adapter.ToplineAdapter;
import com.garrivik.data.DataWrap;
import com.garrivik.listener.AutoLoadListener;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.GuideGallery;
import com.garrivik.util.PreferencesUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 要闻
 */
public class ToplineActivity extends BaseActivity implements
		View.OnClickListener, OnMessageHandlerListener, AdapterView.OnItemClickListener {

	ListView toplineListView;
	/**
	 * The loading row, non-null exactly while a list request is outstanding; it sits as a header
	 * for the first load from onCreate and as a footer for later loads.
	 */
	View footView;
	/**
	 * Rows shown by toplineAdapter, one map per item keyed by names such as noticeType and linkId;
	 * replies append to it and refresh clears it.
	 */
	List<HashMap<String, Object>> toplineList;
	private LayoutInflater mInflater;
	ImageView animationIV, refreshIv;
	private AnimationDrawable animationDrawable;
	TextView titleTV;
	ToplineAdapter toplineAdapter;
	View mEmptyView;
	View mWallGallery;
	public GuideGallery images_ga;
	/**
	 * Holds the placeholder bitmap under background_non_load, put again each time init runs.
	 */
	public HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	/**
	 * Hot items behind the gallery; the same list object is given to ImageAdapter and read by the
	 * gallery click listener.
	 */
	public List<HashMap<String, Object>> hotList;
	/**
	 * Index of the dot changePointView last highlighted.
	 */
	private int positon = 0;
	private Thread timeThread = null;
	/**
	 * onResume sets this false; the watcher thread then releases a held ImageTimerTask and sets it
	 * back to true.
	 */
	public boolean timeFlag = true;
	/**
	 * Set by onDestroy to end the watcher thread's loop.
	 */
	private boolean isExit = false;
	public ImageTimerTask timeTaks = null;
	/**
	 * Passed to obtain for a single-post request and seen back as msg.arg1, which tells
	 * OnMessageHandler which kind of reply it holds.
	 */
	private final int infoChangePost = 101;
	/**
	 * Set once a page comes back empty, so callBack loads no more until refresh resets it.
	 */
	boolean isLastRow = false;
	/**
	 * Cursor sent with each toplineData request: "0" asks for the first page, and after each page
	 * it becomes the topId of that page's last row.
	 */
	String smallPostId = "0";
	String uId = "0";

	/**
	 * Handles two kinds of reply: a single post fetched by dealNoticeType for type "2" (arg1 is
	 * infoChangePost) and the topline list data. In both, what == DATA_OK means the request succeeded.
	 * The loading footer is removed at the end in every case, which also re-enables auto-loading
	 * through callBack.
	 */
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap) msg.obj;
		if (msg.arg1 == infoChangePost) {
			if (msg.what == DataWrap.DATA_OK) {

				TreeNodes mDataNodes = data.getDataNodes();
				if (mDataNodes != null) {
					String result = mDataNodes.getTreeNode("action.result");
					TreeNode listNode = null;
					TreeNodes listNodes;
					int count;
					// Only the first entry of action.postList is read; its fields are copied under
					// the key names InfoChangeDetailActivity receives in infoItem.
					listNode = mDataNodes.returnTreeNode("action.postList");
					listNodes = listNode.getSubNodes();
					count = listNodes.size();

					if (!result.equals("0") || count != 0) {
						HashMap<String, Object> m = new HashMap<String, Object>();
						TreeNode subNode = listNodes.getTreeNode(0);

						String headPhoto = subNode.getSubNodes().getTreeNode(
								"headPhoto");
						String logo = subNode.getSubNodes()
								.getTreeNode("logo");
						String userName = subNode.getSubNodes().getTreeNode(
								"uName");
						String infoChangeTitle = subNode.getSubNodes()
								.getTreeNode("title");
						String infoChangeContent = subNode.getSubNodes()
								.getTreeNode("contentHint");
						String infoChangeLikeNum = subNode.getSubNodes()
								.getTreeNode("proveCount");
						String infoChangeReadNum = subNode.getSubNodes()
								.getTreeNode("readCount");
						String infoChangeTalkNum = subNode.getSubNodes()
								.getTreeNode("replyCount");
						String reLocation = subNode.getSubNodes()
								.getTreeNode("location");
						String infoChangePostId = subNode.getSubNodes()
								.getTreeNode("postId");
						String postTime = subNode.getSubNodes().getTreeNode(
								"postTime");
						String reTime = subNode.getSubNodes().getTreeNode(
								"replyTime");
						String picCount = subNode.getSubNodes().getTreeNode(
								"picCount");
						String teUId = subNode.getSubNodes()
								.getTreeNode("uId");
						String gradeName = subNode.getSubNodes().getTreeNode(
								"gradeName");

						m.put("infoChangePostId", infoChangePostId);
						m.put("infoChangeTitle", infoChangeTitle);
						m.put("infoChangeContent", infoChangeContent);
						m.put("userId", teUId);
						m.put("userName", userName);
						m.put("infoChangeLikeNum", infoChangeLikeNum);
						m.put("infoChangeReadNum", infoChangeReadNum);
						m.put("infoChangeTalkNum", infoChangeTalkNum);
						m.put("userIconUrl", headPhoto);
						m.put("infoChangeLogo", logo);
						m.put("infoChangePostTime", postTime);
						m.put("infoChangeReplayTime", reTime);
						// An absent or empty picCount is replaced by "7" before it is passed on.
						if (picCount == null || picCount.length() == 0) {
							picCount = "7";
						}
						m.put("infoChangePicNum", picCount);
						m.put("reLocation", reLocation);
						m.put("infoChangeGradeName", gradeName);

						Intent intent = new Intent(this,
								InfoChangeDetailActivity.class);
						intent.putExtra("infoItem", m);
						startActivityForResult(intent, 20);
					}
				}

			}
		} else if (msg.what == DataWrap.DATA_OK) {

			TreeNodes mDataNodes = data.getDataNodes();
			if (mDataNodes != null) {
				String result = mDataNodes.getTreeNode("action.result");
				TreeNode listNode = null;
				TreeNodes listNodes;
				int count;
				// A reply without action.dataList leaves the rows unchanged but is still checked
				// for action.hotList below.
				listNode = mDataNodes.returnTreeNode("action.dataList");
				if (listNode != null) {
					listNodes = listNode.getSubNodes();
					count = listNodes.size();

					// A page is appended when result is not "0" or it has rows; otherwise the end
					// is reached, and the empty view replaces the list only if no rows were ever
					// shown.
					if (!result.equals("0") || count != 0) {
						List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < count; i++) {
							HashMap<String, Object> m = new HashMap<String, Object>();
							TreeNode subNode = listNodes.getTreeNode(i);
							String topId = subNode.getSubNodes().getTreeNode(
									"topId");
							String title = subNode.getSubNodes().getTreeNode(
									"title");
							String contentHint = subNode.getSubNodes()
									.getTreeNode("contentHint");
							String logo = subNode.getSubNodes()
									.getTreeNode("logo");
							String type = subNode.getSubNodes()
									.getTreeNode("type");
							String linkId = subNode.getSubNodes()
									.getTreeNode("linkId");
							String creatTime = subNode.getSubNodes()
									.getTreeNode("createTime");
							String extra1 = subNode.getSubNodes()
									.getTreeNode("extra1");
							String extra2 = subNode.getSubNodes()
									.getTreeNode("extra2");
							String infoChangeLikeNum = subNode.getSubNodes()
									.getTreeNode("proveCount");
							String infoChangeReadNum = subNode.getSubNodes()
									.getTreeNode("readCount");
							String infoChangeTalkNum = subNode.getSubNodes()
									.getTreeNode("replyCount");
							m.put("infoChangeLikeNum", infoChangeLikeNum);
							m.put("infoChangeReadNum", infoChangeReadNum);
							m.put("infoChangeTalkNum", infoChangeTalkNum);
							// Example: a page whose rows have topIds 30, 29 and 28 leaves
							// smallPostId at 28, which the next loadMoreData sends as the cursor.
							if (i == count - 1) {
								smallPostId = topId;

							}
							m.put("topId", topId);
							m.put("noticeTitle", title);
							m.put("noticeContent", contentHint);
							m.put("noticeLogo", logo);
							m.put("noticeType", type);
							m.put("linkId", linkId);
							m.put("noticeCreateTime", creatTime);
							m.put("extra1", extra1);
							m.put("extra2", extra2);
							temp.add(m);
						}
						// Rows are added to the same list the adapter holds, so notifying it is
						// enough to redraw.
						toplineList.addAll(temp);
						toplineAdapter.notifyDataSetChanged();
					} else {
						if (toplineList.size() == 0) {
							ViewGroup parent = (ViewGroup) toplineListView
									.getParent();
							toplineListView.setVisibility(View.INVISIBLE);
							// The parent check keeps mEmptyView from being added twice when
							// several empty replies arrive.
							if (mEmptyView.getParent() == null) {
								parent.addView(mEmptyView);
							}
						}

						isLastRow = true;
					}
				}
				// 获取Hot热点图表的列表
				listNode = mDataNodes.returnTreeNode("action.hotList");
				if (listNode != null) {
					listNodes = listNode.getSubNodes();
					count = listNodes.size();

					// Each batch of hot items replaces hotList (only first pages and refreshes carry
					// one), and the gallery and its dots are rebuilt from the whole list.
					if (!result.equals("0") || count != 0) {
						List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < count; i++) {
							HashMap<String, Object> m = new HashMap<String, Object>();
							TreeNode subNode = listNodes.getTreeNode(i);
							String topId = subNode.getSubNodes().getTreeNode(
									"topId");
							String title = subNode.getSubNodes().getTreeNode(
									"title");
							String hotLogo = subNode.getSubNodes().getTreeNode(
									"hotLogo");
							String type = subNode.getSubNodes()
									.getTreeNode("type");
							String linkId = subNode.getSubNodes()
									.getTreeNode("linkId");
							String creatTime = subNode.getSubNodes()
									.getTreeNode("createTime");
							m.put("topId", topId);
							m.put("noticeTitle", title);
							m.put("hotLogo", hotLogo);
							m.put("noticeType", type);
							m.put("linkId", linkId);
							m.put("noticeCreateTime", creatTime);
							temp.add(m);
						}
						// Cleared and refilled in place rather than replaced, since the adapter
						// and the click listener keep this list object.
						hotList.clear();
						hotList.addAll(temp);
						init(hotList);
					} else {
						hotList.size();
					}
				}

			} else {
				// With no data nodes the reply counts as empty, and rows already shown stay.
				if (toplineList.size() == 0) {
					ViewGroup parent = (ViewGroup) toplineListView.getParent();
					toplineListView.setVisibility(View.INVISIBLE);
					if (mEmptyView.getParent() == null) {
						parent.addView(mEmptyView);
					}
				}
			}
		}
		else {
			// Reached by any list reply whose what is not DATA_OK; the empty view appears only
			// when nothing is on screen.
			if (toplineList.size() == 0) {
				ViewGroup parent = (ViewGroup) toplineListView.getParent();
				toplineListView.setVisibility(View.INVISIBLE);
				if (mEmptyView.getParent() == null) {
					parent.addView(mEmptyView);
				}
			}
		}
		// animationDrawable must already be set here, which addHeadFooter in onCreate ensures
		// before any reply.
		removeFooter();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.refresh_iv:// data refresh
			// Ignored while a page loads (the loading row is there), so only one load runs at a
			// time and the list is not cleared under it.
			if (footView != null) {
				break;
			}
			// The cursor and isLastRow are reset before clearing, so initData fetches the first
			// page again as at start.
			smallPostId = "0";
			isLastRow = false;
			toplineList.clear();
			initData();
			break;

		default:
			break;

		}

	}

	/**
	 * Opens the screen for a notice type: "0" notice, "1" online doc, "2" post fetched first and
	 * then opened from OnMessageHandler, "3" video, "4" live video, "5" notice with equiFlag. Any
	 * other value, including "", opens nothing. For "3", extra2 "0" (once the older player
	 * VideoPlayActivity) and any other value, including null, open VideoPlayNActivity.
	 */
	public void dealNoticeType(String _noticeType, String _linkId,
			String _content, String _logo, String extra1, String extra2) {

		// _noticeType must be non-null; onCreate passes "" when there is no push. The values are
		// distinct, so at most one of these separate ifs runs.
		if (_noticeType.equals("0")) {
			Intent intent = new Intent(this, NoticeDetailActivity.class);
			intent.putExtra("postId", _linkId);
			intent.putExtra("noticeLogo", _logo);
			startActivity(intent);
		}
		if (_noticeType.equals("1")) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("onlineDocListId", _linkId);
			m.put("onlineDocListContentHint", _content);
			m.put("onlineDocuLogo", _logo);
			Intent intent = new Intent(this, OnlineDocDetailActivity.class);
			intent.putExtra("onlineDocItem", m);
			startActivity(intent);
		}
		if (_noticeType.equals("2")) {
			// Asks for the post whose id is _linkId; the detail screen opens later, when
			// OnMessageHandler gets the reply with arg1 infoChangePost.
			DataWrap data = new DataWrap("zonePostList", uId, "0", "0",
					"1970-1-1", _linkId);
			data.setOnMessageHandlerListener(this);
			data.obtain(infoChangePost);
		}
		if (_noticeType.equals("3")) {
			Intent intent = null;
			String videoType = extra2;
			if (videoType != null && videoType.equals("0")) {
				intent = new Intent(this, VideoPlayNActivity.class);
			} else {
				intent = new Intent(this, VideoPlayNActivity.class);
			}
			// extra1 goes out as the url; for a push, onCreate passes the push hint text in this
			// place.
			intent.putExtra("url", extra1);
			intent.putExtra("VIDEO_ID", _linkId);
			intent.putExtra("VIDEO_LOGO", _logo);
			startActivity(intent);
		}

		if (_noticeType.equals("4")) {
			Intent intent = new Intent(this, RealTimeVideoActivity.class);
			intent.putExtra("source", "1");
			startActivity(intent);
		}
		if (_noticeType.equals("5")) { // 轻创应用
			Intent intent = new Intent(this, NoticeDetailActivity.class);
			intent.putExtra("equiFlag", "1");
			intent.putExtra("postId", _linkId);
			intent.putExtra("noticeLogo", _logo);
			startActivity(intent);
		}
	}

	/**
	 * position counts list header views. Once loading has finished, the gallery header is the only
	 * one, so position - 1 is the row index in toplineList. A tap on the gallery header or on the
	 * loading row opens nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Example: with five rows, positions 1 to 5 map to rows 0 to 4, position 0 is the gallery
		// and 6 would be a footer.
		if (position < 1 || position > toplineList.size()) {
			return;
		}
		String noticeType = (String) toplineList.get(position - 1).get(
				"noticeType");
		String linkId = (String) toplineList.get(position - 1).get("linkId");
		String noticeContent = (String) toplineList.get(position - 1).get(
				"noticeContent");
		String noticeLogo = (String) toplineList.get(position - 1).get(
				"noticeLogo");
		String extra1 = (String) toplineList.get(position - 1).get("extra1");
		String extra2 = (String) toplineList.get(position - 1).get("extra2");
		dealNoticeType(noticeType, linkId, noticeContent, noticeLogo, extra1,
				extra2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topline);

		// The task first runs five seconds after start and then every five seconds, each run
		// moving the gallery on by one.
		timeTaks = new ImageTimerTask();
		autoGallery.scheduleAtFixedRate(timeTaks, 5000, 5000);
		// Watcher thread: every 1.5 seconds, if onResume has cleared timeFlag, it sets
		// timeCondition and wakes a task held in wait, then sets timeFlag again.
		timeThread = new Thread() {

			@Override
			public void run() {
				while (!isExit) {

					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Locks timeTaks, the monitor the task waits on, as notifyAll requires.
					synchronized (timeTaks) {
						if (!timeFlag) {
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();

						}
					}

					timeFlag = true;

				}
			}
		};
		timeThread.start();

		uId  = PreferencesUtils.getPreferenString(this,
				"userId", "0");

		mInflater = getLayoutInflater();
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The empty view fills its parent; it is inserted beside the list, which is made
		// invisible, when no rows exist.
		mEmptyView = View.inflate(this, R.layout.empty, null);
		mEmptyView.setLayoutParams(p);

		mWallGallery = View.inflate(this, R.layout.activity_wallgallery, null);

		refreshIv = (ImageView) findViewById(R.id.refresh_iv);
		refreshIv.setOnClickListener(this);
		toplineListView = (ListView) findViewById(R.id.topline_list);
		// The first loading row goes in as a header above the gallery; initData then sees footView
		// set and adds no footer.
		addHeadFooter();
		toplineListView.addHeaderView(mWallGallery);
		toplineList = new ArrayList<HashMap<String, Object>>();
		hotList = new ArrayList<HashMap<String, Object>>();
		toplineAdapter = new ToplineAdapter(this, toplineList);
		toplineListView.setAdapter(toplineAdapter);
		// Scroll events reach callBack, which decides whether another page is loaded.
		AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
		toplineListView.setOnScrollListener(autoLoadListener);
		toplineListView.setOnItemClickListener(this);
		// Runs only after toplineList, hotList and the adapter exist, since the reply handler
		// writes to them.
		initData();
		// Push data left on the application object: pushMsgType picks a notice type, and an
		// unknown or empty one leaves _noticeType as "", so dealNoticeType opens nothing.
		String _pushMsgType = ((LocApplication) getApplication()).pushMsgType;
		String _linkId = "";
		String _noticeType = "";
		String _pushLinkId = ((LocApplication) getApplication()).pushLinkId;
		String _content = ((LocApplication) getApplication()).pushHint;
		String _noticeLogo = ((LocApplication) getApplication()).pushLogo;
		String extra1 = "1";
		_pushMsgType.equals("notice");
		if (_pushMsgType.equals("ZX")) {
			_noticeType = "0";
			_linkId = _pushLinkId;
		} else if (_pushMsgType.equals("ZS")) {
			_noticeType = "1";
			_linkId = _pushLinkId;
		} else if (_pushMsgType.equals("QZ")) {
			_noticeType = "2";
			_linkId = _pushLinkId;
		} else if (_pushMsgType.equals("SP")) {
			_noticeType = "3";
			_linkId = _pushLinkId;
		} else if (_pushMsgType.equals("ZB")) {
			_noticeType = "4";
			_linkId = _pushLinkId;

		} else if (_pushMsgType.equals("QC")) { // 轻创
			_noticeType = "5";
			_linkId = _pushLinkId;
		}
		((LocApplication) getApplication()).pushMsgType = "";
		// Arguments go as content, logo, then content again as extra1 and "1" as extra2, so a
		// video push gets the hint text as its url.
		dealNoticeType(_noticeType, _linkId, _content, _noticeLogo,
				_content, extra1);
		PushAgent.getInstance(this).onAppStart();

	}

	/**
	 * Runs loadMoreData only when no load is in progress and the last page has not been reached.
	 */
	private AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
		@Override
		public void execute() {
			if (footView == null && !isLastRow) {
				loadMoreData();
			}
		}
	};

	/**
	 * Created as an activity field, so it handles messages on the main thread, where the gallery
	 * may be changed; exceptions are swallowed, so a message sent before images_ga exists does
	 * nothing.
	 */
	final Handler autoGalleryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:

					images_ga.setSelection(msg.getData().getInt("pos"));
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Removes the empty view and shows the list again, adds the loading row unless one exists, and
	 * requests the page at smallPostId with "0" where loadMoreData sends "1".
	 */
	private void initData() {
		ViewGroup parent = (ViewGroup) mEmptyView.getParent();
		if (parent != null) {
			parent.removeView(mEmptyView);
		}
		parent = (ViewGroup) toplineListView.getParent();
		toplineListView.setVisibility(View.VISIBLE);
		if (footView == null) {
			addFooter();
		}
		DataWrap data = new DataWrap("toplineData", uId, smallPostId, "0");
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}

	/**
	 * Requests the page after smallPostId, with the loading row as a footer.
	 */
	private void loadMoreData() {
		if (footView == null) {
			addFooter();
		}

		DataWrap data = new DataWrap("toplineData", uId, smallPostId, "1");
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}

	// data refresh footer

	private void addFooter() {
		// Each call makes a new loading row and starts its frame animation; footView and
		// animationDrawable now refer to it.
		footView = mInflater.inflate(R.layout.list_footview, null);
		animationIV = (ImageView) footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();
		toplineListView.addFooterView(footView);
	}

	/**
	 * Same loading row as addFooter but placed as a list header; onCreate uses it once for the
	 * first load.
	 */
	private void addHeadFooter() {
		footView = mInflater.inflate(R.layout.list_footview, null);
		animationIV = (ImageView) footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();
		toplineListView.addHeaderView(footView);
	}

	/**
	 * Both removals are tried because the row may be a header or a footer; the one that does not
	 * hold it returns false.
	 */
	private void removeFooter() {
		animationDrawable.stop();
		toplineListView.removeFooterView(footView);
		toplineListView.removeHeaderView(footView);
		footView = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// hot初始化 很推荐点击事件
	private void init(List<HashMap<String, Object>> slist) {
		// Decodes the placeholder again on each call and stores it in imagesCache before the
		// gallery adapter is set.
		Bitmap image = BitmapFactory.decodeResource(getResources(),
				R.drawable.message_pic_bg);
		imagesCache.put("background_non_load", image);
		images_ga  = (GuideGallery) mWallGallery
				.findViewById(R.id.image_wall_gallery);
		images_ga.setImageActivity(this);
		ImageAdapter imageAdapter = new ImageAdapter(slist, this);
		images_ga.setAdapter(imageAdapter);

		// One dot per hot item, the first shown as current; old dots are removed first so a
		// refresh does not add to them.
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		pointLinear.removeAllViews();
		for (int i = 0; i < slist.size(); i++) {
			ImageView pointView = new ImageView(this);
			if (i == 0)
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			else
				pointView.setBackgroundResource(R.drawable.feature_point);
			pointLinear.addView(pointView);
		}

		images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Maps a gallery position back to a hotList index, so positions past the list size
				// still pick an item; example: position 7 with 3 items gives 1.
				position = position % hotList.size();

				if (hotList.get(position).get("noticeType").equals("0")) {
					Intent intent = new Intent(ToplineActivity.this,
							NoticeDetailActivity.class);
					intent.putExtra("postId",
							(String) hotList.get(position).get("linkId"));
					intent.putExtra("noticeLogo", (String) hotList
							.get(position).get("hotLogo"));
					startActivity(intent);
				}
				if (hotList.get(position).get("noticeType").equals("1")) {
					HashMap<String, Object> m = new HashMap<String, Object>();
					m.put("onlineDocListId",
							(String) hotList.get(position).get("linkId"));
					m.put("onlineDocListContentHint",
							(String) hotList.get(position).get("noticeTitle"));
					m.put("onlineDocuLogo", (String) hotList.get(position)
							.get("hotLogo"));
					Intent intent = new Intent(ToplineActivity.this,
							OnlineDocDetailActivity.class);
					intent.putExtra("onlineDocItem", m);
					startActivity(intent);
				}
				// Type "2" opens nothing here, and type "3" below opens a video list with linkId
				// as CATE_ID, not a player as in dealNoticeType.
				if (hotList.get(position).get("noticeType").equals("2")) {

				}
				if (hotList.get(position).get("noticeType").equals("3")) {
					HashMap<String, Object> m = new HashMap<String, Object>();
					m.put("CATE_ID",
							(String) hotList.get(position).get("linkId"));
					m.put("CATE_NAME",
							(String) hotList.get(position).get("noticeTitle"));
					Intent intent = new Intent(ToplineActivity.this,
							VideoListActivity.class);
					intent.putExtra("CATE_ITEM", m);
					startActivity(intent);
				}

				if (hotList.get(position).get("noticeType").equals("4")) {
					Intent intent = new Intent(ToplineActivity.this,
							RealTimeVideoActivity.class);
					intent.putExtra("source", "1");
					startActivity(intent);
				}
				if (hotList.get(position).get("noticeType").equals("5")) {// 轻创
					Intent intent = new Intent(ToplineActivity.this,
							NoticeDetailActivity.class);
					intent.putExtra("equiFlag", "1");
					intent.putExtra("postId",
							(String) hotList.get(position).get("linkId"));
					intent.putExtra("noticeLogo", (String) hotList
							.get(position).get("hotLogo"));
					startActivity(intent);
				}

			}

		});

	}

	// 调整焦点
	public void changePointView(int cur) {
		// Moves the highlight from the dot at positon to the dot at cur; if either index has no
		// dot, nothing changes and positon keeps its value.
		LinearLayout linear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View view = linear.getChildAt(positon);
		View curView = linear.getChildAt(cur);
		if (view == null || curView == null) {
		} else {
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.feature_point);
			curPointView.setBackgroundResource(R.drawable.feature_point_cur);
			positon = cur;
		}
	}

	/**
	 * While timeCondition is false, run blocks in wait on this task, which holds the Timer's
	 * single thread and so every later run, until the watcher thread or onDestroy sets it true and
	 * calls notifyAll.
	 */
	public class ImageTimerTask extends TimerTask {
		public volatile boolean timeCondition = true;

		/**
		 * Next gallery position to select; stays 0 until images_ga exists.
		 */
		int gallerypisition = 0;


		@Override
		public void run() {

			synchronized (this) {
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						// The loop checks timeCondition again after each wake, so a wake while it
						// is still false goes back to waiting.
						this.wait();
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}
			}
			try {
				if (images_ga != null) {

					// One past the current selection; the handler applies it on the main thread,
					// since views may not be changed from the Timer thread.
					gallerypisition = images_ga.getSelectedItemPosition() + 1;

				}

				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("pos", gallerypisition);
				msg.setData(bundle);
				msg.what = 1;

				autoGalleryHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set up with the instance, so it exists when onCreate schedules on it; it runs all of
	 * ImageTimerTask's runs on one thread.
	 */
	Timer autoGallery = new Timer();

	@Override
	protected void onResume() {
		super.onResume();
		// Only clears the flag; the watcher thread releases the task within about 1.5 seconds.
		timeFlag = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The next timer run blocks at its check; a run already past the check still posts its
		// message.
		timeTaks.timeCondition = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The watcher thread ends, the timer stops, and a task blocked since onPause is let go.
		isExit = true;
		autoGallery.cancel();
		synchronized (timeTaks) {
			timeTaks.timeCondition = true;
			timeTaks.notifyAll();
		}
	}

}
