/*
 * Shows a paged list of videos for one category and opens the player when a row is tapped.
 * onCreate reads the page type and the CATE_ITEM map from the Intent, builds the list with a
 * loading footer, and starts the first "videoElement" request through initData. Each reply lands
 * in OnMessageHandler, which appends parsed rows, records the last row's post time as the paging
 * cursor, and removes the footer. footView doubles as the in-flight flag: the scroll callback asks
 * for more only while no footer is present and isLastRow is false.
 */
package com.garrivik.wangxing;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivik.adapter.VideoAdapter;
import com.garrivik.data.DataWrap;
import com.garrivik.listener.AutoLoadListener;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Tools;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class VideoListActivity extends SwipeBackActivity implements OnMessageHandlerListener, View.OnClickListener{
	ListView videoListView;
	TextView titleView;
	VideoAdapter videoAdapter;
	
	/**
	 * Request code passed to obtain() and returned in msg.arg1, so OnMessageHandler can pick out
	 * this reply.
	 */
	final int VIDEO_LIST = 0x1;
	ImageView backIv;
	String pageType;
	private LayoutInflater mInflater;
	View mEmptyView;
	View footView;
	ImageView animationIV;
	private AnimationDrawable animationDrawable;
	
	/**
	 * Paging cursor that starts at this early date for the first request. It is replaced by the
	 * post_time of the last row of each non-empty reply.
	 */
	String smallPostTime = "1970-1-1";
	String cateId = "0";
	int page = 0;//默认值
	
	/**
	 * Set once a successful reply has no rows. From then on, scrolling no longer asks for more.
	 */
	boolean isLastRow = false;
	
	ArrayList<HashMap<String, Object>> videoList = new ArrayList<HashMap<String,Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list);
		mInflater = getLayoutInflater();
		 ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		 
	     mEmptyView = View.inflate(this, R.layout.empty, null);
	     mEmptyView.setLayoutParams(p);
		
		//初始化数据
		Intent intent = getIntent();
		
		// getExtras() must be non-null here. Only a PAGETYPE of exactly "1" gives page 1; a
		// missing or other value gives page 0.
		pageType = intent.getExtras().getString("PAGETYPE");
		if(pageType!=null&&pageType.equals("1")){
			page = 1;
		}else{
			page = 0;
		}
		//流量提示
		if(page==0&&!Tools.isWifiConnected(getApplicationContext())){
			// The mobile-data warning appears only for page 0 without Wi-Fi, while page 1 instead
			// hides the left_top header below.
			new AlertDialog.Builder(this).setPositiveButton("确定", null)
			.setMessage("您未开通WIFI，建议看视频时开通WIFI节省流量").show();
		}
		
		//旺星头部布局隐藏
		if(page==1){
			LinearLayout leftTopView = (LinearLayout) findViewById(R.id.left_top);
			leftTopView.setVisibility(ViewGroup.GONE);
		}
		
		titleView = (TextView) findViewById(R.id.title_tv);
		backIv = (ImageView) findViewById(R.id.back_iv);
		backIv.setOnClickListener(this);
		
		videoListView = (ListView) findViewById(R.id.video_list);
		// The footer is added before setAdapter, because older Android versions accept footers
		// only before the adapter is set. It also leaves footView non-null, so initData does not
		// add a second one.
		addFooter();
		
		videoAdapter = new VideoAdapter(this, videoList);
		videoListView.setAdapter(videoAdapter);
		
		videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The loading footer sits after the rows; a tap on it opens nothing.
				if(position >= videoList.size()) return;
				Intent intent = new Intent();
				HashMap<String, Object> videoMap = videoList.get(position);
				// noticeType "0" (once the older player VideoPlayActivity) and anything else open
				// VideoPlayNActivity. toString() throws if the row has no type.
				String type = videoMap.get("noticeType").toString();
				//type为"0"时用VideoPlayNActivity播放，否则也用VideoPlayNActivity
				if(type!=null&&type.equals("0")){
					intent.setClass(VideoListActivity.this, VideoPlayNActivity.class);
				}else{
					intent.setClass(VideoListActivity.this, VideoPlayNActivity.class);
				}
				Log.i("视频链接11111111======", (String)videoMap.get("VIDEO_URL"));
				intent.putExtra("url", (String)videoMap.get("VIDEO_URL"));
				intent.putExtra("VIDEO_ID", (String)videoMap.get("VIDEO_ID"));
				intent.putExtra("VIDEO_LOGO", (String)videoMap.get("VIDEO_LOGO"));
				startActivity(intent);
			}
		});
		
		// The launching Intent must carry CATE_ITEM as a HashMap holding CATE_ID and CATE_NAME;
		// without it the get calls below fail on null.
		HashMap<String, Object> item = (HashMap<String, Object>) intent.getSerializableExtra("CATE_ITEM");
		cateId = (String)item.get("CATE_ID");
		titleView.setText((String)item.get("CATE_NAME"));
		
		// The scroll listener is handed callBack, whose execute() decides whether to fetch the
		// next page.
		AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
		videoListView.setOnScrollListener(autoLoadListener);
		initData();
		PushAgent.getInstance(this).onAppStart();
	}
	
	private AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
		@Override
		public void execute() {
			// A non-null footView means a request is still running, so a repeated scroll trigger
			// is ignored until removeFooter clears it. After an empty page, isLastRow stops all
			// further loads.
			if(footView==null&&!isLastRow){
				loadMoreData();
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		// Success and failure both end at removeFooter below, which clears the in-flight state
		// even when nothing was added.
		if( msg.what == DataWrap.DATA_OK ){
			DataWrap data = (DataWrap) msg.obj;
			TreeNodes mDataNodes = data.getDataNodes();
			switch (msg.arg1) {
			case VIDEO_LIST:
				if( mDataNodes != null ){
					String result = mDataNodes.getTreeNode( "action.result" );
					// Rows are parsed only when the result is "0". Any other result adds nothing
					// and leaves isLastRow false, so a later scroll can try again.
					if( result.equals("0")){
						TreeNode listNode = mDataNodes.returnTreeNode( "action.VideoList" );
						TreeNodes nodes = listNode.getSubNodes();
						final int count = nodes.size();
						ArrayList<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
						// An empty page ends paging. The empty view replaces the list only if no
						// rows were loaded before, so a final empty page keeps earlier rows
						// visible.
						if(count==0){
							//没有数据时隐藏列表，显示空数据view
							if(videoList.size()==0){
								ViewGroup parent = (ViewGroup) videoListView.getParent();
								videoListView.setVisibility(ViewGroup.INVISIBLE);
								// A view can have only one parent, so the empty view is added only
								// when it is not already attached; adding it again would throw.
								if (mEmptyView.getParent() == null) {
									parent.addView(mEmptyView);
								}
							}
							isLastRow = true;
						}
						
						for(int i=0; i<count; i++){
							HashMap<String, Object> m = new HashMap<String, Object>();
							TreeNode subNode = nodes.getTreeNode(i);
							String videoId = subNode.getSubNodes().getTreeNode( "videoId" );
							String name = subNode.getSubNodes().getTreeNode("name");
							String content = subNode.getSubNodes().getTreeNode( "content" );
							String url = subNode.getSubNodes().getTreeNode( "url" );
							String logo = subNode.getSubNodes().getTreeNode( "logo" );
							String postTime = subNode.getSubNodes().getTreeNode( "post_time" );
							
							String replyCount = subNode.getSubNodes().getTreeNode( "replyCount" );
							String readCount = subNode.getSubNodes().getTreeNode( "readCount" );
							String proveCount = subNode.getSubNodes().getTreeNode( "proveCount" );
							
							
							String type = subNode.getSubNodes().getTreeNode( "type");
							
							if( i == count - 1 ){ //得到当前列表中最小时间
								// With 20 rows, the post_time of row 19 becomes smallPostTime for
								// loadMoreData's next request.
								smallPostTime = postTime;
							}
							
							m.put("VIDEO_ID", videoId);
							m.put("VIDEO_NAME", name);
							m.put("VIDEO_LOGO", logo);
							m.put("VIDEO_INTRO", content);
							m.put("VIDEO_URL", url);
							
							m.put("VIDEO_POST_TIME", postTime);
							
							m.put("showNum", readCount);		//  播放数目
							m.put("talkNum", replyCount);		//  讨论数目
							m.put("likeNum", proveCount);		//  赞数目
							
							// The server's type is stored as noticeType, which the row click reads
							// with toString().
							m.put("noticeType", type);		
							temp.add(m);
						}
						
						// Appending keeps earlier pages above the new rows, since the adapter
						// reads videoList directly.
						videoList.addAll(temp);   //将读取到的数据显示在页面上
						videoAdapter.notifyDataSetChanged();
					}
				}else{
					// A reply without data nodes is treated like a failed request.
					if(videoList.size()==0){
						ViewGroup parent = (ViewGroup) videoListView.getParent();
						videoListView.setVisibility(ViewGroup.INVISIBLE);
						if (mEmptyView.getParent() == null) {
							parent.addView(mEmptyView);
						}
					}
					
				}
				break;

			default:
				break;
			}
		}else{//加载不出数据同上处理
			if(videoList.size()==0){
				ViewGroup parent = (ViewGroup) videoListView.getParent();
				videoListView.setVisibility(ViewGroup.INVISIBLE);
				if (mEmptyView.getParent() == null) {
					parent.addView(mEmptyView);
				}
			}
		}
		// Runs for every reply, so the next scroll can start another request.
		removeFooter();
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		// Detaches any empty view left from an earlier load and makes the list visible again
		// before requesting.
		ViewGroup parent = (ViewGroup) mEmptyView.getParent();
		if( parent != null )
			parent.removeView(mEmptyView);
		ViewGroup parent1 = (ViewGroup) videoListView.getParent();
		videoListView.setVisibility(ViewGroup.VISIBLE);
		if(footView==null){
			addFooter();
		}
		
		// The first request sends "0" with the current cursor, where loadMoreData sends "1". Both
		// use VIDEO_LIST, so the same branch handles the reply.
		DataWrap data = new DataWrap("videoElement", cateId, smallPostTime, "0");
		data.setOnMessageHandlerListener(this);
		data.obtain(VIDEO_LIST);
		
	}
	
	/**
	 * 加载更多
	 */
	private void loadMoreData() {
		// Adding the footer first marks the request as in flight for callBack.
		if(footView==null){
			addFooter();
		}
		DataWrap data = new DataWrap("videoElement", cateId, smallPostTime, "1");
		data.setOnMessageHandlerListener(this);
		data.obtain(VIDEO_LIST);
	}
	
	private void addFooter(){
		footView = mInflater.inflate(R.layout.list_footview, null); 
		animationIV = (ImageView) footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable= (AnimationDrawable)animationIV.getDrawable();
		animationDrawable.start();
		videoListView.addFooterView(footView);
	}
	
	
	private void removeFooter(){
		// Relies on addFooter having run at least once, since animationDrawable is assigned only
		// there.
		animationDrawable.stop();
		videoListView.removeFooterView(footView);
		// A null footView is the signal that callBack and initData check before loading.
		footView = null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_iv:
			finish();
			break;
		}
	}
}
