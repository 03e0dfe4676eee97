/*
 * Shows one document fetched from the server: its title, time, read and reply counts, HTML body
 * with inline images, a grid of attached pictures and a paged list of replies. It also lets the
 * user post a reply. onCreate builds the views and calls loadData, and every server answer comes
 * back through OnMessageHandler, which branches on msg.arg1 against the codes docDetail, docReply
 * and docReplyList that the request methods pass to obtain. Pictures and the HTML body are
 * produced on worker threads and handed to the main thread through handler. footView is non-null
 * while a request is pending, and replyId, the id of the last reply shown, is the cursor for the
 * next page.
 */
package com.garrivik.wangxing;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.adapter.OtherDocReplyAdapter;
import com.garrivik.adapter.PicAreaAdapter;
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

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OtherDocDetailActivity extends Activity implements View.OnClickListener,OnMessageHandlerListener{

	ImageView backIV;
	TextView titleTV;
	TextView onlineDocTitleView;
	TextView createTimeView;
	TextView onlineDocContentView;
	TextView showNumView;
	TextView talkNumView;
	ListView replyListView;
	EditText replyContentView;
	ImageView animationIV;
	Button replyBtn;
	private AnimationDrawable animationDrawable;     
	private LayoutInflater mInflater;
	View footView;
	/**
	 * Rows for OtherDocReplyAdapter: the user's own new reply is inserted at index 0, while server
	 * pages are appended at the end.
	 */
	ArrayList<HashMap<String, Object>> replyList;
	/**
	 * Set once a page of replies comes back empty; after that, scrolling requests nothing more.
	 */
	boolean isLastRow = false;
	/**
	 * Id of the last reply received, sent by loadMoreData as the paging cursor.
	 */
	String replyId;
	String postId;
	String replyContent;
	String uId = "0";
	GridView picArea;
	PicAreaAdapter paAdapter;
	final int picUpdate = 1;
	int picListCount;
	/**
	 * One map per attached picture, in server order; each slot starts with a placeholder and is
	 * replaced in place when its real bitmap arrives.
	 */
	ArrayList<HashMap<String, Object>> picList = null;
	String uName = "";
	OtherDocReplyAdapter replyAdapter;
	private final int docReply = 101;   //文档回复
	private final int docDetail = 102 ;  //文档详情
	private final int docReplyList = 103 ;  //回复列表
	private final int loadText = 110 ;     //加载内容

	ProgressDialog progressDialog;

	/**
	 * Written by the worker thread in OnMessageHandler and read by handler on loadText, so it only
	 * holds the parsed body after that message.
	 */
	Spanned text;

	private AutoLoadListener.AutoLoadCallBack callBack;

	/**
	 * Runs on the main thread, where the grid and text views may be touched; worker threads only
	 * post messages here.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case picUpdate:
				HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
				int index = (Integer) map.get("index");
				// The map carries the slot it was made for, so a picture that finishes late still
				// lands in its own cell rather than at the end.
				picList.set(index, map);
				// A single picture is shown in one fixed 220-pixel column; two or more share a
				// three-column grid.
				if(paAdapter.getCount() == 1){
					picArea.setNumColumns(1);	
					picArea.getLayoutParams().width = 220;
					picArea.setColumnWidth(220);
				}else{
					picArea.setNumColumns(3);						
				}			
				paAdapter.notifyDataSetChanged();
				break;
			case loadText:    //加载文本内容
				onlineDocContentView.setText(text);
				onlineDocContentView.postInvalidate();
				break;
			}
		};
	};
	/**
	 * Built in onCreate before loadData is called, so it exists before any document body is
	 * parsed.
	 */
	Html.ImageGetter imgGetter;

	@Override
	// 处理数据请求的响应结果
	public void OnMessageHandler(Object sender, Message msg) {
		// Shared by all three request kinds; each branch below reads only the fields it needs.
		DataWrap data = (DataWrap) msg.obj;
		if(msg.arg1 == docDetail){
			if (msg.what == DataWrap.DATA_OK) {
				TreeNodes mDataNodes = data.getDataNodes();
				// 获取根节点
				if (mDataNodes != null) {
					String result = mDataNodes.getTreeNode("action.result");
					TreeNode replyNode = mDataNodes.returnTreeNode("action.docu.replyList");
					TreeNode picListNode = mDataNodes.returnTreeNode("action.docu.picList");
					if(picListNode != null){
						TreeNodes picListNodes = picListNode.getSubNodes();
						picListCount = picListNodes.size();
						if(picListCount != 0){
							for (int j = 0; j < picListCount; j ++){
								final String picUrl = picListNodes.getTreeNode(j).getSubNodes().getTreeNode(0).getValue();
								HashMap<String, Object> map = new HashMap<String, Object>();
								// Each picture first gets a 100x100 copy of the on_phtot drawable,
								// so the grid shows a cell at once.
								Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.on_phtot);
								final Bitmap resBm = Bitmap.createScaledBitmap(placeholder,100,100,true);
								map.put("infoPicAreaBitmap", resBm);				
								map.put("infoPicAreaName", picUrl);
								picList.add(map);
								if(paAdapter.getCount() == 1){
									picArea.setNumColumns(1);						
								}else{
									picArea.setNumColumns(3);						
								}			
								paAdapter.notifyDataSetChanged();		
								// Taken right after the add, so it is this picture's slot; the
								// worker thread sends it back to replace the placeholder.
								final int index = picList.size() - 1;
								if(!Common.isBlank(picUrl)){										
									new Thread() {
										public void run() {
											// Cached files are named by the MD5 of the URL without
											// its extension, with the extension added back, e.g.
											// "a/b.jpg" becomes md5("a/b") + ".jpg"; a URL without a
											// dot has no extension: the whole URL is its name.
											String endName = picUrl.lastIndexOf(".")<0 ? "" : picUrl.substring(picUrl.lastIndexOf(".")+1);
											String imgName = picUrl.lastIndexOf(".")<0 ? picUrl : picUrl.substring(0, picUrl.lastIndexOf("."));
											imgName = MD5.getMD5Str(imgName);
											imgName += "." + endName;
											String fileName = DirectoryBuilder.findImgByName(imgName);
											Bitmap bm = null;
											// A cached file is read from disk; otherwise the
											// picture is downloaded, saved under imgName for next
											// time, and scaled to 100x100 for the grid.
											if(!Common.isBlank(fileName)){						
												bm = BitmapHelper.getScaleBitmap(fileName);											
											}else{		
												Bitmap scaleBitmap = Common.getHttpBitmap(picUrl);
												if(scaleBitmap != null){
													DirectoryBuilder.saveFileByName(scaleBitmap, imgName);			
													bm =  Bitmap.createScaledBitmap(scaleBitmap,100,100,true);
												}
											}
											// If neither the cache nor the download yields a
											// bitmap, the placeholder stays.
											if(bm != null){
												HashMap<String, Object> map = new HashMap<String, Object>();
												map.put("infoPicAreaBitmap", bm);			
												map.put("infoPicAreaName", picUrl);
												map.put("index", index);
												Message bmpMsg = handler.obtainMessage(picUpdate, map);						
												handler.sendMessage(bmpMsg);						
											}
										}
									}.start();
								}
							}
						}

					}					
					// Title, counts, body and replies are filled only when the response has a
					// replyList node, even an empty one; the pictures above do not depend on it.
					if(replyNode != null){
						final String docTitle = mDataNodes.getTreeNode("action.docu.title");	// 资讯标题
						String timeStr = mDataNodes.getTreeNode("action.docu.postTime");	// 信息发布时间
						postId = mDataNodes.getTreeNode("action.docu.docuId");
						String replyCount = mDataNodes.getTreeNode("action.docu.replyCount");
						String readCount = mDataNodes.getTreeNode("action.docu.readCount");
						showNumView.setText(readCount);
						talkNumView.setText(replyCount);
						final String docContent= mDataNodes.getTreeNode("action.docu.content");			
						TreeNodes replyNodes = replyNode.getSubNodes();
						int count = replyNodes.size();
						// Only a result of "0" shows the title, time, body and replies; the counts
						// above are set either way.
						if(result.equals("0")){	
							onlineDocTitleView.setText(docTitle);	
							// A time that does not parse as yyyy-MM-dd HH:mm:ss is ignored and the
							// time view is left unchanged.
							try{
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String noticeCreateTime = Common.getTimeState(sdf.parse(timeStr).getTime());
								createTimeView.setText(noticeCreateTime);	
							}catch(Exception e){}

							// Html.fromHtml calls imgGetter, which downloads each inline image, so
							// parsing runs off the main thread and the result comes back through
							// loadText.
							new Thread(){
								public void run(){
									text = Html.fromHtml(docContent, imgGetter, null);
									handler.sendEmptyMessage(loadText);
								}
							}.start();
							if(count != 0){
								List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
								for(int i = 0; i < count; i ++){
									HashMap<String, Object> m = new HashMap<String, Object>();
									TreeNode subNode = replyNodes.getTreeNode(i);

									String userName = subNode.getSubNodes().getTreeNode("reuName");				//回复人
									String userIconUrl = subNode.getSubNodes().getTreeNode("rephoto");			//回复人头像
									String creatTime = subNode.getSubNodes().getTreeNode("reTime");    
									String replyListContent = subNode.getSubNodes().getTreeNode("reContent");
									String reLocation = subNode.getSubNodes().getTreeNode("reLocation");				
									String lastReplyId = subNode.getSubNodes().getTreeNode("reId");
									// Only the last reply's id is kept, as the cursor for the next
									// page.
									if(i == count - 1){
										replyId = lastReplyId;
									}
									m.put("userName", userName);
									m.put("userIconUrl", userIconUrl);
									m.put("replyCreateTime", creatTime);
									m.put("replyContent", replyListContent);
									m.put("reLocation", reLocation);								
									temp.add(m);
								}
								replyList.addAll(temp);
								replyAdapter.notifyDataSetChanged();
							}else{
								// An empty first page means there are no replies, so loading on
								// scroll is switched off.
								isLastRow = true;
							}
						}						
					}
				}
			}
		}else if(msg.arg1 == docReply){
			if (msg.what == DataWrap.DATA_OK) { 
				// The new row is built locally from the input box and the user's saved name, icon
				// and Common.address, not from the response.
				replyContent = replyContentView.getText().toString();
				if(!Common.isBlank(replyContent)){
					HashMap<String, Object> reMap = new HashMap<String, Object>();
					reMap.put("userName", uName);
					reMap.put("userIconUrl", PreferencesUtils.getPreferenString(this, "userIconUrl", ""));
					reMap.put("reLocation", Common.address);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					reMap.put("replyCreateTime", sdf.format(new Date()));
					reMap.put("replyContent", replyContent);
					// Put first so the user's own reply appears at the top.
					replyList.add(0,reMap);
					replyAdapter.notifyDataSetChanged();
					// Clearing the box means a second tap is refused by the blank check in
					// onClick.
					replyContent = "";
					replyContentView.setText(replyContent);
					replyContentView.postInvalidate();
					Toast.makeText(this, "评论成功!", Toast.LENGTH_SHORT).show();
					if(progressDialog!=null && progressDialog.isShowing()){
						progressDialog.dismiss();
						progressDialog = null;				 
					}
				}
			}else{ // the server refused the comment or could not be reached
				Toast.makeText(this, "评论失败!", Toast.LENGTH_SHORT).show();
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}else if(msg.arg1 == docReplyList){
			if (msg.what == DataWrap.DATA_OK) {
				TreeNodes mDataNodes = data.getDataNodes();
				// These rows are appended after those already shown.
				TreeNode replyNode = mDataNodes == null ? null : mDataNodes.returnTreeNode("action.replyList");
				if(replyNode != null){
					TreeNodes replyNodes = replyNode.getSubNodes();
					int count = replyNodes.size();
					for(int i = 0; i < count; i ++){
						TreeNodes subNodes = replyNodes.getTreeNode(i).getSubNodes();
						HashMap<String, Object> m = new HashMap<String, Object>();
						m.put("userName", subNodes.getTreeNode("reuName"));
						m.put("userIconUrl", subNodes.getTreeNode("rephoto"));
						m.put("replyCreateTime", subNodes.getTreeNode("reTime"));
						m.put("replyContent", subNodes.getTreeNode("reContent"));
						m.put("reLocation", subNodes.getTreeNode("reLocation"));
						// Overwritten on each row, so after the loop it holds the last reply's id,
						// the cursor for the next request.
						replyId = subNodes.getTreeNode("reId");
						replyList.add(m);
					}
					// An empty page ends the loading on scroll.
					isLastRow = count == 0;
					replyAdapter.notifyDataSetChanged();
				}
			}
		}
		// Runs after every response, success or not, so footView becomes null and the scroll
		// callback may request again.
		removeFooter();
	}

	@Override
	// 界面的事件监听响应方法
	public void onClick(View v){
		switch (v.getId()  /* to get clicked view id **/){
		case R.id.back_iv:
			this.finish();
			break;
		case R.id.reply_btn:
			// Blank text and a missing postId are refused locally, before any request is made.
			replyContent = replyContentView.getText().toString();
			if(Common.isBlank(replyContent)){
				Toast.makeText(this, "回复内容不能为空!", Toast.LENGTH_SHORT).show();
			}else if(Common.isBlank(postId)){
				Toast.makeText(this, "找不到相关文档!", Toast.LENGTH_SHORT).show();
			}else{
				// The dialog stays up until the docReply response dismisses it; the back key can
				// cancel it, but touching outside cannot.
				progressDialog = new ProgressDialog(this);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在评论...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);	
				progressDialog.show();
				// Sends the user id, document id, text and Common.address; the answer returns to
				// OnMessageHandler under docReply.
				DataWrap data = new DataWrap("docuReply",uId,postId,replyContent,Common.address);
				data.setOnMessageHandlerListener(this);		
				data.obtain(docReply);	
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_doc_detail);
		// The list screen passes its row map and only onlineDocListId is read from it; a missing
		// extra or key throws a NullPointerException here.
		HashMap<String, Object> onlineDocMap = (HashMap<String,Object>) getIntent().getSerializableExtra("onlineDocItem");
		postId = onlineDocMap.get("onlineDocListId").toString();
		/****************显示图片****************/
		picArea = (GridView) findViewById(R.id.pic_area_grid);
		// The viewer gets the whole picture list and the tapped position, including slots that
		// still hold placeholders.
		picArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Intent intent = new Intent(OtherDocDetailActivity.this,PicShowActivity.class);
				intent.putExtra("picList", picList);
				intent.putExtra("cur", pos);
				startActivity(intent);
			}
		});
		picList = new ArrayList<HashMap<String,Object>>();				
		paAdapter = new PicAreaAdapter(this, picList);
		paAdapter.setIsScalePic(true);
		picArea.setAdapter(paAdapter);		
		uId = PreferencesUtils.getPreferenString(this, "userId", "0");
		uName = PreferencesUtils.getPreferenString(this, "userName", "");
		mInflater = getLayoutInflater();

		backIV = (ImageView)findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		titleTV = (TextView)findViewById(R.id.title_tv);
		titleTV.setText("详细信息");

		onlineDocTitleView = (TextView)findViewById(R.id.online_doc_title);
		createTimeView = (TextView)findViewById(R.id.create_time);        
		onlineDocContentView = (TextView)findViewById(R.id.online_doc_content);
		showNumView = (TextView)findViewById(R.id.show_num);
		talkNumView = (TextView)findViewById(R.id.talk_num);

		LinearLayout showLO = (LinearLayout)findViewById(R.id.show_lo);
		// An empty listener still makes the layout clickable, so taps on it are taken by it and do
		// nothing.
		showLO.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
			}
		});

		replyListView = (ListView)findViewById(R.id.reply_list);
		replyBtn = (Button)findViewById(R.id.reply_btn);
		replyContentView = (EditText)findViewById(R.id.reply_content);		
		replyBtn.setOnClickListener(this);
		replyList = new ArrayList<HashMap<String,Object>>();
		// The footer is added before setAdapter, as older ListView versions require, and it also
		// marks the first request as pending.
		addFooter();
		replyAdapter = new OtherDocReplyAdapter(this, replyList);
		replyListView.setAdapter(replyAdapter);
		callBack = new AutoLoadListener.AutoLoadCallBack() {
			public void execute() {
				// footView is non-null while a request is pending, so this keeps a second request
				// from starting while one is under way.
				if(footView == null && !isLastRow){
					loadMoreData();
				}
			}
		};
		AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
		replyListView.setOnScrollListener(autoLoadListener);
		imgGetter = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				try { 
					URL url = new URL(source);  
					drawable = Drawable.createFromStream(url.openStream(), "");  
				} catch (Exception e) { 
					// A bad URL or failed download gives null for that image.
					return null; 
				} 
				if(drawable != null){
					// Example: a 400x200 image on a 1080-pixel screen with density 3 gets ratio 2,
					// width 1080 - 78 = 1002 and height 501, so it fills the text width less 26 dp
					// and keeps its shape.
					float ratio = drawable.getIntrinsicWidth() * 1.0f  / drawable.getIntrinsicHeight();
					int contentLayoutWidth = Tools.getDisplayWidth(OtherDocDetailActivity.this) - (int)(26 * Tools.getDensity(OtherDocDetailActivity.this));
					int contentLayoutHeight = (int)(contentLayoutWidth / ratio);
					drawable.setBounds(0, 0, contentLayoutWidth, contentLayoutHeight); 
				}
				return drawable;
			} 			
		};

		loadData();
	}

	private void loadData(){
		// onCreate has already added the footer, so this adds one only if it was removed.
		if(footView == null){
			addFooter();
		}
		DataWrap data = new DataWrap("docuDetail",uId,postId);
		data.setOnMessageHandlerListener(this);		
		data.obtain(docDetail);		

	}

	private void loadMoreData(){
		if(footView == null){
			addFooter();
		}
		// postId and the last replyId select the page that follows the replies already listed.
		DataWrap data = new DataWrap("docuReplyList",postId,replyId);
		data.setOnMessageHandlerListener(this);		
		data.obtain(docReplyList);		
	}

	private void addFooter(){
		// Each call inflates a fresh footer and replaces animationDrawable, so each call is paired
		// with one removeFooter.
		footView=mInflater.inflate(R.layout.list_footview, null);
		animationIV = (ImageView)footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);//指定动画图片
		animationDrawable = (AnimationDrawable)animationIV.getDrawable();    
		animationDrawable.start(); 
		replyListView.addFooterView(footView);
	}

	private void removeFooter(){
		// Stops the spinner, detaches the footer and clears footView, which signals that no
		// request is pending.
		animationDrawable.stop();   	       	
		replyListView.removeFooterView(footView);
		footView = null;
	}
}
