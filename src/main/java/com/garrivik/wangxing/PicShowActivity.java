/*
 * Shows a document's pictures in a pager, one page per entry of "picList", starting at "cur". Each
 * page first shows the entry's thumbnail. A background thread then replaces it with the full
 * picture, found in the cache under a hashed name or else downloaded and saved. Results come back
 * to the main thread through handler.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrivik.data.DirectoryBuilder;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A document's pictures full screen, one per page, from the tapped one ("cur"). Each page shows
 * the thumbnail of "picList" (infoPicAreaBitmap) until the picture (infoPicAreaName) is loaded.
 */
public class PicShowActivity extends Activity {
	ViewPager picPager;
	ArrayList<HashMap<String, Object>> picList;
	Handler handler = new Handler();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_show);
		// Each map needs "infoPicAreaBitmap" (a Bitmap) and "infoPicAreaName" (the picture URL).
		picList = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("picList");
		int cur = getIntent().getIntExtra("cur", 0);
		picPager = (ViewPager) findViewById(R.id.viewPager);
		picPager.setAdapter(new PicPagerAdapter());
		picPager.setCurrentItem(cur);
	}

	class PicPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = View.inflate(PicShowActivity.this, R.layout.pic_show_item, null);
			ImageView picView = (ImageView) itemView.findViewById(R.id.pic_item);
			HashMap<String, Object> picMap = picList.get(position);
			// Shown at once so the page isn't blank while the full picture loads; a null thumbnail
			// leaves it empty.
			picView.setImageBitmap((Bitmap) picMap.get("infoPicAreaBitmap"));
			loadImg(picView, (String) picMap.get("infoPicAreaName"));
			container.addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 大图：先找本地缓存（详情页下载时已按同名保存），没有则下载并保存
	 */
	private void loadImg(final ImageView picView, final String url) {
		// Without a URL the thumbnail stays as the only picture.
		if (Common.isBlank(url)) {
			return;
		}
		new Thread() {
			public void run() {
				int dot = url.lastIndexOf(".");
				// The same hashed name as the detail page's cache, so a picture saved there is
				// found here. Example: ".../p/x.png" becomes hash(".../p/x") + ".png".
				String md5Name = dot > 0 ? MD5.getMD5Str(url.substring(0, dot)) + url.substring(dot) : MD5.getMD5Str(url);
				String fileName = DirectoryBuilder.findImgByName(md5Name);
				Bitmap bm;
				if (!Common.isBlank(fileName)) {
					bm = Common.getSDBitmap(fileName, PicShowActivity.this);
				} else {
					bm = Common.getHttpBitmap(url);
					if (bm != null) {
						DirectoryBuilder.saveFileByName(bm, md5Name);
					}
				}
				final Bitmap bitmap = bm;
				// On failure nothing is posted, so the thumbnail stays in place.
				if (bitmap != null) {
					handler.post(new Runnable() {
						public void run() {
							picView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
	}
}
