package com.garrivik.wangxing;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

/**
 * The "圈子" tab: the avatar header above its pages, 圈子 (InfoChangeActivity, the circles) and
 * 全部 (InfoChangeAreaActivity over all circles, cateChangeId "0", without its own title bar).
 */
public class InfoChangeMainActivity extends HeadTabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentWithHead(R.layout.activity_info_change_main);
		// The first tab added is the one shown at start.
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
		// Any value here makes the page drop its own title bar; the header above serves instead.
		areaIntent.putExtra("NoTitle", "1");
		tabHost.addTab(tabHost.newTabSpec("全部").setIndicator("全部").setContent(areaIntent));
	}
}
