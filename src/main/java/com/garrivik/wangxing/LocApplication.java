package com.garrivik.wangxing;

import android.app.Activity;
import android.app.Application;

import com.baidu.mapapi.BMapManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The application object: holds the map manager, the push message that started the app (read
 * once by ToplineActivity), the side drawer and the main screen, so other screens can reach them.
 */
public class LocApplication extends Application {
	public BMapManager mBMapManager = null;

	// 推送消息，StartActivity写入，ToplineActivity读取；为空串表示没有推送
	public String pushMsgType = "";
	public String pushLinkId = "";
	public String pushHint = "";
	public String pushLogo = "";

	/**
	 * Null until the side drawer is handed over; readers must check.
	 */
	private SlidingMenu slideDrawer;
	/**
	 * Main screen that takes the back key from the tab pages; null until set.
	 */
	private Activity mainActivity;

	public void setSlideDrawer(SlidingMenu slideDrawer) {
		this.slideDrawer = slideDrawer;
	}

	public SlidingMenu getSlideDrawer() {
		return slideDrawer;
	}

	public void setMainActivity(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public Activity getMainActivity() {
		return mainActivity;
	}
}
