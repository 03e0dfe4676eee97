/*
 * Shows the replies to a reply, each as a new TextView in the form name[location] : content  time.
 * The name gets a marker appended when the reply's uid equals mId and is not "0". Three colour
 * spans split the text into name with location, content and time. Count and items are read
 * straight from the list given to the constructor.
 */
package com.garrivik.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrivik.wangxing.R;

import java.util.HashMap;
import java.util.List;

/**
 * 回复中的回复数据加载适配器
 */
public class InfoChangReplyChildAdapter  extends BaseAdapter{
	/**
	 * Set once in the constructor. Count, items and views all read it directly, so changes to the
	 * list show up on the next refresh.
	 */
	final List<HashMap<String,Object>> m_childReplys;
	
	private String mId;
	/**
	 * Leaves the list null, so an instance made this way would throw on getCount.
	 */
	private InfoChangReplyChildAdapter()
	{
		m_childReplys = null;
	}
	
	public InfoChangReplyChildAdapter(List<HashMap<String,Object>> childreply_list,String mId)
	{
		this.m_childReplys = childreply_list;
		this.mId = mId;
	}
	
	public int getCount()
	{
		return m_childReplys.size();
	}
	
	public Object getItem(int position)
	{
		return m_childReplys.get(position);
	}
	
	public long getItemId(int position)
	{
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HashMap<String, Object> hm = m_childReplys.get(position);
		// The keys "childreply_time", "uName" and "content" must be present, since toString on a
		// missing value throws NullPointerException. Only "uid" and "childlocation" may be
		// missing.
		String date = hm.get("childreply_time").toString();
		String userName=hm.get("uName").toString();
		// "0" is kept when "uid" is missing, and "0" never earns the marker.
		String userID="0";
		try{
			userID=hm.get("uid").toString();
		}catch(Exception ex){
			
		}
		// userName cannot be null after toString, so only an empty name is replaced by the fixed
		// default.
		if (userName==null||userName.length()==0){
			userName="网友";
		}
		// mId must not be null.
		if(mId.equals(userID)&&!userID.equals("0")){
			userName=userName+"(楼主)";
		}
		
		String address="";
		if(hm.get("childlocation")==null){
			address="";
		}else{
			address = hm.get("childlocation").toString();
		}
		
		if(!address.equals(""))
		{
			// A location "X" becomes "[X]"; with no location, nothing is added.
			address = "[" + address + "]";
		}
		
		String content = hm.get("content").toString();
		// The leading " : " separates the name from the content, and the two trailing spaces
		// separate the content from the date.
		content = " : " + content +"  ";
		
		// The recycled view is ignored; a fresh TextView is built for every row.
		TextView tv = new TextView(parent.getContext());
		tv.setPadding(0, 8, 0, 8);
		tv.getPaint();
		
		String showText = userName+address+content+date;
		// For the name "Li", the address "[X]", the content " : hi  " and a 5-character date:
		// indexAddress = 2 + 3 = 5, indexContent = 5 + 7 = 12 and indexDate = 12 + 5 = 17. The
		// three spans then cover 0-5, 5-12 and 12-17.
		int indexAddress = userName.length()+address.length();
		int indexContent = indexAddress + content.length();
		int indexDate = indexContent + date.length();
		SpannableStringBuilder style = new SpannableStringBuilder(showText);
		style.setSpan(new ForegroundColorSpan(parent.getResources().getColor(R.color.information_reply_child_name)), 0, indexAddress, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
		style.setSpan(new ForegroundColorSpan(parent.getResources().getColor(R.color.information_user_name)), indexAddress, indexContent, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
		style.setSpan(new ForegroundColorSpan(parent.getResources().getColor(R.color.information_time)), indexContent, indexDate, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
		tv.setText(style);
		
		return tv;
	}
}
