/*
 * Shows one video's detail page. A WebView plays the page named by the intent's "url" extra, while
 * a "videoDetail" request fills in the title, like count, post time, owner and reply list. Every
 * network request is a DataWrap with this activity as its listener. OnMessageHandler sorts the
 * answers by the code passed to obtain(code), which comes back in msg.arg1, or by msg.what ==
 * DATA_OK. Full screen has two routes: the fullscreen button resizes webLL and sets
 * fullScreenFlag, which the back key undoes, and the page's own full screen view is moved into
 * mFullscreenContainer by MyWebChromeClient.
 */
package com.garrivik.wangxing;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.adapter.InfoChangeReplyAdapter;
import com.garrivik.adapter.NoticeReplyAdapter;
import com.garrivik.command.RemoteConnect;
import com.garrivik.data.DataWrap;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Common;
import com.garrivik.util.PreferencesUtils;
import com.garrivik.util.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

@SuppressLint("ClickableViewAccessibility")
@SuppressWarnings("deprecation")
public class VideoPlayNActivity extends SwipeBackActivity implements  View.OnClickListener,OnMessageHandlerListener {
	/**
	 * Set from the intent in loadData, then replaced by action.video.videoId when the detail
	 * arrives; the reply, collect, like and score requests all send it.
	 */
	String videoId;
	TextView noticeTitleView;
	TextView likeNumView;
	TextView createTimeView;
	TextView noticeContentView;
	ListView replyListView;
	Button replyBtn;
	Button shareBtn;
	Button collectBtn;
	Button replyMainBtn;
	EditText replyContentView;
	String replyContent;
	String ownerName,ownerLogo,ownerId;
	Button fullScreenBtn;
	/**
	 * True only between setFullScreen and quitFullScreen; onKeyDown reads it to decide whether
	 * back leaves full screen or falls through to the default handling.
	 */
	boolean fullScreenFlag;
	LinearLayout mainShare,mainreply,mainProve,leftTop,infoTitleLL,infoContentLL,webLL;
	TextView titleTV,ownerUserTV,openTv;
	ImageView backIV;
	ImageView animationIV;
	View footView;
	ProgressDialog progressDialog;
	private Animation animation;
	/**
	 * Request codes passed to obtain(code); they come back as msg.arg1, so each must differ from
	 * the others for OnMessageHandler to route answers.
	 */
	private final int proveSubmit = 100;
    private final int proveSubmit_R = 101;
    private final int collectSubmit = 102;
	/**
	 * Rows for NoticeReplyAdapter, keyed userName, userIconUrl, replyCreateTime, replyContent,
	 * reLocation, proveCount, reId and userId; the detail answer appends rows and a posted reply
	 * is inserted at index 0.
	 */
	List<HashMap<String, Object>>replyList;
	NoticeReplyAdapter nrAdapter;
	private AnimationDrawable animationDrawable;
	Spanned text;
	/**
	 * Size of webLL saved by setFullScreen and restored by quitFullScreen; both stay 0 until full
	 * screen has been entered once.
	 */
	int oriWidth = 0, oriHeight = 0;
	/**
	 * uId, uName and userIconUrl are refreshed in onResume and sent with replies, collects and
	 * score requests.
	 */
	String shareTitle, uId = "0", shareContent, uName = "", userIconUrl = "", videoLogo = "", videoUrl = "";
	/**
	 * loadData appends the video id to form shareURL, so videoId "15" gives this base followed by
	 * "15".
	 */
	String baseURL = RemoteConnect.getInfoShareBase() + "/action/mod-android/videoDetailM.action?videoId=";
	String shareURL = "";
	String shareImgUrl = "";
	/**
	 * Set when the share panel opens and cleared after the first onComplete, so one opening sends
	 * at most one score request.
	 */
	boolean flagShare;
	private String mPageName = "视频详细";
	/**
	 * A single share controller; every share click reconfigures its platforms and content from the
	 * current fields.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	MyWebChromeClient webChromeclient;
	//自定义加载页面的一些控件
	private View mLoadingView;
	private TextView loadTxt;
	//全屏播放时显示视频的容器
	private FrameLayout mFullscreenContainer;
	private RelativeLayout mContentView;
	// 播放视频的网络页面
	private WebView mWebView;
	private LayoutInflater mInflater;
	/**
	 * Non-null while the page's full screen view sits in mFullscreenContainer; onShowCustomView
	 * refuses a second view until onHideCustomView clears it.
	 */
	private View mCustomView = null;
	boolean first = true;
	/**
	 * Set when a detail answer carries an empty reply list.
	 */
	boolean isLastRow = false;
	/**
	 * Shows whatever Spanned is held in text in noticeContentView on any message it receives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			noticeContentView.setText(text);
			noticeContentView.postInvalidate();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews and initWebView must run before loadData, which loads the URL into mWebView.
		setContentView(R.layout.play_n);
		fullScreenFlag = false;
		initViews();
		initWebView();
		// Hardware acceleration is requested only from API 14, the same limit onShowCustomView
		// checks before it takes over a full screen view.
		if (getPhoneAndroidSDK() >= 14) {
			getWindow()
			.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// mInflater must be set before addFooter, which inflates the footer through it.
		mInflater = getLayoutInflater();
		backIV = (ImageView)findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		collectBtn = (Button)findViewById(R.id.collect_btn);
		collectBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("视频详细");
		ownerUserTV = (TextView) findViewById(R.id.owner_name);
		ownerUserTV.setOnClickListener(this);
		noticeTitleView = (TextView)findViewById(R.id.notice_title);
		likeNumView = (TextView)findViewById(R.id.like_num);
		createTimeView = (TextView)findViewById(R.id.create_time);
		noticeContentView = (TextView)findViewById(R.id.notice_content);
		replyListView = (ListView)findViewById(R.id.reply_list);
		replyBtn = (Button)findViewById(R.id.reply_btn);
		replyMainBtn = (Button)findViewById(R.id.reply_btn_main);
		shareBtn = (Button)findViewById(R.id.share_btn);
		fullScreenBtn = (Button)findViewById(R.id.fullscreen_btn);
		// Alpha 150 out of 255 leaves the button partly see-through over the video.
		fullScreenBtn.getBackground().setAlpha(150);
		openTv = (TextView)findViewById(R.id.open_tv);
		mainShare = (LinearLayout) findViewById(R.id.main_share);
		mainreply = (LinearLayout) findViewById(R.id.main_reply);
		leftTop = (LinearLayout) findViewById(R.id.left_top);
		infoTitleLL = (LinearLayout) findViewById(R.id.info_title_ll);
		infoContentLL = (LinearLayout)findViewById(R.id.info_content_ll);
		webLL = (LinearLayout) findViewById(R.id.web_ll);
		mainProve = (LinearLayout) findViewById(R.id.ll_prove);
		replyContentView = (EditText)findViewById(R.id.reply_content);
		replyBtn.setOnClickListener(this);
		replyMainBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		mainProve.setOnClickListener(this);
		fullScreenBtn.setOnClickListener(this);
		openTv.setOnClickListener(this);
		replyList = new ArrayList<HashMap<String,Object>>();
		// The footer goes on before setAdapter, and because footView is then non-null, loadData
		// does not add a second one.
		addFooter();
		nrAdapter = new NoticeReplyAdapter(VideoPlayNActivity.this, replyList,1);
		// A tap on a reply sends a logged-out user to the login screen; a logged-in user gets the
		// reply box in place of the share bar, prefilled with the name the adapter passes.
		nrAdapter.setReplyClickListener(new InfoChangeReplyAdapter.ReplyClickListener() {
			@Override
			public void onReplyClick(String parentReplyId, String uName) {
				if(!Common.isLogin(VideoPlayNActivity.this)){
					Intent intent = new Intent();
					intent.setClass(VideoPlayNActivity.this, ThirdLoginActivity.class);
					startActivity(intent);
				}else{
					mainShare.setVisibility(View.GONE);
					mainreply.setVisibility(View.VISIBLE);
					replyContentView.requestFocus();
					replyContentView.setText(uName);
					Tools.showSoftKeyboard(replyContentView);
				}
			}
		});
		replyListView.setAdapter(nrAdapter);
		loadData();
		// Automatic activity tracking is turned off because onResume and onPause report the page
		// under mPageName.
		MobclickAgent.openActivityDurationTrack(false);//禁止默认的页面统计方式
        MobclickAgent.updateOnlineConfig(this); 
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	/**
	 * Finds the player views and lays a loading view, inflated from the list footer layout, over
	 * the main content; MyWebChromeClient writes the load percentage into its loadTxt.
	 */
	private void initViews() {
		mFullscreenContainer = (FrameLayout) findViewById(R.id.fullscreen_custom_content);
		mContentView =(RelativeLayout) findViewById(R.id.main_content);
		mWebView = (WebView) findViewById(R.id.webview_player);

		mLoadingView = View.inflate(this, R.layout.list_footview, null);
		loadTxt = (TextView) mLoadingView.findViewById(R.id.loadTxt);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mLoadingView.setLayoutParams(p);
		mContentView.addView(mLoadingView);
	}
	@SuppressLint({ "JavascriptInterface", "ClickableViewAccessibility", "InlinedApi" })
	private void initWebView()
	{
		// JavaScript, window opening and plugins are switched on for the video page, and file
		// access is switched off.
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(false);
		settings.setLoadWithOverviewMode(true);
		webChromeclient =new MyWebChromeClient();
		mWebView.setWebChromeClient(webChromeclient);
		mWebView.setWebViewClient(new MyWebViewClient());
	}
	/**
	 * Moves the page's own full screen view, such as an HTML5 player, into mFullscreenContainer
	 * and back, and reports load progress into the loading view.
	 */
	class MyWebChromeClient extends WebChromeClient{
		private CustomViewCallback mCustomViewCallback;
		private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		@SuppressLint("InlinedApi")
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Passes to the three-argument version with the saved orientation, then forces
			// landscape whether or not the view was taken.
			onShowCustomView(view, mOriginalOrientation, callback);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
			super.onShowCustomView(view, callback);
		}
		@SuppressLint("InlinedApi")
		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			// A second view while one is shown is ignored; below API 14 the view is not taken at
			// all.
			if(mCustomView != null){
				return;
			}
			if (getPhoneAndroidSDK() < 14) {
				return;
			}
			mFullscreenContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			// Saved, but onHideCustomView always returns to portrait instead of this value.
			mOriginalOrientation = getRequestedOrientation();
			mContentView.setVisibility(View.INVISIBLE);
			mFullscreenContainer.setVisibility(View.VISIBLE);
			mFullscreenContainer.bringToFront();
		}
		@Override
		public void onHideCustomView() {
			
			// Portrait and the main content are restored before the null check, so they come back
			// even when no custom view was taken.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mContentView.setVisibility(View.VISIBLE);
			if(mCustomView == null){
				return;
			}
			mCustomView.setVisibility(View.GONE);
			mFullscreenContainer.removeView(mCustomView);
			mCustomView = null;
			mFullscreenContainer.setVisibility(View.GONE);
			// Any exception from the callback is swallowed so the hide finishes.
			try {
				mCustomViewCallback.onCustomViewHidden();
			} catch (Exception e) {
			}
		}
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// For example, a progress of 40 shows "正在加载中...40%".
			loadTxt.setText("正在加载中..."+newProgress+"%");
			super.onProgressChanged(view, newProgress);
		}
	}
	class MyWebViewClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mLoadingView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.INVISIBLE);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mLoadingView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);

		}
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link is loaded inside this same WebView; returning true tells the WebView that
			// loading was handled here.
			view.loadUrl(url);
			return true;
		}

	}
	/**
	 * 获取Android版本号
	 */
	public static int getPhoneAndroidSDK() {
		// Parses the Build.VERSION.SDK string; if it is not a number the result stays 0, so every
		// check against 14 fails.
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();

		}
		return version;
	}
	@Override
	protected void onDestroy() {
		// Stops loading, calls onPause through reflection with any exception ignored, and detaches
		// the WebView from its parent before destroying it.
		mWebView.stopLoading();
		try {
			mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
		} catch (Exception e) {

		}
		ViewParent parent = mWebView.getParent();
		((ViewGroup) parent).removeView(mWebView);
		mWebView.destroy();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			mWebView.canGoBack();
		}
		// In button full screen, back restores portrait, leaves full screen and consumes the key;
		// otherwise the default handling runs, which usually closes the screen.
		if (KeyEvent.KEYCODE_BACK == keyCode&&fullScreenFlag) {
			resetOritation();
			quitFullScreen();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}

	}
	public void setOppositeOritation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	public void resetOritation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	/**
	 * Hides the bars and text, saves webLL's current size and then sets it to the display size;
	 * the RelativeLayout params assume webLL's parent is a RelativeLayout.
	 */
	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);     
		mainShare.setVisibility(View.GONE);
		mainreply.setVisibility(View.GONE);
		leftTop.setVisibility(View.GONE);
		infoTitleLL.setVisibility(View.GONE);
		infoContentLL.setVisibility(View.GONE);
		openTv.setVisibility(View.GONE);
		oriWidth = webLL.getWidth();
		oriHeight = webLL.getHeight();
		int width = Tools.getDisplayWidth(this);
		int height =Tools.getDisplayHeight(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
		webLL.setLayoutParams(lp);
		fullScreenFlag = true;
		fullScreenBtn.setVisibility(View.GONE);
	}
	/**
	 * Clears FLAG_FULLSCREEN by masking it out of the window attributes, then restores webLL at
	 * the saved size, centred horizontally. The reply box stays hidden, and the share bar is shown
	 * instead.
	 */
	private void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		mainShare.setVisibility(View.VISIBLE);
		leftTop.setVisibility(View.VISIBLE);
		infoTitleLL.setVisibility(View.VISIBLE);
		infoContentLL.setVisibility(View.VISIBLE);
		openTv.setVisibility(View.VISIBLE);
		int width = oriWidth;
		int height =oriHeight;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
		webLL.setGravity(Gravity.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		webLL.setLayoutParams(lp);
		fullScreenFlag = false;
		fullScreenBtn.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.reply_btn:
			 // The edit box is read again when the answer arrives, so its text must stay until
			 // then; the dialog shown here also marks a pending reply for the failure branch in
			 // OnMessageHandler.
			 replyContent = replyContentView.getText().toString();
			if(Common.isBlank(replyContent)){
				Toast.makeText(VideoPlayNActivity.this, "回复内容不能为空!", Toast.LENGTH_SHORT).show();
			}else if(Common.isBlank(videoId)){
				Toast.makeText(VideoPlayNActivity.this, "找不能相关视频!", Toast.LENGTH_SHORT).show();
			}else{
				progressDialog = new ProgressDialog(VideoPlayNActivity.this);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在评论...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				// Sent with plain obtain(), so the answer reaches the DATA_OK branch, which tells
				// it apart from the detail by the missing reply list.
				DataWrap data = new DataWrap("videoReply",videoId,uId,replyContent,Common.address);
				data.setOnMessageHandlerListener(VideoPlayNActivity.this);
				data.obtain();
				mainreply.setVisibility(View.GONE);
				mainShare.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.collect_btn:
			String imei = Common.getLocalImei(VideoPlayNActivity.this);
			// Sent with the collectSubmit code so the answer reaches the collect branch.
			DataWrap data = new DataWrap("collectSubmit", uId, imei, "3",videoId);
			data.setOnMessageHandlerListener(VideoPlayNActivity.this);
			data.obtain(collectSubmit);
			break;
		case R.id.share_btn:
			flagShare = true;
			mController.getConfig().removePlatform( SHARE_MEDIA.RENREN,
					SHARE_MEDIA.DOUBAN,SHARE_MEDIA.TENCENT);
			mController.setShareContent(shareContent+shareURL);
			addWXPlatform();
			addQQPlatform();
			mController.getConfig().setPlatformOrder(
					SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,SHARE_MEDIA.SINA);
			mController.setShareMedia(new UMImage(this,shareImgUrl));
			// The panel opens only after the detail has given a non-empty title; before that, a
			// click configures the controller but shows nothing.
			if(shareTitle!=null&&!shareTitle.equals("")){
				mController.openShare(this, new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {

					}
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						// Any code other than 40000 counts as shared. The circle platform adds 5
						// points and every other platform adds 2, so sharing to the circle toasts
						// "分享成功,得到5积分".
						if (eCode != 40000&&flagShare) {
							String scoreAdd = "2", strTemp;
							if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
								scoreAdd = "5";
							}
							strTemp = "分享成功,得到" + scoreAdd + "积分";
							Toast.makeText(VideoPlayNActivity.this, strTemp,
									Toast.LENGTH_LONG).show();
							String imei = Common
									.getLocalImei(VideoPlayNActivity.this);
							DataWrap data = new DataWrap("scoreAdd", uId,
									imei, scoreAdd, "1", videoId);
							// The answer is not handed to this screen: without a replyList it
							// would be taken for a posted reply.
							data.obtain();
						}
						flagShare = false;
					}
				});
			}
			break;
		case R.id.owner_name:
			Intent intent = new Intent(VideoPlayNActivity.this,UserCenterActivity.class);
			intent.putExtra("userId", ownerId);
			intent.putExtra("userName",ownerName);
			intent.putExtra("userLogo", ownerLogo);
			startActivity(intent);
			break;
		case R.id.reply_btn_main:
			if(!Common.isLogin(VideoPlayNActivity.this)){
				Intent in = new Intent();
				in.setClass(VideoPlayNActivity.this, ThirdLoginActivity.class);
				startActivity(in);
			}else{
				mainShare.setVisibility(View.GONE);
				mainreply.setVisibility(View.VISIBLE);
			}
			break;
        case R.id.ll_prove:
			
			String proveImei = Common.getLocalImei(VideoPlayNActivity.this);
			// Sent with the proveSubmit code; a successful answer animates tv_one and updates the
			// like count.
			DataWrap proveData = new DataWrap("proveSubmit", "7", videoId, proveImei);
			proveData.setOnMessageHandlerListener(VideoPlayNActivity.this);
			proveData.obtain(proveSubmit);
			break;
		case R.id.fullscreen_btn:
			setOppositeOritation();
			setFullScreen();
			break;
		case R.id.open_tv:
			// Hands videoUrl to whichever app handles ACTION_VIEW for it.
			Intent it = new Intent();
			it.setAction("android.intent.action.VIEW");    
			Uri content_url = Uri.parse(videoUrl);   
			it.setData(content_url);  
			startActivity(it);
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a saved login the user id defaults to "0" and the name and icon to empty
		// strings. Read on each resume, so a login made from this screen counts.
		uId = PreferencesUtils.getPreferenString(VideoPlayNActivity.this, "userId", "0");
		uName = PreferencesUtils.getPreferenString(VideoPlayNActivity.this, "userName", "");
		userIconUrl = PreferencesUtils.getPreferenString(VideoPlayNActivity.this, "userIconUrl", "");
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Single callback for every request this screen sends. Requests sent with obtain(code) are
	 * routed by msg.arg1 (proveSubmit, collectSubmit, proveSubmit_R); the video detail and the
	 * reply post arrive with msg.what == DATA_OK and are told apart by whether the response carries
	 * action.video.replyList. The footer is removed after any response, whichever branch ran.
	 */
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap)msg.obj;
		if(msg.arg1 == proveSubmit){
			TreeNodes mDataNodes = data.getDataNodes();
			if (null != mDataNodes) {
				String result = mDataNodes.getTreeNode("action.result");
				String errorId = mDataNodes.getTreeNode("action.linkId");
				final String proveCount = mDataNodes.getTreeNode("action.proveCount");
				// Result "1" means the user has already liked it, "0" means a new like, and any
				// other value is dropped without a message.
				if (result.equals("0")||result.equals("1")){
					if(result.equals("1")){
						Toast.makeText(VideoPlayNActivity.this, "您已经赞过了", Toast.LENGTH_SHORT).show();
					}else{
						final TextView likeNumTV = (TextView)findViewById(R.id.like_num);
						animation = AnimationUtils.loadAnimation(this, R.anim.nn);
						final TextView tv_one = (TextView) findViewById(R.id.tv_one);
						tv_one.setVisibility(View.VISIBLE);
						tv_one.startAnimation(animation);  
						// tv_one animates for 1000 ms, then hides and like_num shows the server's
						// new count.
						new android.os.Handler().postDelayed(new Runnable() 
						{  
							public void run() 
							{      
								tv_one.setVisibility(View.GONE);
								likeNumTV.setText(proveCount);
							}  
						}, 1000);
					}
				}
			}
		}else if(msg.arg1==collectSubmit){
			TreeNodes mDataNodes = data.getDataNodes();
			if (null != mDataNodes) {
				String result = mDataNodes.getTreeNode("action.result");
				String errorId = mDataNodes.getTreeNode("action.linkId");
				String collectCount = mDataNodes.getTreeNode("action.collectCount");
				int i = msg.arg2;
				// Result "0" is a new collect and "1" one already made; any other value toasts a
				// failure.
				if (result.equals("0")||result.equals("1")){
					if(result.equals("1")){
						Toast.makeText(VideoPlayNActivity.this, "您已经收藏了", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(VideoPlayNActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(VideoPlayNActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
				}
			}
		}else if(msg.arg1 ==proveSubmit_R){
			TreeNodes mDataNodes = data.getDataNodes();
			if (null != mDataNodes) {
				String result = mDataNodes.getTreeNode("action.result");
				String errorId = mDataNodes.getTreeNode("action.linkId");
				String proveCount = mDataNodes.getTreeNode("action.proveCount");
				int i = msg.arg2;
				if (result.equals("0")||result.equals("1")){
					if(result.equals("1")){
						Toast.makeText(VideoPlayNActivity.this, "您已经赞过了", Toast.LENGTH_SHORT).show();
					}
					// msg.arg2 is taken as the row index in replyList whose proveCount is
					// replaced; the row is updated for both "0" and "1".
					HashMap<String,Object> hm = replyList.get(i);
					hm.put("proveCount", proveCount);
					replyList.set(i, hm);
					nrAdapter.notifyDataSetChanged();
				}
			}

		}else if (msg.what ==DataWrap.DATA_OK ){
			TreeNodes mDataNodes = data.getDataNodes();
			if (null != mDataNodes) {
				String result = mDataNodes.getTreeNode("action.result");
				TreeNode listNode = mDataNodes.returnTreeNode("action.video.replyList");
				// Only the detail answer carries action.video.replyList; without it the answer is
				// taken for a posted reply.
				if(listNode!=null){
					TreeNodes listNodes = listNode.getSubNodes();
					int count = listNodes.size();
					if(result.equals("0")){
						String videoTitle = mDataNodes.getTreeNode("action.video.title");
						String timeStr = mDataNodes.getTreeNode("action.video.postTime");
						videoId = mDataNodes.getTreeNode("action.video.videoId");
						String likeNum = mDataNodes.getTreeNode("action.video.proveCount");
						likeNumView.setText(likeNum);
						ownerId = mDataNodes.getTreeNode("action.video.uId");
						// A missing owner id becomes "0", and the owner name link is shown only
						// for a non-zero id.
						if(ownerId==null) ownerId="0";
						if(!ownerId.equals("0"))ownerUserTV.setVisibility(View.VISIBLE);
						ownerName = mDataNodes.getTreeNode("action.video.uName");
						if(ownerName==null) ownerName="";
						ownerUserTV.setText(ownerName);
						ownerLogo = mDataNodes.getTreeNode("action.video.uLogo");
						if(ownerLogo==null) ownerLogo="";
						String videoContent = mDataNodes.getTreeNode("action.video.textContent");
						Log.i("noticeTitle", videoTitle);
						noticeTitleView.setText(videoTitle);
						shareTitle = videoTitle;
						// A non-empty title gets the "【视频】" prefix for sharing; an empty one keeps
						// the share panel closed.
						if(shareTitle!=null&&!shareTitle.equals("")){
							shareTitle = "【视频】"+shareTitle;
						}
						// The share text keeps at most 25 characters: a 30-character text becomes
						// its first 25 followed by "...".
						if(videoContent.length() > 25)
						{
							shareContent = videoContent.substring(0, 25) + "...";
						}else{
							shareContent = videoContent;
						}
						// postTime must be "yyyy-MM-dd HH:mm:ss"; if parsing fails, createTimeView
						// keeps its old text.
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							long timeLong = sdf.parse(timeStr).getTime();
							String createTime = Common.getTimeState(timeLong);
							createTimeView.setText(createTime);
						} catch (Exception ignored) {
						}
						Log.i("noticeContent",videoContent);
						noticeContentView.setText(videoContent);
						// Rows are built into a temporary list and appended together, then the
						// adapter is told once.
						if(count!=0){
							List<HashMap<String,Object>> temp = new ArrayList<HashMap<String,Object>>();
							for(int i=0;i<count;i++){
								HashMap<String,Object> m = new HashMap<String,Object>();
								TreeNode subNode = listNodes.getTreeNode(i);
								String userName = subNode.getSubNodes().getTreeNode("uName");
								String userIconUrl = subNode.getSubNodes().getTreeNode("photo");
								String creatTime = subNode.getSubNodes().getTreeNode("reTime");
								String replyListContent = subNode.getSubNodes().getTreeNode("reContent");
								String reLocation = subNode.getSubNodes().getTreeNode("reLocation");
								String reId = subNode.getSubNodes().getTreeNode("reId");
								String proveCount = subNode.getSubNodes().getTreeNode("proveCount");
								String uId = subNode.getSubNodes().getTreeNode("uId");
								m.put("userName", userName);
								m.put("userIconUrl",userIconUrl);
								m.put("replyCreateTime",creatTime);
								m.put("replyContent", replyListContent);
								m.put("reLocation", reLocation);
								m.put("proveCount", proveCount);
								m.put("reId", reId);
								m.put("userId", uId);
								temp.add(m);
							}
							replyList.addAll(temp);
							nrAdapter.notifyDataSetChanged();
						}else{
							isLastRow = true;
						}
					}
				}else{
					// The new row is built locally from the edit box, the current user's name and
					// icon, and the current time, and it goes at the top. If the box is empty by
					// now, nothing is added and the dialog is not dismissed here.
					replyContent = replyContentView.getText().toString();
					if(!Common.isBlank(replyContent)){
						HashMap<String,Object> reMap = new HashMap<String,Object>();
						reMap.put("userName", uName);
						reMap.put("reLocation", Common.address);
						reMap.put("userIconUrl", userIconUrl);
						reMap.put("replyCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
						reMap.put("replyContent", replyContent);
						reMap.put("proveCount", "0");
						// 新评论的 id（赞和回复它时要用）与作者
						reMap.put("reId", mDataNodes.getTreeNode("action.reId"));
						reMap.put("userId", uId);
						replyList.add(0, reMap);
						nrAdapter.notifyDataSetChanged();
						replyContent = "";
						replyContentView.setText(replyContent);
						replyContentView.postInvalidate();
						Toast.makeText(VideoPlayNActivity.this, "评论成功!", Toast.LENGTH_SHORT).show();
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}

				}
			}

			
		}else if (progressDialog != null){
			// A failed answer while a reply is pending is that reply's: the server refused it or
			// could not be reached.
			Toast.makeText(VideoPlayNActivity.this, "评论失败!", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Runs after every answer, whichever branch handled it.
		removeFooter();
	}
	/**
	 * Starts the page load and the detail request together; the answer arrives later through
	 * OnMessageHandler.
	 */
	private void loadData() {
		if(footView==null){
			addFooter();
		}
		Intent intent = getIntent();
		// This local shadows the field; it is copied into this.videoId below.
		String videoId = intent.getStringExtra("VIDEO_ID");
		videoLogo = intent.getStringExtra("VIDEO_LOGO");
		String url = intent.getStringExtra("url");
		videoUrl = url;
		mWebView.loadUrl(url);
		this.videoId = videoId;
		// Built from the intent's id, not from the id the detail answer later returns.
		shareURL = baseURL+videoId;
		shareImgUrl = videoLogo;
		DataWrap data = new DataWrap("videoDetail",videoId);
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}
	//底部加载标志
	private void addFooter() {
		// Each call inflates and adds a new footer and starts its loading animation; callers check
		// footView first so that only one footer is added.
		footView = mInflater.inflate(R.layout.list_footview, null);
		animationIV = (ImageView)footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable)animationIV.getDrawable();
		animationDrawable.start();
		replyListView.addFooterView(footView);
	}
	private void removeFooter() {
		// Sets footView to null so that loadData knows to add a new footer.
		animationDrawable.stop();
		replyListView.removeFooterView(footView);
		footView = null;
	}
	//添加微信及朋友圈分享平台
	private void addWXPlatform() {
		// Registers a handler for chats and one for the circle under the same app id, then gives
		// the controller separate content for each, built from the share fields as they are at
		// click time.
		String appId = "WECHAT_APP_ID_PLACEHOLDER";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId);
		wxHandler.addToSocialSDK();

		// 微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		//设置分享文字和title
		UMImage mUMImgBitmap = new UMImage(this,shareImgUrl);
		weixinContent.setShareContent(shareContent);
		weixinContent.setTitle(shareTitle);
		//设置分享内容跳转URL
		weixinContent.setTargetUrl(shareURL);
		//设置分享图片
		weixinContent.setShareImage(mUMImgBitmap);
		mController.setShareMedia(weixinContent);
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appId);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		//微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		//设置分享文字和title
		circleMedia.setShareContent(shareContent);
		circleMedia.setTitle(shareTitle);
		//设置分享图片内容
		circleMedia.setShareImage(mUMImgBitmap);
		circleMedia.setTargetUrl(shareURL);
		mController.setShareMedia(circleMedia);
	}
	@SuppressWarnings("deprecation")
	private void addQQPlatform() {
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				"QQ_APP_ID_PLACEHOLDER", "QQ_APP_KEY_PLACEHOLDER");
		qqSsoHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();

		//设置分享文字
		qqShareContent.setShareContent(shareContent);
		//设置标题
		qqShareContent.setTitle(shareTitle);
		UMImage mUMImgBitmap = new UMImage(this,shareImgUrl);
		//设置图片
		qqShareContent.setShareImage(mUMImgBitmap);
		qqShareContent.setTargetUrl(shareURL);
		mController.setShareMedia(qqShareContent);
	}
}
