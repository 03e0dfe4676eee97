/*
 * Settings screen that shows the user's grade and score, checks for and downloads app updates, and
 * sends taps to share, store rating, feedback, favourites, the push switch and login. onCreate
 * binds the views, starts the update check, whose result comes back through appUpdateCb, and asks
 * for score info through DataWrap, which answers in OnMessageHandler. That answer fills the grade
 * views and removes the loading placeholder. The update dialog reads hasNewVersion and
 * versionName, which only the update callback changes. A successful login result opens the
 * user-info editor and closes this screen.
 */
package com.garrivik.wangxing;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.command.RemoteConnect;
import com.garrivik.data.DataWrap;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Common;
import com.garrivik.util.DialogHelper;
import com.garrivik.util.PreferencesUtils;
import com.garrivik.util.UpdateManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 设置页面：等级积分、收藏、分享、评分、反馈、推送开关、版本更新及登录入口
 *
 */

public class TabSetActivity extends SwipeBackActivity implements View.OnClickListener, OnMessageHandlerListener {
	
	FeedbackAgent agent;
	ImageView backIV;
	TextView titleTV;
	TextView loginTV;
	LinearLayout shareLO;
	LinearLayout scoreLO;
	LinearLayout introduceLO;
	LinearLayout userNameLo;
	ImageView versionImgView;    
	LinearLayout versionLO;
	TextView versionTxtView;    
	TextView tipTxtView;
	LinearLayout collectLL;//我的收藏
	TextView levelTV,scoreTV,diffScoreTV;
	ProgressBar levelPB;
	LinearLayout gradeLL;
	/**
	 * uId comes from the "userId" preference in onCreate, or "0" when none is stored, and is sent
	 * with the score request.
	 */
	String uId = "0",closePush="0";
	String imei = "";
    /**
     * Request code for the login activity, matched again in onActivityResult.
     */
    public static final int LOGIN = 1;
    /**
     * Placeholder that onCreate adds to gradeLL while score info loads; OnMessageHandler removes
     * it.
     */
    private View mLoadingView;
    CheckBox pushChk;
	private PushAgent mPushAgent;
	@Override
	public void OnMessageHandler(Object sender, Message msg) {
		// Runs for any msg.what, but only DATA_OK with action.result "0" fills the grade views;
		// other outcomes leave the layout defaults.
		DataWrap data = (DataWrap) msg.obj;
		if (msg.what == DataWrap.DATA_OK) {
			TreeNodes mDataNodes=data.getDataNodes();
			if(mDataNodes!=null){
				String result = mDataNodes.getTreeNode("action.result");
				if ("0".equals(result)) {
					gradeName = mDataNodes.getTreeNode("action.scoreInfo.GradeName");
					gradeLevel = mDataNodes.getTreeNode("action.scoreInfo.GradeLevel");
					score=mDataNodes.getTreeNode("action.scoreInfo.Score");
					maxScore=mDataNodes.getTreeNode("action.scoreInfo.MaxScore");
					levelTV.setText(gradeName);
					scoreTV.setText(score);
					try{
						// Example: maxScore "200" and score "150" give a gap of 50, a bar max of
						// 200 and progress 150. A non-numeric value throws here, so the level and
						// score texts set above stay but the gap text and bar are left unchanged.
						int scorediff=Integer.parseInt(maxScore)-Integer.parseInt(score);
						diffScoreTV.setText("离下一等级还差 "+scorediff+"积分");
						levelPB.setMax(Integer.parseInt(maxScore));
						// A score of 0 shows progress 1, so the bar never looks completely empty.
						if(Integer.parseInt(score)==0){
							levelPB.setProgress(1);
						}else{
							levelPB.setProgress(Integer.parseInt(score));
						}	
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		// Sits outside every check, so the loading view goes away on failure or a non-zero result
		// too.
		gradeLL.removeView(mLoadingView);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // The outcome of checkUpdate comes back through appUpdateCb, which is built as a field
        // initializer and so already exists here.
        updateMan = new UpdateManager(this, appUpdateCb);  //app在线更新
        updateMan.checkUpdate();
        uId = PreferencesUtils.getPreferenString(this, "userId", "0");
        versionName=Common.getAppVersionName(this);
        versionTxtView = (TextView)findViewById(R.id.version_txt);
        versionTxtView.setText(versionName);
        versionImgView = (ImageView)findViewById(R.id.version_img);
    	titleTV = (TextView)findViewById(R.id.title_tv);
    	titleTV.setText("设置");
		backIV=(ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		loginTV = (TextView)findViewById(R.id.user_login);
		loginTV.setOnClickListener(this);
		shareLO = (LinearLayout)findViewById(R.id.share_lo);
		shareLO.setOnClickListener(this);
		scoreLO=(LinearLayout)findViewById(R.id.score_lo);//评分
		scoreLO.setOnClickListener(this);
	    introduceLO=(LinearLayout)findViewById(R.id.introduce_lo);//反馈
	    introduceLO.setOnClickListener(this);
	    versionLO = (LinearLayout)findViewById(R.id.version_lo);
		versionLO.setOnClickListener(this);
		levelTV=(TextView) findViewById(R.id.level);
		scoreTV=(TextView) findViewById(R.id.score);
		diffScoreTV=(TextView) findViewById(R.id.diffScore);
		levelPB=(ProgressBar) findViewById(R.id.levelBar);
		gradeLL=(LinearLayout) findViewById(R.id.wgrade);
		// Inflated with no parent, so layout params are set by hand before it is added to gradeLL.
		mLoadingView = View.inflate(this, R.layout.loading, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.setLayoutParams(params);
		gradeLL.addView(mLoadingView);
		collectLL=(LinearLayout) findViewById(R.id.collectLL);//我的收藏
		collectLL.setOnClickListener(this);
		// The checkbox is only forced to unchecked when push is off; otherwise it keeps its
		// checked state from the layout.
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		pushChk = (CheckBox)findViewById(R.id.pushChk);
		pushChk.setOnClickListener(this);
		if(!mPushAgent.isEnabled()){
			pushChk.setChecked(false);
		}
		
		initData();
        agent=new FeedbackAgent(this);
        agent.sync();
	}
	
	private void initData(){
			//获取设备标识
			imei = Common.getLocalImei(this);

			// Builds a "scoreInfo" request from the user id and device id; obtain delivers its
			// answer to OnMessageHandler because this activity is the listener.
			DataWrap data = new DataWrap("scoreInfo", uId, imei);
			data.setOnMessageHandlerListener(this);
			data.obtain();
	}
    public void feedBack() {
        agent.startFeedbackActivity();
    }
    //分享
    public void shareInfo(){
		String shareUrl = RemoteConnect.getCommShare();
		String weixinUrl = RemoteConnect.getWeixShare();

		String commContent = "最近正在用【活乐羽毛球】APP，包括各种羽毛球教学和视频"
				+ "，以及交流等。分享给你用用~~" + shareUrl;
		String weixinContent = "最近正在用【活乐羽毛球】APP，包括各种羽毛球教学和视频"
				+ "，以及交流等。打开链接，点击【立即下载】" + weixinUrl;

		// Only commContent is sent; the chooser uses the activity title as its heading.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, commContent);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, this.getTitle()));
    }
	private UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
		
	
		@SuppressWarnings("deprecation")
		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			// The progress dialog exists only after the user confirms a download in the version
			// dialog, so the null check covers checks with no download.
			if (updateProgressDialog != null && updateProgressDialog.isShowing())
				updateProgressDialog.dismiss();
			
			if (sucess) {
				updateMan.update();
			} else {
				// A failed download offers a button that calls downloadPackage again; the second
				// button has no listener and just closes the dialog. The progress dialog is
				// already dismissed, so retry progress is not displayed.
				DialogHelper.Confirm(TabSetActivity.this,
					R.string.dialog_error_title, 
					R.string.dialog_downfailed_msg,
					R.string.dialog_downfailed_btndown,
					new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateMan.downloadPackage();
						}
					}, R.string.dialog_downfailed_btnnext, null);
			}
		}
	
		@Override
		public void downloadCanceled() {
		}
		
		@Override
		public void downloadProgressChanged(int progress) {
			if (updateProgressDialog != null && updateProgressDialog.isShowing())
				updateProgressDialog.setProgress(progress);
		}
		
		@Override
		public void checkGetURLCompleted(String URL, String port,
				String commShareURL, String weixShareURL, String infoShareBase) {
		}
	
		@Override
		public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
			// Only a positive check changes state: versionName switches from the installed version
			// to updateInfo for the update dialog text, and the new-version icon appears. The
			// version text view keeps the installed version.
			if(hasUpdate){
				hasNewVersion = hasUpdate;
				versionName = updateInfo.toString();
				versionImgView.setVisibility(View.VISIBLE);
			}
		}
		
    };
    
  //------版本更新----------
    private ProgressDialog updateProgressDialog;
    private UpdateManager updateMan;
	boolean hasNewVersion = false;
	final int register = 0, login = 1;
	String versionName = "";
	String gradeName ="";
	String gradeLevel="";
	String score = "";
	String maxScore = "";
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.collectLL://我的收藏
			Intent intent = new Intent(TabSetActivity.this, CollectActivity.class);
			startActivity(intent);	
			break;
		case R.id.share_lo:
			shareInfo();
			break;

		case R.id.score_lo://评分
			// Opens this package's page in a store app; without one, ActivityNotFoundException is
			// caught and a toast is shown.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				// no app store on the device
				Toast.makeText(this, "没有找到应用市场", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.introduce_lo://反馈
			feedBack();
			break;
		case R.id.pushChk:
			// The checkbox has already toggled when onClick runs, so isChecked is the new choice.
			// "closePush" is saved as "0" or "1", and the agent is enabled or disabled only when
			// its state differs.
			if(pushChk.isChecked()){
				PreferencesUtils.addConfigInfo(this,"closePush","0");
				if(!mPushAgent.isEnabled()){
					mPushAgent.enable();					
				}
			}else{
				PreferencesUtils.addConfigInfo(this,"closePush","1");
				if(mPushAgent.isEnabled()){
					mPushAgent.disable();
				}				
			}
			break;
		case R.id.version_lo://版本更新
			if(hasNewVersion){
                // The message is dialog_update_msg, then versionName from the update check, then
                // dialog_update_msg2; without a new version, tapping this row does nothing.
                DialogHelper.Confirm(this,
                    getText(R.string.dialog_update_title),
                    getText(R.string.dialog_update_msg).toString()+versionName+getText(R.string.dialog_update_msg2).toString(),
                    getText(R.string.dialog_update_btnupdate),
                    new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
                       // A fresh 0–100 progress dialog is shown before downloadPackage, so the
                       // progress and completion callbacks find it showing.
                       updateProgressDialog = new ProgressDialog(TabSetActivity.this);
                       updateProgressDialog.setMessage(getText(R.string.dialog_downloading_msg));
                       updateProgressDialog.setIndeterminate(false);
                       updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                       updateProgressDialog.setMax(100);
                       updateProgressDialog.setProgress(0);
                       updateProgressDialog.setCanceledOnTouchOutside(false);
                       updateProgressDialog.show();
                       updateMan.downloadPackage();
	                    }
                    },
                    getText(R.string.dialog_update_btnnext),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing "later" records the current time in milliseconds under
                            // "UPDATE_DATE".
                            PreferencesUtils.addConfigInfo(TabSetActivity.this, "UPDATE_DATE", System.currentTimeMillis());
                        }
                    });}
			break;
		case R.id.user_login:
			Intent loginIntent = new Intent(this, LoginChildActivity.class);
			startActivityForResult(loginIntent, LOGIN);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case (LOGIN):
			// On RESULT_OK this screen passes RESULT_OK on, opens EditUserInfoActivity and
			// finishes; any other result code leaves the screen open.
			if (resultCode == RESULT_OK) { // 此处的 RESULT_OK 是系统自定义得一个常量
				Log.i("onActivityResult", "登录成功 " );
				setResult( RESULT_OK);
				Intent editUserInfoIntent=new Intent(TabSetActivity.this, EditUserInfoActivity.class);
				startActivity(editUserInfoIntent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
