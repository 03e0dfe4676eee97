/*
 * Settings screen showing the app version, the user's name and avatar, and a link to
 * UserInfoActivity. onResume re-reads the stored name and avatar reference every time the screen
 * appears. The avatar is resolved on a worker thread, from a cached image, a local config file, or
 * a download that is then cached. The resulting bitmap, or null, is posted to the main-thread
 * handler, which shows it or the default avatar.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrivik.data.DirectoryBuilder;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.util.PreferencesUtils;
import com.umeng.message.PushAgent;

/**
 * 设置页面
 * 
 */
public class SetActivity extends Activity implements View.OnClickListener {
	TextView titleTV;
	ImageView backIV;
	LinearLayout updateAppLO;
	LinearLayout existLO;
	TextView curVersionView;
	TextView infoNameView;
	ImageView infoIconView;
	LinearLayout infoLO;

	/**
	 * Refreshed from preferences in each onResume; Photo is also read by the avatar worker thread.
	 */
	String Uname = "";
	String Photo = "";

	/**
	 * Message what used by the avatar thread and matched in handleMessage.
	 */
	final int showUserIcon = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);

		curVersionView = (TextView) findViewById(R.id.cur_version);

		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);

		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(getResources().getString(R.string.set));
		
		existLO = (LinearLayout) findViewById(R.id.exist_lo);
		existLO.setOnClickListener(this);
		
		updateAppLO = (LinearLayout) findViewById(R.id.update_app_lo);
		updateAppLO.setOnClickListener(this);

		infoLO = (LinearLayout) findViewById(R.id.info_lo);
		infoLO.setOnClickListener(this);

		curVersionView.setText("当前版本 " + Common.getAppVersionName(this));

		infoNameView = (TextView) findViewById(R.id.info_name);
		infoIconView = (ImageView) findViewById(R.id.info_icon);
		
		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * Runs on the main thread, so the ImageView is updated here rather than in the worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case showUserIcon:
				Bitmap bmp = (Bitmap) msg.obj;
				if (bmp == null) {
					infoIconView.setImageResource(R.drawable.avatar_default);
				} else {
					infoIconView.setImageBitmap(bmp);
				}
				infoIconView.postInvalidate();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so edits made in UserInfoActivity appear on return.
		Uname = PreferencesUtils.getPreferenString(this, "userName", "");
		infoNameView.setText(Uname);
		Photo = PreferencesUtils.getPreferenString(this, "userIconUrl", "");
		if (!Common.isBlank(Photo)) {
			Thread t = new Thread() {
				@Override
				public void run() {
					// Cache key: MD5 of the reference without its extension, plus the extension.
					// Example: "x/y.png" becomes md5("x/y") + ".png".
					String endName = Photo.substring(Photo.lastIndexOf(".") + 1);
					String imgName = Photo.substring(0, Photo.lastIndexOf("."));
					String md5Str = MD5.getMD5Str(imgName);
					String md5Name = md5Str + "." + endName;
					String fileName = DirectoryBuilder.findImgByName(md5Name);
					// the drawer and UserInfoActivity store the avatar as a local file (pref userIconUrl = head_pic.jpg), not a URL
					if (Common.isBlank(fileName)) fileName = DirectoryBuilder.findCfgByName(Photo);
					Bitmap bm = null;
					if (!Common.isBlank(fileName)) {
						bm = Common.getSDBitmap(fileName,SetActivity.this);
					} else {
						// Download path: the full image is saved under md5Name, so the next resume
						// finds it at findImgByName; it is then scaled to 100×100 for display.
						Bitmap scaleBitmap = Common.getHttpBitmap(Photo);
						if (scaleBitmap != null) {
							DirectoryBuilder.saveFileByName(scaleBitmap, md5Name);
							bm = Bitmap.createScaledBitmap(scaleBitmap, 100, 100, true);
						}
					}
					// bm is null when the download returns nothing, and the handler then shows the
					// default avatar.
					handler.sendMessage(handler.obtainMessage(showUserIcon, bm));
				}
			};
			t.start();
		} else {
			// No stored reference: the default avatar is set directly, without a thread.
			infoIconView.setImageResource(R.drawable.avatar_default);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			this.finish();
			break;
		case R.id.info_lo: {
			Intent userInfoIntent = new Intent(this, UserInfoActivity.class);
			startActivity(userInfoIntent);
		}
			break;
		default:
			break;
		}
	}

}
