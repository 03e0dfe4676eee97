/*
 * Binds row maps to recycled list rows. Each row either shows or hides its date header and always
 * refreshes all five texts. This keeps a reused view from carrying the previous row's header or
 * values.
 */
package com.garrivik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrivik.wangxing.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Live sessions by day: a date header (date and weekday) above the first session of each day
 * (row key isShow "1"), then the session's time, title and status.
 */
public class RealTimeVideoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> mData;

	public RealTimeVideoAdapter(Context context, List<HashMap<String, Object>> data) {
		this.mData = data;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row map, so a click listener can read the session's fields straight from it.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.realtime_video_item, null);
		}
		Map<String, Object> curMap = mData.get(position);
		View dateLayout = convertView.findViewById(R.id.date_lo);
		// 每天第一场显示日期栏
		if ("1".equals(curMap.get("isShow"))) {
			dateLayout.setVisibility(View.VISIBLE);
		} else {
			// Both branches set the visibility. Without the else, a recycled view would keep an
			// earlier row's visible header.
			dateLayout.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.date)).setText((String) curMap.get("date"));
		((TextView) convertView.findViewById(R.id.week)).setText((String) curMap.get("week"));
		((TextView) convertView.findViewById(R.id.time)).setText((String) curMap.get("time"));
		((TextView) convertView.findViewById(R.id.title)).setText((String) curMap.get("title"));
		((TextView) convertView.findViewById(R.id.status)).setText((String) curMap.get("status"));
		// The date and week texts are set even when the header is hidden. Each value is cast to
		// String, so a row holding another type throws here.
		return convertView;
	}
}
