/*
 * Shows one user's profile page: name and avatar from the launching intent, grade and score from a
 * "scoreInfo" request, and a paged list of that user's activity rows from "userDynList" requests.
 * onCreate starts both requests, and each reply comes back through OnMessageHandler, which picks a
 * branch by the request flag in msg.arg1. The list footer spinner also serves as the in-flight
 * marker: it is added before each list request and removed when the reply arrives. Scrolling to
 * the end asks for the next page only while no footer exists and isLastRow is false. The avatar is
 * read or downloaded on a worker thread and handed to the handler, which sets it on the main
 * thread.
 */
package com.garrivik.wangxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.adapter.UserDynAdapter;
import com.garrivik.data.DataWrap;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.listener.AutoLoadListener;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.view.ScrollViewExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 用户中心
 */
public class UserCenterActivity extends SwipeBackActivity implements
		View.OnClickListener,OnMessageHandlerListener,AdapterView.OnItemClickListener,View.OnTouchListener {


	ImageView backIV;
	TextView titleTV; 
	/**-----以下为列表布局View及数据容器-----**/
	ListView dynListView;
	ArrayList<HashMap<String ,Object>> dynList;
	UserDynAdapter udAdapter;
	
	/**
	 * Placeholder only: onCreate overwrites it with the "userId" extra, which is null if the extra
	 * is missing.
	 */
	String uId="0";
	
	/**
	 * Message what code for avatar bitmaps posted by loadHeadImg to handler.
	 */
	final int showUserIcon = 1;
	
	/**
	 * Non-null while a list request is pending; the auto-load callback checks it so that only one
	 * page request runs at a time.
	 */
	View footView = null;
	/**
	 * Set once a list reply has result "0" and no rows; after that, scrolling never requests
	 * another page.
	 */
	boolean isLastRow = false;
	
	//通讯标识  
	private final int proveSubmit = 100;
	/**
	 * Request flags passed to DataWrap.obtain and read back from msg.arg1 to choose the reply
	 * branch.
	 */
	private final int infoChangePost = 101;
	private final int scoreInfo = 102;
	private final int dynInfo = 103;
	
	/**
	 * Holds the value taken from the last row of the most recent list page.
	 */
	String replyTime = "";
	/**
	 * Smallest proveTime seen so far for row types "0" to "4", compared as strings, and sent as
	 * cursors by loadMoreDynData; each stays empty until a row of its type arrives. For example,
	 * type-1 rows with "B" and then "A" leave proveTime1 at "A".
	 */
	String proveTime0 = "";
	String proveTime1 = "";
	String proveTime2 = "";
	String proveTime3 = "";
	String proveTime4 = "";

	public UserCenterActivity(){
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		// Must be set before addFooter, which inflates the footer with it.
		mInflater = getLayoutInflater();
		Intent intent = this.getIntent();
		uId = intent.getStringExtra("userId");
		userName = intent.getStringExtra("userName");
		userIconUrl = intent.getStringExtra("userLogo");
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("用户中心");
		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		levelTV =(TextView)this.findViewById(R.id.level);
		scoreTV =(TextView)this.findViewById(R.id.score);
		userIconView = (ImageView)this.findViewById(R.id.user_info_icon);
		userInfoView =(TextView)this.findViewById(R.id.user_info_name);
			
		// Spinner shown inside gradeLL until the score reply removes it.
		mLoadingView = View.inflate(this, R.layout.loading, null);
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
	                    ViewGroup.LayoutParams.MATCH_PARENT,
	                    ViewGroup.LayoutParams.MATCH_PARENT);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.setLayoutParams(p);

		gradeLL=(LinearLayout)this.findViewById(R.id.wgrade);  
		gradeLL.addView(mLoadingView);
		/**------------初始化列表------------*/
		dynListView =(ListView)this.findViewById(R.id.dyn_list);
		dynList = new ArrayList<HashMap<String ,Object>>();

		// The footer is added before setAdapter, and because it is now non-null, auto-load stays
		// blocked until the first page reply calls removeFooter.
		addFooter();
		udAdapter = new UserDynAdapter(this,dynList);
		dynListView.setAdapter(udAdapter);

		// callBack is a field initializer, so it is already assigned when onCreate runs.
		dynListView.setOnScrollListener(new AutoLoadListener(callBack));

		dynListView.setOnItemClickListener(this);
		
		// Both requests are issued together; their replies can arrive in either order because each
		// branch updates separate views.
		initScoreData();
		initDynData();
	}


	@Override
	protected void onResume(){
		// Runs on every resume, so each resume starts a new avatar thread when a URL is set.
		userInfoView.setText(userName);
		if(!Common.isBlank(userIconUrl)){
			loadHeadImg(userIconView,userIconUrl);
		}
		super.onResume();
	}  

	private void initScoreData(){
		DataWrap data = new DataWrap("scoreInfo",uId,"");
		data.setOnMessageHandlerListener(this);
		data.obtain(scoreInfo);	

	}

	private void initDynData(){
		if(footView == null) addFooter();
		// The "0" argument with empty cursors asks for the first page.
		DataWrap data = new DataWrap("userDynList",uId,"0","","","","","","1");
		data.setOnMessageHandlerListener(this);
		data.obtain(dynInfo);	

	}
	private void loadMoreDynData(){
		if(footView == null) addFooter();
		// The "1" argument asks for a further page, with the per-type oldest proveTime values as
		// cursors.
		DataWrap data = new DataWrap("userDynList",uId,"1",proveTime0,proveTime1,proveTime2,proveTime3,proveTime4,"1");
		data.setOnMessageHandlerListener(this);
		data.obtain(dynInfo);	

	}

	/**---------底部添加进度栏---------*/
	private void addFooter(){
		// A new footer view and animation are created on every call, replacing the previous
		// references.
		footView = mInflater.inflate(R.layout.list_footview, null);
		animationIV = (ImageView)footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();
		dynListView.addFooterView(footView);

	}

	/**-------底部移除进度栏---------*/
	private void removeFooter(){
		// Clearing footView re-opens auto-loading for the next scroll to the end.
		animationDrawable.stop();
		dynListView.removeFooterView(footView);
		footView = null;
	}

	/**------点击事件监听-----*/
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_iv:
			finish();
			break;
		
		default:break;
		}
	}
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * touch views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);

			switch(msg.what){
			case showUserIcon:
				// The object is the single-entry ImageView-to-Bitmap map built by loadHeadImg.
				HashMap<ImageView,Bitmap>map = (HashMap<ImageView,Bitmap>)msg.obj;
				Set<Map.Entry<ImageView,Bitmap>>set = map.entrySet();
				Iterator<Map.Entry<ImageView,Bitmap>>iter = set.iterator();
				while(iter.hasNext()){
					Map.Entry<ImageView,Bitmap> entry = iter.next();
					ImageView imgView = entry.getKey();
					Bitmap bitmap = entry.getValue();
					imgView.setImageBitmap(bitmap);
					imgView.postInvalidate();
				}

				break;
			default:break;
			}
		}
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so touches are never consumed and still reach the view.
		switch(event.getAction()){



		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data =(DataWrap)msg.obj;

		// msg.arg1 holds the request flag given to obtain(). msg.what == DATA_OK marks a response whose
		// data nodes can be read.
		if(msg.arg1 == proveSubmit){
			//处理点赞
			TreeNodes mDataNodes = data.getDataNodes();
			if(mDataNodes != null){
				String result = mDataNodes.getTreeNode("action.result");
				mDataNodes.getTreeNode("action.linkId");
				String proveCount = mDataNodes.getTreeNode("action.proveCount");
				int position = msg.arg2;

				if(result.equals("0") ||result.equals("1")){

					if(result.equals("1")){
						Toast.makeText(this,"您已经赞过了", Toast.LENGTH_SHORT).show();	
					}
					HashMap<String, Object> item = dynList.get(position);
					item.put("proveCount", proveCount);
					dynList.set(position, item);

					udAdapter.notifyDataSetChanged();
				}
			}
		}else if(msg.arg1 == infoChangePost){
			// Post reply: only the first post in action.postList is used. Its fields are copied
			// under the keys that InfoChangeDetailActivity reads from the "infoItem" extra, and
			// that activity is opened with request code 20.
			if(msg.what == DataWrap.DATA_OK){
				TreeNodes mDataNodes = data.getDataNodes();
				if(mDataNodes != null){
					String result = mDataNodes.getTreeNode("action.result");
					TreeNode listNode = mDataNodes.returnTreeNode("action.postList");
					TreeNodes listNodes = listNode.getSubNodes();
					int count =	listNodes.size();
					// A result of "0" with an empty list opens nothing.
					if(result.equals("0") && count == 0){
					}else{

						//处理帖子结构
						HashMap<String ,Object>m = new HashMap<String ,Object>();

						TreeNode subNode = listNodes.getTreeNode(0);
						String headPhoto = subNode.getSubNodes().getTreeNode("headPhoto");
						String logo = subNode.getSubNodes().getTreeNode("logo");
						String userName = subNode.getSubNodes().getTreeNode("uName");
						String infoChangeTitle  = subNode.getSubNodes().getTreeNode("title");
						String infoChangeContent = subNode.getSubNodes().getTreeNode("contentHint");
						String infoChangeLikeNum  = subNode.getSubNodes().getTreeNode("proveCount");
						String infoChangeReadNum = subNode.getSubNodes().getTreeNode("readCount");
						String infoChangeTalkNum = subNode.getSubNodes().getTreeNode("replyCount");
						String reLocation = subNode.getSubNodes().getTreeNode("location");
						String infoChangePostId = subNode.getSubNodes().getTreeNode("postId");
						String postTime = subNode.getSubNodes().getTreeNode("postTime");
						String reTime = subNode.getSubNodes().getTreeNode("replyTime");
						String picCount = subNode.getSubNodes().getTreeNode("picCount");
						String teUId = subNode.getSubNodes().getTreeNode("uId");
						String gradeName = subNode.getSubNodes().getTreeNode("gradeName");

						m.put("infoChangePostId", infoChangePostId);
						m.put("infoChangeTitle", infoChangeTitle);
						m.put("infoChangeContent", infoChangeContent);
						m.put("userId", teUId);
						m.put("userName", userName);
						m.put("infoChangeLikeNum", infoChangeLikeNum);
						m.put("infoChangeReadNum", infoChangeReadNum);
						m.put("infoChangeTalkNum", infoChangeTalkNum);
						m.put("userIconUrl", headPhoto);
						m.put("infoChangeLogo", logo);
						m.put("infoChangePostTime", postTime);
						m.put("infoChangeReplayTime", reTime);
						// A missing or empty picCount falls back to a fixed default.
						if(picCount==null||picCount.length()==0){
							picCount = "7";
						}
						m.put("infoChangePicNum", picCount);
						m.put("reLocation", reLocation);
						m.put("infoChangeGradeName", gradeName);

						Intent intent = new Intent(this,InfoChangeDetailActivity.class); 
						intent.putExtra("infoItem",m);
						startActivityForResult(intent, 20);
					}
				}
			}
		}else if(msg.arg1 == scoreInfo){
			// Grade and score labels change only when the result is "0"; on any other result the
			// placeholders stay.
			if(msg.what == DataWrap.DATA_OK){
				TreeNodes mDataNodes = data.getDataNodes();
				if(mDataNodes != null){
					String result = mDataNodes.getTreeNode("action.result");
					if("0".equals(result)){
						gradeName       = mDataNodes.getTreeNode("action.scoreInfo.GradeName");
						gradeLevel = mDataNodes.getTreeNode("action.scoreInfo.GradeLevel");
						score = mDataNodes.getTreeNode("action.scoreInfo.Score");
						levelTV.setText(gradeName);
						scoreTV.setText(score);
					}
				}
			}
			//移除加载框
			gradeLL.removeView(mLoadingView);
		}else if(msg.arg1 == dynInfo){
			// List reply: result "0" with zero rows marks the end. Otherwise each row becomes a
			// map and the batch is appended after existing rows.
			if(msg.what == DataWrap.DATA_OK){
				TreeNodes mDataNodes = data.getDataNodes();
				if(mDataNodes != null){
					String result = mDataNodes.getTreeNode("action.result");
					TreeNode listNode = mDataNodes.returnTreeNode("action.dynList");
					TreeNodes listNodes = listNode.getSubNodes();
					int count =	listNodes.size();
					if(result.equals("0") && count == 0){
						isLastRow = true;
					}else{
						//处理动态列表
						List<HashMap<String ,Object>> temp = new ArrayList<HashMap<String ,Object>>();
						for(int i=0;i<count;i++){
							HashMap<String ,Object>m = new HashMap<String ,Object>();
							TreeNode subNode = listNodes.getTreeNode(i);
							String replyId = subNode.getSubNodes().getTreeNode("replyId");
							String headPhoto = subNode.getSubNodes().getTreeNode("headPhoto");
							String logo = subNode.getSubNodes().getTreeNode("sourceLogo");
							String userName = subNode.getSubNodes().getTreeNode("uName");
							String replyContent = subNode.getSubNodes().getTreeNode("replyContent");
							String title = subNode.getSubNodes().getTreeNode("sourceTitle");
							String proveCount = subNode.getSubNodes().getTreeNode("proveCount");
							String reLocation = subNode.getSubNodes().getTreeNode("location");
							String sourcePostId = subNode.getSubNodes().getTreeNode("sourcePostId");
							String proveTime = subNode.getSubNodes().getTreeNode("proveTime");
							String reTime = subNode.getSubNodes().getTreeNode("proveTime");
							String replyTime = subNode.getSubNodes().getTreeNode("replyTime");
							String teUId = subNode.getSubNodes().getTreeNode("uId");
							String type = subNode.getSubNodes().getTreeNode("type");
							
							// Keeps the per-type minimum cursor; a row whose type is outside "0"
							// to "4" changes no cursor.
							if(type.equals("0")){
								if(proveTime0.equals("")){
									proveTime0 = proveTime;
								}else{
									if(proveTime.compareTo(proveTime0)<0){
										proveTime0 = proveTime;
									}
								}
							}
							if(type.equals("1")){
								if(proveTime1.equals("")){
									proveTime1 = proveTime;
								}else{
									if(proveTime.compareTo(proveTime1)<0){
										proveTime1 = proveTime;
									}
								}
							}
							if(type.equals("2")){
								if(proveTime2.equals("")){
									proveTime2 = proveTime;
								}else{
									if(proveTime.compareTo(proveTime2)<0){
										proveTime2 = proveTime;
									}
								}
							}
							if(type.equals("3")){
								if(proveTime3.equals("")){
									proveTime3 = proveTime;
								}else{
									if(proveTime.compareTo(proveTime3)<0){
										proveTime3 = proveTime;
									}
								}
							}
							if(type.equals("4")){
								if(proveTime4.equals("")){
									proveTime4 = proveTime;
								}else{
									if(proveTime.compareTo(proveTime4)<0){
										proveTime4 = proveTime;
									}
								}
							}
							String gradeName = subNode.getSubNodes().getTreeNode("gradeName");
							// Null gradeName and videoUrl become "" so the adapter gets a string
							// for each row.
							if(gradeName == null){
								gradeName = "";
							}
							String videoUrl = subNode.getSubNodes().getTreeNode("videoUrl");
							if(videoUrl==null){
								videoUrl ="";	
							}
							// Only the last row of the page sets the field.
							if(i==count-1){
								this.replyTime = reTime;	
							}
							m.put("replyId", replyId);
							m.put("sourcePostId", sourcePostId);
							m.put("replyContent", replyContent);
							m.put("title", title);
							m.put("userId", teUId);
							m.put("userName", userName);
							m.put("proveCount", proveCount);
							m.put("headPhoto", headPhoto);
							m.put("logo", logo);
							m.put("proveTime", proveTime);
							m.put("replyTime", replyTime);
							m.put("reLocation", reLocation);
							m.put("type", type);
							m.put("gradeName", gradeName);
							m.put("VIDEO_URL", videoUrl);

							temp.add(m);		
						}
						// Rows are appended in one batch and then the adapter refreshes once.
						dynList.addAll(temp);
						udAdapter.notifyDataSetChanged();
					}					
				}
			}
			//关闭底部刷新框
			removeFooter();
		}
	}
	//--------------调用自动加载回调方法------------------------------
	private AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
		@Override
		public void execute() {
			// Loads the next page only when no request is pending and the end has not been
			// reached.
			if(footView == null && !isLastRow) loadMoreDynData();
		}
	};
	/**
	 * Gets a bitmap off the main thread. The cache name is the MD5 of the path without its
	 * extension, with the extension appended; for "avatar/b.png" that is MD5("avatar/b") + ".png".
	 * Lookup order is the image directory by that name, then the config directory by the raw
	 * string, and only then an HTTP download, which is saved under the MD5 name if it succeeds.
	 */
	public void loadHeadImg(ImageView imgView ,String Photo) {

		if(!Common.isBlank(Photo)){
			final ImageView iconView = imgView;
			final String photoUrl = Photo;

			Thread icThread = new Thread(){
				public void run(){

					Bitmap bm = null;
					// A path without a dot has no extension: the whole path is its name.
					String endName = photoUrl.lastIndexOf(".")<0 ? "" : photoUrl.substring(photoUrl.lastIndexOf(".")+1);					
					String imgName = photoUrl.lastIndexOf(".")<0 ? photoUrl : photoUrl.substring(0,photoUrl.lastIndexOf("."));
					String md5Str = MD5.getMD5Str(imgName);				
					String md5Name = md5Str+"."+endName;
					String fileName = DirectoryBuilder.findImgByName(md5Name);
					// the drawer and UserInfoActivity store the avatar as a local file (pref userIconUrl = head_pic.jpg), not a URL
					if (Common.isBlank(fileName)) fileName = DirectoryBuilder.findCfgByName(photoUrl);
					if(!Common.isBlank(fileName)){
						bm = Common.getSDBitmap(fileName,UserCenterActivity.this);
					}else{
						bm = Common.getHttpBitmap(photoUrl);
						if(bm!=null){
							DirectoryBuilder.saveFileByName(bm, md5Name);
						}
					}
					// Nothing is posted when no bitmap was obtained, so the view keeps its current
					// image.
					if(bm!=null){
						HashMap<ImageView,Bitmap>map = new HashMap<ImageView,Bitmap>();
						map.put(iconView, bm);

						// Views must be changed on the main thread, so the bitmap is handed to
						// handler.
						handler.sendMessage(handler.obtainMessage(showUserIcon,map));
					}

				}
			};
			icThread.start();			
		}
	}
	/**------以下为用户信息及积分View与数据-----**/
	ImageView userIconView;
	TextView userInfoView;
	String userName="";
	String userIconUrl="";
	TextView levelTV,scoreTV; 
	/**
	 * Filled from a successful score reply; only gradeName and score are shown.
	 */
	String gradeName="";
	String gradeLevel="";
	String score="";
	//进度框
	private LayoutInflater mInflater;
	private View mLoadingView;

	ImageView animationIV;
	
	private ScrollViewExt infoScrollview;


	/**
	 * Animation of the current footer, stopped by removeFooter.
	 */
	private AnimationDrawable animationDrawable;
	LinearLayout gradeLL;
}
