/*
 * Sign-up and sign-in screen that checks a mail, user-name and password form, sends it to the
 * server and stores the returned user in preferences. Each edit re-runs check() over all three
 * fields, and the sign button is clickable only when check() returns an empty message. The two
 * tabs flip isLogin, which decides whether the user name is required and which request the sign
 * button sends. The request is a DataWrap carrying the register or login code, and its reply comes
 * back to OnMessageHandler. On success the handler saves the user fields, sets RESULT_OK and
 * finishes; a login also fetches the avatar on a background thread and updates the main screen.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.data.DataWrap;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Common;
import com.garrivik.util.PreferencesUtils;
import com.umeng.message.PushAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Acts both as click listener for its own tabs, clear buttons and sign button, and as the listener
 * that DataWrap replies are delivered to.
 */
public class LoginChildActivity extends SwipeBackActivity implements View.OnClickListener,OnMessageHandlerListener {

	Button loginBtn,registerBtn,signBtn;
	EditText mailEdit,userNameEdit,passwordEdit;
	Button mailTipBtn,userNameTipBtn,passwordTipBtn;
	LinearLayout versionLO,scoreLO,shareLO,introduceLO,userNameLo;
	private View progressbar;
	TextView loginTV,titleTV,tipTxtView;
	/**
	 * Shared mode flag: false (register mode) at start, so the user name is required until the
	 * login tab is pressed.
	 */
	boolean isLogin = false;
	
	String uId = "0";
	/**
	 * Passed to DataWrap.obtain and compared with msg.arg1 in OnMessageHandler, so the handler can
	 * tell which request a reply belongs to.
	 */
	final int register = 0;
	final int login = 1;
	
     @Override  
    public void OnMessageHandler(Object sender, Message msg) {  
		// Cast before any branch, but only read inside the DATA_OK branches.
		DataWrap data = (DataWrap)msg.obj;
		//注册用户
		if (msg.arg1 == register) {
			// Hidden for every register reply, whatever its what code, so a failed request never
			// leaves the spinner running.
			progressbar.setVisibility(View.GONE);
			// Only what == DATA_OK with action.result "0" counts as success; what == DATA_MY2 shows the
			// rejection toast, and any other outcome just hides the progress bar and leaves the
			// form open.
			if (msg.what == DataWrap.DATA_OK) {
				TreeNodes mDataNodes = data.getDataNodes();
				if (mDataNodes != null) {
					// The reply is read as a tree addressed by dotted paths; a missing or non-"0"
					// result is treated like a failure and changes nothing.
					String result = mDataNodes.getTreeNode("action.result");
					if ("0".equals(result)) {
						// Registration reads lower-camel keys (uId, loginEmail, uName), while the
						// login branch below reads differently cased keys for the same data.
						String uId = mDataNodes.getTreeNode("action.userInfo.uId");//标识ID
						String loginMail = mDataNodes.getTreeNode("action.userInfo.loginEmail");//登陆邮箱
						String uName = mDataNodes.getTreeNode("action.userInfo.uName");//用户名称
						// These three preference keys are the same ones the login branch writes,
						// so either path leaves the same stored user.
						PreferencesUtils.addConfigInfo(LoginChildActivity.this,"userName" , uName);
						PreferencesUtils.addConfigInfo(LoginChildActivity.this,"userId" , uId);
						PreferencesUtils.addConfigInfo(LoginChildActivity.this,"loginEmail" , loginMail);
						
						Toast.makeText(LoginChildActivity.this, "注册成功", Toast.LENGTH_LONG).show();
						// RESULT_OK lets the calling activity know a user is now stored; it is set
						// before finish() so the caller receives it.
						LoginChildActivity.this.setResult(RESULT_OK);
						finish();
					}
				}
				
			}else if(msg.what == DataWrap.DATA_MY2){
				Toast.makeText(LoginChildActivity.this, "该邮箱已经注册", Toast.LENGTH_LONG).show();
			}
		}
		//登陆用户
		else if(msg.arg1 == login){
			progressbar.setVisibility(View.GONE);
			if (msg.what == DataWrap.DATA_OK) {
				TreeNodes mDataNodes = data.getDataNodes();
				if (mDataNodes != null) {
					String result = mDataNodes.getTreeNode("action.result");
					if ("0".equals(result)) {
						// Login replies use capitalised keys (Uid, Login_email, Uname), unlike the
						// registration reply above.
						String uId = mDataNodes.getTreeNode("action.userInfo.Uid");//标识ID
						String loginMail = mDataNodes.getTreeNode("action.userInfo.Login_email");//登陆邮箱
						String uName = mDataNodes.getTreeNode("action.userInfo.Uname");//用户名称
						String userIconUrl = mDataNodes.getTreeNode("action.userInfo.Photo");//用户头像地址
						String userFlag = mDataNodes.getTreeNode("action.userInfo.UserFlag");//用户标识
						String fixnumber  = mDataNodes.getTreeNode("action.userInfo.Fixnumber");//电话号码
						
						// The avatar is fetched only when the reply carries a non-blank photo
						// address; otherwise the earlier head_pic.jpg stays on disk.
						if(!Common.isBlank(userIconUrl)){
							// A final copy is needed so the anonymous Thread can capture the
							// address.
							final String userIconUrlFinal = userIconUrl ;
							Thread t = new Thread() { 
					            @Override 
					            public void run() { 
									// Runs on its own thread so the picture download does not
									// block the UI thread; a null bitmap skips every write.
									Bitmap scaleBitmap = Common.getHttpBitmap(userIconUrlFinal);
									if (scaleBitmap != null) {
										//先删除之前存的头像图片
										DirectoryBuilder.delCfgByName("head_pic.jpg");
										DirectoryBuilder.saveCfgFileByName(scaleBitmap,"head_pic.jpg");
										// The preference holds the local file name, not the remote
										// address.
										PreferencesUtils.addConfigInfo(LoginChildActivity.this, "userIconUrl", "head_pic.jpg");
										// The main screen shows the head picture once it is written.
										runOnUiThread(new Runnable() {
											public void run() {
												((SetMainActivity)getMainActivity()).setMainHeadPic("head_pic.jpg");
											}
										});
									}

					            } 
					        };
					        
					       // The thread is started and not waited for; the handler goes straight
					       // on to save the user and finish.
					       t.start();
						}
						
						// These writes run at once, before the avatar thread has likely finished:
						// the main screen refreshes its drawer now and loads no head picture until
						// the avatar thread has written it.
						PreferencesUtils.addConfigInfo(LoginChildActivity.this,"userName" , uName);
						PreferencesUtils.addConfigInfo(LoginChildActivity.this,"userId" , uId);
						PreferencesUtils.addConfigInfo(LoginChildActivity.this,"loginEmail" , loginMail);
						PreferencesUtils.addConfigInfo(LoginChildActivity.this,"userFlag" , userFlag);
						PreferencesUtils.addConfigInfo(LoginChildActivity.this,"fixnumber" , fixnumber);
						
						LoginChildActivity.this.setResult(RESULT_OK);
						((SetMainActivity)getMainActivity()).setMainHeadPic("");
						finish();
					}
				}
				
			}else if(msg.what == DataWrap.DATA_MY2){
				// DATA_MY2 means the server refused the account; only this outcome tells the user
				// why.
				Toast.makeText(LoginChildActivity.this, "用户账户或密码不对", Toast.LENGTH_LONG).show();
			}
		}
		
    } 
     
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_child);
		titleTV = (TextView)findViewById(R.id.title_tv);
		titleTV.setText("注册登录");
		
		// Reports the app start to the Umeng push agent.
		PushAgent.getInstance(this).onAppStart();
		userNameLo = (LinearLayout)this.findViewById(R.id.user_name_lo);
		tipTxtView = (TextView)this.findViewById(R.id.tip_txt);
		signBtn = (Button)this.findViewById(R.id.sign);
		signBtn.setOnClickListener(this);
		// Starts not clickable because the form is empty; only the text watchers or the tab
		// handlers enable it.
		signBtn.setClickable(false);
		progressbar = findViewById(R.id.login_progressbar);
		
		registerBtn = (Button)this.findViewById(R.id.register_tab);
		registerBtn.setOnClickListener(this);
		loginBtn = (Button)this.findViewById(R.id.login_tab);
		loginBtn.setOnClickListener(this);
		mailTipBtn = (Button)this.findViewById(R.id.mail_clear);
		mailTipBtn.setOnClickListener(this);
		userNameTipBtn = (Button)this.findViewById(R.id.user_name_clear);
		userNameTipBtn.setOnClickListener(this);
		passwordTipBtn = (Button)this.findViewById(R.id.password_clear);
		passwordTipBtn.setOnClickListener(this);
		mailEdit = (EditText)this.findViewById(R.id.mail);
		// The clear button shows only while this field has focus and holds text.
		mailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				CharSequence cs = mailEdit.getText();
				if(hasFocus && cs!= null && cs.length()!=0){
					mailTipBtn.setVisibility(View.VISIBLE);
				}else{
					mailTipBtn.setVisibility(View.GONE);
				}
			}
		});
		// Same pattern as the other two fields: any edit updates this field's clear button, then
		// re-checks the whole form and sets the tip text and the sign button state.
		mailEdit.addTextChangedListener(new TextWatcher(){  
	        @Override  
	        public void onTextChanged(CharSequence s, int start,int before, int count) {   
	        }  
	        @Override  
	        public void beforeTextChanged(CharSequence s, int start, int count,  
	                int after) {   
	        }  
	        @Override  
	        public void afterTextChanged(Editable s) {   
                // Unlike the focus listener, this ignores focus, so text set from code can show
                // the button too.
                CharSequence cs = mailEdit.getText();
                if(cs!= null && cs.length()!=0){
    				mailTipBtn.setVisibility(View.VISIBLE);
    			}else{
    				mailTipBtn.setVisibility(View.GONE);
    			}
                // An empty string means the form is valid; any other value is the message for the
                // first failing rule.
                String chStr = check();
                if(Common.isBlank(chStr)){
                	tipTxtView.setVisibility(View.GONE);
					//选中图片
                	signBtn.setBackgroundResource(R.drawable.sign_in_selector);
                	signBtn.setClickable(true);
                }else{
                	tipTxtView.setVisibility(View.VISIBLE);
                	tipTxtView.setText(chStr);
                	//未选中图片
                	signBtn.setBackgroundResource(R.drawable.sign_in_default);
                	signBtn.setClickable(false);
                }
	        }  
	    }); 
		
		userNameEdit = (EditText)this.findViewById(R.id.user_name);
		userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				CharSequence cs = userNameEdit.getText();
				if(hasFocus && cs!= null && cs.length() != 0){
					userNameTipBtn.setVisibility(View.VISIBLE);
				}else{
					userNameTipBtn.setVisibility(View.GONE);
				}
			}
		});
		// Editing the user name re-runs check() even in login mode, where check() ignores this
		// field.
		userNameEdit.addTextChangedListener(new TextWatcher(){  
	        @Override  
	        public void onTextChanged(CharSequence s, int start,int before, int count) {   
	        }  
	        @Override  
	        public void beforeTextChanged(CharSequence s, int start, int count,int after) {   
	        }  
	        @Override  
	        public void afterTextChanged(Editable s) {   
                CharSequence cs = userNameEdit.getText();
                if(cs!= null && cs.length() != 0){
    				userNameTipBtn.setVisibility(View.VISIBLE);
    			}else{
    				userNameTipBtn.setVisibility(View.GONE);
    			}
                String chStr = check();
                if(Common.isBlank(chStr)){
                	tipTxtView.setVisibility(View.GONE);
					//选中图片
                	signBtn.setBackgroundResource(R.drawable.sign_in_selector);
                	signBtn.setClickable(true);
                }else{
                	tipTxtView.setVisibility(View.VISIBLE);
                	tipTxtView.setText(chStr);
                	//未选中图片
                	signBtn.setBackgroundResource(R.drawable.sign_in_default);
                	signBtn.setClickable(false);
                }
	        }  
	    }); 
		
		passwordEdit = (EditText)this.findViewById(R.id.password);
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				CharSequence cs = passwordEdit.getText();
				if(hasFocus && cs!= null && cs.length() != 0){
					passwordTipBtn.setVisibility(View.VISIBLE);
				}else{
					passwordTipBtn.setVisibility(View.GONE);
				}
			}
		});
		// Clearing the password here disables the sign button in both modes, since the password is
		// always required.
		passwordEdit.addTextChangedListener(new TextWatcher(){  
	        @Override  
	        public void onTextChanged(CharSequence s, int start,int before, int count) {   
	        }  
	        @Override  
	        public void beforeTextChanged(CharSequence s, int start, int count,  
	                int after) {   
	        }  
	        @Override  
	        public void afterTextChanged(Editable s) {
                CharSequence cs = passwordEdit.getText();
                if(cs!= null && cs.length() != 0){
    				passwordTipBtn.setVisibility(View.VISIBLE);
    			}else{
    				passwordTipBtn.setVisibility(View.GONE);
    			}
                String chStr = check();
                if(Common.isBlank(chStr)){
                	tipTxtView.setVisibility(View.GONE);
					//选中图片
                	signBtn.setBackgroundResource(R.drawable.sign_in_selector);
                	signBtn.setClickable(true);
                }else{
                	tipTxtView.setVisibility(View.VISIBLE);
                	tipTxtView.setText(chStr);
                	//未选中图片
                	signBtn.setBackgroundResource(R.drawable.sign_in_default);
                	signBtn.setClickable(false);
                }
	        }  
	    }); 
		
	}
	
	/**
	 * Rules are tried in order (empty mail, mail pattern, user name in register mode only,
	 * password), and the first failure wins, so at most one message is returned. Example: in
	 * register mode with a valid mail, an empty name and an empty password, the result is the
	 * user-name message.
	 */
	public String check(){
		String mail = mailEdit.getText().toString();
		String userName = userNameEdit.getText().toString();
		String passsword = passwordEdit.getText().toString();
		String resStr = "";
		if(mail.equals("")){
			resStr = "邮箱不能为空";
		}else{
			try{
				String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"; 
			    Pattern regex = Pattern.compile(check); 
			    Matcher matcher = regex.matcher(mail); 
			    boolean flag = matcher.matches();	
			    if(!flag){
			    	resStr = "无效邮箱";
			    	return resStr;
			    }
			}catch(Exception e){
				e.printStackTrace();
				resStr = "无效邮箱";
				return resStr;
			}
		    
		    // The user name counts only in register mode; in login mode a blank name falls through
		    // to the password test.
		    if(!isLogin && userName.equals("")){
		    	resStr = "用户名不能为空";
		    }else if(passsword.equals("")){
		    	resStr = "密码不能为空";
		    }
		}
		return resStr;
	}
	
	/**
	 * The main activity is looked up through the application object rather than kept by this
	 * screen.
	 */
	Activity getMainActivity() {
		LocApplication app = (LocApplication) getApplication();
		return app.getMainActivity();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.user_login: {
				// Opens a new instance of this same screen.
				Intent intent = new Intent(this, LoginChildActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.register_tab : {
				
				// The user-name message is hidden when switching to login, so it is shown again
				// when coming back to register mode.
				if("用户名不能为空".equals(tipTxtView.getText().toString())){
					tipTxtView.setVisibility(View.VISIBLE);
				}
				isLogin=false;
				userNameLo.setVisibility(LinearLayout.VISIBLE);
				registerBtn.setBackgroundColor(getResources().getColor(R.color.gray));
				registerBtn.setTextColor(getResources().getColor(R.color.white));
				loginBtn.setBackgroundResource(R.drawable.white_edge);
				loginBtn.setTextColor(getResources().getColor(R.color.sign_color));
				signBtn.setText("一键注册");
				// The form is checked again for the new mode (the user name counts only here).
				signBtn.setClickable(Common.isBlank(check()));
				signBtn.setBackgroundResource(signBtn.isClickable() ? R.drawable.sign_in_selector : R.drawable.sign_in_default);
				break;
			}
			case R.id.login_tab : {
				isLogin=true;
				userNameLo.setVisibility(LinearLayout.GONE);
				loginBtn.setBackgroundColor(getResources().getColor(R.color.gray));
				loginBtn.setTextColor(getResources().getColor(R.color.white));
				registerBtn.setBackgroundResource(R.drawable.white_edge);
				registerBtn.setTextColor(getResources().getColor(R.color.sign_color));
				signBtn.setText("登录");
				// The user field is hidden in login mode, so its message would point at nothing.
				if("用户名不能为空".equals(tipTxtView.getText().toString())){
					tipTxtView.setVisibility(View.GONE);
				}
				signBtn.setClickable(Common.isBlank(check()));
				signBtn.setBackgroundResource(signBtn.isClickable() ? R.drawable.sign_in_selector : R.drawable.sign_in_default);
				break;
			}
			case R.id.mail_clear : {
				// setText("") fires afterTextChanged, which hides the clear button and re-checks
				// the form.
				mailEdit.setText("");
				break;
			}
			case R.id.user_name_clear : {
				userNameEdit.setText("");
				break;
			}
			case R.id.password_clear : {
				passwordEdit.setText("");
				break;
			}
			case R.id.sign : {
				if(isLogin){
					// Shown until OnMessageHandler hides it for the matching reply.
					progressbar.setVisibility(View.VISIBLE);
					// Login sends only the mail and password; the user name field is ignored.
					DataWrap data = new DataWrap("loginUser" , mailEdit.getText().toString() ,passwordEdit.getText().toString()  );
					data.setOnMessageHandlerListener(this);
					data.obtain(login);
				}else{
					progressbar.setVisibility(View.VISIBLE);
					// Registration also sends the device IMEI alongside mail, password and user
					// name.
					String imei = Common.getLocalImei(LoginChildActivity.this);
					DataWrap data = new DataWrap("registerUser" , mailEdit.getText().toString() ,passwordEdit.getText().toString() ,userNameEdit.getText().toString(),imei  );
					data.setOnMessageHandlerListener(this);
					// The register code comes back in msg.arg1, which selects the registration
					// branch in OnMessageHandler.
					data.obtain(register);
				}
				break;
			}
		}
	}
}
