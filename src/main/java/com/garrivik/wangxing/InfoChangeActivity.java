/*
 * Loads the user's zone categories with a DataWrap request started at the end of onCreate, shows
 * them in a ListView, and opens InfoChangeArea2Activity for a tapped row. OnMessageHandler
 * receives the reply. On success it turns each category node into a HashMap row, appends it to
 * list (which icAdapter shares), and saves the rows through ZoneCateDao; otherwise it falls back
 * to the rows cached for uId. The upload view starts a camera capture into a fixed temp.jpg, and
 * onActivityResult then runs doPhoto, which hands that file's path to SendInfoChangeActivity.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.adapter.InfoChangeAdapter;
import com.garrivik.dao.ZoneCateDao;
import com.garrivik.data.DataWrap;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.PreferencesUtils;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoChangeActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,OnMessageHandlerListener {
	
	ImageView backIV;
	TextView titleTV;
	ListView infoChangeGrid;
	InfoChangeAdapter icAdapter;
	/**
	 * Backing list of icAdapter; each row holds cateChangeId, cateName, cateIntro,
	 * cateChangeIconUrl, cateChangePostCount and userId, and a tapped row is passed whole to the
	 * next screen.
	 */
	ArrayList<HashMap<String, Object>> list;
	ImageView uploadIV;
	private LayoutInflater mInflater;
	
	/**
	 * Replaced in onCreate by the stored userId, or "0" when none is stored; it tags every row and
	 * selects the cached rows.
	 */
	String uId = "0";
	/**
	 * Sits beside the ListView in its parent and serves as the empty view until a reply swaps it
	 * for mEmptyView, so it shows only while the list has no rows.
	 */
	private View mLoadingView;
	private View mEmptyView;
	ZoneCateDao cateDao;
	
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		
		DataWrap data = (DataWrap) msg.obj;
		
		// what == DATA_OK is treated as a server reply; any other value falls back to cached rows for
		// this user.
		if(msg.what == DataWrap.DATA_OK){
			
		TreeNodes mDataNodes = data.getDataNodes();
			
			if(mDataNodes!=null){
				String result = mDataNodes.getTreeNode("action.result");
				TreeNode listNode = mDataNodes.returnTreeNode("action.cateList");
				TreeNodes listNodes = listNode.getSubNodes();
				
				int count = listNodes.size();
				
				// Only result "0" with zero rows switches to the empty view and returns before
				// anything is cached; zero rows with any other result adds nothing and leaves the
				// loading view in place.
				if(result.equals("0") && count==0) {
					
					ViewGroup parent = (ViewGroup) infoChangeGrid.getParent();
					parent.removeView(mLoadingView);
					parent.addView(mEmptyView);
					infoChangeGrid.setEmptyView(mEmptyView);
					return;
				}
				
				List<HashMap<String,Object>> temp = new ArrayList<HashMap<String, Object>>();
				
				for (int i = 0; i < count; i++) {
					
					HashMap<String, Object> m = new HashMap<String, Object>();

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
					m.put("userId", uId);
					
					temp.add(m);
				}
				
				// Rows are appended to whatever list already holds, and the same batch is then
				// written to the category cache.
				list.addAll(temp);
				icAdapter.notifyDataSetChanged();
				
				//缓存
				cateDao.save(temp);
			}
		}else{
			
			
			// On any non-OK reply, rows cached for this uId are shown; null means there is no
			// cache.
			ArrayList<HashMap<String, Object>> tempList = cateDao.getNativeList(uId);
			
			if(tempList!=null){
				list.addAll(tempList);
				icAdapter.notifyDataSetChanged();
			}
			
			// The loading view is swapped for the empty view even when cached rows were added; the
			// ListView shows the empty view only while the adapter has no rows.
			ViewGroup parent = (ViewGroup) infoChangeGrid.getParent();
			parent.removeView(mLoadingView);
			parent.addView(mEmptyView);
			infoChangeGrid.setEmptyView(mEmptyView);
		}
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Only the upload view has a case; backIV also reports here but falls to default and does
		// nothing.
		case R.id.upload_lo:
			
			takePhoto();
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(this, InfoChangeArea2Activity.class);
		
		// The row goes as a Serializable extra under infoChangeArea; the next screen reads its
		// cateChangeId and cateName from it.
		intent.putExtra("infoChangeArea", list.get(position));
		startActivity(intent);
	}
	
	/**
	 * The camera is started only when external storage is mounted, writing its image to temp.jpg
	 * in the directory from DirectoryBuilder.initTempImgDir(); otherwise a long toast is shown.
	 */
	private void takePhoto() {

		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED)) {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(DirectoryBuilder.initTempImgDir() +"temp.jpg")));
			startActivityForResult(intent, 101);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// requestCode is not checked, so any RESULT_OK result goes to doPhoto; cancelled captures
		// are ignored.
		if (resultCode == Activity.RESULT_OK) {
			doPhoto(requestCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Every branch that launches SendInfoChangeActivity passes the path of temp.jpg, never the
	 * returned uri or bitmap; the returned Intent only decides whether the launch happens, and a
	 * null Intent launches it at once.
	 */
	private void doPhoto(int requestCode, Intent data) {

		if (data != null) {

			Uri mImageCaptureUri = data.getData();
			
			Toast.makeText(this, "uri--->" + mImageCaptureUri, Toast.LENGTH_LONG).show();
			
			if (mImageCaptureUri != null) {

				Bitmap image;

				try {
					// The bitmap is decoded only to check that the uri is readable; any exception
					// is printed and nothing is launched.
					image = MediaStore.Images.Media.getBitmap(getContentResolver(),
							mImageCaptureUri);

					if (image != null) {
						
						Intent intent = new Intent(this,SendInfoChangeActivity.class);
						
						String imgPath = new File(DirectoryBuilder.initTempImgDir()+"temp.jpg").getAbsolutePath();
						intent.putExtra("imgPath",imgPath);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				
				Toast.makeText(this, "uri---> null", Toast.LENGTH_LONG).show();

				// Without a uri, the launch needs a non-null bitmap in the "data" extra; a missing
				// extra or bitmap launches nothing.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap image = extras.getParcelable("data");
					if (image != null) {

						Intent intent = new Intent(this,SendInfoChangeActivity.class);
						
						String imgPath = new File(DirectoryBuilder.initTempImgDir()+"temp.jpg").getAbsolutePath();
						intent.putExtra("imgPath",imgPath);
						startActivity(intent);
					}
				}
				
			}

		} else {
			Intent intent = new Intent(this,SendInfoChangeActivity.class);
			
			String imgPath = new File(DirectoryBuilder.initTempImgDir()+"temp.jpg").getAbsolutePath();
			intent.putExtra("imgPath",imgPath);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_change);
		
		// cateDao, uId, list and icAdapter are all used by OnMessageHandler, so they are set up
		// before the request starts.
		cateDao = new ZoneCateDao(this);
		uId = PreferencesUtils.getPreferenString(this, "userId", "0");
		
		mInflater = this.getLayoutInflater();
		
		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setVisibility(View.GONE);
		backIV.setOnClickListener(this);
		
		uploadIV = (ImageView) findViewById(R.id.upload_lo);
		uploadIV.setOnClickListener(this);
		
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("圈子");
		
		infoChangeGrid = (ListView) findViewById(R.id.inof_change_grid);
		
		mLoadingView = View.inflate(this, R.layout.loading, null);
		// The loading and empty views both use these fill-parent params so that either one covers
		// the list area.
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mLoadingView.setVisibility(View.GONE);
		mLoadingView.setLayoutParams(p);
		ViewGroup parent = (ViewGroup) infoChangeGrid.getParent();
		parent.addView(mLoadingView);
		
		mEmptyView = View.inflate(this, R.layout.empty, null);
		mEmptyView.setLayoutParams(p);
		infoChangeGrid.setEmptyView(mLoadingView);
		
		list = new ArrayList<HashMap<String, Object>>();
		
		PushAgent.getInstance(this).onAppStart();
		
		icAdapter = new InfoChangeAdapter(this, list);
		infoChangeGrid.setAdapter(icAdapter);
		infoChangeGrid.setOnItemClickListener(this);

		// The request asks for "zoneCategory" for this uId; the listener is attached before
		// obtain() so the reply reaches OnMessageHandler.
		DataWrap data = new DataWrap("zoneCategory", uId);
		data.setOnMessageHandlerListener(this);
		data.obtain();
	}
}
