/*
 * Runs the app's main screen: a tab host with four tabs, each running a child activity, plus a
 * sliding side drawer. onCreate turns push on or off from the stored "closePush" flag, starts an
 * update check, and starts periodic Baidu location, whose province plus city goes into
 * Common.address. It then builds the tabs and registers itself and the drawer with LocApplication.
 * Each tab change restyles the tab bar and reloads the current child's head picture on a worker
 * thread, which hands the bitmap to the main-thread handler. The stored "userId" decides whether
 * the drawer shows its login or logout view.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.util.Common;
import com.garrivik.util.DialogHelper;
import com.garrivik.util.PreferencesUtils;
import com.garrivik.util.UpdateManager;
import com.garrivik.view.DrawerView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

public class SetMainActivity extends TabActivity {
	
	/**
	 * Created and started in onCreate, stopped and cleared in onDestroy.
	 */
	private LocationClient locationClient =null ;
	
	/**
	 * Request code matched in onActivityResult; a screen started with it refreshes the drawer's
	 * login state when it returns RESULT_OK.
	 */
	public static final int LOGIN = 1;
	/**
	 * 5 * 60 * 1000 = 300000 ms, the scan span between periodic location fixes.
	 */
	private static final int UPDATE_TIME = 5 * 60 * 1000;

	TabHost tabHost;
	TabWidget widgets;
	LayoutInflater inflater;
	private DrawerView drawView;
	/**
	 * Built by initSlidingMenu and also handed to LocApplication.setSlideDrawer in onCreate;
	 * onKeyDown dereferences it, so it must be set before key events arrive.
	 */
	public SlidingMenu side_drawer;
	private PushAgent mPushAgent;
	


	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always gives a difference above 2000 ms and shows the hint.
	 */
	private long mExitTime;
	double latitude;
	double longitude;
	/**
	 * Message code that handler uses to apply a loaded head-picture bitmap.
	 */
	final int showUserIcon = 3;
	
    
	UpdateManager updateMan;
	
	ProgressDialog progressDialog;
	
	/**
	 * 加载滑动界面
	 */
	protected void initSlidingMenu() {
		// drawView and side_drawer are used by setMainHeadPic, onActivityResult and onKeyDown, so
		// onCreate calls this before any of them.
		drawView = new DrawerView(this);
		side_drawer = drawView.initSlidingMenu();
	}

	/**
	 * 按返回键关闭滑动
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true marks the key as consumed; the menu key is swallowed with no action.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open drawer on either side and only then counts toward exiting.
			if (side_drawer.isMenuShowing() || side_drawer.isSecondaryMenuShowing())// isSecondaryMenuShowing
																					// 判断右侧sliding界面是否被打开
			{
				side_drawer.showContent();
			} else {
				// 连续按两次返回键就退出
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, "在按一次退出", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_view_tab);
		
		
		// umeng推送
		mPushAgent = PushAgent.getInstance(this);
		// 注册推送
		mPushAgent.onAppStart();
		
		
		
		
		// Only a stored "1" disables push; an absent key (default "0") or any other value enables
		// it.
		if(PreferencesUtils.getPreferenString(this, "closePush", "0").equals("1")){
			mPushAgent.disable();
		}else{
			mPushAgent.enable();
		}
		
		// 检测版本更新
		updateMan = new UpdateManager(SetMainActivity.this, appUpdateCb);
		updateMan.checkUpdate();
		// 定位开启
		LocApplication app = (LocApplication) this.getApplication();
	
		// The map manager lives on the application object, so it is created once and reused when
		// this activity is recreated.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
		}
		
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(2); // 设置定位优先级
		option.setProdName("LocationDemo"); // 设置产品线名称
		option.setScanSpan(UPDATE_TIME); // 定时定位，每隔5分钟定位一次
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation loc) {
				if (loc != null) {
					// Concatenating null province or city values yields the text "null", hence the
					// contains check. Common.address keeps its previous value unless the result is
					// non-blank and free of "null".
					String temp = loc.getProvince()+ loc.getCity();
					
					if (!Common.isBlank(temp) && !temp.contains("null")) {
						Common.address = temp;
					}
					

				}
			}

			@Override
			public void onReceivePoi(BDLocation location) {
				
			}
		});
		// Started only after the options and listener are in place, so the first fix already uses
		// them.
		locationClient.start();

		// 主栏目标签
		tabHost = getTabHost();
		widgets = tabHost.getTabWidget();
		// inflater and widgets must be set before createIndicator runs for the tabs below.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 侧滑栏目
		initSlidingMenu();
		app.setSlideDrawer(side_drawer);
		String tabName;
		TabHost.TabSpec spec;

		tabName = "资讯";
		spec = tabHost.newTabSpec(tabName);
		Intent noticeIntent = new Intent(this, NewNoticeMainActivity.class);
		spec.setIndicator(createIndicator(tabName, R.drawable.user_g));
		// Tab indexes follow this add order: 0 news, 1 video, 2 circle, 3 equipment.
		// setCurrentTabBackImg relies on that order for its icons.
		spec.setContent(noticeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(spec);

		tabName = "视频";
		spec = tabHost.newTabSpec(tabName);
		Intent videoIntent = new Intent(this, VideoDocMainActivity.class);
		// Passes videoType "1" to the video tab's activity.
		videoIntent.putExtra("videoType", "1");
		spec.setIndicator(createIndicator(tabName, R.drawable.user_g));
		spec.setContent(videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(spec);

		tabName = "圈子";
		spec = tabHost.newTabSpec(tabName);
		Intent infoChangeIntent = new Intent(this, InfoChangeMainActivity.class);
		spec.setIndicator(createIndicator(tabName, R.drawable.user_g));
		spec.setContent(infoChangeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(spec);

		tabName = "装备";

		spec = tabHost.newTabSpec(tabName);
		Intent equiIntent = new Intent(this, EquiActivity.class);
		spec.setIndicator(createIndicator(tabName, R.drawable.user_g));
		spec.setContent(equiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(spec);

		// Styles the bar for the initially selected tab, because the change listener is registered
		// only afterwards.
		setCurrentTabBackImg();
		String userIconUrl = PreferencesUtils.getPreferenString(SetMainActivity.this, "userIconUrl", "");
		this.setMainHeadPic(userIconUrl);
		// 监听当前选项卡
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				setCurrentTabBackImg();
				String userIconUrl = PreferencesUtils.getPreferenString(SetMainActivity.this, "userIconUrl", "");
				setMainHeadPic(userIconUrl);
			}
		});
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		
		app.setMainActivity(this);
	}
	
	
	/**
	 * Each call builds a new dialog and replaces the reference, so dismissProgressDialog reaches
	 * only the most recent one.
	 */
	public void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Does nothing when no dialog is referenced or showing; the reference is cleared after
	 * dismissal.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Looks up the current tab's child activity by tag through the local activity manager. It
	 * takes the head-picture view from whichever of the four child types it is and loads photo
	 * into it. With no child or an unknown type, no image is loaded, but the drawer's login view
	 * is still refreshed. Returns the current tab index.
	 */
	public int setMainHeadPic(String photo){
		Activity currentActivity = null;
		tabHost = getTabHost();
		RoundImageView headpic = null;
		currentActivity = getLocalActivityManager().getActivity(tabHost.getCurrentTabTag());
		if (currentActivity != null) {
			if (currentActivity instanceof NewNoticeMainActivity) {
				 headpic = ((NewNoticeMainActivity) currentActivity).getHeadPic();
				
			}
			if (currentActivity instanceof VideoDocMainActivity) {
				headpic = ((VideoDocMainActivity) currentActivity).getHeadPic();
				
			}
			if (currentActivity instanceof InfoChangeMainActivity) {
				headpic = ((InfoChangeMainActivity) currentActivity).getHeadPic();
				
			}

			if (currentActivity instanceof EquiActivity) {
				headpic = ((EquiActivity) currentActivity).getHeadPic();
				
			}
			
			
		}
		
		if(headpic != null){
			this.loadHeadImg(headpic, photo);
		}
		

		// A stored userId of "0" (also the default when absent) means nobody is logged in.
		if(PreferencesUtils.getPreferenString(SetMainActivity.this, "userId", "0").equals("0")){
			this.drawView.showLogoutView();
		}else{
			this.drawView.showLoginView();
		}
		return tabHost.getCurrentTab();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case LOGIN:
			if (resultCode == RESULT_OK) {
				// 登录成功
				Log.i("onActivityResult", "登录成功 ");
				
				if(PreferencesUtils.getPreferenString(SetMainActivity.this, "userId", "0").equals("0")){
					this.drawView.showLogoutView();
				}else{
					this.drawView.showLoginView();
				}
				
				

			}
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the client only if it was started, and drops the reference so it is not reused.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null; 
		}
		
	}

	/**
	 * Inflated against widgets for layout parameters but not attached, because the tab host adds
	 * the indicator itself.
	 */
	private View createIndicator(String labelName, int labelImgId) {
		View labelView;
		TextView label;
		ImageView image;

		// 获取特定Tab项的视图
		labelView = inflater.inflate(R.layout.tab_indicator_view, widgets, false);

		// 设置标签
		label = (TextView) labelView.findViewById(R.id.tab_title);
		label.setText(labelName);

		image = (ImageView) labelView.findViewById(R.id.tab_icon);
		image.setImageResource(labelImgId);

		return labelView;
	}

	// 设置选项卡的背景图片
	private void setCurrentTabBackImg() {
		int index;
		ImageView icon;
		TextView title;
		RelativeLayout layout;

		index = tabHost.getCurrentTab();
		for (int i = 0; i < widgets.getChildCount(); i++) {
			if (i == index) { // 当前选项卡高亮
				
				layout = (RelativeLayout) widgets.getChildAt(i);
				icon = (ImageView) layout.findViewById(R.id.tab_icon);
				title = (TextView) layout.findViewById(R.id.tab_title);
				if (i == 0) {
					icon.setImageResource(R.drawable.headquarter_functions_white);
					title.setTextColor(getResources().getColor(R.color.green));
				} else if (i == 3) {
					icon.setImageResource(R.drawable.contacts_white);
					title.setTextColor(getResources().getColor(R.color.green));
				} else if (i == 2) {
					icon.setImageResource(R.drawable.mobile_office_white);
					title.setTextColor(getResources().getColor(R.color.green));
				} else if (i == 1) {
					icon.setImageResource(R.drawable.jingyantan_white);
					title.setTextColor(getResources().getColor(R.color.green));
				} else if (i == 4) {
					icon.setImageResource(R.drawable.set_dark);
					title.setTextColor(getResources().getColor(R.color.green));
				}
			} else { // 非选项卡透明
				layout = (RelativeLayout) widgets.getChildAt(i);
				layout.setBackgroundDrawable(null);
				icon = (ImageView) layout.findViewById(R.id.tab_icon);
				title = (TextView) layout.findViewById(R.id.tab_title);
				if (i == 0) {
					icon.setImageResource(R.drawable.headquarter_functions);
					title.setTextColor(getResources().getColor(R.color.bottom_navi_color));
				} else if (i == 3) {
					icon.setImageResource(R.drawable.contacts);
					title.setTextColor(getResources().getColor(R.color.bottom_navi_color));
				} else if (i == 2) {
					icon.setImageResource(R.drawable.mobile_office);
					title.setTextColor(getResources().getColor(R.color.bottom_navi_color));
				} else if (i == 1) {
					icon.setImageResource(R.drawable.jingyantan);
					title.setTextColor(getResources().getColor(R.color.bottom_navi_color));
				} else if (i == 4) {
					icon.setImageResource(R.drawable.set_black);
					title.setTextColor(getResources().getColor(R.color.bottom_navi_color));
				}
			}
		}
	}
	
	 /**
	  * A blank Photo does nothing. Otherwise a worker thread maps Photo to a local file name
	  * through DirectoryBuilder.findCfgByName and decodes it with Common.getSDBitmap. It posts a
	  * view-to-bitmap map to handler, so the view is touched only on the main thread. If no bitmap
	  * is found, no message is sent and the view keeps its image.
	  */
	 public void loadHeadImg(ImageView imgView, String Photo) {
			if (!Common.isBlank(Photo)) {
				Thread t = new Thread() {
					public void run() {
							
							String file_name = DirectoryBuilder.findCfgByName(Photo);

							Bitmap bmpLoc = Common.getSDBitmap(file_name, SetMainActivity.this);
							Message bmpMsg;
							if (bmpLoc != null) {
								HashMap<ImageView, Bitmap> map = new HashMap<ImageView, Bitmap>();
								map.put(imgView, bmpLoc);
								bmpMsg = handler.obtainMessage(showUserIcon, map);
								handler.sendMessage(bmpMsg);
							} 
						
						
					}
				};
				t.start();
			}

		}
	
	/**
	 * Created during field initialisation on the main thread, so its messages run on the main
	 * looper; codes other than showUserIcon are ignored.
	 */
	Handler handler = new Handler() {
		   public void handleMessage(Message msg) {
			   super.handleMessage(msg);
		    switch (msg.what) {
		     case showUserIcon:
		    	 HashMap<ImageView,Bitmap> map = (HashMap<ImageView,Bitmap > )msg.obj; 
		         for(Map.Entry<ImageView,Bitmap> entry: map.entrySet()){
		        	 ImageView imgView = entry.getKey();
		        	 Bitmap bitmap = entry.getValue();
		        	 imgView.setImageBitmap(bitmap); 
		        	 imgView.postInvalidate();
		         }
		    	 
		     
		    	 
		      break;
		    }
		   }
	};
	
	/**
	 * Receives UpdateManager events for this screen. Progress goes to updateProgressDialog only
	 * while it is showing. A successful download calls updateMan.update(). A failed one shows a
	 * confirm dialog whose download button retries through downloadPackage and whose second button
	 * has no listener. The check callbacks do nothing here.
	 */
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {

		@Override
		public void downloadProgressChanged(int progress) {
			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
				updateProgressDialog.setProgress(progress);
			}

		}

		@Override
		public void downloadCanceled() {

		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {

			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {

				updateProgressDialog.dismiss();
			}
			if (sucess) {

				updateMan.update();
			} else {

				DialogHelper.Confirm(SetMainActivity.this, R.string.dialog_error_title, R.string.dialog_downfailed_msg,
						R.string.dialog_downfailed_btndown, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateMan.downloadPackage();
							}
						}, R.string.dialog_downfailed_btnnext, null);

			}

		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {

		};

		@Override
		public void checkGetURLCompleted(String URL, String port, String commShareURL,
				String weixShareURL, String infoShareBase) {
			
		};

	};

	protected ProgressDialog updateProgressDialog;
}
