package com.garrivik.wangxing;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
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
	 * 头部头像，SetMainActivity 切换标签时把用户头像加载进来
	 */
	public RoundImageView getHeadPic() {
		return headPic;
	}
}
