/*
 * Shows one online document in full: its text in a web view, an image grid, read, reply and like
 * counts, and a paged list of comments, with actions to like, collect, comment, share and open the
 * author's page. Data requests are built as a DataWrap with a request name and arguments, and
 * their answers return to OnMessageHandler, which picks a branch by the request code in msg.arg1.
 * The detail answer fills the counters, the image list and the first page of comments, and leaves
 * the last comment id in replyId, the cursor that later requests for more comments send back. A
 * footer spinner marks a load in flight: it is added before a load, removed after any answer, and
 * scrolling asks for more only while it is absent and isLastRow is false. Image downloads run on
 * worker threads and reach the grid only through the handler.
 */
package com.garrivik.wangxing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.adapter.InfoChangeReplyAdapter;
import com.garrivik.adapter.OnlineDocReplyAdapter;
import com.garrivik.adapter.PicAreaAdapter;
import com.garrivik.command.RemoteConnect;
import com.garrivik.data.DataWrap;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.listener.AutoLoadListener;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.BitmapHelper;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.util.PreferencesUtils;
import com.garrivik.util.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class OnlineDocDetailActivity extends SwipeBackActivity implements View.OnClickListener,OnMessageHandlerListener{
	
	ImageView backIV,animationIV;
	LinearLayout mainProve;
	Button replyBtn,shareBtn,replyMainBtn,collectBtn;
	LinearLayout mainShare,mainreply;
	TextView titleTV,showNumView,talkNumView,likeNumView;
	TextView ownerUserTV,onlineDocTitleView,onlineDocContentView,createTimeView;
	GridView picArea;
	ListView replyListView;
	EditText replyContentView;
	ProgressWebView detailContentWb;
	
	/**
	 * Filled from the detail answer and passed on to the user page when the author name is tapped;
	 * null values become "0" or "".
	 */
	String ownerId, ownerName, ownerLogo;
	/**
	 * replyId is the paging cursor, the reId of the last comment loaded so far; shareTitle stays
	 * null until the detail answer arrives, and the share panel will not open before then.
	 */
	String title, contentHint, shareTitle, shareContent, replyId, replyContent;
	String postId;
	View footView;
	/**
	 * Set when the detail answer has no comments or a further page comes back empty, which stops
	 * the scroll callback from asking again.
	 */
	boolean isLastRow = false;
	
	ArrayList<HashMap<String, Object>> replyList;
	OnlineDocReplyAdapter replyAdapter;
	
    /**
     * Request codes given to DataWrap.obtain and read back from msg.arg1; they must stay distinct
     * from each other and from docReply, docDetail and docReplyList below.
     */
    private final int proveSubmit = 100;
    private final int proveSubmit_R = 101;
    private final int collectSubmit = 104;
    /**
     * "0" stands for no logged-in user; onResume reads it again from preferences.
     */
    String uId = "0";
    PicAreaAdapter paAdapter;
    /**
     * picUpdate and loadText are msg.what values for the handler, a separate space from the
     * request codes.
     */
    final int picUpdate = 1;
    int picListCount;
    /** 用来存放图片id及名称的列表 */
    ArrayList<HashMap<String, Object>> picList = null;
    ProgressDialog progressDialog;
    String uName = "";
    private final int docReply = 105;
    private final int docDetail = 102;
    private final int docReplyList = 103;
    private final int loadText = 110;
    Spanned text;
    //分享用url
    String baseURL=RemoteConnect.getInfoShareBase() + "/action/mod-android/documentDetailM.action?postId=";
    String shareURL="",shareImgUrl="";
    private String mPageName ="知识详细";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_doc_detail);
		
		// The intent must carry this map with "onlineDocListId" and "onlineDocuLogo" set, since
		// toString runs on both without a null check; only the content hint may be absent, and
		// then it becomes empty.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> itemMap = (HashMap<String, Object>)getIntent().getSerializableExtra("onlineDocItem");
		postId = itemMap.get("onlineDocListId").toString();

		// Built from the list id; postId may later be replaced by the id in the detail answer, but
		// shareURL keeps this value.
		shareURL = baseURL+postId;
		if(itemMap.get("onlineDocListContentHint")==null)
		{
			contentHint = "";
		}
		else
		{
			contentHint = itemMap.get("onlineDocListContentHint").toString();
		}
		shareContent = contentHint;
		shareImgUrl = itemMap.get("onlineDocuLogo").toString();
		Log.i("shareimgurl=========", shareImgUrl);
		// Tapping the like area sends a like request for the document itself, answered under
		// proveSubmit.
		mainProve= (LinearLayout)findViewById(R.id.ll_prove);
		mainProve.setOnClickListener(this);

		picArea = (GridView)findViewById(R.id.pic_area_grid);
		picArea.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Intent intent = new Intent(OnlineDocDetailActivity.this, PicShowActivity.class);
				intent.putExtra("picList", picList);
				intent.putExtra("cur", pos);
				startActivity(intent);
			}
			
		});
		// The grid starts empty; each image path from the detail answer first gets a placeholder
		// entry that a worker thread later replaces.
		picList = new ArrayList<HashMap<String,Object>>();
		paAdapter = new PicAreaAdapter(this, picList);
		paAdapter.setIsScalePic(true);
		paAdapter.setScale(1.5f);
		picArea.setAdapter(paAdapter);
		// Read before the first request so it carries the stored user, with "0" and "" when no one
		// is logged in.
		uId =PreferencesUtils.getPreferenString(this, "userId", "0");
		uName = PreferencesUtils.getPreferenString(this, "userName", "");
		// Must be set before addFooter runs below, since the footer is inflated with it.
		mInflater = getLayoutInflater();
		backIV = (ImageView)findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		collectBtn =(Button)findViewById(R.id.collect_btn);
		collectBtn.setOnClickListener(this);
		titleTV = (TextView)findViewById(R.id.title_tv);
		titleTV.setText("详细信息");
		ownerUserTV = (TextView)findViewById(R.id.owner_name);
		ownerUserTV.setOnClickListener(this);
		onlineDocTitleView = (TextView)findViewById(R.id.online_doc_title);
		createTimeView = (TextView)findViewById(R.id.create_time);
		onlineDocContentView = (TextView)findViewById(R.id.online_doc_content);
		detailContentWb =(ProgressWebView) findViewById(R.id.doc_detail_content);
		showNumView = (TextView)findViewById(R.id.show_num);
		talkNumView = (TextView)findViewById(R.id.talk_num);
		likeNumView = (TextView)findViewById(R.id.like_num);
		LinearLayout showLO = (LinearLayout)findViewById(R.id.show_lo);
		// Takes taps on the counter row and does nothing with them.
		showLO.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		replyListView = (ListView)findViewById(R.id.reply_list);
		replyBtn = (Button)findViewById(R.id.reply_btn);
		replyMainBtn = (Button)findViewById(R.id.reply_btn_main);
		shareBtn = (Button)findViewById(R.id.share_btn);
		mainShare = (LinearLayout)findViewById(R.id.main_share);
		mainreply = (LinearLayout)findViewById(R.id.main_reply);
		replyContentView = (EditText)findViewById(R.id.reply_content);
		
		replyBtn.setOnClickListener(this);
		replyMainBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		replyList = new ArrayList<HashMap<String,Object>>();
        // The spinner is added before the detail request; loadData checks footView again and so
        // does not add a second one.
        if (footView == null) {
            addFooter();
        }
        replyAdapter = new OnlineDocReplyAdapter(this, replyList);
        // Replying to a comment sends logged-out users to login; otherwise the reply bar replaces
        // the share bar, the input is prefilled with the parent user's name and the keyboard
        // opens.
        replyAdapter.setReplyClickListener(new InfoChangeReplyAdapter.ReplyClickListener(){

			@Override
			public void onReplyClick(String parentReplyId, String parentUserName) {
				if (!Common.isLogin(OnlineDocDetailActivity.this)) {
						Intent intent = new Intent();
						intent.setClass(OnlineDocDetailActivity.this, ThirdLoginActivity.class);
						startActivity(intent);
				}else{
					mainShare.setVisibility(View.GONE);
					mainreply.setVisibility(View.VISIBLE);
					replyContentView.requestFocus();
					replyContentView.setText(parentUserName);
					Tools.showSoftKeyboard(replyContentView);
				}
		
			}
        	
        });
        replyListView.setAdapter(replyAdapter);
        // The scroll listener calls callBack when the list nears its end.
        AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
        replyListView.setOnScrollListener(autoLoadListener);
        loadData();
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
	}
	
    /**
     * Sends the detail request with the user id and postId; the answer comes back under docDetail.
     */
    private void loadData() {
        if (footView == null) {
            addFooter();
        }
        DataWrap data = new DataWrap("docuDetail",uId, postId);
        data.setOnMessageHandlerListener(this);
        data.obtain(docDetail);
    }
    
    /**
     * Asks for the comments of postId after replyId; the docReplyList branch appends them and
     * moves replyId forward.
     */
    private void loadMoreData() {
        if (footView == null) {
            addFooter();
        }
        DataWrap data = new DataWrap("docuReplyList",postId, replyId);
        data.setOnMessageHandlerListener(this);
        data.obtain(docReplyList);
    }
    /**
     * Loads more only when no load is in flight and the last page is not reached, so a second
     * scroll while the spinner shows does nothing.
     */
    private AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
        @Override
        public void execute() {
            if (footView == null && !isLastRow) {
                loadMoreData();
            }
        }
    };
    
    
    private LayoutInflater mInflater;
    
    

    /**
     * Inflates the footer, starts its frame animation and attaches it to the list; a non-null
     * footView is the in-flight marker that callBack checks.
     */
    private void addFooter() {
        footView = mInflater.inflate(R.layout.list_footview, null);
        animationIV=(ImageView)footView.findViewById(R.id.load_iv);
        animationIV.setImageResource(R.drawable.loading_anim);
        animationDrawable = (AnimationDrawable) animationIV.getDrawable();
        animationDrawable.start();
        replyListView.addFooterView(footView);
    }
    private AnimationDrawable animationDrawable;
    /**
     * Clearing footView lets the next scroll start a load.
     */
    private void removeFooter() {
        animationDrawable.stop();
        replyListView.removeFooterView(footView);
        footView = null;
    }
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap) msg.obj;
		if (msg.arg1 == proveSubmit) { //点赞
            TreeNodes mDataNodes = data.getDataNodes();
            if (mDataNodes != null) {
                String result = mDataNodes.getTreeNode("action.result");
                String linkId = mDataNodes.getTreeNode("action.linkId");
                final String proveCount = mDataNodes.getTreeNode("action.proveCount");
                // "1" only shows a toast; "0" plays a floating animation on tv_one; any other
                // result leaves the screen as it was.
                if (result.equals("0")||result.equals("1")) {
                	if(result.equals("1"))
                		Toast.makeText(OnlineDocDetailActivity.this, "您已经赞过了", Toast.LENGTH_SHORT).show();
                	else
		            {
                		final TextView likeNumTV=(TextView)findViewById(R.id.like_num);
		            	animation = AnimationUtils.loadAnimation(this, R.anim.nn);
		            	final TextView tv_one=(TextView)findViewById(R.id.tv_one);
                        tv_one.setVisibility(View.VISIBLE);
                        tv_one.startAnimation(animation);

                        // After 1000 ms the overlay hides and the like count shows the figure from
                        // the server, read from the final locals captured here.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                tv_one.setVisibility(View.GONE);
                                likeNumTV.setText(proveCount);
                            }
                        },1000L);

		            }
                } 
            }	
        } else if(msg.arg1 == collectSubmit){//收藏
        	 TreeNodes mDataNodes = data.getDataNodes();
             if (mDataNodes != null) {
                 String result = mDataNodes.getTreeNode("action.result");
                 String linkId = mDataNodes.getTreeNode("action.linkId");
                 String collectCount = mDataNodes.getTreeNode("action.collectCount");
                 int pos = msg.arg2;
                 // "0" and "1" each get their own toast, and any other result shows the failure
                 // toast.
                 if (result.equals("0")||result.equals("1")) {
                	if(result.equals("1"))
                 		Toast.makeText(OnlineDocDetailActivity.this, "您已经收藏了", Toast.LENGTH_SHORT).show();
                	else
                 		Toast.makeText(OnlineDocDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                 } else {
                	 Toast.makeText(OnlineDocDetailActivity.this,"收藏失败", Toast.LENGTH_SHORT).show();
                 }	
             }
		}else if (msg.arg1 == proveSubmit_R) {
            TreeNodes mDataNodes = data.getDataNodes();
            if (mDataNodes != null) {
                String result = mDataNodes.getTreeNode("action.result");
                String linkId = mDataNodes.getTreeNode("action.linkId");
                String proveCount = mDataNodes.getTreeNode("action.proveCount");
                int pos = msg.arg2;
                if (result.equals("0")||result.equals("1")) {
                	if(result.equals("1"))
                		Toast.makeText(OnlineDocDetailActivity.this, "您已经赞过了", Toast.LENGTH_SHORT).show();
                    HashMap<String, Object> item = replyList.get(pos);
                    item.put("proveCount", proveCount);
                    replyList.set(pos, item);
                    replyAdapter.notifyDataSetChanged();
                } 
            }	
        }else if(msg.arg1==docDetail){
	    	 // Only a DATA_OK answer is read; other outcomes only lead to the footer being
	    	 // removed.
	    	 if(msg.what==DataWrap.DATA_OK){ //获取数据成功
		    	TreeNodes mDataNodes = data.getDataNodes();
	            if(mDataNodes!=null){
	            String result = mDataNodes.getTreeNode("action.result");
	            TreeNode replyNode = mDataNodes.returnTreeNode("action.docu.replyList");
	            TreeNode picListNode = mDataNodes.returnTreeNode("action.docu.picList");
	            if(picListNode!=null){
                	TreeNodes picListNodes = picListNode.getSubNodes();
                	picListCount = picListNodes.size();
                	if(picListCount!=0)
                	for(int j = 0;j<picListCount;j++){
                		// The picture path is the value of the first sub node of each picture
                		// node.
                		final String picUrl = picListNodes.getTreeNode(j).getSubNodes().getTreeNode(0).getValue();
                		HashMap<String, Object> map = new HashMap<String, Object>(); 
                		// Each picture first shows the on_phtot drawable scaled to 100 by 100.
                		Bitmap placeholder = BitmapFactory.decodeResource(this.getResources(), R.drawable.on_phtot);
        			     Bitmap resBm = Bitmap.createScaledBitmap(placeholder,100,100,true);//调整图像大小 
                		map.put("infoPicAreaBitmap", resBm); 
                		map.put("infoPicAreaName", picUrl); 
                		picList.add(map);
                		// One item gives one column, two or more give three; the handler sets the
                		// widths later.
                		if(paAdapter.getCount()==1)
        				{
        					picArea.setNumColumns(1);
        				}
                		else
                		{
                			picArea.setNumColumns(3);
                		}
                		paAdapter.notifyDataSetChanged();
                		// Taken on the UI thread right after this entry is added, so the worker's
                		// result replaces exactly this placeholder.
                		final int index = picList.size()-1;
                		// A blank path starts no thread and keeps its placeholder.
                		if(!Common.isBlank(picUrl))
                		new Thread()
      			      {
      			        public void run()
      			        {
      			        	// A path without a dot has no extension: the whole path is its name.
      			        	String endName = picUrl.lastIndexOf(".")<0 ? "" : picUrl.substring(picUrl.lastIndexOf(".")+1);
      			        	String imgName = picUrl.lastIndexOf(".")<0 ? picUrl : picUrl.substring(0,picUrl.lastIndexOf("."));
  			        		// The cache name is the MD5 of the path without extension plus the
  			        		// extension: "a/b.jpg" becomes MD5("a/b") + ".jpg".
  			        		String md5Str = MD5.getMD5Str(imgName); 
  			        		String md5Name = md5Str+"."+endName;
						String fileName = DirectoryBuilder.findImgByName(md5Name);
  			        	Bitmap bm = null;
  			        		// A cached file is used first; only when none is found is the picture
  			        		// downloaded.
  			        		if(!Common.isBlank(fileName))
  			        		{
  			        		bm = BitmapHelper.getScaleBitmap(fileName);
  			        		}
  			        		else
  			        		{
  			        			// A download is saved full size under the cache name and then
  			        			// scaled to 100 by 100; if it fails, bm stays null and the
  			        			// placeholder remains.
  			        			Bitmap scaleBitmap = Common.getHttpBitmap(picUrl);
  			        			if(scaleBitmap!=null)
  			        			{
  			        			DirectoryBuilder.saveFileByName(scaleBitmap, md5Name);
  			    		        	bm = Bitmap.createScaledBitmap(scaleBitmap,100,100,true);
  			        			}
  			        		}
  			        		if(bm!=null)
  			        		{
  			        			HashMap<String, Object> map = new HashMap<String, Object>();
  			        			map.put("infoPicAreaBitmap",bm); 
  			        			map.put("infoPicAreaName", picUrl); 
  			        			map.put("index", index); 
  						        	// The bitmap and its slot go to the UI thread, where the grid
  						        	// is touched.
  						        	Message bmpMsg = handler.obtainMessage(picUpdate,map);
  							        handler.sendMessage(bmpMsg);
  			        		}
      			  	      }
      			       }.start();
                	}
                }
	            // The header fields are read only when a reply list node is present; without it
	            // shareTitle stays unset and sharing is refused.
	            if(replyNode!=null){
	            	String docTitle = mDataNodes.getTreeNode("action.docu.title");
	            	shareTitle = docTitle;
	            	String timeStr = mDataNodes.getTreeNode("action.docu.postTime");
	            	// postId becomes the server's id; later requests and the web view use it.
	            	postId = mDataNodes.getTreeNode("action.docu.docuId");
	            	String replyCount = mDataNodes.getTreeNode("action.docu.replyCount");
	            	String readCount = mDataNodes.getTreeNode("action.docu.readCount");
	            	showNumView.setText(readCount);
	            	talkNumView.setText(replyCount);
	            	String likeNum = mDataNodes.getTreeNode("action.docu.proveCount");
	            	likeNumView.setText(likeNum);
	            	ownerId = mDataNodes.getTreeNode("action.docu.uId");
	            	if(ownerId==null)
	            		ownerId="0";
	            	// The author link is shown only for a nonzero owner id.
	            	if(!ownerId.equals("0")){
	            		ownerUserTV.setVisibility(View.VISIBLE);
	            	}
	            	ownerName = mDataNodes.getTreeNode("action.docu.uName");
	            	if(ownerName==null)
	            		ownerName = "";
	            	ownerUserTV.setText(ownerName);
	            	ownerLogo = mDataNodes.getTreeNode("action.docu.uLogo");
	            	if(ownerLogo==null)
	            		ownerLogo="";
	            	String content = mDataNodes.getTreeNode("action.docu.content");
	            	TreeNodes replyNodes = replyNode.getSubNodes();
	            	int count = replyNodes.size();
	            	// Only result "0" fills title, time, content and comments; other results still
	            	// show the counters set above.
	            	if (result.equals("0")) {
	            		onlineDocTitleView.setText(docTitle);
	            		try {
		            		// The time is parsed in this format and shown as a relative label; a
		            		// parse failure is ignored and leaves the view as it was.
		            		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		            		String noticeCreateTime = Common.getTimeState(sdf.parse(timeStr).getTime());
							createTimeView.setText(noticeCreateTime);
		            		} catch (Exception e) {
						}
	            		// Posted so the handler loads the content page with the postId now held.
	            		handler.sendEmptyMessage(loadText);
	            		
		            	if(count!=0){
		            		List<HashMap<String, Object>> temp = new ArrayList<HashMap<String,Object>>();
		            		for(int i=0;i<count;i++){
		            			HashMap<String, Object> m = new HashMap<String, Object>();
		            			TreeNode subNode = replyNodes.getTreeNode(i);
		            			String userName = subNode.getSubNodes().getTreeNode("reuName");
		            			String userIconUrl = subNode.getSubNodes().getTreeNode("rephoto");
		            			String creatTime = subNode.getSubNodes().getTreeNode("reTime");
		            			String replyListContent = subNode.getSubNodes().getTreeNode("reContent");
		            			String reLocation = subNode.getSubNodes().getTreeNode("reLocation");
		            			String lastReplyId = subNode.getSubNodes().getTreeNode("reId");
		            			String proveCount = subNode.getSubNodes().getTreeNode("proveCount");
		            			String uId = subNode.getSubNodes().getTreeNode("reuId");
		            			// The last comment's reId becomes the cursor for the next page.
		            			if(i==count-1)
		            				replyId = lastReplyId;
		            			m.put("userName", userName);
		            			m.put("userIconUrl", userIconUrl);
		                		m.put("replyCreateTime", creatTime);
		                		m.put("replyContent", replyListContent);
		                		m.put("reLocation", reLocation);
		                		m.put("proveCount", proveCount);
		                		m.put("reId", lastReplyId);
		                		m.put("userId", uId);
		                		temp.add(m);
		            		}
		            		replyList.addAll(temp);
		            		replyAdapter.notifyDataSetChanged();
		            	} else {
		            		// With no comments at all, paging never starts.
		            		isLastRow = true;
		            	}
	            } 
	            }
	        }
    	}
	    }else if(msg.arg1==docReply){
	    	// On success the new comment is built locally from the input, which is cleared only
	    	// below, and put at the top; its reId comes from the server answer.
	    	if(msg.what==DataWrap.DATA_OK){
	    	replyContent = replyContentView.getText().toString();
	    	if(!Common.isBlank(replyContent)){
		    	HashMap<String, Object> reMap = new HashMap<String, Object>();
		        reMap.put("userName", uName);
		        reMap.put("userIconUrl",PreferencesUtils.getPreferenString(this, "userIconUrl", ""));
		        reMap.put("reLocation", Common.address);
		        reMap.put("replyCreateTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		        reMap.put("replyContent", replyContent);
		        reMap.put("reId", data.getDataNodes().getTreeNode("action.reId"));
		        reMap.put("userId", uId);
		        replyList.add(0,reMap);
		        replyAdapter.notifyDataSetChanged();
		        replyContent = "";
		        replyContentView.setText(replyContent);
		        reMap.put("proveCount", "0");
		        replyContentView.postInvalidate();
		        Toast.makeText(this, "评论成功!", Toast.LENGTH_SHORT).show();
		        // The dialog opened in onClick is dismissed here or in the failure branch below.
		        if(progressDialog!=null&&progressDialog.isShowing()){
		        	progressDialog.dismiss();
		        	progressDialog = null;
		        }
	    	}
	    }else{ // the server refused the comment or could not be reached
	    	Toast.makeText(this, "评论失败!", Toast.LENGTH_SHORT).show();
	    	if(progressDialog!=null){
	    		progressDialog.dismiss();
	    		progressDialog = null;
	    	}
	    }
	}
		// Runs after the chain above; a null tree is guarded so an empty answer adds nothing.
		if(msg.arg1==docReplyList&&msg.what==DataWrap.DATA_OK){//更多评论
			TreeNodes mDataNodes = data.getDataNodes();
			TreeNode replyNode = mDataNodes==null?null:mDataNodes.returnTreeNode("action.replyList");
			if(replyNode!=null){
				TreeNodes replyNodes = replyNode.getSubNodes();
				int count = replyNodes.size();
				for(int i=0;i<count;i++){
					TreeNodes subNodes = replyNodes.getTreeNode(i).getSubNodes();
					HashMap<String, Object> m = new HashMap<String, Object>();
					m.put("userName", subNodes.getTreeNode("reuName"));
					m.put("userIconUrl", subNodes.getTreeNode("rephoto"));
					m.put("replyCreateTime", subNodes.getTreeNode("reTime"));
					m.put("replyContent", subNodes.getTreeNode("reContent"));
					m.put("reLocation", subNodes.getTreeNode("reLocation"));
					m.put("proveCount", subNodes.getTreeNode("proveCount"));
					m.put("reId", subNodes.getTreeNode("reId"));
					m.put("userId", subNodes.getTreeNode("reuId"));
					// Moves on with every item and ends at the reId of the page's last comment.
					replyId = subNodes.getTreeNode("reId");
					replyList.add(m);
				}
				// An empty page marks the end; any page with items keeps paging open.
				isLastRow = count==0;
				replyAdapter.notifyDataSetChanged();
			}
		}
        removeFooter();
	}
	
	 private Animation animation;
	@Override
	public void onClick(View v) {
		// Each action sends a DataWrap request or opens a screen; their answers arrive in
		// OnMessageHandler.
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.ll_prove://赞
			String imei = Common.getLocalImei(this);
	        // A like for the document, sent with type "3", postId and the device IMEI.
	        DataWrap proveData = new DataWrap("proveSubmit", "3", postId, imei);
	        proveData.setOnMessageHandlerListener(this);
	        proveData.obtain(proveSubmit);
			break;
		case R.id.reply_btn:
	    	replyContent = replyContentView.getText().toString();
	    	// Blank content or an empty postId stops with a toast before any request is sent.
	    	if(Common.isBlank(replyContent)){
	    		Toast.makeText(this, "回复内容不能为空!", Toast.LENGTH_SHORT).show();
	    		break;
	    	}else if(Common.isBlank(postId)){
	    		 Toast.makeText(this, "找不到相关文档!", Toast.LENGTH_SHORT).show();
	    			break;
    		}
	    	// Shown until the docReply answer arrives.
	    	progressDialog = new ProgressDialog(this);
	    	progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	progressDialog.setCanceledOnTouchOutside(false);
	    	progressDialog.setMessage("正在评论...");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
	    	// The comment is sent with the user id, document id, text and Common.address; the bars
	    	// switch back at once, without waiting for the answer.
	    	DataWrap data = new DataWrap("docuReply",uId,postId,replyContent,Common.address);
	        data.setOnMessageHandlerListener(this);
	        data.obtain(docReply);
	        mainreply.setVisibility(View.GONE);
			mainShare.setVisibility(View.VISIBLE);
			break;
		case R.id.share_btn:
			// Armed so that the completion callback grants points at most once for this share.
			flagShare = true;
			mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
					SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT);
			// The body text is the content hint directly followed by the share link.
			mController.setShareContent(shareContent+shareURL);
			addWXPlatform();
			addQQPlatform();
			
			mController.getConfig().setPlatformOrder(
					SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
			mController.setShareMedia(new UMImage(OnlineDocDetailActivity.this, shareImgUrl));
			// Before the detail answer sets shareTitle, the button opens nothing.
			if (shareTitle != null && !shareTitle.equals("")) {
				mController.openShare(OnlineDocDetailActivity.this, new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						// Any code other than 40000 counts as success: sharing to the circle earns
						// 5 points, any other platform 2, and the server is told with a scoreAdd
						// request.
						if (eCode != 40000) {// 当分享成功后，给积分
							if (flagShare) {
								String scoreAdd = null;
								if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
									// 是朋友圈
									scoreAdd = "5";
									
								} else {
									scoreAdd = "2";
								}
								Toast.makeText(OnlineDocDetailActivity.this,"分享成功,得到" + scoreAdd+ "积分",Toast.LENGTH_LONG).show();
								
								
								String imei = Common.getLocalImei(OnlineDocDetailActivity.this);
								DataWrap data = new DataWrap("scoreAdd", uId,imei, scoreAdd, "2",postId);
								data.setOnMessageHandlerListener(OnlineDocDetailActivity.this);
								data.obtain();

							}

						}
						// Cleared after every completion, successful or not.
						flagShare = false;
					}
				});
			}
			break;
		case R.id.owner_name:
			// The author page gets the id, name and logo from the detail answer.
			Intent intent = new Intent(this,UserCenterActivity.class);
			intent.putExtra("userId", ownerId);
			intent.putExtra("userName", ownerName);
			intent.putExtra("userLogo", ownerLogo);
			startActivity(intent);
			break;
		case R.id.reply_btn_main:
			// Logged-out users go to login; otherwise the reply bar replaces the share bar.
			if (!Common.isLogin(OnlineDocDetailActivity.this)) {
					Intent intentTo = new Intent();
					intentTo.setClass(OnlineDocDetailActivity.this, ThirdLoginActivity.class);
					startActivity(intentTo);
			}else{
				mainShare.setVisibility(View.GONE);
				mainreply.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.collect_btn:
			String imeiCollect = Common.getLocalImei(this);
	        // A collect request with the user id, IMEI, type "2" and postId, answered under
	        // collectSubmit.
	        DataWrap dataCollect = new DataWrap("collectSubmit", uId, imeiCollect,"2",postId);
	        dataCollect.setOnMessageHandlerListener(this);
	        dataCollect.obtain(collectSubmit);
			break;
		}
	}
	
	boolean flagShare;//是否要分享，主要判断是否真实分享成功
	/** 添加微信类型分享 **/
	private void addWXPlatform() {
		// One app id serves both the friend handler and the circle handler below; each gets share
		// media with the title, hint, image and target URL.
		String appId = "YOUR_WEIXIN_APP_ID";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(OnlineDocDetailActivity.this, appId);
		wxHandler.addToSocialSDK();
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		UMImage m = new UMImage(OnlineDocDetailActivity.this,shareImgUrl);
			weixinContent.setShareContent(shareContent);
			weixinContent.setTitle(shareTitle);
			weixinContent.setTargetUrl(shareURL);
			weixinContent.setShareImage(m);
			mController.setShareMedia(weixinContent);
			// 支持微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(OnlineDocDetailActivity.this, appId);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			// 设置微信朋友圈分享内容
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(shareContent);
			
			circleMedia.setTitle(shareTitle);
			circleMedia.setShareImage(m);
			circleMedia.setTargetUrl(shareURL);
			mController.setShareMedia(circleMedia);
	
	}
	/** 添加QQ类型分享 **/
	private void addQQPlatform() {
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
				OnlineDocDetailActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// Registers the QQ handler, then gives the service QQ share media with the same title,
		// text, image and link as the other platforms.
		qqSsoHandler.addToSocialSDK();
		// 设置分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);

		// 设置分享标题
		qqShareContent.setTitle(shareTitle);
		// 设置分享图片
		UMImage m = new UMImage(OnlineDocDetailActivity.this,shareImgUrl);
		qqShareContent.setShareImage(m);
		// 设置点击分享内容的跳转链接
		qqShareContent.setTargetUrl(shareURL);
		mController.setShareMedia(qqShareContent);
	}
    /**
     * Created during construction and shared by onClick and both platform helpers.
     */
    final UMSocialService mController = UMServiceFactory
    .getUMSocialService("com.umeng.share");
	
	/**
	 * Created on the main thread, so picture results and the content load run there.
	 */
	Handler handler = new Handler() {  
		 
        @Override 
        public void handleMessage(Message msg) { 
                super.handleMessage(msg); 
                switch (msg.what) { 
                case picUpdate: 
                	HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                	// The slot the worker captured; the finished bitmap replaces the placeholder
                	// there.
                	int index = (Integer)map.get("index");
                	picList.set(index, map);
    				// A single picture gets a 220 px grid and column; more pictures get 500 px and
    				// three columns.
    				if(paAdapter.getCount()==1)
    				{
    					picArea.setNumColumns(1);
    					picArea.getLayoutParams().width = 220;
    					picArea.setColumnWidth(220);
    				}
    				else
    				{
    					picArea.getLayoutParams().width = 500;
    					picArea.setColumnWidth(500);
    					picArea.setNumColumns(3);
    				}
    				paAdapter.notifyDataSetChanged();
                        break; 
                 case loadText: 
                	 // Sets the text field, then loads the content page with "&hideFlag=1" into
                	 // the web view.
                	 onlineDocContentView.setText(text);
                	 onlineDocContentView.postInvalidate();
                	 detailContentWb.loadUrl(baseURL+postId+"&hideFlag=1");
                		 
                		 break;
                default:
                	break;
                } 
        }
	}; 
/**
 * Fetches a picture by URL and scales it to the display width less 26 dp, keeping its aspect
 * ratio: on a 1080 px screen at density 3, a 500 by 250 image gets width 1002 and height 501.
 */
Html.ImageGetter imgGetter = new Html.ImageGetter() { 
    @Override 
            public  Drawable  getDrawable(String source) { 
                Drawable drawable = null; 
                URL url; 
                try { 
                        url = new URL(source); 
                        drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片 
                } catch (Exception e) { 
                        // A bad URL or failed stream returns null.
                        return drawable;
             } 
                if(drawable!=null){
                	float ratio = drawable.getIntrinsicWidth()*1.0f/drawable.getIntrinsicHeight();
                	int infoContentLayoutWidth = Tools.getDisplayWidth(OnlineDocDetailActivity.this)
                			- (int) (26 * Tools.getDensity(OnlineDocDetailActivity.this));
                	int infoContentLayoutHeight = (int) (infoContentLayoutWidth/ratio);
                	drawable.setBounds(0,0, infoContentLayoutWidth, infoContentLayoutHeight); 
                }
                return  drawable; 
        } 
}; 
@Override
protected void onPause() {
   super.onPause();
   // Ends this screen's analytics page, paired with onPageStart in onResume.
   MobclickAgent.onPageEnd(mPageName);
    MobclickAgent.onPause(this);
}
@Override
protected void onResume() {
    super.onResume();
    // a login made from this screen counts when the user comes back
    uId = PreferencesUtils.getPreferenString(this, "userId", "0");
    uName = PreferencesUtils.getPreferenString(this, "userName", "");
  // Starts the analytics page under mPageName each time the screen shows again.
  MobclickAgent.onPageStart(mPageName);
 MobclickAgent.onResume(this);
}

}
