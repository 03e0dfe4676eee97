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
 * The "视频" tab: the avatar header above its pages, 分类 (VideoCateActivity), 视频源
 * (VideoDocActivity) and 搜索 (VideoSearchActivity); the "videoType" it is given goes to the
 * pages that read it.
 * Tapping the avatar opens the side drawer.
 */
@SuppressWarnings("deprecation")
public class VideoDocMainActivity extends ActivityGroup {
	RoundImageView headPic;
	TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_doc_main);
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
		String videoType = getIntent().getStringExtra("videoType");
		Intent cateIntent = new Intent(this, VideoCateActivity.class);
		cateIntent.putExtra("videoType", videoType);
		tabHost.addTab(tabHost.newTabSpec("分类").setIndicator("分类").setContent(cateIntent));
		Intent docIntent = new Intent(this, VideoDocActivity.class);
		docIntent.putExtra("videoType", videoType);
		tabHost.addTab(tabHost.newTabSpec("视频源").setIndicator("视频源").setContent(docIntent));
		tabHost.addTab(tabHost.newTabSpec("搜索").setIndicator("搜索")
				.setContent(new Intent(this, VideoSearchActivity.class)));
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
