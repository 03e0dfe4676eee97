/*
 * Binds row maps to picture cells and reuses recycled cells. The two setters only change how later
 * getView calls size the image, so set them before the cells are drawn.
 */
package com.garrivik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garrivik.wangxing.R;

import java.util.HashMap;
import java.util.List;

/**
 * Picture grid: each cell shows the row's "infoPicAreaBitmap". With setIsScalePic(true) the cell
 * takes the picture's own size times the scale (1 by default); otherwise the picture fills the
 * cell as laid out.
 */
public class PicAreaAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> mData;
	private boolean isScalePic = false;
	/**
	 * Multiplier for the picture's pixel size. Example: a 200x150 bitmap at 1.5 gets a 300x225
	 * cell; the int cast truncates, so 101 px at 0.7 gives 70.
	 */
	private float mScale = 1f;

	public PicAreaAdapter(Context context, List<HashMap<String, Object>> data) {
		this.mData = data;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setIsScalePic(boolean isScalePic) {
		this.isScalePic = isScalePic;
	}

	public void setScale(float scale) {
		this.mScale = scale;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pic_area_item, null);
		}
		ImageView picView = (ImageView) convertView.findViewById(R.id.pic_area_iv);
		// A missing key gives null, which clears the image and skips the resizing below.
		Bitmap bitmap = (Bitmap) mData.get(position).get("infoPicAreaBitmap");
		picView.setImageBitmap(bitmap);
		if (isScalePic && bitmap != null) {
			// 按图片大小乘以缩放比例显示
			ViewGroup.LayoutParams lp = picView.getLayoutParams();
			lp.width = (int) (bitmap.getWidth() * mScale);
			lp.height = (int) (bitmap.getHeight() * mScale);
			// The new params stay on the view, so a recycled cell keeps this size until it is set
			// again.
			picView.setLayoutParams(lp);
		}
		return convertView;
	}
}
