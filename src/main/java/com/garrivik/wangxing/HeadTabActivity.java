package com.garrivik.wangxing;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A tab of the main screen (NewNoticeMainActivity, VideoDocMainActivity, InfoChangeMainActivity,
 * EquiActivity): the avatar header above the pages it shows. Tapping the avatar opens the side
 * drawer.
 */
@SuppressWarnings("deprecation")
public abstract class HeadTabActivity extends ActivityGroup {
	RoundImageView headPic;
	TabHost tabHost;

	/**
	 * 设置布局、头部头像和页面容器，子类随后加入自己的页面
	 */
	protected void setContentWithHead(int layoutResID) {
		setContentView(layoutResID);
		headPic = (RoundImageView) findViewById(R.id.head_pic);
		headPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 侧滑栏由 SetMainActivity 建好后交给 LocApplication
				SlidingMenu drawer = ((LocApplication) getApplication()).getSlideDrawer();
				// The drawer is null until it has been handed over, and until then the tap does
				// nothing.
				if (drawer != null) {
					drawer.toggle();
				}
			}
		});
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Tabs whose content is an Intent need this LocalActivityManager setup; without it addTab
		// fails.
		tabHost.setup(getLocalActivityManager());
	}

	/**
	 * 返回键交给主界面（先收起侧滑栏，连按两次退出）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Activity main = ((LocApplication) getApplication()).getMainActivity();
		// Only the back key is forwarded, and only once the main screen is registered; other keys
		// go the normal way.
		if (keyCode == KeyEvent.KEYCODE_BACK && main != null) {
			return main.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 头部头像，SetMainActivity 切换标签时把用户头像加载进来
	 */
	public RoundImageView getHeadPic() {
		return headPic;
	}
}
