/*
 * Login chooser that runs QQ or Sina Weibo authorization through the social SDK, or opens the
 * plain account login. A successful authorization with a uid fetches the platform profile, and
 * uploadInfo posts it with the cached avatar to the server on background threads. The upload
 * thread waits for the avatar download, saves the returned user id and name, and reports to
 * handler on the UI thread. On success, handler updates the main activity's head picture. The main
 * activity comes from LocApplication and is cast to SetMainActivity to show and hide the progress
 * dialog.
 */
package com.garrivik.wangxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garrivik.command.RemoteConnect;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Common;
import com.garrivik.util.PreferencesUtils;
import com.garrivik.util.SocketHttpRequester;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 选择个人登录或者第三方登录
 *
 */

public class ThirdLoginActivity extends Activity implements View.OnClickListener {
	RelativeLayout mainRL;
	LinearLayout logoutLL;
	private ImageView qzone_btn,weibo_btn,common_btn;
	/**
	 * Set by onClick before each login: "0" plain, "1" QQ, "2" Sina. getUserInfo reads it when it
	 * uploads.
	 */
	String loginType = "0";
	/**
	 * Built once when the class loads. cfgDir is where head_pic.jpg is saved and read back for
	 * upload.
	 */
	private static String imageCheDir = "",cfgDir = "";
	public static final int LOGIN = 1;
    /**
     * What code used by the upload thread's messages to handler.
     */
    final int THIRDLOGINUSER = 2;

	static {
		imageCheDir = DirectoryBuilder.buildDirectory("/imagecache/");
		cfgDir = DirectoryBuilder.buildDirectory("/cfg/");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_login);
		
		mainRL=(RelativeLayout) findViewById(R.id.main);
		mainRL.setOnClickListener(this);
		logoutLL=(LinearLayout) findViewById(R.id.logout_layout);
		logoutLL.setOnClickListener(this);
		
		qzone_btn=(ImageView) findViewById(R.id.qzone_btn);
		qzone_btn.setOnClickListener(this);
		weibo_btn=(ImageView) findViewById(R.id.weibo_btn);
		weibo_btn.setOnClickListener(this);
		common_btn=(ImageView) findViewById(R.id.common_btn);
		common_btn.setOnClickListener(this);
	}
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Registers the Sina SSO handler first, then the QQ and QZone handlers.
	 */
	private void configPlatforms() {
		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 添加QQ、QZone平台
		addQQQZonePlatform();
	}

	/**
	 * 添加QQ、QZone平台支持
	 */
	private void addQQQZonePlatform() {
		// The same id and key pair is passed to both the QQ and the QZone handler.
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";

		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com");
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the root layout closes the chooser.
		case R.id.main:
			finish();
		      break;
		case R.id.qzone_btn://QQ登陆
			loginType = "1";
			login(SHARE_MEDIA.QQ);
			finish();
		      break;
		case R.id.weibo_btn://新浪微薄登陆
			loginType = "2";
			login(SHARE_MEDIA.SINA);
		      break;
		case R.id.common_btn://普通登陆
			loginType = "0";
			// Plain login hands over to LoginChildActivity and closes this chooser, so the result
			// never comes back here.
			Intent intent =new Intent(ThirdLoginActivity.this,LoginChildActivity.class);
			startActivity(intent);
			finish();
		      break;

		default:
			break;
		}
	}
	private void login(SHARE_MEDIA platform) {
		// Every callback path ends by dismissing the main activity's progress dialog; each one
		// assumes the stored main activity is a SetMainActivity.
		mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
				((SetMainActivity)getMainActivity()).showProgressDialog();
			}
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				((SetMainActivity)getMainActivity()).dismissProgressDialog();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// The profile is fetched only when authorization returns a non-empty uid;
				// otherwise nothing is saved or uploaded.
				String uid = value.getString("uid");
				if (!TextUtils.isEmpty(uid)) {
					getUserInfo(platform);
				}
				((SetMainActivity)getMainActivity()).dismissProgressDialog();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				((SetMainActivity)getMainActivity()).dismissProgressDialog();
			}
		});
	}
    private void getUserInfo(final SHARE_MEDIA platform) {
        mController.getPlatformInfo(this, platform, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
            	// A null profile map ends the flow with nothing stored or uploaded.
            	if (info == null) {
            		return;
            	}
            	String openId = "",gender="",screen_name="",profile_image_url = "",access_token = "";
            	Set<Map.Entry<String, Object>> set = info.entrySet();
            	Iterator<Map.Entry<String, Object>> iterator = set.iterator();
            	// Keys are matched case-insensitively, and absent keys leave "". screen_name and
            	// uid are saved at once as "userName" and "openId"; a later server success
            	// overwrites "userName" with the server's uName.
            	while (iterator.hasNext()) {
            		Map.Entry<String, Object> entry = iterator.next();
            		if(entry.getKey().equalsIgnoreCase("screen_name"))
            		{   screen_name = entry.getValue().toString();
            			PreferencesUtils.addConfigInfo(ThirdLoginActivity.this, "userName",entry.getValue().toString());
            		}
            		
            		if (entry.getKey().equalsIgnoreCase("uid")) {
					    openId = entry.getValue().toString();
						PreferencesUtils.addConfigInfo(ThirdLoginActivity.this, "openId",entry.getValue().toString());
					}
            		if (entry.getKey().equalsIgnoreCase("profile_image_url")) {
            			profile_image_url = entry.getValue().toString();
            		}
            		if (entry.getKey().equalsIgnoreCase("gender")) {
            			gender = entry.getValue().toString();
            		}
            		if (entry.getKey().equalsIgnoreCase("access_token")) {
            			access_token = entry.getValue().toString();
            		}
				}
            	if (info != null) {
                	// Device id and the chosen loginType go with the profile fields to the server.
                	String imei = Common.getLocalImei(ThirdLoginActivity.this);
            		uploadInfo(openId,gender,screen_name,profile_image_url,access_token,imei,loginType);
                }
            }
        });
     }
	 private void logout(final SHARE_MEDIA platform) {
	        // Status 200 counts as a successful revoke; any other status is shown in the toast
	        // text.
	        mController.deleteOauth(this, platform, new SocializeListeners.SocializeClientListener() {
	            @Override
	            public void onStart() {
	            }

	            @Override
	            public void onComplete(int status, SocializeEntity entity) {
	                String showText = "解除" + platform.toString() + "平台授权成功";
	                if (status != 200) {
	                    showText = "解除" + platform.toString() + "平台授权失败[" + status + "]";
	                }
	                Toast.makeText(ThirdLoginActivity.this, showText, Toast.LENGTH_SHORT).show();
	            }
	        });
	    }
		Activity getMainActivity(){
			// LocApplication keeps the main activity reference that the progress dialog and head
			// picture calls use.
			LocApplication app = (LocApplication)getApplication();
			return app.getMainActivity();
		}
	    /**
	     * Created while the activity is built on the main thread, so handleMessage runs on the UI
	     * thread even when the upload thread posts to it.
	     */
	    Handler handler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case THIRDLOGINUSER:
	                	String resultStr = (String) msg.obj;
	                	// Only the exact success text, sent when action.result is "0", changes the
	                	// head picture; every failure text is just toasted.
	                	if (!resultStr.equals("上传成功")) {
	                		// 服务器没有登记该用户（拒绝或连不上）：不换头像，只提示
	                		Toast.makeText(ThirdLoginActivity.this, resultStr, Toast.LENGTH_SHORT).show();
	                		break;
	                	}
	                        SetMainActivity mainActivity = (SetMainActivity)getMainActivity();
	                        // Points the main activity at the cached head_pic.jpg that the avatar
	                        // thread saved.
	                        mainActivity.setMainHeadPic("head_pic.jpg");
	                
	                    break;

	                default:
	                    break;
	            }
	        };
	    };
	public void uploadInfo(final String openId,final String gender,final String screen_name,final String Photo,final String access_token,final String imei,final String loginType
){
			try {
		
		        Thread saveThread = null;
		        // With a blank Photo URL no download thread is started, and the upload uses
		        // whatever head_pic.jpg is already cached.
		        if (!Common.isBlank(Photo)) {
		            saveThread = new Thread() {
		                public void run() {
		                    // If the download yields no bitmap, the old cached file and the
		                    // "userIconUrl" preference stay as they were.
		                    Bitmap scaleBitmap =  Common.getHttpBitmap(Photo);
		                    if (scaleBitmap != null) {
		                        // 删除旧缓存文件
		                        DirectoryBuilder.delCfgByName("head_pic.jpg");
		                        // 保存新缓存文件
		                        DirectoryBuilder.saveCfgFileByName(scaleBitmap, "head_pic.jpg");
		                        PreferencesUtils.addConfigInfo(ThirdLoginActivity.this, "userIconUrl","head_pic.jpg");
		                    }
		                }
		            };
		            saveThread.start();
		        }            
		        // as DrawerView.uploadInfo: the upload waits until the avatar is saved as head_pic.jpg
		        final Thread avatarThread = saveThread;
		        //上传用户信息及头像
		         final String requestUrl = "http://" + RemoteConnect.getHost()
		                + ":" + RemoteConnect.getPort()
		                + "/action/mod-android/thirdLoginUser.action";
		        final Map<String, String> params = new HashMap<String, String>();
		        params.put("openId", openId);
		        params.put("gender", gender);
		        params.put("screen_name", screen_name);
		        params.put("access_token", access_token);
		        params.put("imei", imei);
		        params.put("loginType", loginType);
		       
	        	// Fixed path, the same name the avatar thread writes to.
	        	final File imageFile = new File(cfgDir+"head_pic.jpg");
		        Thread uploadThread = new Thread() {
		            public void run() {
		                try {
		                	// Waiting here means the exists check below sees the freshly saved
		                	// avatar, not a half-written or old one.
		                	if (avatarThread != null)
		                		avatarThread.join();
		                	Log.i("imageFile= ",imageFile.getAbsolutePath());
		                	String res="";
		                	// With no cached file, an empty path is sent so the profile fields
		                	// still upload without a photo.
		                	if (imageFile.exists()) {
		                        res = SocketHttpRequester.uploadPicParams(
		                        		requestUrl, "photo", imageFile.getAbsolutePath(), params);
							} else{
								 res = SocketHttpRequester.uploadPicParams(
			                        		requestUrl, "photo", "", params);
							}
		                    // A blank response sends no message, so the user sees no toast at all.
		                    if (!Common.isBlank(res)) {
		                        TreeNodes nodes = new TreeNodes();
		                        // The reply is parsed as UTF-8 into a tree. action.result "0"
		                        // saves userId and userName from action.userInfo; any other value
		                        // is reported with the result code.
		                        nodes.Byte2Nodes(res.getBytes("utf-8"));
		                        String result = nodes.getTreeNode("action.result");
		                        Message msg = null;
		                        if (result.equals("0")) {//0成功
		                            String uId = nodes.getTreeNode("action.userInfo.uId");
		                            String uName = nodes.getTreeNode("action.userInfo.uName");
		                            Log.i("uId=", uId);
		                            PreferencesUtils.addConfigInfo(
		                                    ThirdLoginActivity.this,
		                                    "userId", uId);
		                            PreferencesUtils.addConfigInfo(
		                                    ThirdLoginActivity.this, "userName",
		                                    uName);
		                            msg = handler.obtainMessage(THIRDLOGINUSER, "上传成功");
		                        } else {
		                            msg = handler.obtainMessage(THIRDLOGINUSER, "上传失败，result = "+result);
		                        }
		                        handler.sendMessage(msg);
		                    }
		                } catch (Exception e) {
		                    e.printStackTrace();
		                    // Any exception in download waiting, upload or parsing becomes a plain
		                    // failure message for handler.
		                    handler.sendMessage(handler.obtainMessage(THIRDLOGINUSER, "上传失败"));
		                }
		            };
		        };
		        // Returns right away; all results arrive later through handler.
		        uploadThread.start();

		    } catch (Exception e) {
		    }
		
	}

}
