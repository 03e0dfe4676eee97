/*
 * Lists documents as rows that show a title, a relative creation time and two counters, each row
 * built from a string-keyed map. Unlike the other adapters, getView reuses the recycled view and
 * the ViewHolder kept in its tag. It inflates a row and looks up its views only when no recycled
 * row is given.
 */
package com.garrivik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrivik.util.Common;
import com.garrivik.wangxing.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherDocListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> mData;
	Context context;

	public OtherDocListAdapter(Context context,
			List<HashMap<String, Object>> mData) {
		this.context = context;
		this.mData = mData;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {

			// Only a new row looks up its views; a recycled row brings its holder in the tag, so
			// every field below must be set on each call or values from another position stay on
			// screen.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.other_doc_list_item,
						null);
				holder.onlineListIconView = (ImageView) convertView
						.findViewById(R.id.oneline_doc_item_icon);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.online_doc_list_title);
				holder.createTimeView = (TextView) convertView
						.findViewById(R.id.create_time);
				holder.showNumView = (TextView) convertView
						.findViewById(R.id.show_num);
				holder.talkNumView = (TextView) convertView
						.findViewById(R.id.talk_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> curMap = mData.get(position);
			holder.titleView.setText((String) curMap.get("onlineDocListTitle"));
			String timeStr = (String) curMap.get("onlineDocListCreateTime");
			// Same seconds-precision format as the online document list; a parse failure skips the
			// counters, and a recycled row then keeps its previous counters.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(timeStr);
			long timeLong = date.getTime();
			String createTime = Common.getTimeState(timeLong);
			holder.createTimeView.setText(createTime);
			// toString on a missing key throws into the catch.
			holder.showNumView.setText(curMap.get("onlineDocListShowNum")
					.toString());
			holder.talkNumView.setText(curMap.get("onlineDocListtalkNum")
					.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Stored on each row with setTag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView onlineListIconView;
		TextView titleView;
		TextView createTimeView;
		TextView showNumView;
		TextView talkNumView;

	}
}
