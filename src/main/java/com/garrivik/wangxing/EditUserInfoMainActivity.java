/*
 * Hosts a four-tab bottom navigation screen and, while it lives, keeps a Baidu location client
 * running that writes the current city and district into Common.address. onCreate starts an update
 * check whose results come back through appUpdateCb, makes sure the application holds a
 * BMapManager, and starts location. It then builds the tabs and finally starts the Umeng push and
 * update agents. Each tab runs its own activity, setCurrentTabBackImg repaints the indicators at
 * creation and on every tab change, and onDestroy stops the location client.
 */
package com.garrivik.wangxing;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.garrivik.util.Common;
import com.garrivik.util.DialogHelper;
import com.garrivik.util.UpdateManager;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

public class EditUserInfoMainActivity extends TabActivity{
	TabHost tabHost;
	TabWidget widgets;
	LayoutInflater inflater;
	double latitude;
	double longitude;
	private LocationClient locationClient = null;

	/** 更新间隔时间单位毫秒 */
    private static final int UPDATE_TIME = 5*60*1000;
    UpdateManager updateMan;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view_tab);
		
        //初始化更新管理器
		updateMan = new UpdateManager(this, appUpdateCb);
		//检查是否需要更新
		updateMan.checkUpdate();
		
		LocApplication app = (LocApplication) getApplication();
		// The map manager is kept on the application object, so it is created only on the first
		// start and reused afterwards.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
		}
				
        locationClient = new LocationClient(this);
        //注册位置监听器，代码在后面
	    LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");     // 返回的定位结果包含地址信息
		option.setOpenGps(true);       // 打开gps
		option.setCoorType("bd09ll");  // 设置坐标类型
		option.setPriority(2); // 设置网络优先
		option.setProdName("LocationDemo"); // 设置产品线名称
		option.setScanSpan(UPDATE_TIME); // 定时定位，每隔5分钟更新一次坐标
		locationClient.setLocOption(option);
		// Results arrive asynchronously through this listener, once per scan span after start()
		// below.
		locationClient.registerLocationListener(new BDLocationListener(){

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null){
					// 组装当前位置
			        String address = new StringBuilder()
			        .append(location.getCity()).append(location.getDistrict())
			        .toString();
			        // StringBuilder appends the text "null" for a null city or district, so the
			        // contains check drops partial results. For example, a null district with city
			        // "X" gives "Xnull", which is ignored and leaves the previous Common.address
			        // in place.
			        if(!Common.isBlank(address) && !address.contains("null")){
			        	//把当前地址赋予全局变量
				        Common.address = address;
			        }
				}
		    }

			@Override
			public void onReceivePoi(BDLocation location) {
				
			}
		});
		// Started only after the options and listener are set, so results already go through both.
		locationClient.start();
		tabHost = getTabHost();
		widgets = tabHost.getTabWidget();
		
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		TabHost.TabSpec tabSpec;
		//第一tab资讯
		tabSpec = tabHost.newTabSpec("资讯");
		Intent noticeIntent = new Intent(this,NewNoticeMainActivity.class);
		// Every tab starts with the same icon; setCurrentTabBackImg replaces it with the icon for
		// its index.
		tabSpec.setIndicator(createIndicator("资讯",R.drawable.user_g));
		tabSpec.setContent(noticeIntent);
		tabHost.addTab(tabSpec);
		//第二tab视频
		tabSpec = tabHost.newTabSpec("视频");
		Intent videoIntent = new Intent(this,VideoDocMainActivity.class);
		videoIntent.putExtra("videoType", "2");
		tabSpec.setIndicator(createIndicator("视频",R.drawable.user_g));
		tabSpec.setContent(videoIntent);
		tabHost.addTab(tabSpec);
		//第三tab圈子
		tabSpec = tabHost.newTabSpec("圈子");
		Intent infoChangeIntent = new Intent(this,InfoChangeActivity.class);
		tabSpec.setIndicator(createIndicator("圈子",R.drawable.user_g));
		tabSpec.setContent(infoChangeIntent);
		tabHost.addTab(tabSpec);
		//第四tab动态
		tabSpec = tabHost.newTabSpec("动态");
		Intent docIntent = new Intent(this,OtherDocActivity.class);
		tabSpec.setIndicator(createIndicator("动态",R.drawable.user_g));
		tabSpec.setContent(docIntent);
		tabHost.addTab(tabSpec);
		// Called only after all four tabs are added, because it walks the widget's children by
		// index.
		setCurrentTabBackImg();
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				setCurrentTabBackImg();
			}
		});	
		
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也进行更新提醒
		UmengUpdateAgent.update(this);
	}

	 @Override 
	 protected void onDestroy() { 
		super.onDestroy();
		 // Stopping here ends the five-minute periodic requests together with the activity.
		 if (locationClient != null && locationClient.isStarted()) {  
			 locationClient.stop();    
		     locationClient = null;  
		 }
	 } 

	/**
	 * 设置当前Tab的背景
	 */
	private void setCurrentTabBackImg(){
		// Repaints every indicator. The one at the current index gets the white icon variant and a
		// green title. Every other indicator loses its background and gets the plain icon and a
		// bottom_navi_color title. For example, after switching to index 1, child 1 shows
		// contacts_white in green while children 0, 2 and 3 revert.
		int index = tabHost.getCurrentTab();
		for (int i = 0; i < widgets.getChildCount(); i++) {
			if (i == index) {
				RelativeLayout relativeLayout = (RelativeLayout) widgets.getChildAt(i);
				ImageView imgView = (ImageView)relativeLayout.findViewById(R.id.tab_icon);
				TextView txtView = (TextView)relativeLayout.findViewById(R.id.tab_title);
				if (i == 0) {
					imgView.setImageResource(R.drawable.headquarter_functions_white);
					txtView.setTextColor(getResources().getColor(R.color.green));
				} else if (i == 1) {
					imgView.setImageResource(R.drawable.contacts_white);
					txtView.setTextColor(getResources().getColor(R.color.green));
				} else if (i == 2){
					imgView.setImageResource(R.drawable.mobile_office_white);
					txtView.setTextColor(getResources().getColor(R.color.green));
				} else if (i == 3){
					imgView.setImageResource(R.drawable.jingyantan_white);
					txtView.setTextColor(getResources().getColor(R.color.green));
				} else if (i == 4) {
					imgView.setImageResource(R.drawable.set_dark);
					txtView.setTextColor(getResources().getColor(R.color.green));
				}
			} else {
				RelativeLayout relativeLayout = (RelativeLayout) widgets.getChildAt(i);
				relativeLayout.setBackgroundDrawable(null);
				ImageView imgView = (ImageView)relativeLayout.findViewById(R.id.tab_icon);
				TextView txtView = (TextView)relativeLayout.findViewById(R.id.tab_title);
				if (i == 0) {
					imgView.setImageResource(R.drawable.headquarter_functions);
					txtView.setTextColor(getResources().getColor(R.color.bottom_navi_color));
				} else if (i == 1) {
					imgView.setImageResource(R.drawable.contacts);
					txtView.setTextColor(getResources().getColor(R.color.bottom_navi_color));
				} else if (i == 2){
					imgView.setImageResource(R.drawable.mobile_office);
					txtView.setTextColor(getResources().getColor(R.color.bottom_navi_color));
				} else if (i == 3){
					imgView.setImageResource(R.drawable.jingyantan);
					txtView.setTextColor(getResources().getColor(R.color.bottom_navi_color));
				} else if (i == 4) {
					imgView.setImageResource(R.drawable.set_black);
					txtView.setTextColor(getResources().getColor(R.color.bottom_navi_color));
				}
			}
		}
	}
	/**
	 * 向TabHost中添加indicator
	 */
	private View createIndicator(String title,int iconResId) {
		// Passing widgets with attach set to false only supplies layout parameters; the tab host
		// attaches the view when addTab runs.
		View indicator = inflater.inflate(R.layout.tab_indicator_view, widgets, false);
		TextView textView = (TextView)indicator.findViewById(R.id.tab_title);
		textView.setText(title);
		ImageView imgView = (ImageView)indicator.findViewById(R.id.tab_icon);
		imgView.setImageResource(iconResId);
		return indicator;
	}
	
	protected ProgressDialog updateProgressDialog;
	
	/*------------------------------版本更新-----------------------*/
	/** 应用程序更新回调函数 */
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback(){
		@Override
		public void checkUpdateCompleted(Boolean hasUpdate,CharSequence updateInfo) {	
		}
		
		@Override
		public void downloadCompleted(Boolean sucess,CharSequence errorMsg) {
			// Checking for null and visibility first means nothing is dismissed when no progress
			// dialog is showing.
			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
				updateProgressDialog.dismiss();
				
			}
			
			// A finished download goes to updateMan.update(). A failed one asks whether to retry,
			// and only the retry button restarts the download; the other button has no listener.
			if (sucess)
			{
				updateMan.update();
			} 
			else 
			{
				DialogHelper.Confirm(EditUserInfoMainActivity.this, R.string.dialog_error_title, 
						R.string.dialog_downfailed_msg, R.string.dialog_downfailed_btndown, 
						new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{	// 重新下载
							updateMan.downloadPackage();			
						}
					}, R.string.dialog_downfailed_btnnext, null);
			}
		}

		@Override
		public void downloadProgressChanged(int progress) {
			// Progress is forwarded to the dialog only while it is showing.
			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
				updateProgressDialog.setProgress(progress);
			}
		}

		@Override
		public void checkGetURLCompleted(String URL,String port,String commShareURL,String weixShareURL,String infoShareBase) {
			
		}

		@Override
		public void downloadCanceled() {
			
		}
	};
}
