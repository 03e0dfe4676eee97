/*
 * Shows a list of live sessions and a grid of channels, both filled from one "liveList" request
 * made through DataWrap. onCreate reads the stored user id and the "source" extra, sets up the
 * list with a spinning loading footer and the grid, then calls initData; the response comes back
 * through OnMessageHandler on this same instance. That handler parses each entry, puts channel
 * entries (channelFlag "1") into the grid and the rest into the list with a date header per day,
 * or swaps in an empty view, and always removes the footer at the end. Tapping a row opens the
 * session detail and tapping a channel opens the video player with that channel's URL.
 */
package com.garrivik.wangxing;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.adapter.ChannelAdapter;
import com.garrivik.adapter.RealTimeVideoAdapter;
import com.garrivik.data.DataWrap;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Common;
import com.garrivik.util.PreferencesUtils;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class RealTimeVideoActivity extends SwipeBackActivity implements View.OnClickListener, OnMessageHandlerListener, AdapterView.OnItemClickListener{
	ImageView backIV;
	TextView titleTV;
	private LayoutInflater mInflater;
	List<HashMap<String, Object>> realTimeVideoList;
	RealTimeVideoAdapter realTimeVideoAdapter;
	ListView realTimeVideoListView;
	View mEmptyView;
	Intent intent;
	LinearLayout leftTopLL;
	
	View footView;
	List<HashMap<String, Object>> channelList;
	ChannelAdapter chAdapter;
	GridView channelListView;
	
	private AnimationDrawable animationDrawable;  
	ImageView animationIV; 
	boolean isLastRow = false;
	
	/**
	 * smallDate starts at a value that can never equal an "M月d日" string, so the first non-channel
	 * entry always gets a date header.
	 */
	String smallPostId = "0";
	String uId = "0";
	String smallDate = "1970-01-01";
	
	String source = "";
	
	/**
	 * Time in milliseconds of the last Back press that showed the exit toast; 0 means none yet.
	 */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When source is "1" or the key is not Back, the default handling runs, so Back just
		// closes the screen. Otherwise Back must be pressed twice within 2000 ms to finish.
		if ((source!=null && source.equals("1")) || KeyEvent.KEYCODE_BACK != keyCode) {
			return super.onKeyDown(keyCode, event);
		} else {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出示例应用",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
	}
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		// msg.what DATA_OK is handled as a data response. Any other value leaves the response unread and
		// only falls through to the empty view and footer removal.
		DataWrap data = (DataWrap) msg.obj;
		if(msg.what == DataWrap.DATA_OK){
			TreeNodes mDataNodes = data.getDataNodes();
			if(mDataNodes != null){
				// result and the liveList node are read without a null check.
				String result = mDataNodes.getTreeNode("action.result");

				TreeNode listNode = mDataNodes.returnTreeNode("action.liveList");
				TreeNodes listNodes = listNode.getSubNodes();
				int count = listNodes.size();
				// An entry list that is empty while result is not "0" goes to the parsing branch
				// and adds nothing.
				if(result.equals("0") && count == 0){
					if(realTimeVideoList.size() == 0){
						ViewGroup parent = (ViewGroup) realTimeVideoListView.getParent();
						parent.removeView(realTimeVideoListView);
						parent.addView(mEmptyView);
					}
				}else {
					
					List<HashMap<String, Object>> temp = new ArrayList<HashMap<String,Object>>();
					
					List<HashMap<String, Object>> tempChannel = new ArrayList<HashMap<String,Object>>();
					
					for(int i = 0;i < count;i++){
						HashMap<String, Object> m = new HashMap<String, Object>();
		                TreeNode subNode = listNodes.getTreeNode(i);  
		                String title = subNode.getSubNodes().getTreeNode("title");
		                String liveId = subNode.getSubNodes().getTreeNode("liveId");
		                String liveTime = subNode.getSubNodes().getTreeNode("liveTime");
		                String status = subNode.getSubNodes().getTreeNode("status");
		                String channelFlag = subNode.getSubNodes().getTreeNode("channelFlag");
		                String logo = subNode.getSubNodes().getTreeNode("logo");
		                String channelURL = subNode.getSubNodes().getTreeNode("channelURL");
		                // liveTime must match "yyyy-MM-dd HH:mm". An entry that fails to parse is
		                // caught below and skipped, so it appears in neither list.
		                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		                try {
							Date resDate = sdf1.parse(liveTime);
							Calendar cal = Calendar.getInstance();
							cal.setTime(resDate);
							// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is passed
							// to Common.getWeek for the week label.
							int weekInt = cal.get(Calendar.DAY_OF_WEEK);
							String date = new SimpleDateFormat("M月d日").format(resDate);
							// smallDate carries over between entries and responses. isShow is "1"
							// only for the first live entry of each new day, so the date header
							// appears once per day. For example, two entries on "3月5日" give "1" and
							// then "0". Channel entries take no header and leave smallDate as is.
							if(smallDate.equals(date) || "1".equals(channelFlag)){
								m.put("isShow", "0");
							}else {
								smallDate = date;
								m.put("isShow", "1");
							}
							// For example, a start at 14:30 gives "14:30" here, while the day goes
							// into "date".
							String time = new SimpleDateFormat("HH:mm").format(resDate);
							m.put("liveId", liveId);
							// Any status other than "1" or "0" leaves the status text empty.
							String statusStr = "";
							if("1".equals(status)){
								statusStr = "正在直播";
							}else if("0".equals(status)){
								statusStr = "未直播";
							}
							String week = Common.getWeek(weekInt);
							m.put("date", date);
							m.put("week", week);
							m.put("time", time);
							m.put("title", title);
							m.put("status", statusStr);
							m.put("channelFlag", channelFlag);
							m.put("logo", logo);
							m.put("channelURL", channelURL);
							if(channelFlag != null && channelFlag.equals("1")){
								tempChannel.add(m);
							}else {
								temp.add(m);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// New entries are appended, so each response adds to what is already shown.
					realTimeVideoList.addAll(temp);
					realTimeVideoAdapter.notifyDataSetChanged();
					
					channelList.addAll(tempChannel);
					chAdapter.notifyDataSetChanged();
				}
			}else{
				// Data came back but had no nodes. The empty view replaces the list only when
				// nothing has been loaded yet.
				if(realTimeVideoList.size() == 0){
					ViewGroup parent = (ViewGroup) realTimeVideoListView.getParent();
					parent.removeView(realTimeVideoListView);
					parent.addView(mEmptyView);
				}
			}
		}else{
			if(realTimeVideoList.size() == 0){
				ViewGroup parent = (ViewGroup) realTimeVideoListView.getParent();
				parent.removeView(realTimeVideoListView);
				parent.addView(mEmptyView);
			}
		}
		// Runs on every path, so the loading footer goes away whether the request succeeded,
		// failed or returned nothing.
		removeFooter();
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
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes realTimeVideoList directly. The loading footer, there until the data
		// arrives, sits after the rows; a tap on it opens nothing.
		if(position >= realTimeVideoList.size()) return;
		Intent intent = new Intent(this, RealTimeVideoDetailActivity.class);
		intent.putExtra("liveId", (String)realTimeVideoList.get(position).get("liveId"));
		this.startActivity(intent);
	}
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.realtime_video);
        
        // Falls back to "0" when no user id has been stored. The id is sent with the liveList
        // request.
        uId = PreferencesUtils.getPreferenString(this, "userId", "0");
        
        mInflater = getLayoutInflater();
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Full-size empty view that is kept ready and is only attached when OnMessageHandler swaps
        // it in for the list.
        mEmptyView = View.inflate(this, R.layout.empty, null);
        mEmptyView.setLayoutParams(p);
        leftTopLL = (LinearLayout) findViewById(R.id.left_top);
        backIV = (ImageView) findViewById(R.id.back_iv);
        backIV.setOnClickListener(this);
        titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText("直播室");
        intent = getIntent();
        source = intent.getStringExtra("source");
		// A null source hides the top-left area and "1" shows it. Any other value leaves its
		// layout visibility unchanged.
		if(source == null){
			leftTopLL.setVisibility(View.GONE);
		}else if(source.equals("1")){
			leftTopLL.setVisibility(View.VISIBLE);
		}
        
        realTimeVideoListView = (ListView) findViewById(R.id.realtime_video_list);
        realTimeVideoList = new ArrayList<HashMap<String, Object>>();
        // The footer is added before setAdapter because older Android versions reject
        // addFooterView once a ListView has an adapter.
        addFooter();
        realTimeVideoAdapter = new RealTimeVideoAdapter(this, realTimeVideoList);
        realTimeVideoListView.setAdapter(realTimeVideoAdapter);
        realTimeVideoListView.setOnItemClickListener(this);
        
        channelListView = (GridView) findViewById(R.id.channel_list);
        channelList = new ArrayList<HashMap<String, Object>>();
        chAdapter = new ChannelAdapter(this, channelList);
        channelListView.setAdapter(chAdapter);
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(RealTimeVideoActivity.this, VideoVitamioActivity.class);
				// The grid position indexes channelList directly, because the grid has no footer.
				intent.putExtra("url", (String)channelList.get(position).get("channelURL"));
				RealTimeVideoActivity.this.startActivity(intent);
			}
		});
        
        initData();
	    
        // 友盟推送
		PushAgent.getInstance(this).onAppStart();

    }
    private void initData(){
    	// removeFooter clears footView, so each new request shows a fresh loading footer. The
    	// first call from onCreate finds the footer already in place.
    	if (footView == null) {
    		addFooter();
    	}
    	// The request is asynchronous. The result comes back later through OnMessageHandler
    	// because this activity is registered as the listener.
    	DataWrap data = new DataWrap("liveList", uId);
		data.setOnMessageHandlerListener(this);
		data.obtain();
    }
    private void addFooter() {
		footView = mInflater.inflate(R.layout.list_footview, null);
		animationIV = (ImageView) footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);
		// The cast depends on loading_anim being an animation-list drawable.
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();
		realTimeVideoListView.addFooterView(footView);
    }
    private void removeFooter() {
    	// This needs addFooter to have run first, since animationDrawable and footView are set
    	// there.
    	animationDrawable.stop(); 
    	realTimeVideoListView.removeFooterView(footView);
    	footView = null;
    }
}
