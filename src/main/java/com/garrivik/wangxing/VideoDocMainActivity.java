package com.garrivik.wangxing;

import android.content.Intent;
import android.os.Bundle;

/**
 * The "视频" tab: the avatar header above its pages, 分类 (VideoCateActivity), 视频源
 * (VideoDocActivity) and 搜索 (VideoSearchActivity); the "videoType" it is given goes to the
 * pages that read it.
 */
public class VideoDocMainActivity extends HeadTabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentWithHead(R.layout.activity_video_doc_main);
		// Passed on as is, null included. The search tab does not get it.
		String videoType = getIntent().getStringExtra("videoType");
		Intent cateIntent = new Intent(this, VideoCateActivity.class);
		cateIntent.putExtra("videoType", videoType);
		// Tabs appear in the order they are added, so 分类 comes first.
		tabHost.addTab(tabHost.newTabSpec("分类").setIndicator("分类").setContent(cateIntent));
		Intent docIntent = new Intent(this, VideoDocActivity.class);
		docIntent.putExtra("videoType", videoType);
		tabHost.addTab(tabHost.newTabSpec("视频源").setIndicator("视频源").setContent(docIntent));
		tabHost.addTab(tabHost.newTabSpec("搜索").setIndicator("搜索")
				.setContent(new Intent(this, VideoSearchActivity.class)));
	}
}
