/*
 * Opens one equipment category. It reads the category map from the intent extra CATE_ITEM, shows
 * its CATE_NAME as the title and adds an EquiFragment into R.id.equi with the category id as an
 * argument. The back key and the back icon both finish the activity.
 */
package com.garrivik.wangxing;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivik.view.EquiFragment;

import java.util.HashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class EquiListActivity extends SwipeBackActivity implements View.OnClickListener{

	ImageView backIv;
	TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equi_list);
		
		titleView = (TextView) findViewById(R.id.title_tv);
		backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(this);
		
		HashMap<String, Object> item = (HashMap<String, Object>) getIntent().getSerializableExtra("CATE_ITEM");
		
		// CATE_ID must be a numeric string, since Integer.valueOf below throws
		// NumberFormatException for anything else.
		String cateId = (String) item.get("CATE_ID");
		titleView.setText((String) item.get("CATE_NAME"));
		//创建事务管理器
		FragmentManager fragmentManager = getSupportFragmentManager(); 
		//开始事务
		FragmentTransaction fragmentTransaction =   fragmentManager.beginTransaction();
		//设置动画效果
		fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		//创建fragment
		EquiFragment equiFragment = new EquiFragment();
		//为fragment传递数据
		Bundle bundle = new Bundle();
		bundle.putString("text", "");
		bundle.putInt("id", Integer.valueOf(cateId));            
		// The arguments carry an empty "text" and the parsed id as "id".
		equiFragment.setArguments(bundle);
		//添加fragment
		fragmentTransaction.add(R.id.equi, equiFragment);
		//回退栈
		fragmentTransaction.addToBackStack(null);
		//提交事务
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Back finishes the activity directly, so the transaction's back-stack entry is not popped
		// first by this key.
		if ((KeyEvent.KEYCODE_BACK == keyCode)) {
			finish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		default:
			break;
		}
	}

}
