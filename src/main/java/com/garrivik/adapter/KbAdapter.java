/*
 * Binds a list of maps to list rows, each showing the "kbcateName" string of its map in the kbName
 * text view. The list is held by reference, so changes to it show once the owner notifies the
 * adapter.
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

public class KbAdapter extends BaseAdapter{

	Context context;		
	private List<HashMap<String, Object>> mData;
	private LayoutInflater mInflater;
	public KbAdapter(Context context, List<HashMap<String, Object>> data) {
		this.context = context;
		this.mData = data;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertViews, ViewGroup parent) {
		// The view passed in is never reused, so each call inflates a new row. If inflating fails,
		// null is returned. A non-String name is caught and logged, and the row comes back without
		// text.
		View convertView = null;		
		try{		
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.kb_list_item, null);				
				TextView kbNameView = (TextView)convertView.findViewById(R.id.kbName);				
				kbNameView.setText((String)mData.get(position).get("kbcateName"));
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	
}
