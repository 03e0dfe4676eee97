/*
 * Shows the location categories as a list of names. Taps open KbActivity with that category's name
 * and search key. The names list is built in the same order as loccateList, so a list position
 * indexes both.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrivik.bean.LocCateBean;

import java.util.ArrayList;

/**
 * Location categories handed over by ToolsActivity ("loccateData"); tapping one opens its
 * search in KbActivity, as KbMainActivity does for the same categories.
 */
public class LocCateActivity extends Activity implements AdapterView.OnItemClickListener {
	ListView loccateListView;
	ArrayList<LocCateBean> loccateList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loc_cate);
		// The extra must hold the list; it is read straight into the loop below.
		loccateList = (ArrayList<LocCateBean>) getIntent().getSerializableExtra("loccateData");
		ArrayList<String> names = new ArrayList<String>();
		for (LocCateBean bean : loccateList) {
			names.add(bean.getCateName());
		}
		loccateListView = (ListView) findViewById(R.id.loccate_list);
		// Each row shows only the category name, placed in the cateName view of cate_list_item.
		loccateListView.setAdapter(new ArrayAdapter<String>(this, R.layout.cate_list_item, R.id.cateName, names));
		loccateListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position matches loccateList because the adapter was filled from it in order.
		LocCateBean bean = loccateList.get(position);
		Intent intent = new Intent(this, KbActivity.class);
		intent.putExtra("kbcateName", bean.getCateName());
		intent.putExtra("kbSearchKey", bean.getSearchKey());
		startActivity(intent);
	}
}
