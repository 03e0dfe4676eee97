/*
 * Shows one live item: a detail request fills the title, a relative creation time and the item's
 * HTML in a WebView, and seeds a paged reply list; tapping the footer asks for the page after the
 * last reply seen, and the reply button posts the typed text. All three requests report to
 * OnMessageHandler, which tells paging answers apart by the tag 100 in arg1, and tells detail from
 * a posted reply by whether the answer carries action.live.replyList. The fields replyList,
 * replyId, liveId and isLastRow carry state between these answers. The detail answer must arrive
 * before posting or paging, since both use the liveId it sets. The chrome client moves page video
 * into a fullscreen container, and the web client opens links in VideoVitamioActivity.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.adapter.RealTimeVideoReplyAdapter;
import com.garrivik.data.DataWrap;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Common;
import com.garrivik.util.PreferencesUtils;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RealTimeVideoDetailActivity extends Activity implements
		View.OnClickListener, OnMessageHandlerListener {

	// 定义webview
	private WebView mWebView;
	// 定义webview的切换
	private FrameLayout mFullscreenContainer;
	/**
	 * Non-null only while a page video is shown fullscreen; a second request while it is set is
	 * refused, and hiding clears it.
	 */
	private View mCustomView = null;
	// 定义主布局的这个id为content的控件
	private FrameLayout mContentView;
	// 定义加载中的view
	private View mLoadingView;
	/**
	 * Must be set before addFooter runs, since the footer is inflated from it.
	 */
	private LayoutInflater mInflater;

	ImageView backIV;
	TextView titleTV;

	TextView realTitleView;
	TextView createTimeView;
	ListView replyListView;

	Button replyBtn;
	EditText replyContentView;
	/**
	 * Text of the pending reply, read from the input box on click and read again when the server
	 * answers.
	 */
	String replyContent;

	// 上拉刷新的组件
	ImageView animationIV;
	private AnimationDrawable animationDrawable;
	TextView tvMore;
	LinearLayout llMore;
	View footView;

	RealTimeVideoReplyAdapter replyAdapter;
	List<HashMap<String, Object>> replyList;
	Spanned text;

	String userIconUrl = "";
	/**
	 * Id of the last reply in the latest page, sent as the cursor of the next liveReplyMore
	 * request.
	 */
	String replyId;
	/**
	 * Set when a page comes back empty; the footer click then stops asking for more.
	 */
	boolean isLastRow = false;

	/**
	 * Tag passed to obtain for paging requests; it returns as msg.arg1, which is how
	 * OnMessageHandler tells paging answers from the rest.
	 */
	private final int liveReplyList = 100;

	String uId = "0";
	String uName = "";
	String liveId;

	/**
	 * Non-null while a reply post is pending; the handler's reply branches dismiss it and set it
	 * back to null.
	 */
	ProgressDialog progressDialog;

	// 播放模式
	class MyWebChromeClient extends WebChromeClient {

		private CustomViewCallback mCustomViewCallback;
		/**
		 * Orientation to restore when fullscreen ends; starts as portrait and is replaced by the
		 * activity's requested orientation on entry.
		 */
		private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The two-argument form delegates to the three-argument one with the stored
			// orientation, so both entry points share one path.
			onShowCustomView(view, mOriginalOrientation, callback);
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation,
				CustomViewCallback callback) {
			// Only one fullscreen view at a time: a new one is dismissed at once through its own
			// callback.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// Below SDK 14, or when the SDK string fails to parse and reads as 0, the view is
			// neither shown nor recorded.
			if (getPhoneAndroidSDK() >= 14) {
				mFullscreenContainer.addView(view);
				mCustomView = view;
				mCustomViewCallback = callback;
				// The current orientation is saved for onHideCustomView and then requested again
				// unchanged, so entering fullscreen keeps the orientation.
				mOriginalOrientation = getRequestedOrientation();

				// The normal content is hidden rather than removed, so it comes back intact on
				// exit.
				mContentView.setVisibility(View.INVISIBLE);
				mFullscreenContainer.setVisibility(View.VISIBLE);
				mFullscreenContainer.bringToFront();
				setRequestedOrientation(mOriginalOrientation);
			}
		}

		@Override
		public void onHideCustomView() {
			mContentView.setVisibility(View.VISIBLE);
			if (mCustomView != null) {
				mCustomView.setVisibility(View.GONE);
				mFullscreenContainer.removeView(mCustomView);
				mCustomView = null;
				mFullscreenContainer.setVisibility(View.GONE);
				try {
					// The callback tells the WebView the fullscreen view is gone; an exception
					// from it must not stop the orientation from being restored.
					mCustomViewCallback.onCustomViewHidden();
				} catch (Exception e) {
					// Ignore exception
				}
				setRequestedOrientation(mOriginalOrientation);
			}
		}

	}

	// 浏览模式
	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation the page asks for goes to VideoVitamioActivity with the URL as
			// extra "url"; returning true keeps the WebView itself from loading it.
			Intent intent = new Intent(RealTimeVideoDetailActivity.this,
					VideoVitamioActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The loading view shows only for a blank page, so a load over rendered content does
			// not cover it.
			if (view.getContentHeight() == 0)
				mLoadingView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mLoadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the answers to liveDetail, liveReplyMore and liveReply requests; msg.obj is cast to
	 * DataWrap for every answer.
	 */
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap) msg.obj;
		if (msg.arg1 == liveReplyList) {
			if (msg.what == DataWrap.DATA_OK) {
				TreeNodes mDataNodes = data.getDataNodes();
				if (mDataNodes != null) {
					mDataNodes.getTreeNode("action.result");
					TreeNode replyNode = mDataNodes
							.returnTreeNode("action.replyList");
					if (replyNode != null) {
						TreeNodes replyNodes = replyNode.getSubNodes();
						int count = replyNodes.size();
						if (count != 0) {
							// Each reply node becomes a map with the keys the reply adapter reads,
							// and the page is appended after the replies already shown.
							List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < count; i++) {
								HashMap<String, Object> m = new HashMap<String, Object>();
								TreeNode subNode = replyNodes.getTreeNode(i);
								String userName = subNode.getSubNodes()
										.getTreeNode("uName");
								String userIconUrl = subNode.getSubNodes()
										.getTreeNode("photo");
								String replyCreateTime = subNode.getSubNodes()
										.getTreeNode("reTime");
								String replyContent = subNode.getSubNodes()
										.getTreeNode("reContent");
								String replyId = subNode.getSubNodes()
										.getTreeNode("reId");
								String reLocation = subNode.getSubNodes()
										.getTreeNode("reLocation");
								// The last node's reId becomes the cursor for the next page; a
								// page with reIds a, b, c leaves replyId at c.
								if (i == count - 1) {
									this.replyId = replyId;
								}
								m.put("userName", userName);
								m.put("userIconUrl", userIconUrl);
								m.put("replyCreateTime", replyCreateTime);
								m.put("replyContent", replyContent);
								m.put("reLocation", reLocation);
								temp.add(m);
							}
							replyList.addAll(temp);
							replyAdapter.notifyDataSetChanged();
						} else {
							// An empty page marks the end: later footer clicks do nothing and the
							// footer text says there is no more.
							isLastRow = true;
							tvMore.setText("没有了");
						}
					}
				}

			}
		} else {

			if (msg.what == DataWrap.DATA_OK) {
				TreeNodes mDataNodes = data.getDataNodes();
				if (mDataNodes != null) {
					// Without a replyList node the answer is taken as the result of a posted
					// reply.
					String result = mDataNodes.getTreeNode("action.result");
					TreeNode listNode = mDataNodes
							.returnTreeNode("action.live.replyList");
					if (listNode != null) {
						TreeNodes listNodes = listNode.getSubNodes();
						int count = listNodes.size();
						// Detail fields and the first replies are applied only when action.result
						// is "0".
						if (result.equals("0")) {
							String liveTitle = mDataNodes
									.getTreeNode("action.live.title");
							String timeStr = mDataNodes
									.getTreeNode("action.live.liveTime");
							String replyCount = mDataNodes
									.getTreeNode("action.live.replyCount");
							// This liveId from the answer, not the one in the intent, is what
							// reply and paging requests use.
							liveId = mDataNodes
									.getTreeNode("action.live.liveId");
							String content = mDataNodes
									.getTreeNode("action.live.textContent");

							realTitleView.setText(liveTitle);
							try {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								// The time is parsed as yyyy-MM-dd HH:mm:ss and turned into
								// display text by Common.getTimeState; the HTML is loaded only
								// after that succeeds, so a time that fails to parse leaves both
								// time and content unset.
								Date createDate = sdf.parse(timeStr);
								long oldTime = createDate.getTime();
								String createTime = Common
										.getTimeState(oldTime);
								createTimeView.setText(createTime);
								mWebView.loadDataWithBaseURL(null, content,
										"text/html", "UTF-8", null);
							} catch (Exception e) {
							}
							if (count != 0) {
								List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
								for (int i = 0; i < count; i++) {
									HashMap<String, Object> m = new HashMap<String, Object>();
									TreeNode subNode = listNodes
											.getTreeNode(i);
									String userName = subNode.getSubNodes()
											.getTreeNode("uName");
									String userIconUrl = subNode.getSubNodes()
											.getTreeNode("photo");
									String replyCreateTime = subNode
											.getSubNodes().getTreeNode("reTime");
									String replyContent = subNode.getSubNodes()
											.getTreeNode("reContent");
									String reLocation = subNode.getSubNodes()
											.getTreeNode("reLocation");
									String replyId = subNode.getSubNodes()
											.getTreeNode("reId");
									if (i == count - 1) {
										this.replyId = replyId;
									}
									m.put("userName", userName);
									m.put("userIconUrl", userIconUrl);
									m.put("replyCreateTime", replyCreateTime);
									m.put("replyContent", replyContent);
									m.put("reLocation", reLocation);
									temp.add(m);
								}
								replyList.addAll(temp);

								// 如果替换数据小于总条数，则显示底部更多
								if (replyList.size() < Integer
										.parseInt(replyCount)) {
									tvMore.setVisibility(View.VISIBLE);
									tvMore.setText("更多");
								}
								replyAdapter.notifyDataSetChanged();
							} else {
								isLastRow = true;
							}
						}
					} else {
						// The reply is read from the box again, not from the field saved at click
						// time, and is prepended at index 0 with the current local time, the
						// stored name and icon, and Common.address, so it shows at the top without
						// a reload.
						replyContent = replyContentView.getText().toString();
						if (!Common.isBlank(replyContent)) {
							HashMap<String, Object> reMap = new HashMap<String, Object>();
							reMap.put("userName", uName);
							reMap.put("reLocation", Common.address);
							reMap.put("userIconUrl", userIconUrl);
							reMap.put("replyCreateTime", new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss").format(new Date()));
							reMap.put("replyContent", replyContent);
							replyList.add(0, reMap);
							replyAdapter.notifyDataSetChanged();
							replyContent = "";
							replyContentView.setText(replyContent);
							replyContentView.postInvalidate();
							Toast.makeText(this, "发表成功!", Toast.LENGTH_SHORT)
									.show();
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					}
				}
			} else if (progressDialog != null) {
				// A failed answer while a reply is pending is that reply's: the server refused it
				// or could not be reached.
				Toast.makeText(this, "发表失败!", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		// Runs after every answer, so the footer animation stops and the footer leaves the list;
		// loadData and loadMoreData add it back before their requests.
		removeFooter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.reply_btn:
			// Posting needs non-blank text and a liveId, which is only set once the detail answer
			// has arrived.
			replyContent = replyContentView.getText().toString();
			if (Common.isBlank(replyContent)) {
				Toast.makeText(this, "回复内容不能为空!", Toast.LENGTH_SHORT).show();
			} else if (Common.isBlank(liveId)) {
				Toast.makeText(this, "找不到相关视频!", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog stays up until OnMessageHandler dismisses it; back can cancel it, a
				// touch outside cannot.
				progressDialog = new ProgressDialog(this);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在评论...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				// liveReply is sent without a tag, so its answer lands in the handler's non-paging
				// branch.
				DataWrap data = new DataWrap("liveReply", liveId, uId,
						replyContent, Common.address);
				data.setOnMessageHandlerListener(this);
				data.obtain();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtime_video_detail);

		tvMore = (TextView) findViewById(R.id.tvMore);
		llMore = (LinearLayout) findViewById(R.id.llMore);
		// The footer row asks for the next page unless an empty page has already marked the end.
		llMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isLastRow) {
					loadMoreData();
				}
			}
		});
		// 初始化组件
		initViews();
		// 初始化webview
		initWebView();
		// 硬件加速
		if (getPhoneAndroidSDK() >= 14) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		uId = PreferencesUtils.getPreferenString(this, "userId", "0");
		uName = PreferencesUtils.getPreferenString(this, "userName", "");
		userIconUrl = PreferencesUtils
				.getPreferenString(this, "userIconUrl", "");

		// mInflater and replyListView must be assigned before addFooter below, which inflates from
		// one and attaches to the other.
		mInflater = getLayoutInflater();

		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("详细信息");

		realTitleView = (TextView) findViewById(R.id.realtime_video_title);
		createTimeView = (TextView) findViewById(R.id.create_time);
		replyListView = (ListView) findViewById(R.id.reply_list);

		replyBtn = (Button) findViewById(R.id.reply_btn);
		replyContentView = (EditText) findViewById(R.id.reply_content);
		replyBtn.setOnClickListener(this);

		replyList = new ArrayList<HashMap<String, Object>>();

		// The footer is added before setAdapter, as older ListView versions require, and its
		// loading animation runs until the first answer.
		addFooter();
		
		replyAdapter = new RealTimeVideoReplyAdapter(this, replyList);
		replyListView.setAdapter(replyAdapter);
		loadData();
		PushAgent.getInstance(this).onAppStart();
	}

	private void loadData() {
		if (footView == null) {
			addFooter();
		}
		// The intent's liveId is used only for this first request; the field is filled from the
		// answer.
		String liveId = getIntent().getStringExtra("liveId");

		DataWrap data = new DataWrap("liveDetail", liveId);
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}

	private void loadMoreData() {
		if (footView == null) {
			addFooter();
		}
		// Asks for replies after replyId and tags the request with liveReplyList so the answer
		// takes the paging branch.
		DataWrap data = new DataWrap("liveReplyMore", liveId, replyId);
		data.setOnMessageHandlerListener(this);
		data.obtain(liveReplyList);
	}

	private void addFooter() {
		// Each call inflates a new footer with a running animation; removeFooter stops it and
		// clears footView, which is how the load methods know to add one again.
		footView = mInflater.inflate(R.layout.list_footview, null);

		animationIV = (ImageView) footView.findViewById(R.id.load_iv);
		// 设置动画
		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();
		replyListView.addFooterView(footView);

	}

	private void removeFooter() {
		animationDrawable.stop();
		replyListView.removeFooterView(footView);
		footView = null;
	}

	private void initViews() {
		mWebView = (WebView) findViewById(R.id.realtime_video_content);
		mFullscreenContainer = (FrameLayout) findViewById(R.id.fullscreen_custom_content);
		mContentView = (FrameLayout) findViewById(R.id.main_content);
		// The loading view reuses the footer layout and is added to the content frame; the web
		// client shows it when a page starts blank and hides it when the page finishes.
		mLoadingView = View.inflate(this, R.layout.list_footview, null);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLoadingView.setLayoutParams(p);
		mContentView.addView(mLoadingView);
	}

	private void initWebView() {
		WebSettings settings = mWebView.getSettings();
		// 设置js可用
		settings.setJavaScriptEnabled(true);
		// 设置支持新窗口进入
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置播放效果
		settings.setPluginState(WebSettings.PluginState.ON);
		// 关闭文件访问系统
		settings.setAllowFileAccess(false);
		// 使屏幕适合手机
		settings.setLoadWithOverviewMode(true);

		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());

	}

	/**
	 * Reads the SDK level from the string Build.VERSION.SDK; a value that is not a number yields
	 * 0, which the callers treat as below 14.
	 */
	public static int getPhoneAndroidSDK() {
		int version = 0;
		try {
			version = Integer
					.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The WebView is paused and resumed along with the activity.
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onDestroy() {
		// Loading is stopped and the WebView destroyed before super.onDestroy.
		mWebView.stopLoading();
		mWebView.destroy();
		super.onDestroy();
	}
}
