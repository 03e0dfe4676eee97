/*
 * Lists the post's pictures in a pager, one page per URL. Each page loads its bitmap on its own
 * thread, from the local cache or else the network, and hands it back through handler.
 * setPrimaryItem passes the current page's TouchImageView to ImageShowViewPager so that the pager
 * can decide who gets each gesture. The label is refreshed on every page change.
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
import android.widget.TextView;

import com.garrivik.data.DirectoryBuilder;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.view.ImageShowViewPager;
import com.garrivik.view.TouchImageView;

import java.util.ArrayList;

/**
 * A post's pictures full screen ("infos": picture URLs, "selectedIndex": the one tapped), one per
 * page, each zoomable; the page number shows as "n/N".
 */
public class ImageShowActivity extends Activity {
	ImageShowViewPager imagePager;
	TextView pageNumberView;
	ArrayList<String> imgsUrl;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_imageshow);
		// "infos" must be present; its size sets both the page count and the total in the label.
		imgsUrl = getIntent().getStringArrayListExtra("infos");
		int selectedIndex = getIntent().getIntExtra("selectedIndex", 0);
		pageNumberView = (TextView) findViewById(R.id.page_number);
		imagePager = (ImageShowViewPager) findViewById(R.id.image_pager);
		imagePager.setAdapter(new ImagePagerAdapter());
		imagePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageNumber(position);
			}
		});
		imagePager.setCurrentItem(selectedIndex);
		// Set directly so the label is right for the first page as well. Example: selectedIndex 2
		// of 5 shows "3/5".
		showPageNumber(selectedIndex);
	}

	private void showPageNumber(int position) {
		pageNumberView.setText((position + 1) + "/" + imgsUrl.size());
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgsUrl.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is built for each page; destroyItem removes it again when the pager drops
			// the page.
			View itemView = View.inflate(ImageShowActivity.this, R.layout.details_imageshow_item, null);
			TouchImageView imageView = (TouchImageView) itemView.findViewById(R.id.full_image);
			View progress = itemView.findViewById(R.id.progress);
			loadImg(imageView, progress, imgsUrl.get(position));
			container.addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Called again each time the current page changes, so mCurrentView always follows the
			// visible picture.
			super.setPrimaryItem(container, position, object);
			// 当前页的图片交给 ImageShowViewPager 判断手势归属
			((ImageShowViewPager) container).mCurrentView = (TouchImageView) ((View) object)
					.findViewById(R.id.full_image);
		}
	}

	/**
	 * 大图：先找本地缓存，没有则下载并保存；加载完隐藏进度
	 */
	private void loadImg(final TouchImageView imageView, final View progress, final String url) {
		new Thread() {
			public void run() {
				Bitmap bm = null;
				if (!Common.isBlank(url)) {
					int dot = url.lastIndexOf(".");
					// The cache name is the hash of the URL up to its last dot, plus the
					// extension. Example: ".../a/b.jpg" becomes hash(".../a/b") + ".jpg".
					String md5Name = dot > 0 ? MD5.getMD5Str(url.substring(0, dot)) + url.substring(dot) : MD5.getMD5Str(url);
					String fileName = DirectoryBuilder.findImgByName(md5Name);
					if (!Common.isBlank(fileName)) {
						bm = Common.getSDBitmap(fileName, ImageShowActivity.this);
					} else {
						bm = Common.getHttpBitmap(url);
						if (bm != null) {
							// Only network loads are saved; a bitmap read from the cache is not
							// written again.
							DirectoryBuilder.saveFileByName(bm, md5Name);
						}
					}
				}
				final Bitmap bitmap = bm;
				// The handler is created on the main thread, so this runs there. The spinner hides
				// even when loading failed, leaving the page empty.
				handler.post(new Runnable() {
					public void run() {
						progress.setVisibility(View.GONE);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}
}
