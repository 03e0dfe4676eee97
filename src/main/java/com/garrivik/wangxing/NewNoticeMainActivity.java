package com.garrivik.wangxing;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The "资讯" tab: the avatar header above its pages, 要闻 (ToplineActivity) and 资讯
 * (NewNoticeActivity, notices of every type).
 * Tapping the avatar opens the side drawer.
 */
@SuppressWarnings("deprecation")
public class NewNoticeMainActivity extends ActivityGroup {
	RoundImageView headPic;
	TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_notice_main);
		headPic = (RoundImageView) findViewById(R.id.head_pic);
		headPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 侧滑栏由 SetMainActivity 建好后交给 LocApplication
				SlidingMenu drawer = ((LocApplication) getApplication()).getSlideDrawer();
				if (drawer != null) {
					drawer.toggle();
				}
			}
		});
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(getLocalActivityManager());
		tabHost.addTab(tabHost.newTabSpec("要闻").setIndicator("要闻")
				.setContent(new Intent(this, ToplineActivity.class)));
		Intent noticeIntent = new Intent(this, NewNoticeActivity.class);
		// "-1"：所有类型的资讯
		noticeIntent.putExtra("type", "-1");
		tabHost.addTab(tabHost.newTabSpec("资讯").setIndicator("资讯").setContent(noticeIntent));
	}

	/**
	 * 返回键交给主界面（先收起侧滑栏，连按两次退出）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Activity main = ((LocApplication) getApplication()).getMainActivity();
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
