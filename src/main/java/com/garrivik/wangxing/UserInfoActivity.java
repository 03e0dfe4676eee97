/*
 * Shows the user's profile (name, email, area, phone, sex, head picture) from stored preferences
 * and sends edits to the server. onCreate fills the views from preferences and starts loadHeadImg,
 * whose thread posts the stored icon to handler as showUserIcon. Picking a picture goes through
 * SelectPicActivity; onActivityResult keeps the decoded bitmap in temBitmap and writes it as
 * temp.jpg. save() validates the email and starts a worker thread that uploads the form, plus
 * temp.jpg when present, and parses the reply. The worker then rewrites preferences and the fields
 * it shares with handler, and posts editUserReturn so the toast and icon update run on the main
 * thread.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.command.RemoteConnect;
import com.garrivik.data.DataWrap;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.BitmapHelper;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.util.PreferencesUtils;
import com.garrivik.util.SocketHttpRequester;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends Activity implements View.OnClickListener,
		OnMessageHandlerListener {

	ImageView backIV;
	EditText userNameView;
	EditText emailView;
	EditText areaView;
	EditText fixNumberView;
	TextView titleView;
	Button saveBtn;
	ImageView userIconView;
	/**
	 * "0" selects the man radio button and any other value selects the women button; the radio
	 * listener updates it, save() sends it as "sex", and a successful reply overwrites it.
	 */
	String sex = "0";
	/**
	 * Holds the picture from the last pick and stays null until one is made; save's worker and
	 * handler refresh the head picture only while it is non-null.
	 */
	Bitmap temBitmap;
	RadioGroup rg;
	RadioButton rbMan;
	RadioButton rbWomen;

	
	/* 请求码 */
	public static final int TO_SELECT_PHOTO = 100;
	/**
	 * save() looks for temp.jpg under this path to decide whether a photo part is uploaded.
	 */
	private final static String imageCheDir = DirectoryBuilder.buildDirectory("/imagecache/");

	
	

	/** 临时数据变量 */
	String Uid = "";
	String Login = "";
	String Login_email = "";
	String Location = "";
	String UserFlag = "";
	String Uname = "";
	String Photo = "";
	String sfixnumber = "";// 固话
	
	/**
	 * Shown when save() starts and hidden again on each validation failure and after every message
	 * handler processes.
	 */
	private View progressbar;


	/** 修改用户信息返回 */
	final int editUserReturn = 0;

	/** 显示用户icon */
	final int showUserIcon = 1;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/**
		 * 删除临时文件
		 */
		DirectoryBuilder.delFileByName("temp.jpg");
	}

	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		DataWrap data = (DataWrap) msg.obj;
		if (msg.what == DataWrap.DATA_OK) {
			StringBuffer sb = new StringBuffer();
			TreeNodes dataNodes = data.getDataNodes();
		}
	}

	@Override
	public void onClick(View v) {
		// The icon click starts SelectPicActivity with TO_SELECT_PHOTO, the request code
		// onActivityResult checks before reading the picked path.
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;

		case R.id.save_btn:
			save();
			break;

		case R.id.user_icon:
			Intent intent = new Intent(this, SelectPicActivity.class);
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		default:
			break;
		}
	}

	private void save() {
		// Made visible before validation, so each early return below must hide it again.
		progressbar.setVisibility(View.VISIBLE);
		
		try{
			final File imageFile = new File(imageCheDir + "temp.jpg");
			final String requestUrl = "http://"+RemoteConnect.getHost() + ":" + RemoteConnect.getPort()
					+ "/action/mod-android/editUserInfo.action";
			
			// The form values are collected before validation; the email checks read the same text
			// that goes into params.
			final Map<String, String> params = new HashMap<String, String>();
			
			String userName = userNameView.getText().toString();
			String loginEmail = emailView.getText().toString();
			String location = areaView.getText().toString();
			String fixnumber = fixNumberView.getText().toString();
			
			params.put("uName",userName);
			params.put("loginEmail",loginEmail);
			params.put("sex", sex);
			params.put("location",location);
			params.put("fixnumber",fixnumber);
			// A blank email is rejected first, then Common.checkEmail tests its format; both
			// return before any thread starts, so nothing is sent.
			if(Common.isBlank(loginEmail)){
				Toast.makeText(UserInfoActivity.this, "邮箱不能为空!", Toast.LENGTH_SHORT).show();
				progressbar.setVisibility(View.GONE);
				return ;
			}
			if(!Common.checkEmail(loginEmail)){
				
				Toast.makeText(UserInfoActivity.this, "无效邮箱!", Toast.LENGTH_SHORT).show();
				progressbar.setVisibility(View.GONE);
				return ;
			}
			
			// The upload and reply parsing run off the main thread; results reach the views only
			// through handler messages.
			final Thread r = new Thread(){
				
				public void run() {
					try {
						String res = "";
						if(imageFile.exists()){
							res = SocketHttpRequester.uploadPicParams(requestUrl, "photo", imageFile.getAbsolutePath(), params);
						}else{
							// With no temp.jpg an empty path is passed, so the request carries the
							// form params without a picked picture.
							res = SocketHttpRequester.uploadPicParams(requestUrl, "photo", "", params);
						}
						
						// A blank response sends no message, so the progress bar stays visible;
						// a network or parse failure sends the failure text.
						if(!Common.isBlank(res)){
							
							// The message starts with the success text and is replaced by the
							// failure text unless the reply's result is "0".
							Message msg = handler.obtainMessage(editUserReturn, "修改成功!");
							
							TreeNodes nodes = new TreeNodes();
							// The reply is turned into UTF-8 bytes and parsed into a tree whose
							// values are read by dotted paths such as "action.result".
							nodes.Byte2Nodes(res.getBytes("utf-8"));
							
							if (nodes.getTreeNode("action.result").equals("0")) {
								Uid = nodes.getTreeNode("action.Uid");
								Login_email = nodes.getTreeNode("action.Login_email");
								Uname = nodes.getTreeNode("action.Uname");
								sex = nodes.getTreeNode("action.Sex");
								Location = nodes.getTreeNode("action.Location");
								UserFlag = nodes.getTreeNode("action.UserFlag");
								Photo = nodes.getTreeNode("action.Photo");
								
								
								
								// These four keys are written now and again below under null
								// checks, so a null reply value here is still written once.
								PreferencesUtils.addConfigInfo(
										UserInfoActivity.this, "userId", Uid);
								PreferencesUtils.addConfigInfo(
										UserInfoActivity.this, "loginEmail",
										Login_email);
								PreferencesUtils.addConfigInfo(
										UserInfoActivity.this, "userName", Uname);
								PreferencesUtils.addConfigInfo(UserInfoActivity.this, "userFlag",UserFlag);
								
								
								// Only a newly picked picture replaces the stored head picture.
								if(!Common.isBlank(Photo) && temBitmap != null){
									/**
									 * 修改用户icon
									 */
									// A path without a dot has no extension: the whole path is its name.
									String endName = Photo.lastIndexOf(".") < 0 ? "" : Photo.substring(Photo.lastIndexOf(".") + 1);
									
									// Example: Photo "img/a.png" gives endName "png" and imgName
									// "img/a", so md5Name is the MD5 of "img/a" plus ".png"; with
									// no dot endName is empty and md5Name ends in a bare ".".
									String imgName = Photo.lastIndexOf(".") < 0 ? Photo : Photo.substring(0,Photo.lastIndexOf("."));
									
									String md5Str = MD5.getMD5Str(imgName);
									
									String md5Name = md5Str + "." + endName;
									
									String fileName = DirectoryBuilder.findImgByName(md5Name);
									
									// The bitmap is cached under md5Name only when findImgByName
									// finds no file by that name, so an existing copy is kept.
									if(Common.isBlank(fileName)){
										DirectoryBuilder.saveFileByName(temBitmap, md5Name);
									}
									
									/**
									 * 删除配置文件中的头像，重新写入
									 */
									DirectoryBuilder.delCfgByName("head_pic.jpg");
									// The old head_pic.jpg is deleted before the new bitmap is
									// saved under the same name, and userIconUrl points at it;
									// loadHeadImg reads it by that name on the next open.
									DirectoryBuilder.saveCfgFileByName(temBitmap, "head_pic.jpg");
									
									PreferencesUtils.addConfigInfo(UserInfoActivity.this, "userIconUrl", "head_pic.jpg");
									
								}
								
								/** 将用户信息更新到配置中 */
								
								if (Uid != null) {
									PreferencesUtils.addConfigInfo(
											UserInfoActivity.this, "userId", Uid);
								}

								if (Login_email != null) {
									PreferencesUtils.addConfigInfo(
											UserInfoActivity.this, "loginEmail",
											Login_email);
								}

								if (Uname != null) {
									PreferencesUtils.addConfigInfo(
											UserInfoActivity.this, "userName", Uname);
								}

								if (sex != null) {
									// Stored as userSex, which onCreate reads to choose the
									// checked radio button.
									PreferencesUtils.addConfigInfo(
											UserInfoActivity.this, "userSex", sex);
								}

								if (Location != null) {
									PreferencesUtils.addConfigInfo(
											UserInfoActivity.this, "location",
											Location);
								}
								// onCreate fills the phone field from this key (as login stores it)
								PreferencesUtils.addConfigInfo(UserInfoActivity.this, "fixnumber", fixnumber);

								if (UserFlag != null) {
									PreferencesUtils.addConfigInfo(UserInfoActivity.this,"userFlag",UserFlag);
								}
								
							} else {
								msg = handler.obtainMessage(editUserReturn, "修改失败!");
							}
							//发送
							handler.sendMessage(msg);
						}
					
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception from the upload, the UTF-8 conversion or the parse posts
						// the failure text, which also hides the progress bar.
						handler.sendMessage(handler.obtainMessage(editUserReturn, "修改失败!"));
					}
						
				}
			};
			
			r.start();
			
		}catch(Exception e){
			
		}
			
		
		((SetMainActivity) getMainActivity())
				.setMainHeadPic("head_pic.jpg");
	}

	
	
	Activity getMainActivity() {
		// The main activity is held by LocApplication; save() casts it to SetMainActivity to
		// update its head picture.
		LocApplication app = (LocApplication) getApplication();
		return app.getMainActivity();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there even for
	 * messages sent from worker threads.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case editUserReturn:
				String res = (String)msg.obj;
				
				// The picked picture is shown again only when one was picked and Photo is
				// non-blank.
				if(!Common.isBlank(Photo) && temBitmap != null){
					userIconView.setImageBitmap(temBitmap);
					userIconView.postInvalidate();
				}
				
				Toast.makeText(UserInfoActivity.this, res, Toast.LENGTH_SHORT).show();
				break;
				
			case showUserIcon:
				Bitmap bmp = (Bitmap)msg.obj;
				// A null bitmap falls back to the default avatar drawable.
				if(bmp == null){
					userIconView.setImageResource(R.drawable.avatar_default);
				}else{
					userIconView.setImageBitmap(bmp);
				}
				
				userIconView.postInvalidate();
				break;
			}
			// Hidden after every message, including the showUserIcon posted by loadHeadImg.
			progressbar.setVisibility(View.GONE);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);

		sex = PreferencesUtils.getPreferenString(
				UserInfoActivity.this, "userSex", "0");
		Uid = PreferencesUtils.getPreferenString(
				UserInfoActivity.this, "userId", "");
		Uname = PreferencesUtils.getPreferenString(
				UserInfoActivity.this, "userName", "");
		Photo = PreferencesUtils.getPreferenString(
				UserInfoActivity.this, "userIconUrl", "");
		Login_email = PreferencesUtils.getPreferenString(
				UserInfoActivity.this, "loginEmail", "");
		Location = PreferencesUtils.getPreferenString(UserInfoActivity.this, "location", "");
		// UserFlag starts as "0" rather than being read from preferences; a successful save
		// replaces it.
		UserFlag = "0";
		saveBtn = (Button) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText("用户信息");

		userNameView = (EditText) findViewById(R.id.user_name);
		userNameView.setText(Uname);
		emailView = (EditText) findViewById(R.id.user_email);
		emailView.setText(Login_email);

		areaView = (EditText) findViewById(R.id.user_area);
		areaView.setText(Location);
		
		fixNumberView = (EditText)findViewById(R.id.user_fixnumber);
		fixNumberView.setText(PreferencesUtils.getPreferenString(this,"fixnumber",""));

		rbMan = (RadioButton) findViewById(R.id.radio_man);
		rbWomen = (RadioButton) findViewById(R.id.radio_women);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// The radio button is checked before the listener is attached, so this initial check
		// doesn't change sex.
		if (sex.equals("0")) {
			rbMan.setChecked(true);
		} else {
			rbWomen.setChecked(true);
		}

		rg = (RadioGroup) findViewById(R.id.radio_group);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getCheckedRadioButtonId() == R.id.radio_man) {
					sex = "0";
				} else {
					sex = "1";
				}
			}
		});

		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);

		userIconView = (ImageView) findViewById(R.id.user_icon);
		userIconView.setOnClickListener(this);

		progressbar = findViewById(R.id.user_info_progressbar);
		
		// Called after progressbar is found, since handler hides it when the icon message arrives.
		loadHeadImg(Photo);

	}

	/**
	 * 读取用户头像
	 * 
	 * @param Photo
	 */
	public void loadHeadImg(final String Photo) {

		// A blank path starts no thread, so the icon from the layout stays.
		if (!Common.isBlank(Photo)) {
			
			Thread t = new Thread(){
				public void run() {
						String fileName = DirectoryBuilder.findCfgByName(Photo);
						Bitmap bm = Common.getSDBitmap(fileName, UserInfoActivity.this);
						// A null bitmap sends no message, so this path never reaches the
						// default-avatar branch in handler.
						if(bm != null){
							handler.sendMessage(handler.obtainMessage(showUserIcon, bm));
						}
					
				};
			};
			
			t.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result for TO_SELECT_PHOTO is handled; other results just reach super.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == TO_SELECT_PHOTO) {
			if (data != null) {
				/**
				 * 本地图片
				 */
				String picPath = data.getStringExtra("photo_path");

				if (!Common.isBlank(picPath)) {
					userIconView.setImageBitmap(null);
					temBitmap = BitmapHelper.getimage(picPath);
					// The old temp.jpg is deleted only after the new path decodes, then temBitmap
					// is saved as temp.jpg and shown whether or not it is null.
					if(temBitmap != null){
						/**
						 * 删除临时文件
						 */
						DirectoryBuilder.delFileByName("temp.jpg");
						
					}
					DirectoryBuilder.saveFileByName(temBitmap, "temp.jpg");
					userIconView.setImageBitmap(temBitmap);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
