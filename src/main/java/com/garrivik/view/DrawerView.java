/*
 * Builds and drives the app's left sliding drawer, holding the navigation buttons, the signed-in
 * or signed-out header, cache clearing, sharing and third-party login through the Umeng social
 * SDK. initSlidingMenu attaches the drawer to the host activity and hands off to initView, which
 * wires every click to onClick and picks the header from the stored "userId" preference. A QQ or
 * Sina login runs login, then getUserInfo, then uploadInfo; uploadInfo's background threads post
 * their result to handler, which switches the header on the UI thread. The loginType field is set
 * in onClick and read later when the user info arrives, so it carries state across these
 * asynchronous steps.
 */
package com.garrivik.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.command.RemoteConnect;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Common;
import com.garrivik.util.FileHelper;
import com.garrivik.util.PreferencesUtils;
import com.garrivik.util.SocketHttpRequester;
import com.garrivik.wangxing.CollectActivity;
import com.garrivik.wangxing.EditUserInfoActivity;
import com.garrivik.wangxing.LoginChildActivity;
import com.garrivik.wangxing.MyInfoChangeAreaActivity;
import com.garrivik.wangxing.R;
import com.garrivik.wangxing.RealTimeVideoActivity;
import com.garrivik.wangxing.RoundImageView;
import com.garrivik.wangxing.SetMainActivity;
import com.garrivik.wangxing.TabSetActivity;
import com.garrivik.wangxing.UserCenterActivity;
import com.garrivik.wangxing.UserDynActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the single click listener for every drawer control; it routes each click by view id in
 * onClick.
 */
public class DrawerView implements View.OnClickListener {
    private Activity activity;
    private RelativeLayout hot_btn;
    private RelativeLayout favorite_btn;
    private RelativeLayout dyn_btn;
    private RelativeLayout concern_btn;
    private RelativeLayout clear_btn;
    private RelativeLayout live_btn;
    private RelativeLayout share_btn;
    private RelativeLayout set_btn;
    private ImageView qzone_btn;
    private ImageView weibo_btn;
    private ImageView common_btn;
    /**
     * The header shown while signed in; clicking it opens the user centre.
     */
    LinearLayout login_ll;
    LinearLayout logout_ll;
    RoundImageView userIconView;
    TextView userNameTV;
    SlidingMenu slidingMenu;
    /**
     * Shared Umeng controller; the login, logout and share paths all configure and call this one
     * instance.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Set to true when the share panel is opened and reset to false in the share listener's
     * onComplete.
     */
    boolean flagShare;
    String shareTitle = "飞扬羽毛球App";
    String shareContent = "中国最好的羽毛球Android客户端。看图文、看视频、羽球交流应有尽有，赶紧下载吧~~";
    /**
     * Download-page link appended to the share text and used as the click-through URL for the
     * WeChat and QQ share content.
     */
    String shareURL = RemoteConnect.getInfoShareBase() + "/down/download.html";
    String shareImgUrl = "";
    /**
     * Login source sent to the server: "1" for QQ, "2" for Sina, "0" for the app's own login;
     * onClick sets it before each login starts.
     */
    String loginType = "0";

    /** 相关常量 **/
    public static final int LOGIN = 1;
    /**
     * Message codes for handler: THIRDLOGINUSER carries a result string, showUserIcon carries an
     * ImageView-to-Bitmap map.
     */
    final int THIRDLOGINUSER = 2;
    final int showUserIcon = 3;
    private static String imageCheDir = "";// 图片缓存目录
    private static String cfgDir = "";

    static {
        // Runs once at class load, so both directory paths are fixed before any instance uses
        // them; uploadInfo reads the upload photo from cfgDir.
        imageCheDir = DirectoryBuilder.buildDirectory("/imagecache/");
        cfgDir = DirectoryBuilder.buildDirectory("/cfg/");
    }

    /**
     * Only stores the activity; call initSlidingMenu before any other method, because every view
     * field stays null until initView runs.
     */
    public DrawerView(Activity activity) {
        this.activity = activity;
    }

    public SlidingMenu initSlidingMenu() {
        slidingMenu = new SlidingMenu(this.activity);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35F);
        // The drawer must be attached and its menu layout set before initView, because initView
        // looks its views up inside slidingMenu.
        slidingMenu.attachToActivity(this.activity,
                SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.left_drawer_fragment);
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            public void onOpened() {

            }
        });
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            public void onClosed() {

            }
        });
        // Returns the menu only after the views are bound, so callers get a drawer whose header
        // already matches the stored login state.
        initView();
        return slidingMenu;
    }

    /**
     * Looks up each drawer control and registers this object as its click listener; a missing id
     * in left_drawer_fragment would make the matching setOnClickListener call throw.
     */
    private void initView() {
        this.hot_btn = (RelativeLayout) this.slidingMenu
                .findViewById(R.id.hot_btn);
        this.hot_btn.setOnClickListener(this);
        this.favorite_btn = (RelativeLayout) this.slidingMenu
                .findViewById(R.id.favorite_btn);
        this.favorite_btn.setOnClickListener(this);
        this.dyn_btn = (RelativeLayout) this.slidingMenu
                .findViewById(R.id.dyn_btn);
        this.dyn_btn.setOnClickListener(this);
        this.concern_btn = (RelativeLayout) this.slidingMenu
                .findViewById(R.id.concern_btn);
        this.concern_btn.setOnClickListener(this);
        this.clear_btn = (RelativeLayout) this.slidingMenu
                .findViewById(R.id.clear_btn);
        this.clear_btn.setOnClickListener(this);
        this.live_btn = (RelativeLayout) this.slidingMenu
                .findViewById(R.id.live_btn);
        this.live_btn.setOnClickListener(this);
        this.share_btn = (RelativeLayout) this.slidingMenu
                .findViewById(R.id.share_btn);
        this.share_btn.setOnClickListener(this);
        this.set_btn = (RelativeLayout) this.slidingMenu
                .findViewById(R.id.set_btn);
        this.set_btn.setOnClickListener(this);
        this.qzone_btn = (ImageView) this.slidingMenu
                .findViewById(R.id.qzone_btn);
        this.qzone_btn.setOnClickListener(this);
        this.weibo_btn = (ImageView) this.slidingMenu
                .findViewById(R.id.weibo_btn);
        this.weibo_btn.setOnClickListener(this);
        this.common_btn = (ImageView) this.slidingMenu
                .findViewById(R.id.common_btn);
        this.common_btn.setOnClickListener(this);
        this.userNameTV = (TextView) this.slidingMenu.findViewById(R.id.user_name);
        this.userIconView = (RoundImageView) this.slidingMenu.findViewById(R.id.avatar);
        this.login_ll = (LinearLayout) this.slidingMenu.findViewById(R.id.login_layout);
        this.logout_ll = (LinearLayout) this.slidingMenu.findViewById(R.id.logout_layout);
    	login_ll.setOnClickListener(this);
    	
    	//登陆流程审查，是否是注销状态
        if(PreferencesUtils.getPreferenString(activity, "userId", "0").equals("0"))
        	showLogoutView();
        else
        	showLoginView();
        // Registers the SSO handlers here, once per drawer, so they are in place before any QQ or
        // Sina button can call login.
        configPlatforms();
    }
    
    /**
     * Shows the signed-in header and refreshes its name and avatar from preferences; handler calls
     * it again once the server confirms a third-party login.
     */
    public void showLoginView()
    {
    	login_ll.setVisibility(View.VISIBLE);
    	logout_ll.setVisibility(View.GONE);
    	setHeadInfo();
    }
    
    /**
     * Reads the name and the avatar file name from preferences; the default name is the string
     * "0". The avatar is read only when a name is stored, e.g. "head_pic.jpg" as written by
     * uploadInfo.
     */
    public void setHeadInfo(){
        String userName = PreferencesUtils.getPreferenString(activity, "userName", "0");
        userNameTV.setText(userName);
        String userIconUrl = PreferencesUtils.getPreferenString(activity, "userIconUrl", "");
        if(!Common.isBlank(userIconUrl))
        	loadHeadImg(userIconView, userIconUrl);
    }
    
    /**
     * Hides the signed-in header; it does not clear any stored preferences.
     */
    public void showLogoutView()
    {
    	login_ll.setVisibility(View.GONE);
    	logout_ll.setVisibility(View.VISIBLE);
    }
    
    /**
     * Sina uses a plain SSO handler, while QQ and QZone need the app id and key set up in
     * addQQQZonePlatform.
     */
    private void configPlatforms() {
        //添加新浪SSO授权
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        addQQQZonePlatform();
    }

    /**
     * QQ and QZone get separate handlers built from the same id and key; only the QQ handler gets
     * a target URL.
     */
    private void addQQQZonePlatform() {
        //参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        String appId = "QQ_APP_ID";
        String appKey = "QQ_APP_KEY";
        //添加QQ支持, 并且设置QQ分享内容的target url
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appId,
                appKey);
        qqSsoHandler.setTargetUrl("http://www.sample-app.example");
        qqSsoHandler.addToSocialSDK();

        //添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, appId,
                appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * Runs the SDK's OAuth flow for the given platform. The callbacks cast the activity to
     * SetMainActivity to show and hide the progress dialog, so the host activity must be that
     * type. The dialog is dismissed on error, cancel and completion alike.
     */
    private void login(SHARE_MEDIA platform) {
        mController.doOauthVerify(activity, platform, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
            	((SetMainActivity)activity).showProgressDialog();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
            	((SetMainActivity)activity).dismissProgressDialog();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // Profile fetching goes ahead only when the SDK returned a non-empty uid. The
                // dialog is closed right away, while getUserInfo keeps running asynchronously.
                String uid = value.getString("uid");
                if (!TextUtils.isEmpty(uid)) {
                    //uid不为空，获取用户信息
                    getUserInfo(platform);
                }
                ((SetMainActivity)activity).dismissProgressDialog();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            	((SetMainActivity)activity).dismissProgressDialog();
            }
        });
    }

    /**
     * Fetches the platform profile and collects five fields by case-insensitive key match. The
     * name and uid are written to preferences as soon as they are seen. The fields are then handed
     * to uploadInfo together with the device IMEI and the current loginType.
     */
    private void getUserInfo(SHARE_MEDIA platform) {
        mController.getPlatformInfo(activity, platform,
                new SocializeListeners.UMDataListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                    	// Any key missing from the profile map leaves its field as an empty
                    	// string, and that empty value is what gets uploaded.
                    	String openId = ""; 
                    	String gender = ""; 
                    	String screen_name = "";
                    	String profile_image_url = "";
                    	String access_token = "";
                        if (info != null) {
                            Set<Map.Entry<String, Object>> entries=info.entrySet();
                            Iterator<Map.Entry<String, Object>> it=entries.iterator();

                            while(it.hasNext()){
                                Map.Entry<String, Object> entry=it.next();
                                // Each key is tested against every field, so a map holding both
                                // "uid" and "UID" lets the entry iterated last win.
                                if (entry.getKey().equalsIgnoreCase("screen_name")) {
                                	screen_name = entry.getValue().toString();
                                    PreferencesUtils.addConfigInfo(activity, "userName", entry.getValue().toString());
                                }
                                if (entry.getKey().equalsIgnoreCase("uid")) {
                                	openId = entry.getValue().toString();
                                	PreferencesUtils.addConfigInfo(activity, "openId", entry.getValue().toString());
                                }
                                if (entry.getKey().equalsIgnoreCase("profile_image_url")) {
                                	profile_image_url = entry.getValue().toString();
                                }
                                if (entry.getKey().equalsIgnoreCase("gender")) {
                                	gender =  entry.getValue().toString();
                                }
                                if (entry.getKey().equalsIgnoreCase("access_token")) {
                                	access_token = entry.getValue().toString();
                                }
                                
                            }
                            
                            if (info != null) {
                            	Log.i("info=",info.keySet().toString());

                    			// The header switches to signed-in straight away, before the
                    			// server answers. If the upload later reports a failure, handler
                    			// switches it back to signed-out.
                    			String imei = Common.getLocalImei(activity);
                            	uploadInfo(openId, gender, screen_name, profile_image_url, access_token, imei, loginType);
                            	showLoginView();
                            }
                        }
                    }
                });
    }

    /**
     * Revokes the SDK's stored authorisation for a platform and reports the outcome in a toast. A
     * status other than 200 is reported as a failure, with the status shown in brackets.
     */
    private void logout(final SHARE_MEDIA platform) {
        mController.deleteOauth(activity, platform,
                new SocializeListeners.SocializeClientListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, SocializeEntity entity) {
                        String showText = "解除" + platform.toString() + "平台授权成功";
                        if (status != 200) {
                            showText = "解除" + platform.toString() + "平台授权失败["
                                    + status + "]";
                        }
                        Toast.makeText(activity, showText, Toast.LENGTH_SHORT)
                                .show();
                    }
                });

    }
    
    /**
     * Shares plain text through the system chooser instead of the Umeng panel. NEW_TASK is set on
     * the intent so it can start from any context.
     */
    public void shareInfo() {
    	String shareUrl = RemoteConnect.getCommShare();
    	String weixinUrl = RemoteConnect.getWeixShare();
    	String commContent = "最近正在用【飞扬羽毛球】APP，包括各种羽毛球教学和视频，以及交流等。分享给你用用~~" + shareUrl;
    	String weixinText = "最近正在用【飞扬羽毛球】APP，包括各种羽毛球教学和视频，以及交流等。打开链接，点击【立即下载】" + weixinUrl;
    	Intent intent = new Intent(Intent.ACTION_SEND);   
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, commContent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, activity.getTitle()));
    }
    
    /**
     * Opens the Umeng share panel with WeChat, WeChat Moments, QQ and Sina in that order, after
     * dropping RenRen, Douban and Tencent Weibo. The per-platform content is configured before
     * openShare is called.
     */
    public void shareInfoEx() {
    	flagShare = true;
    	mController.getConfig().removePlatform( SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT);
    	mController.setShareContent(shareContent + shareURL);
    	addWXPlatform();	//调用微信、朋友圈接口
    	addQQPlatform();	//调用QQ接口
    	
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
        mController.setShareMedia(new UMImage(activity, shareImgUrl));
        
    	// The panel opens only when shareTitle is non-empty; with the field's initial value it
    	// always opens.
    	if(shareTitle == null || shareTitle.equals(""))
			return;
			 
        mController.openShare(activity, new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode,
                            SocializeEntity entity) {
                    	flagShare = false;
                    }
        });
    }
    /**
     * Registers two WeChat handlers with the same app id, one for friends and one with
     * setToCircle(true) for Moments. Each gets its own content object holding the same text,
     * title, image and link.
     */
    private void addWXPlatform() {
        String appId = "WEIXIN_APP_ID";
        //添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(activity,appId);
        wxHandler.addToSocialSDK();
        //设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        //设置分享文字
        UMImage mUMImgBitmap = new UMImage(activity,shareImgUrl);
        weixinContent.setShareContent(shareContent);
        //设置title
        weixinContent.setTitle(shareTitle);
        //设置分享内容跳转URL
        weixinContent.setTargetUrl(shareURL);
        //设置分享图片
        weixinContent.setShareImage(mUMImgBitmap);
        mController.setShareMedia(weixinContent);

        // 设置朋友圈分享的内容
        //支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(activity,appId);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareContent);
        //设置朋友圈title
        circleMedia.setTitle(shareTitle);
        circleMedia.setShareImage(mUMImgBitmap);
        circleMedia.setTargetUrl(shareURL);
        mController.setShareMedia(circleMedia);
    }
    /**
     * Registers the QQ handler for sharing and sets QQ-specific content. addQQQZonePlatform also
     * registers a QQ handler with the same id and key, for login.
     */
    private void addQQPlatform() {
        String appId = "QQ_APP_ID";
        String appKey = "QQ_APP_KEY";
        //添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appId, appKey);
        qqSsoHandler.addToSocialSDK();
        //设置分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareContent);
        //设置分享title
        qqShareContent.setTitle(shareTitle);
        //设置分享图片
        UMImage mUMImgBitmap = new UMImage(activity,shareImgUrl);
        qqShareContent.setShareImage(mUMImgBitmap);
        //设置点击分享内容的跳转链接
        qqShareContent.setTargetUrl(shareURL);
        mController.setShareMedia(qqShareContent);
    }
    /**
     * Runs on the thread that created the drawer, normally the UI thread, so the background
     * threads in uploadInfo and loadHeadImg route their view updates through here.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case THIRDLOGINUSER:
                String  showStr = (String)msg.obj;
                // Success is recognised only by the exact string "上传成功" from uploadInfo; any other
                // text, such as "上传失败，result = 2", reverts to the signed-out header and is shown
                // as a toast.
                if (!showStr.equals("上传成功")) {
                	// 服务器没有登记该用户（拒绝或连不上）：回到未登录状态并提示
                	showLogoutView();
                	Toast.makeText(activity, showStr, Toast.LENGTH_SHORT).show();
                	break;
                }
                // On success the header is refreshed and the host's main avatar is pointed at the
                // same "head_pic.jpg" file that uploadInfo saved.
                showLoginView();
				((SetMainActivity) activity).setMainHeadPic("head_pic.jpg");
                break;
            case showUserIcon:
                // The map normally holds one entry, built in loadHeadImg; each bitmap is set on
                // its view and the view is invalidated.
                HashMap<ImageView,Bitmap> mapView = (HashMap<ImageView,Bitmap>)msg.obj;
                Set<Map.Entry<ImageView, Bitmap>> entries=mapView.entrySet();
                Iterator<Map.Entry<ImageView, Bitmap>> it=entries.iterator();
                ImageView imgView;
                Bitmap bitmap;
                while(it.hasNext()){
                    Map.Entry<ImageView, Bitmap> entry=it.next();
                    imgView = entry.getKey();
                    bitmap = entry.getValue();
                    imgView.setImageBitmap(bitmap);
                    imgView.postInvalidate();
                }
            }
        };
    };
    /**
     * Each login button records its loginType before starting, because getUserInfo reads the field
     * only after the SDK calls back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.qzone_btn:
        	loginType = "1";
            login(SHARE_MEDIA.QQ);
            break;
        case R.id.weibo_btn:
        	loginType = "2";
            login(SHARE_MEDIA.SINA);
            break;
        case R.id.common_btn:
        	loginType = "0";
            // The app's own login runs in LoginChildActivity; its result, with request code LOGIN,
            // goes to the host activity's onActivityResult, not to this class.
            activity.startActivityForResult(new Intent(activity,LoginChildActivity.class), LOGIN);
            break;
            
        // Passes the stored id, name and avatar file name to the user centre, using the defaults
        // "0", "0" and "" when they are not stored.
        case R.id.login_layout: {
        	String uId = PreferencesUtils.getPreferenString(activity, "userId", "0");
        	String userName = PreferencesUtils.getPreferenString(activity, "userName", "0");
        	String userIconUrl = PreferencesUtils.getPreferenString(activity, "userIconUrl", "");
            Intent intent = new Intent(activity, UserCenterActivity.class);
            intent.putExtra("userId", uId);
            intent.putExtra("userName", userName);
            intent.putExtra("userLogo", userIconUrl);
            activity.startActivity(intent);
        }
            break;
        case R.id.hot_btn:
            activity.startActivity(new Intent(activity, CollectActivity.class));
            break;
        case R.id.dyn_btn:
            activity.startActivity(new Intent(activity, UserDynActivity.class));
            break;
        case R.id.favorite_btn:
            activity.startActivity(new Intent(activity, CollectActivity.class));
            break;
        // Opens the change area on its "全部" category, built as a map with id 0 and a zero post
        // count.
        case R.id.concern_btn: {
            HashMap<String, Object> mapChangeInfo = new HashMap<String, Object>();
            mapChangeInfo.put("cateChangeId", 0);
            mapChangeInfo.put("cateName", "全部");
            mapChangeInfo.put("cateIntro", "");
            mapChangeInfo.put("cateChangeIconUrl", "");
            mapChangeInfo.put("cateChangePostCount", 0);
            Intent intent = new Intent();
            intent.setClass(activity, MyInfoChangeAreaActivity.class);
            intent.putExtra("infoChangeArea", mapChangeInfo);

            activity.startActivity(intent);
        }
            break;
        // The "source" extra "1" tells RealTimeVideoActivity where it was opened from.
        case R.id.live_btn: {
            Intent intent = new Intent(activity, RealTimeVideoActivity.class);
            intent.putExtra("source", "1");
            activity.startActivity(intent);
        }
            break;
        case R.id.share_btn: {
        	this.shareInfoEx();
        }
            break;
        // Asks for confirmation first; the "否" button has no listener and just dismisses the
        // dialog.
        case R.id.clear_btn: {
            AlertDialog cleanDialog = new AlertDialog.Builder(activity)
                    .setTitle("清理缓存？").setPositiveButton("是",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Deletes only when external storage is mounted. Otherwise
                                    // nothing is deleted and no toast appears.
                                    if (Environment.getExternalStorageState()
                                            .equals(Environment.MEDIA_MOUNTED)) {
                                        String ROOT = Environment
                                                .getExternalStorageDirectory()
                                                .getAbsolutePath()
                                                + "/qizong/imagecache/";
										// The completion toast appears whenever storage is
										// mounted, even if the directory did not exist.
										File file = new File(ROOT);
										if(file.exists()) 
											FileHelper.delFileByDir(file);
                                        Toast.makeText(
                                                activity,
                                                "清理完毕",
                                                 Toast.LENGTH_LONG)
                                                 .show();
                                    }
                                }
                            }).setNegativeButton("否", null).create();
            cleanDialog.show();
        }
            break;
        // With no stored user id the settings tabs open; a signed-in user goes straight to profile
        // editing.
        case R.id.set_btn: {
        	//从设置界面调个人信息界面
        	if(PreferencesUtils.getPreferenString(activity, "userId", "0").equals("0"))
        	{
        		Intent intent = new Intent(activity,TabSetActivity.class);
        		activity.startActivity(intent);
        	}
        	else
        	{
        		Intent intent = new Intent(activity,EditUserInfoActivity.class);
        		activity.startActivity(intent);
        	}
        }
            break;
        default:
            break;
        }

    }
    /**
     * Starts up to two threads: one downloads the profile photo when Photo is non-blank, and one
     * uploads the login fields. The upload thread joins the download thread first, so the saved
     * photo file exists before it is sent. Results reach the UI only through handler messages.
     */
    @SuppressWarnings("unused")
	public void uploadInfo(final String openId, final String gender, final String screen_name, final String Photo, final String access_token, final String imei, final String loginType)
    { 
    	try {
    		Thread t = null;
	    	// With a blank Photo no download thread is created and saveThread stays null, so the
	    	// upload starts at once.
	    	if(!Common.isBlank(Photo))
			{
	    		t = new Thread()
				{
					public void run() {
						Bitmap httpBitmap = Common.getHttpBitmap(Photo);
						if (httpBitmap != null) {
							// The old file is replaced and the preference updated only after a
							// bitmap is actually fetched; a failed download leaves both unchanged.
							DirectoryBuilder.delCfgByName("head_pic.jpg");
							DirectoryBuilder.saveCfgFileByName(httpBitmap, "head_pic.jpg");
	                        PreferencesUtils.addConfigInfo(activity, "userIconUrl", "head_pic.jpg");
						}
					}
				};
				t.start();
			}
	    	// 上传等头像下载保存完（head_pic.jpg）再开始
	    	final Thread saveThread = t;
			final String requestUrl = "http://" + RemoteConnect.getHost() + ":"	+ RemoteConnect.getPort() + "/action/mod-android/thirdLoginUser.action";
			// The photo URL is not sent as a field; the photo goes only as the "photo" file part.
			final Map<String, String> params = new HashMap<String, String>();
			
			//将参数存入map集合
			params.put("openId", openId);
			params.put("gender", gender);
			params.put("screen_name", screen_name);
			params.put("access_token", access_token);
			params.put("imei", imei);
			params.put("loginType", loginType);			
			
			// This file decides whether a photo is attached: when it exists its path is sent,
			// otherwise an empty path is passed.
			final File imageFile = new File(cfgDir + "head_pic.jpg");
			Thread r = new Thread() {
				public void run() {
					try {
						if (saveThread != null)
							saveThread.join();
                        Log.i("imageFile= ", imageFile.getAbsolutePath());
                        String res;
                        if (imageFile.exists())
                        	res = SocketHttpRequester.uploadPicParams(requestUrl, "photo", imageFile.getAbsolutePath(), params);
                        else
                            res = SocketHttpRequester.uploadPicParams(requestUrl, "photo", "", params);
                        // A blank response sends no message, so the header stays as getUserInfo
                        // left it, signed in.
                        if (!Common.isBlank(res)) {
                        	Message msg = null;
							TreeNodes nodes = new TreeNodes();
							// The response is parsed as UTF-8 into a node tree. A result of "0"
							// means success, and the server's uId and uName then replace the
							// stored user id and name.
							nodes.Byte2Nodes(res.getBytes("utf-8"));
							String result = nodes.getTreeNode("action.result");
							if(result.equals("0")){
								String uId = nodes.getTreeNode("action.userInfo.uId");
		                        String uName = nodes.getTreeNode("action.userInfo.uName");
		                        Log.i("uId=", uId);
		                        PreferencesUtils.addConfigInfo(activity, "userId", uId);
		                        PreferencesUtils.addConfigInfo(activity, "userName", uName);
		                        msg = handler.obtainMessage(THIRDLOGINUSER, "上传成功");
                        	}
                        	else 
                        		msg = handler.obtainMessage(THIRDLOGINUSER, "上传失败，result = "+result);
                        	handler.sendMessage(msg);
                        }
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception, including an interrupted join or a missing result node,
						// is reported to handler as an upload failure.
						handler.sendMessage(handler.obtainMessage(THIRDLOGINUSER, "上传失败"));
					}
				}
			};
			r.start();
		} catch (Exception e) {
		}

    }
    /**
     * Resolves Photo as a file name through DirectoryBuilder.findCfgByName, not as a URL, and
     * decodes it off the UI thread. A decoded bitmap is sent to handler to be set on imgView; a
     * failed decode shows nothing.
     */
    public void loadHeadImg(ImageView imgView, final String Photo)
    {
    	if(!Common.isBlank(Photo))	
		{
    		Thread t = new Thread()
			{
				public void run() {
			    	String fileName = DirectoryBuilder.findCfgByName(Photo);
			    	Bitmap bm = Common.getSDBitmap(fileName, activity);
					if (bm != null) {
						HashMap<ImageView,Bitmap> map = new HashMap<ImageView,Bitmap>();
						map.put(imgView, bm);
						Message bmpMsg = handler.obtainMessage(showUserIcon,map);
						handler.sendMessage(bmpMsg);
					}
				}
			};
			t.start();
		}
    }
}
