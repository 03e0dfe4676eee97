package com.garrivik.wangxing;

import android.content.Intent;
import android.os.Bundle;

/**
 * The "装备" tab: the avatar header above its one page, the equipment categories
 * (EquiCateActivity).
 */
public class EquiActivity extends HeadTabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before addTab, because it sets up tabHost.
		setContentWithHead(R.layout.activity_equi);
		Intent cateIntent = new Intent(this, EquiCateActivity.class);
		cateIntent.putExtra("videoType", "1");
		tabHost.addTab(tabHost.newTabSpec("装备").setIndicator("装备").setContent(cateIntent));
	}
}
