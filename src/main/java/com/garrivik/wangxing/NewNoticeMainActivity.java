package com.garrivik.wangxing;

import android.content.Intent;
import android.os.Bundle;

/**
 * The "资讯" tab: the avatar header above its pages, 要闻 (ToplineActivity) and 资讯
 * (NewNoticeActivity, notices of every type).
 */
public class NewNoticeMainActivity extends HeadTabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentWithHead(R.layout.activity_new_notice_main);
		// The first tab added is the one shown, so 要闻 opens first.
		tabHost.addTab(tabHost.newTabSpec("要闻").setIndicator("要闻")
				.setContent(new Intent(this, ToplineActivity.class)));
		Intent noticeIntent = new Intent(this, NewNoticeActivity.class);
		// "-1"：所有类型的资讯
		noticeIntent.putExtra("type", "-1");
		tabHost.addTab(tabHost.newTabSpec("资讯").setIndicator("资讯").setContent(noticeIntent));
	}
}
