package com.garrivik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrivik.bean.ChannelItem;
import com.garrivik.wangxing.R;

import java.util.List;

/**
 * Sub-category cells of a category row: each shows the channel's name. The order is the list's,
 * so a tap's position indexes the caller's own list.
 */
public class DragAdapter extends BaseAdapter {
	/**
	 * Inflater taken once from the context given here; every cell is built from it.
	 */
	private LayoutInflater mInflater;
	private List<ChannelItem> channelList;

	public DragAdapter(Context context, List<ChannelItem> channelList) {
		// The caller's list is kept, not copied: change it and call notifyDataSetChanged to
		// redraw.
		this.channelList = channelList;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public ChannelItem getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so a click's id also indexes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its layout and only gets the new name.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sub_grid_item, null);
		}
		TextView itemText = (TextView) convertView.findViewById(R.id.text_item);
		itemText.setText(getItem(position).getName());
		return convertView;
	}
}
