/*
 * Lets the user compose a post with a title, a body, a category from a server list and up to eight
 * photos, then submits it. Photos come from the launch extra "imgPath" or from SelectPicActivity.
 * Each is scaled for preview and uploaded on a worker thread, and the reply goes to the
 * main-thread handler, which inserts the returned name and bitmap into picList just before the
 * trailing add tile. onCreate requests the category list, and OnMessageHandler fills
 * infoChangelist and preselects a category. Sending joins the uploaded names and posts them with
 * cateId; on success the screen finishes with result 21.
 */
package com.garrivik.wangxing;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.adapter.PicAreaAdapter;
import com.garrivik.command.RemoteConnect;
import com.garrivik.data.DataWrap;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.BitmapHelper;
import com.garrivik.util.Common;
import com.garrivik.util.PreferencesUtils;
import com.garrivik.util.SocketHttpRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 发帖
 *
 */
public class SendInfoChangeActivity extends SwipeBackActivity implements View.OnClickListener,OnMessageHandlerListener {
	/**
	 * Request codes for startActivityForResult, told apart again in onActivityResult.
	 */
	public static final int TO_SELECT_PHOTO = 100;
	public static final int TO_SELECT_INFO_CHANGE = 101;
	
	public static final int ZONECATEGORY = 0;
	public static final int ZONEPOST= 1;
	
	/**
	 * Photo cap: picList holds at most MAX_PIC photos, plus one trailing add tile while below the
	 * cap.
	 */
	public static final int MAX_PIC = 8;
	
	TextView titleTV;
	ImageView backIV;
	Button sendBtn;
	GridView picArea;
	EditText infoTitleView;
	EditText infoContentView;
	
	//用户所选分类
	HashMap<String,Object> areaMap;
	
	
	TextView infoChangeNameView;
	
	
	//信息分类item
	RelativeLayout rl;
	
	ProgressDialog progressDialog;

	/**
	 * Grid backing list shared by reference with paAdapter. Each entry maps infoPicAreaName (the
	 * server photo name or the "#add#" marker) to infoPicAreaBitmap, and the add tile, when
	 * present, is always last.
	 */
	ArrayList<HashMap<String,Object>> picList = null;
	/**
	 * Categories from the zoneCategory reply, in server order. The whole list is handed to
	 * SelectInfoChangeActivity, and the position it returns indexes back into it.
	 */
	ArrayList<HashMap<String,Object>> infoChangelist;
	
	PicAreaAdapter paAdapter;
	
	/**
	 * Read from preferences in onCreate; "0" when no user id is stored.
	 */
	String uId = "0";
	/**
	 * Category id sent with the post; stays "0" until the category reply arrives or the user picks
	 * one.
	 */
	String cateId = "0";
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			if(requestCode == TO_SELECT_PHOTO){
				if(data != null){
					String  picPath = data.getStringExtra("photo_path");
					if(!Common.isBlank(picPath)){
						// Dismissed by the handler's finally block after a reply, or in the catch
						// below if scaling throws before the thread starts.
						progressDialog.show();
						try {
							// The scaled bitmap is only the grid preview; the file at picPath
							// itself is what gets uploaded.
							final Bitmap temBitmap = BitmapHelper.getScaleBitmap(picPath);
							final String requestUrl = "http://"+RemoteConnect.getHost()+":"+RemoteConnect.getPort()+"/action/mod-android/zonePicUpload.action";
							final Map<String,String> map = new HashMap<String,String>();
							map.put("random", "tesRandom");
							
							final String path = picPath;
							// The upload blocks, so it runs off the UI thread and hands its reply
							// to handler, because picList and paAdapter may only be touched on the
							// main thread.
							Thread t = new Thread(){
								@Override
								public void run() {
									String res = SocketHttpRequester.uploadInfoChangePic(requestUrl, "photo", path, map);
									if(!Common.isBlank(res)){
										HashMap<String,Object> resMap = new HashMap<String,Object>();
										resMap.put("res", res);
										resMap.put("bitmap", temBitmap);
										handler.sendMessage(handler.obtainMessage(0,resMap));
									}
								}
							};
							t.start();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(this, "上传图片失败", Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
						}
					}
				}
			} else if(requestCode == TO_SELECT_INFO_CHANGE){
				// The returned position indexes infoChangelist, so the list must not change
				// between launching the selector and this result; a missing extra falls back to 0,
				// the first category.
				int pos = data.getIntExtra(SelectInfoChangeActivity.itemPos, 0);
				HashMap<String,Object> selectItemMap = infoChangelist.get(pos);
				cateId = (String) selectItemMap.get("cateChangeId");
				
				String cateName = (String) selectItemMap.get("cateName");
				infoChangeNameView.setText(cateName);
				
				infoChangeNameView.postInvalidate();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Both upload
	 * threads send what 0 with a map holding the server reply "res" and the preview "bitmap".
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HashMap<String,Object> resMap = (HashMap<String,Object>)msg.obj;
			String res =  (String)resMap.get("res");
			Bitmap temBitmap = (Bitmap)resMap.get("bitmap");
			try {
				TreeNodes nodes = new TreeNodes();
				// The reply is parsed as a UTF-8 node tree. action.result "0" means the photo was
				// accepted, and action.photoName is the name later joined into the post.
				nodes.Byte2Nodes(res.getBytes("utf-8"));
				String namecode = nodes.getTreeNode("action.result");
				if(namecode.equals("0")){
					String name = nodes.getTreeNode("action.photoName");
					
					HashMap<String,Object> potoMap = new HashMap<String,Object>();
					potoMap.put("infoPicAreaName", name);
					potoMap.put("infoPicAreaBitmap", temBitmap);
					
					// Inserting at size-1 keeps the add tile last. Example: [A, add] becomes [A,
					// B, add]; at the eighth photo the list reaches 9 entries, so index 8, the add
					// tile, is removed and no further picks are possible.
					picList.add(picList.size()-1,potoMap);
					
					paAdapter.notifyDataSetChanged();
					
					if(picList.size() == (MAX_PIC + 1)){
						picList.remove(MAX_PIC);
						paAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				// Runs whether parsing succeeded or threw, so the upload spinner never outlives a
				// received reply.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	};
	
	/**
	 * what DATA_OK is the post request (arg1 ZONEPOST) or the category request (arg1 ZONECATEGORY),
	 * matching the obtain(ZONEPOST) and obtain(ZONECATEGORY) calls below.
	 */
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap) msg.obj;
		if(msg.what == DataWrap.DATA_OK){
			if(msg.arg1 == ZONEPOST){
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(this, "发布成功，请刷新!", Toast.LENGTH_LONG).show();
				// Result code 21 tells the launching screen a post was published.
				setResult(21);
				finish();
			} else if(msg.arg1 == ZONECATEGORY){
				final TreeNodes mDataNodes = data.getDataNodes();
				if(mDataNodes != null){
					String result = mDataNodes.getTreeNode("action.result");
					if(result.equals("0")){
						// Each child of action.cateList becomes one map, with the server fields
						// renamed to the cateChangeId/cateName keys read by onActivityResult.
						TreeNode listNode = mDataNodes.returnTreeNode("action.cateList");
						if(listNode != null){
							TreeNodes listNodes = listNode.getSubNodes();
							int count = listNodes.size();
							
							List<HashMap<String,Object>> temp = new ArrayList<HashMap<String,Object>>();
							for (int i = 0; i < count; i++) {
								HashMap<String,Object> m = new HashMap<String,Object>();
								TreeNode subNode = listNodes.getTreeNode(i);
								String cateId = subNode.getSubNodes().getTreeNode("cateId");
								String cateName = subNode.getSubNodes().getTreeNode("cateName");
								String intro = subNode.getSubNodes().getTreeNode("intro");
								String logo = subNode.getSubNodes().getTreeNode("logo");
								String postCount = subNode.getSubNodes().getTreeNode("postCount");
								m.put("cateChangeId", cateId);
								m.put("cateName", cateName);
								m.put("cateIntro", intro);
								m.put("cateChangeIconUrl", logo);
								m.put("cateChangePostCount", postCount);
								temp.add(m);
							}
							// Appends rather than replaces, so a second category reply would add
							// duplicate entries.
							infoChangelist.addAll(temp);
							if(infoChangelist.size() > 0 ){
								HashMap<String,Object> selectItemMap = null;
								// A category passed in through areaMap takes precedence and must
								// carry cateChangeId and cateName. toString() is used because its
								// id value may not be a String.
								if(areaMap != null){
									selectItemMap = areaMap;
								}else{
									selectItemMap = infoChangelist.get(0);
								}
								
								cateId = selectItemMap.get("cateChangeId").toString();
								String cateName = (String) selectItemMap.get("cateName");
								infoChangeNameView.setText(cateName);
							}
						}else{
							// When the reply has no cateList node, the form is reset: title and
							// body are cleared, and picList is rebuilt as a single add tile.
							Toast.makeText(this, "发布成功，请刷新!", Toast.LENGTH_LONG).show();
							infoTitleView.setText("");
							infoContentView.setText("");
							picList.clear();
							
							Bitmap potoBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.add_photo);
							HashMap<String,Object> potoMap = new HashMap<String,Object>();
							potoMap.put("infoPicAreaName", "#add#");
							potoMap.put("infoPicAreaBitmap", potoBitMap);
							picList.add(potoMap);
							paAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_info_change);
		
		// Optional extra; null means the first category from the server is preselected.
		areaMap = (HashMap<String,Object>)getIntent().getSerializableExtra("areaMap");
		uId = PreferencesUtils.getPreferenString(this, "userId", "0");
		progressDialog = new ProgressDialog(this);
		// One dialog is reused for photo uploads and for posting; send_btn switches its message
		// before showing it.
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在上传图片...");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		rl = (RelativeLayout) findViewById(R.id.info_change_lo);
		rl.setOnClickListener(this);
		
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("发布帖子");
		
		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		
		infoTitleView = (EditText) findViewById(R.id.info_change_title);
		infoContentView = (EditText) findViewById(R.id.info_change_content);
		infoChangeNameView = (TextView) findViewById(R.id.info_change_name);
		sendBtn = (Button) findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
		
		//照片区域
		picArea = (GridView) findViewById(R.id.pic_area_grid);
		picList = new ArrayList<HashMap<String,Object>>();
		infoChangelist = new ArrayList<HashMap<String,Object>>();
		Bitmap potoBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.add_photo);
		HashMap<String,Object> potoMap = new HashMap<String,Object>();
		potoMap.put("infoPicAreaName", "#add#");
		potoMap.put("infoPicAreaBitmap", potoBitMap);
		// The grid starts with only the add tile, which its click listener uses to open the
		// picker.
		picList.add(potoMap);
		paAdapter = new PicAreaAdapter(this, picList);
		picArea.setAdapter(paAdapter);
		picArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
				// Only the add tile (the last cell) opens the picker; with eight photos it is gone.
				if("#add#".equals(picList.get(pos).get("infoPicAreaName"))){
					Intent intent = new Intent();
					intent.setClass(SendInfoChangeActivity.this, SelectPicActivity.class);
					startActivityForResult(intent, TO_SELECT_PHOTO);
				}
			}
		});
		
		//上传启动时传入的图片
		String picPath = getIntent().getStringExtra("imgPath");
		if(!Common.isBlank(picPath)){
			progressDialog.show();
			// Same upload path as onActivityResult, for a photo handed over at launch; here a
			// scaling failure is not caught.
			final Bitmap temBitmap = BitmapHelper.getScaleBitmap(picPath);
			final String requestUrl = "http://"+RemoteConnect.getHost()+":"+RemoteConnect.getPort()+"/action/mod-android/zonePicUpload.action";
			final Map<String,String> map = new HashMap<String,String>();
			map.put("random", "tesRandom");
			
			final String path = picPath;
			Thread t = new Thread(){
				@Override
				public void run() {
					String res = SocketHttpRequester.uploadInfoChangePic(requestUrl, "photo", path, map);
					if(!Common.isBlank(res)){
						HashMap<String,Object> resMap = new HashMap<String,Object>();
						resMap.put("res", res);
						resMap.put("bitmap", temBitmap);
						handler.sendMessage(handler.obtainMessage(0,resMap));
					}
				}
			};
			t.start();
		}
		
		//获取社区版块列表
		DataWrap data = new DataWrap("zoneCategory", uId);
		data.setOnMessageHandlerListener(this);
		data.obtain(ZONECATEGORY);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_change_lo: {
				Intent intent = new Intent(this,SelectInfoChangeActivity.class);
				// The full category list is passed so the selector can return a position into it.
				intent.putExtra("transList", infoChangelist);
				startActivityForResult(intent, TO_SELECT_INFO_CHANGE);
			} 
		 	break;
		case R.id.send_btn: {
				//发布
				StringBuffer sb = new StringBuffer();
				// Builds the name list, skipping the add tile. Example: [A, B, add] gives "A;B;",
				// while eight photos with no add tile give "A;…;H" with no trailing separator.
				for (int i = 0; i < picList.size(); i++) {
					String name = (String) picList.get(i).get("infoPicAreaName");
					if(!name.equals("#add#")){
						if(i == (picList.size()-1)){
							sb.append(name);
						}else{
							sb.append(name + ";");
						}
					}
				}
				// Title and body must be non-blank; the category is not checked, so cateId may
				// still be "0".
				if(Common.isBlank(infoTitleView.getText().toString())){
					Toast.makeText(this, "标题不能为空!", Toast.LENGTH_LONG).show();
				}else if(Common.isBlank(infoContentView.getText().toString())){
					Toast.makeText(this, "内容不能为空!", Toast.LENGTH_LONG).show();
				}else{
					progressDialog.setMessage("正在发布贴子...");
					progressDialog.show();
					
					// Positional arguments: type, user, category, title, content, a fixed "1",
					// joined photo names, address and device IMEI.
					DataWrap data = new DataWrap("zonePost", uId,cateId,infoTitleView.getText().toString(),
												infoContentView.getText().toString(),"1",
												sb.toString(), Common.address,Common.getLocalImei(this));
					data.setOnMessageHandlerListener(this);
					// The reply arrives through OnMessageHandler with arg1 ZONEPOST.
					data.obtain(ZONEPOST);
				}
			}
			break;
		case R.id.back_iv:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("NewApi")
	public long getBitmapsize(Bitmap bitmap) {
		// getByteCount exists from API 12. Older devices compute rowBytes × height, cast to long
		// first so large bitmaps don't overflow int.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}
		// Pre HC-MR1
		return (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
