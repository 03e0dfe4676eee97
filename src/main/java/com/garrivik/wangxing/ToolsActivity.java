/*
 * Offers two tools from one screen: a camera capture that saves to a temp JPEG and hands its path
 * to SendInfoChangeActivity, and a location-category load that opens LocCateActivity with the
 * parsed list. The category load runs in LoadLocCateAsyncTask. Its doInBackground calls
 * getLocCateList, which clears the shared list, posts the stored user id with httpPost and parses
 * the XML reply with readLocCateXml. A network failure is reported to the UI thread through
 * mHandlerMsg. The list field is filled on the worker thread and read only in onPostExecute, after
 * that work has finished.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.bean.LocCateBean;
import com.garrivik.command.RemoteConnect;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.util.PreferencesUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ToolsActivity extends Activity  implements  android.view.View.OnClickListener{

	private Button btnStart;
	TextView titleView;
	ImageView backIV;
	LinearLayout uploadLO;
	LinearLayout lbsSelectLO;
	private LoadLocCateAsyncTask loadLocCateAsyncTask;// 发送异步操作
	/**
	 * Replaced in onCreate by the stored userId preference, falling back to "0"; it is sent as the
	 * only form field of the category request.
	 */
	String uId = "0";
	private ProgressBar loadlocProgress;
	/**
	 * Each load clears this list first, the worker fills it, and onPostExecute passes it on as an
	 * extra.
	 */
	private ArrayList<LocCateBean> list;

	/**
	 * Carried in Message.arg1, which handleMessage switches on.
	 */
	private final int MESSAGE_NETWORK_ERROR = 20;
	
	private final String GET_LOCATION_CATEGORY_URL = "http://"
			+ RemoteConnect.getHost() + ":" + RemoteConnect.getPort()
			+ "/action/mod-android/locationCategory.action";

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.upload_lo:
			takePhoto();
			break;
		case R.id.lbs_select_lo:
			loadlocProgress.setHorizontalScrollBarEnabled(false);
			loadLocCateAsyncTask = new LoadLocCateAsyncTask();
			// The three arguments arrive in doInBackground as params[0..2] and are cast by
			// position, so they must stay in the String, Integer, Boolean order.
			loadLocCateAsyncTask.execute(uId,0,true);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);
		uId = PreferencesUtils.getPreferenString(this, "userId", "0");
	     list=new ArrayList<LocCateBean>();
		loadlocProgress = (ProgressBar) findViewById(R.id.loadloc_progress);
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText("工具");
		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		uploadLO = (LinearLayout) findViewById(R.id.upload_lo);
		uploadLO.setOnClickListener(this);
		lbsSelectLO=(LinearLayout)findViewById(R.id.lbs_select_lo);
		lbsSelectLO.setOnClickListener(this);
		
	}
	static {
		// Runs once when the class loads, before any instance exists, so DirectoryBuilder is asked
		// to build the temp image directory before takePhoto writes into it.
		DirectoryBuilder.buildDirectory("/tempimg/");
	}
	
	//拍照
		private void takePhoto(){
			// The camera is told to write its full-size picture to temp.jpg on external storage,
			// so capture is offered only when that storage is mounted.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(DirectoryBuilder.initTempImgDir()+"temp.jpg")));
				// Request code 101 comes back to onActivityResult, which forwards it to doPhoto
				// without checking it.
				startActivityForResult(getImageByCamera, 101);
			}
			else{
				Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled or failed captures skip doPhoto, leaving the user on this screen.
			if(resultCode == RESULT_OK){
				doPhoto(requestCode,data);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		private void doPhoto(int requestCode,Intent data)
		{
			
			// When EXTRA_OUTPUT is given, camera apps commonly return no Intent, and the picture
			// exists only in temp.jpg, so its path is forwarded and this screen closes.
			if(data == null){
				Intent intent = new Intent(this, SendInfoChangeActivity.class);
				
				String imgPath = new File(DirectoryBuilder.initTempImgDir()+"temp.jpg").getAbsolutePath();
				intent.putExtra("imgPath", imgPath);
				startActivity(intent);
				finish();
				return;
			}
			
			Uri mImageCaptureUri = data.getData();
			Toast.makeText(this, "uri--->"+mImageCaptureUri, Toast.LENGTH_LONG).show();
			// Both remaining branches only confirm that some image came back, from the content Uri
			// or from the "data" extra; in each case the forwarded path is still temp.jpg, not the
			// returned image.
			if(mImageCaptureUri != null){
			    //这个方法是根据Uri获取Bitmap图片的静态方法
				try {
					Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
					if(image != null){
						
						Intent intent = new Intent(this, SendInfoChangeActivity.class);
						
						String imgPath = new File(DirectoryBuilder.initTempImgDir()+"temp.jpg").getAbsolutePath();
				          intent.putExtra("imgPath", imgPath);
						   startActivity(intent);
						   finish();
				     }
				
				} catch (Exception e) {
					// A failed decode is only logged, so the user stays here with no result.
					e.printStackTrace();
				}
				
			 }
			else {
				Toast.makeText(this, "uri---> null", Toast.LENGTH_LONG).show();
				Bundle extras = data.getExtras();
				if (extras != null) 
				{
				    //这里是有些拍照后的图片是直接存放到Bundle中的所以我们可以从这里面获取Bitmap图片
					Bitmap image = extras.getParcelable("data");
					if (image != null) 
					{
						Intent intent = new Intent(this, SendInfoChangeActivity.class);
						
						String imgPath = new File(DirectoryBuilder.initTempImgDir()+"temp.jpg").getAbsolutePath();
				          intent.putExtra("imgPath", imgPath);
						   startActivity(intent);
						   finish();
					}
					
					
					
				}
			}
		}
	
	/**
	 * Called from the worker thread; the Handler below was created with the activity on the main
	 * thread, so handleMessage runs there and may show a dialog.
	 */
	private void sendMessage(int messageType,int msgId) {
		Message msg = mHandlerMsg.obtainMessage();
		msg.arg1 = messageType;
		msg.arg2 = msgId;
		mHandlerMsg.sendMessage(msg);
	}
	
	private Handler mHandlerMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case MESSAGE_NETWORK_ERROR:
				// a screen the user has left has no window to show it in
				if (isFinishing()) {
					break;
				}
				AlertDialog dialog = new AlertDialog.Builder(ToolsActivity.this)
						.setTitle("网络异常")
						.setPositiveButton("确定", null).create();
				dialog.show();
				break;
			}
		}
	};
	
	/**
	 * Sends uId as a one-field multipart form and returns the first line of the reply, or "-1" on
	 * any exception, which getLocCateList treats as a network error.
	 */
	private String httpPost(String uId) {
		
		String uploadUrl =GET_LOCATION_CATEGORY_URL;
		String end = "\r\n";
		String twoHyphens = "--";

		
		String boundary = "****************fD4fH3gL0hK7aI6";		
		String result ="";
		try {
			URL url = new URL(uploadUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(5 * 1000);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Accpet", "*/*");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			
			httpURLConnection.connect();
			
			
			DataOutputStream dos = new DataOutputStream(
					httpURLConnection.getOutputStream());

			// With uId "0" the body is the dashes and boundary plus CRLF, the Content-Disposition
			// line, a blank line, "0" plus CRLF, and the closing boundary with trailing dashes;
			// writeBytes keeps only the low byte of each char.
			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; "
					+ "name=\"uId\""
					+ end);
			dos.writeBytes(end);
			dos.writeBytes(uId);
			dos.writeBytes(end);			
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			
			dos.flush();

			
			InputStream is = httpURLConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8"); 
			BufferedReader br = new BufferedReader(isr);
			
			// Only the first line is read, so the server's XML must arrive on one line for
			// readLocCateXml to see all of it.
			result = br.readLine();
			Log.i("返回数据", result);
				
			dos.close(); 
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
			result = "-1";
		}
		return result;
	}
	
	/**
	 * 解析位置分类 XML
	 * 
	 * @param xmlStr
	 * @return
	 * @throws Exception
	 */
	private String readLocCateXml(String xmlStr, List<LocCateBean> list) throws Exception {
		// Holds the text of the result element, or "" if none; getLocCateList ignores this return
		// value and uses only the filled list.
		String result = "";
		LocCateBean lb = null;

		XmlPullParser xmlParser = Xml.newPullParser(); // pull解析
	
		
		// Empty or blank input returns "" and leaves the list untouched.
		if (xmlStr == null || xmlStr.trim().equals("")) {
			return result;
		}

		InputStream xmlStream = new ByteArrayInputStream(
				xmlStr.getBytes());

		try {
			xmlParser.setInput(xmlStream, "UTF-8");
			int eventType;
			eventType = xmlParser.getEventType();
			for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xmlParser.next()) {
				switch (eventType) {
				// 阅读器开头
				case XmlPullParser.START_DOCUMENT:
					break;
				// 阅读标签 开头
				case XmlPullParser.START_TAG:
					String name = xmlParser.getName();
					// 接收数据返回结果
					if (name.equalsIgnoreCase("result")) {
						// next() moves to the element's text event so getText returns its content;
						// continue then skips the break, and the loop's own next() moves past that
						// text.
						xmlParser.next();
						result = xmlParser.getText();
						continue;
					}
					if (name.equalsIgnoreCase("locationCate")) {
						lb = new LocCateBean();;
						continue;
					}

					// The field tags below write into lb, so they must sit inside a locationCate
					// element; cateId and serial must be integers, or parseInt throws, and that
					// exception propagates to getLocCateList.
					if (name.equalsIgnoreCase("cateId")) {
						xmlParser.next();
						lb.setCateId(Integer.parseInt(xmlParser.getText()));
						continue;
					}
					if (name.equalsIgnoreCase("cateName")) {
						xmlParser.next();
						lb.setCateName(xmlParser.getText());
						continue;
					}
					if (name.equalsIgnoreCase("serial")) {
						xmlParser.next();
						lb.setSerial(Integer.parseInt(xmlParser.getText()));
						continue;
					}
					if (name.equalsIgnoreCase("searchKey")) {
						xmlParser.next();
						lb.setSearchKey(xmlParser.getText());
						continue;
					}
					break;
				// 阅读器 结尾
				case XmlPullParser.END_TAG:
					// Each closing locationCate appends the bean built since its opening tag, so
					// two locationCate blocks yield two list entries in document order.
					if (xmlParser.getName().equalsIgnoreCase("locationCate")) {
						list.add(lb);
						lb=null;
					}
					break;
				}
			}

		} catch (XmlPullParserException e) {
			// 解析出错时返回已读取的结果
		}

		return result;
	}
	
	
	
	
	private int getLocCateList(String uId,List<LocCateBean> locCateList,int startnid,Boolean firstTimes)
	{
		// Status is -1 only when httpPost reported failure; a parse error is logged and still
		// returns 0, so the caller may receive a partly filled or empty list.
		int status=0;
		locCateList.clear();
		String responseStr = httpPost(uId);
		if(responseStr.equals("-1"))
		{
		  Log.i("upload", "网络连接失败");	
		  status=-1;
		  // arg2 is 0 and is not read by the handler.
		  sendMessage(MESSAGE_NETWORK_ERROR,0);
		}
		else {
			try {
				Log.i("locationcate", "result="+responseStr);
				readLocCateXml(responseStr, locCateList);
				
			} catch (Exception e) {
				Log.i("upload", e.getMessage());
				
			}
		}
		return status;
	}
	
	
	private class LoadLocCateAsyncTask extends AsyncTask<Object, Integer, Integer>{
		/**
		 * Holds the same value doInBackground returns; onPostExecute reads this field rather than
		 * its result argument.
		 */
		private int iRet = -1;
		@Override
		protected void onPreExecute() {
			loadlocProgress.setVisibility(View.VISIBLE);
		}
		@Override
		protected Integer doInBackground(Object... params) {
			
			iRet = getLocCateList((String)params[0],list,(Integer)params[1],(Boolean)params[2]);

			
			return iRet;
		}
		@Override
		protected void onPostExecute(Integer result) {
			// The progress bar is hidden whatever the outcome.
			loadlocProgress.setVisibility(View.GONE);
			
			// Opens the category screen only on status 0; on -1 the handler has already queued the
			// error dialog.
			if(iRet == 0){
				Intent intent = new Intent(ToolsActivity.this, LocCateActivity.class);		
				intent.putExtra("loccateData", list);
				startActivity(intent);	
			}	
		}
	}

}
