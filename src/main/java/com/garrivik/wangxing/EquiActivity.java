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
 * The "装备" tab: the avatar header above its one page, the equipment categories
 * (EquiCateActivity).
 * Tapping the avatar opens the side drawer.
 */
@SuppressWarnings("deprecation")
public class EquiActivity extends ActivityGroup {
	RoundImageView headPic;
	TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equi);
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
		Intent cateIntent = new Intent(this, EquiCateActivity.class);
		cateIntent.putExtra("videoType", "1");
		tabHost.addTab(tabHost.newTabSpec("装备").setIndicator("装备").setContent(cateIntent));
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
