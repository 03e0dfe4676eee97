package com.garrivik.wangxing;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;

/**
 * The "圈子" tab: the avatar header above its pages, 圈子 (InfoChangeActivity, the circles) and
 * 全部 (InfoChangeAreaActivity over all circles, cateChangeId "0", without its own title bar).
 * Tapping the avatar opens the side drawer.
 */
@SuppressWarnings("deprecation")
public class InfoChangeMainActivity extends ActivityGroup {
	RoundImageView headPic;
	TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_change_main);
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
		tabHost.addTab(tabHost.newTabSpec("圈子").setIndicator("圈子")
				.setContent(new Intent(this, InfoChangeActivity.class)));
		// 全部圈子的帖子，同侧滑栏"全部"的写法；标题栏由本页头部代替
		HashMap<String, Object> allArea = new HashMap<String, Object>();
		allArea.put("cateChangeId", "0");
		allArea.put("cateName", "全部");
		allArea.put("cateIntro", "");
		allArea.put("cateChangeIconUrl", "");
		allArea.put("cateChangePostCount", "0");
		Intent areaIntent = new Intent(this, InfoChangeAreaActivity.class);
		areaIntent.putExtra("infoChangeArea", allArea);
		areaIntent.putExtra("NoTitle", "1");
		tabHost.addTab(tabHost.newTabSpec("全部").setIndicator("全部").setContent(areaIntent));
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
