/*
 * Runs the settings screen: it shows the stored user name and icon, fetches the user's grade and
 * score from the server, checks for an app update, and handles rows for sharing, store rating,
 * feedback, push toggling and logout. onCreate binds the views, puts a loading view over the grade
 * area and starts both the update check and the score request. OnMessageHandler fills in the grade
 * and removes the loading view. onResume re-reads the user from preferences each time the screen
 * returns. The update callback sets hasNewVersion, which decides whether the version row opens the
 * update dialog, and updateProgressDialog is shared between that dialog and the download
 * callbacks.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.command.RemoteConnect;
import com.garrivik.data.DataWrap;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Common;
import com.garrivik.util.DialogHelper;
import com.garrivik.util.PreferencesUtils;
import com.garrivik.util.UpdateManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class EditUserInfoActivity extends SwipeBackActivity implements
		View.OnClickListener,OnMessageHandlerListener {
	TextView titleTV;
	ImageView backIV;
	/**
	 * Defaults to "0", the same value the logout branch writes back under "userId".
	 */
	String uId = "0";
	String imei = "";
	/**
	 * Set to true only by checkUpdateCompleted and never reset, so once an update is found the
	 * version row keeps offering it for the life of this activity.
	 */
	boolean hasNewVersion = false;
	/**
	 * Holds the installed version name at first; checkUpdateCompleted replaces it with the update
	 * info text, which the update dialog message then embeds.
	 */
	String versionName = "";
	TextView versionTxtView;
	ImageView versionImgView;
	TextView userInfoView;
	ImageView userIconView;
	LinearLayout userNameLo;
	LinearLayout shareLO;
	LinearLayout scoreLO;
	LinearLayout introduceLO;
	LinearLayout versionLO;
	LinearLayout collectLL;
	TextView levelTV;
	TextView scoreTV;
	TextView diffScoreTV;
	ProgressBar levelPB;
	/**
	 * Added to gradeLL in onCreate and removed from it in OnMessageHandler once any reply arrives.
	 */
	private View mLoadingView;
 
	LinearLayout gradeLL;
	
	private PushAgent mPushAgent;
	CheckBox pushChk;
	
	/**
	 * These four hold the raw strings from the server reply; they are parsed as integers only
	 * inside the try block below.
	 */
	String gradeName = "";
	String gradeLevel = "";
	String score = "";
	String maxScore = "";
	
	FeedbackAgent agent;

	/**
	 * Receives the scoreInfo reply started in initData; only what == DATA_OK with action.result "0"
	 * fills the grade fields.
	 */
	@Override
	public void OnMessageHandler(Object sender, Message msg) {

		DataWrap data = (DataWrap) msg.obj;
		if (msg.what == DataWrap.DATA_OK) {

			TreeNodes mDataNodes = data.getDataNodes();
			if (mDataNodes != null) {
				String result = mDataNodes
						.getTreeNode("action.result");
				if ("0".equals(result)) {

					gradeName = mDataNodes.getTreeNode("action.scoreInfo.GradeName");
					gradeLevel = mDataNodes.getTreeNode("action.scoreInfo.GradeLevel");
					score = mDataNodes.getTreeNode("action.scoreInfo.Score");
					maxScore = mDataNodes.getTreeNode("action.scoreInfo.MaxScore");

					levelTV.setText(gradeName);
					scoreTV.setText(score);
					
					try
					{
						// For example, maxScore "500" and score "120" give a difference of 380, a
						// bar maximum of 500 and progress 120. A non-numeric value throws
						// NumberFormatException, which the catch below absorbs after the level and
						// score text are already set.
						int scorediff = Integer.parseInt(maxScore)-Integer.parseInt(score);
						diffScoreTV.setText("离下一等级还差 "+scorediff+"积分");
						levelPB.setMax(Integer.parseInt(maxScore));
						// A zero score is drawn as progress 1 rather than 0.
						if (Integer.parseInt(score)==0)
						{
							levelPB.setProgress(1);
						}
						else
						{
							levelPB.setProgress(Integer.parseInt(score));
						}
						
					} catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
		
			}
		} 

		// Runs for every reply, including failures and results other than "0", so the loading view
		// is removed even when no grade data is shown.
		gradeLL.removeView(mLoadingView);
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.edit_user_info);
		// 检查版本
		 updateMan = new UpdateManager(this, appUpdateCb);
		updateMan.checkUpdate();

		versionName = Common.getAppVersionName(this);

		versionTxtView = (TextView) findViewById(R.id.version_txt);
		versionTxtView.setText(versionName);

		versionImgView = (ImageView) findViewById(R.id.version_img);

		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("设置");

		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);

		// Read before initData so the score request carries the stored id.
		uId = PreferencesUtils
				.getPreferenString(this, "userId",
						"0");

		userNameLo = (LinearLayout) findViewById(R.id.user_info_lo);
		userNameLo.setOnClickListener(this);

		userInfoView = (TextView) findViewById(R.id.user_info_name);
		userIconView = (ImageView) findViewById(R.id.user_info_icon);

		shareLO = (LinearLayout) findViewById(R.id.share_lo);
		shareLO.setOnClickListener(this);

		scoreLO = (LinearLayout) findViewById(R.id.score_lo);
		scoreLO.setOnClickListener(this);

		introduceLO = (LinearLayout) findViewById(R.id.introduce_lo);
		introduceLO.setOnClickListener(this);

		versionLO = (LinearLayout) findViewById(R.id.version_lo);
		versionLO.setOnClickListener(this);

		existBtn = (Button) findViewById(R.id.exist_btn);
		existBtn.setOnClickListener(this);
		
		levelTV = (TextView) findViewById(R.id.level);
		scoreTV = (TextView) findViewById(R.id.score);
		diffScoreTV =  (TextView) findViewById(R.id.diffScore);
		levelPB = (ProgressBar) findViewById(R.id.levelBar);
		gradeLL = (LinearLayout) findViewById(R.id.wgrade);

		// 显示等待中动画，等服务器数据返回
		mLoadingView = View.inflate(EditUserInfoActivity.this, R.layout.loading,
				null);
		// The loading view fills the grade area until the score reply removes it.
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.setLayoutParams(p);
		gradeLL.addView(mLoadingView);


		collectLL = (LinearLayout) findViewById(R.id.collectLL);
		collectLL.setOnClickListener(this);
		
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		pushChk = (CheckBox) findViewById(R.id.pushChk);
		pushChk.setOnClickListener(this);
		// The box is only ever unchecked here; when push is enabled it keeps the checked state the
		// layout gives it.
		if (!mPushAgent.isEnabled())
		{
			pushChk.setChecked(false);
		}
		
		// Must come after all grade views and the loading view are bound, because the reply
		// handler writes to them.
		initData();
		agent = new FeedbackAgent(this);
		agent.sync();
	}

	/**
	 * The logout branch casts this result to SetMainActivity, so the application must return an
	 * instance of that class.
	 */
	Activity getMainActivity() {
		LocApplication app = (LocApplication) getApplication();
		return app.getMainActivity();
	}

	private void initData() {
		imei = Common.getLocalImei(this);
		
		
		// Requests "scoreInfo" for this user id and device IMEI; registering this activity as
		// listener routes the reply to OnMessageHandler.
		DataWrap data = new DataWrap("scoreInfo",uId,imei);
		data.setOnMessageHandlerListener(this);
		data.obtain();

	}

	@Override
	protected void onResume() {
		// Re-read on every resume so changes made in UserInfoActivity show up when the user
		// returns.
		String userName = PreferencesUtils
				.getPreferenString(this,
						"userName", "");

		String userIconUrl =PreferencesUtils
				.getPreferenString(this, "userIconUrl",
						"");

		uId = PreferencesUtils
				.getPreferenString(this, "userId",
						"0");

		userInfoView.setText(userName);

		// A blank URL leaves whatever icon is already displayed.
		if (!Common.isBlank(userIconUrl)) {
			loadHeadImg(this.userIconView, userIconUrl);
		} 

		super.onResume();
	}

	public void feedBack() {
		agent.startFeedbackActivity();
	}

	public void shareInfo() {

		
		String shareUrl=RemoteConnect.getCommShare();
		String weixinUrl = RemoteConnect.getWeixShare();
		

		String commContent = "最近正在用【活乐羽毛球】APP，包括各种羽毛球教学和视频，以及交流等。分享给你用用~~"+shareUrl;
		String weixPengyou = "最近正在用【活乐羽毛球】APP，包括各种羽毛球教学和视频，以及交流等。打开链接，点击【立即下载】"+weixinUrl;
		
		// Sends plain text through the system chooser, titled with this activity's title.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		
		intent.setType("text/plain");
		
		
		intent.putExtra(Intent.EXTRA_TEXT, commContent);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(Intent.createChooser(intent, getTitle()));

	}

	private UpdateManager updateMan;
	private ProgressDialog updateProgressDialog;
	Button existBtn;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			
			finish();
		
			break;
		case R.id.user_info_lo:
			Intent intent = new Intent(this,UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.collectLL:
			Intent collectIntent = new Intent(this,CollectActivity.class);
			startActivity(collectIntent);
			break;
		case R.id.share_lo:

			shareInfo();
			break;
		case R.id.score_lo:

			// 打开应用市场中本应用的页面
	        Uri uri = Uri.parse("market://details?id=" + getPackageName());  
	        Intent marketIntent= new Intent(Intent.ACTION_VIEW, uri);  
	        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        // If no installed app handles the market URI, startActivity throws
	        // ActivityNotFoundException and a toast is shown instead.
	        try {
	        	startActivity(marketIntent);
	        } catch (ActivityNotFoundException e) {
	        	// no app store on the device
	        	Toast.makeText(this, "没有找到应用市场", Toast.LENGTH_SHORT).show();
	        }
			break;
		case R.id.introduce_lo:

			feedBack();
			break;
		case R.id.pushChk:
			// The click is delivered after the box has toggled, so isChecked gives the new state;
			// "closePush" is stored as "0" or "1", and enable or disable is called only when the
			// agent's state differs.
			if (pushChk.isChecked())
			{
				PreferencesUtils.addConfigInfo(this, "closePush","0");
				if (!mPushAgent.isEnabled())
				{
					mPushAgent.enable();
				}
			}else
			{
				PreferencesUtils.addConfigInfo(this, "closePush","1");
				
				if (mPushAgent.isEnabled())
				{
					mPushAgent.disable();
				}
			}
			break;
		case R.id.version_lo:

			
			// Without a detected update, tapping the version row does nothing.
			if (hasNewVersion)
			{
				DialogHelper.Confirm(this,
						this.getText(R.string.dialog_update_title),  
						this.getText(R.string.dialog_update_msg).toString()
								+ versionName
								+ this.getText(R.string.dialog_update_msg2).toString(),
						this.getText(R.string.dialog_update_btnupdate),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								

								// Kept in a field so downloadProgressChanged and downloadCompleted
								// can update and dismiss it; progress values are set directly
								// against a maximum of 100.
								updateProgressDialog = new ProgressDialog(EditUserInfoActivity.this);
								updateProgressDialog.setMessage(getText(R.string.dialog_downloading_msg));
								updateProgressDialog
										.setIndeterminate(false);
								updateProgressDialog
										.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								updateProgressDialog
										.setMax(100);
								updateProgressDialog.setProgress(0);
								updateProgressDialog.setCanceledOnTouchOutside(false);


								updateProgressDialog.show();

								updateMan.downloadPackage();
							}
						},
						this.getText(R.string.dialog_update_btnnext),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 更新下次检查的时间，
								PreferencesUtils.addConfigInfo(EditUserInfoActivity.this, "UPDATE_DATE",
										System.currentTimeMillis());

							}
						});

			}
			
			break;
		// Logout resets each stored login value: name, email and icon URL to "", id to "0",
		// userFlag to 0 and fixnumber to "". It then clears the main screen's head picture, opens
		// TabSetActivity with num 4 and finishes this screen.
		case R.id.exist_btn:

			//退出，清除了登陆状态	
			PreferencesUtils.addConfigInfo(EditUserInfoActivity.this,
					"userName", "");

			PreferencesUtils.addConfigInfo(EditUserInfoActivity.this,
					"userId","0");
			
			PreferencesUtils.addConfigInfo(EditUserInfoActivity.this,
					"loginEmail","");
			
			PreferencesUtils.addConfigInfo(EditUserInfoActivity.this,
					"userIconUrl","");
			
			//特此标记已登录，还是QQ登录
			PreferencesUtils.addConfigInfo(EditUserInfoActivity.this, "userFlag", 0);
			
			
			PreferencesUtils.addConfigInfo(EditUserInfoActivity.this,
					"fixnumber","");
			
			 ((SetMainActivity) this.getMainActivity()).setMainHeadPic("");
	        
	    	Intent tabSetIntent = new Intent(this,TabSetActivity.class);
	    	tabSetIntent.putExtra("num", 4);
	    	startActivity(tabSetIntent);
	    	this.finish();
			break;
		default:
			break;
		}

	}

	
	/**
	 * Receives UpdateManager's results; only the check, progress and completion callbacks act, and
	 * the cancel and URL callbacks are empty.
	 */
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate,
				CharSequence updateInfo) {
			if (hasUpdate) {
				hasNewVersion = hasUpdate;
				versionName = updateInfo.toString();
				// 显示new提示
				versionImgView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void downloadProgressChanged(int loadedSize) {
			// Callbacks can arrive before the dialog is created or after it has been dismissed, so
			// both null and showing are checked.
			if (updateProgressDialog != null&&updateProgressDialog.isShowing()) {
				updateProgressDialog.setProgress(loadedSize);
			}
		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			if (updateProgressDialog != null&&updateProgressDialog.isShowing()) {
				updateProgressDialog.dismiss();
			}

			// On success the downloaded package is handed to updateMan.update(); on failure a
			// dialog offers a retry that calls downloadPackage again, and its second button has no
			// listener, so it only closes the dialog.
			if (sucess) {
				updateMan.update();
			} else {
				DialogHelper
						.Confirm(EditUserInfoActivity.this,
								R.string.dialog_error_title,
								R.string.dialog_downfailed_msg,
								R.string.dialog_downfailed_btndown,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										updateMan.downloadPackage();
									}
								}, R.string.dialog_downfailed_btnnext, null);
			}
		}

		@Override
		public void downloadCanceled() {

		}

		@Override
		public void checkGetURLCompleted(String URL, String port,
				String commShareURL, String weixShareURL,String infoShareBase) {

		}

	};
	
	/**
	 * Message code that loadHeadImg posts with an ImageView-to-Bitmap map for handler to apply.
	 */
	final int showUserIcon = 1;

	/**
	 * Built during construction on the main thread, so handleMessage runs there and can touch
	 * views posted from the background loader.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case showUserIcon:
				@SuppressWarnings("unchecked")
				HashMap<ImageView, Bitmap> map = (HashMap<ImageView, Bitmap>) msg.obj;
				// loadHeadImg puts exactly one entry in each map, so this loop sets one image per
				// message.
				for (Map.Entry<ImageView, Bitmap> entry : map.entrySet()) {
					ImageView imgView = entry.getKey();
					Bitmap bitmap = entry.getValue();

					imgView.setImageBitmap(bitmap);
					imgView.postInvalidate();
				}
				break;

			}
		}
	};
	
	/**
	 * Each non-blank call starts a new thread that maps the URL to a local file name with
	 * DirectoryBuilder.findCfgByName and decodes it with Common.getSDBitmap. Only a non-null
	 * bitmap is posted to handler, so a missing file leaves the icon unchanged.
	 */
	public void loadHeadImg(ImageView imgView, String Photo) {
		if (!Common.isBlank(Photo)) {
			final String tempPhoto = Photo;
			Thread t = new Thread() {
				public void run() {
					String fileName = DirectoryBuilder.findCfgByName(tempPhoto);
					Bitmap bm = Common.getSDBitmap(fileName, EditUserInfoActivity.this);
					if (bm != null) {
						HashMap<ImageView, Bitmap> map = new HashMap<ImageView, Bitmap>();
						map.put(imgView, bm);
						handler.sendMessage(handler.obtainMessage(showUserIcon, map));
					}
				}
			};

			t.start();
		} 
	}

}
