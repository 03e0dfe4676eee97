/*
 * Shows one notice, or an equipment item when the intent's equiFlag extra is "1", with its title,
 * like count, author, time, a web view of the full page and a list of replies, and lets the user
 * like, favourite, reply to and share it. onCreate wires the views, adds a loading footer and
 * calls loadData, which sends the detail request. Every server answer comes back through
 * OnMessageHandler, which fills the views and the reply list and then removes the footer. The
 * equiFlag value read in loadData chooses the request names, the response paths (action.equi or
 * action.notice), the page URL and the adapter form, so it must be set before any of these are
 * used. Sharing goes through the Umeng social service with WeChat and QQ targets, and a completed
 * share sends a score request.
 */
package com.garrivik.wangxing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.adapter.InfoChangeReplyAdapter;
import com.garrivik.adapter.NoticeReplyAdapter;
import com.garrivik.command.RemoteConnect;
import com.garrivik.data.DataWrap;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Common;
import com.garrivik.util.PreferencesUtils;
import com.garrivik.util.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Shared state lives in fields: noticeId and the owner fields come from the detail answer, uId,
 * uName and userIconUrl from preferences on each resume, and progressDialog also marks a reply
 * that is still pending.
 */
public class NoticeDetailActivity extends SwipeBackActivity implements
		View.OnClickListener, OnMessageHandlerListener {

	TextView noticeTitleView, likeNumView, createTimeView;
	TextView noticeContentView;
	EditText replyContentView;
	ProgressWebView detailContentWb;
	ListView replyListView;
	ImageView backIV, animationIV;// 返回
	ProgressDialog progressDialog = null;// 提交进度条
	TextView titleTV;// 频道名称
	Button replyBtn, replyMainBtn, shareBtn, collectBtn;// 提交评论
	LinearLayout mainProve, mainShare, mainreply;
	List<HashMap<String, Object>> replyList;// 评论列表
	View footView;// 列表脚
	NoticeReplyAdapter nrAdapter;
	boolean isLastRow = false;
	/**
	 * Request tags passed to DataWrap.obtain; the answer carries the same value in msg.arg1, which
	 * is how OnMessageHandler tells these requests from the untagged detail and reply requests.
	 */
	private final int proveSubmit = 100, proveSubmit_R = 101,
			collectSubmit = 102;
	/**
	 * noticeId is set only from the detail answer, not from the intent, so the reply check on it
	 * fails until the detail has loaded.
	 */
	String ownerId, ownerName, ownerLogo, replyContent, noticeId;
	/**
	 * Logged-out defaults that onResume overwrites; uId is sent with replies, favourites and score
	 * requests.
	 */
	String uId = "0", uName = "", userIconUrl = "", noticeLogo = "";
	TextView ownerUserTV;
	/**
	 * Page URL prefix for notices; loadData swaps it for the equipment page when equiFlag is "1",
	 * and both shareURL and the web view URL append an id to it.
	 */
	String baseURL = RemoteConnect.getInfoShareBase()
			+ "/action/mod-android/noticeDetailM.action?postId=";
	/**
	 * equiFlag stays "" until loadData runs; shareTitle stays null until a detail answer arrives,
	 * which keeps the share sheet from opening.
	 */
	String shareURL = "", shareContent, shareImgUrl = "", shareTitle,
			equiFlag = "";
	private AnimationDrawable animationDrawable;
	private Animation animation;
	Spanned text;
	private LayoutInflater mInflater;
	private String mPageName = "资讯详细";// 友盟页面
	/**
	 * Set when the share sheet opens and cleared on the first completion, so one share click
	 * awards score at most once.
	 */
	boolean flagShare;
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Tagged requests (like, favourite, reply like) are matched on msg.arg1 first. Untagged
	 * requests fall through to msg.what == DATA_OK. Both the detail load and a posted reply arrive
	 * there, and they are told apart only by whether the response carries a replyList node.
	 */
	public void OnMessageHandler(Object sender, Message msg) {

		// Every answer carries its DataWrap in msg.obj; getDataNodes may return null, and each
		// branch checks for that before reading.
		DataWrap data = (DataWrap) msg.obj;
		if (msg.arg1 == proveSubmit) {// 点赞
			TreeNodes mDataNodes = data.getDataNodes();
			if (null != mDataNodes) {
				String result = mDataNodes.getTreeNode("action.result");
				String linkId = mDataNodes.getTreeNode("action.linkId");
				final String proveCount = mDataNodes
						.getTreeNode("action.proveCount");
				// Result "0" is a new like and "1" an earlier one; any other result is dropped
				// without a message.
				if (result.equals("0") || result.equals("1")) {
					if (result.equals("1")) {
						Toast.makeText(NoticeDetailActivity.this, "您已经赞过了",
								Toast.LENGTH_SHORT).show();
					} else {
						final TextView likeNumTV = (TextView) findViewById(R.id.like_num);
						animation = AnimationUtils.loadAnimation(this,
								R.anim.nn);
						final TextView tv_one = (TextView) findViewById(R.id.tv_one);
						tv_one.setVisibility(View.VISIBLE);
						tv_one.startAnimation(animation);

						// The count text is replaced 1000 ms later, at the same moment tv_one is
						// hidden again, not at once.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								tv_one.setVisibility(View.GONE);
								likeNumTV.setText(proveCount);
							}
						}, 1000);
					}

				}
			}
		} else if (msg.arg1 == collectSubmit) {// 收藏
			TreeNodes mDataNodes = data.getDataNodes();
			if (null != mDataNodes) {
				String result = mDataNodes.getTreeNode("action.result");
				String linkId = mDataNodes.getTreeNode("action.linkId");
				String collectCount = mDataNodes
						.getTreeNode("action.collectCount");

				int position = msg.arg2;
				// Same result codes as likes: "0" newly saved, "1" already saved, and anything
				// else is shown as a failure.
				if (result.equals("0") || result.equals("1")) {
					if (result.equals("1")) {
						Toast.makeText(NoticeDetailActivity.this, "您已经收藏了",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(NoticeDetailActivity.this, "收藏成功",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(NoticeDetailActivity.this, "收藏失败",
							Toast.LENGTH_SHORT).show();
				}

			}
		} else if (msg.arg1 == proveSubmit_R) {// 评论点赞
			TreeNodes mDataNodes = data.getDataNodes();
			if (null != mDataNodes) {
				String result = mDataNodes.getTreeNode("action.result");
				String linkId = mDataNodes.getTreeNode("action.linkId");
				String proveCount = mDataNodes
						.getTreeNode("action.proveCount");
				int position = msg.arg2;
				// Unlike the notice like, the row's count is written back for both "0" and "1", so
				// a repeat like still shows the server's count.
				if (result.equals("0") || result.equals("1")) {
					if (result.equals("1")) {
						Toast.makeText(NoticeDetailActivity.this, "您已经赞过了",
								Toast.LENGTH_SHORT).show();

					}
					// msg.arg2 is taken as the row index in replyList; the map is changed in place
					// and the adapter is told to redraw.
					HashMap<String, Object> item = replyList.get(position);
					item.put("proveCount", proveCount);
					replyList.set(position, item);
					nrAdapter.notifyDataSetChanged();
				}
			}

		} else if (msg.what == DataWrap.DATA_OK) {
			TreeNodes mDataNodes = data.getDataNodes();
			TreeNodes listNodes;
			// The equipment and notice branches are the same apart from the path prefix
			// (action.equi or action.notice) and the id key (equiId or postId). Since equiFlag is
			// fixed after loadData, only one of them runs per answer, so a change to one must be
			// copied to the other.
			if (null != mDataNodes && equiFlag.equals("1")) {// 装备
				String result = mDataNodes.getTreeNode("action.result");
				TreeNode listNode = mDataNodes
						.returnTreeNode("action.equi.replyList");
				int count = 0;
				// An empty replyList node still counts as a detail answer; only a missing node is
				// taken as a posted reply.
				if (listNode != null) {
					listNodes = listNode.getSubNodes();
					count = listNodes.size();
					// Only result "0" fills the screen; any other result leaves the views as they
					// are.
					if (result.equals("0")) {
						String noticeTitle = mDataNodes
								.getTreeNode("action.equi.title");
						String timeStr = mDataNodes
								.getTreeNode("action.equi.postTime");// 日期
						noticeId = mDataNodes.getTreeNode("action.equi.equiId");
						String likeNum = mDataNodes
								.getTreeNode("action.equi.proveCount");
						likeNumView.setText(likeNum);
						ownerId = mDataNodes.getTreeNode("action.equi.uId");
						// A missing owner id becomes "0", and only an id other than "0" makes the
						// owner name visible; the name text is set either way, as "" when missing.
						if (ownerId == null) {
							ownerId = "0";
						}
						if (!ownerId.equals("0")) {
							ownerUserTV.setVisibility(View.VISIBLE);
						}
						ownerName = mDataNodes.getTreeNode("action.equi.uName");
						if (ownerName == null) {
							ownerName = "";
						}
						ownerUserTV.setText(ownerName);
						ownerLogo = mDataNodes.getTreeNode("action.equi.uLogo");
						if (ownerLogo == null) {
							ownerLogo = "";
						}
						String noticeContent = mDataNodes
								.getTreeNode("action.equi.textContent");

						noticeTitleView.setText(noticeTitle);
						shareTitle = noticeTitle;
						shareContent = noticeTitle;

						// A null or unparsable postTime is swallowed by the empty catch and leaves
						// createTimeView unchanged.
						try {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String noticeCreateTime = Common.getTimeState(sdf
									.parse(timeStr).getTime());
							createTimeView.setText(noticeCreateTime);
						} catch (Exception e) {

						}
						// Sent only after noticeId is assigned above, because the handler builds
						// the web view URL from that field.
						handler.sendEmptyMessage(0);
						// Each map uses the same keys as the locally posted reply and the
						// reply-like update, so every row in replyList has the same shape.
						if (count != 0) {
							List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < count; i++) {
								HashMap<String, Object> m = new HashMap<String, Object>();
								TreeNode subNode = listNodes.getTreeNode(i);
								String userName = subNode.getSubNodes()
										.getTreeNode("uName");
								String userIconUrl = subNode.getSubNodes()
										.getTreeNode("photo");// 头像
								String creatTime = subNode.getSubNodes()
										.getTreeNode("reTime");// 日期
								String replyListContent = subNode.getSubNodes()
										.getTreeNode("reContent");// 内容
								String reLocation = subNode.getSubNodes()
										.getTreeNode("reLocation");// 地址
								String reId = subNode.getSubNodes()
										.getTreeNode("reId");// 评论ID
								String proveCount = subNode.getSubNodes()
										.getTreeNode("proveCount");// 点赞数
								// This local uId is the reply author's id and shadows the field
								// holding the logged-in user's id, which stays unchanged.
								String uId = subNode.getSubNodes().getTreeNode(
										"uId");// 用户ID

								m.put("userName", userName);
								m.put("userIconUrl", userIconUrl);
								m.put("replyCreateTime", creatTime);
								m.put("replyContent", replyListContent);
								m.put("reLocation", reLocation);
								m.put("proveCount", proveCount);
								m.put("reId", reId);
								m.put("userId", uId);
								temp.add(m);
							}

							// Server replies are appended after any rows already in the list,
							// including one inserted at the top.
							replyList.addAll(temp);
							nrAdapter.notifyDataSetChanged();
						} else {// 没有更多了
							// An empty list only sets isLastRow; replyList is left as it was.
							isLastRow = true;
						}
					}
				} else {
					// After a reply is posted, the text still in the box is shown locally at the
					// top of the list. It carries the new reply id and the current user's id, name,
					// icon, location and local time, with 0 likes. Replies read from the server are appended at the
					// end instead.
					replyContent = replyContentView.getText().toString();
					if (!Common.isBlank(replyContent)) {
						HashMap<String, Object> reMap = new HashMap<String, Object>();
						reMap.put("userName", uName);
						reMap.put("reLocation", Common.address);
						reMap.put("userIconUrl", userIconUrl);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						final String dateNow = sdf.format(new Date());
						reMap.put("replyCreateTime", dateNow);
						reMap.put("replyContent", replyContent);
						reMap.put("proveCount", "0");
						// The new reply's id comes from the top-level action.reId, not from a
						// replyList entry.
						reMap.put("reId", mDataNodes.getTreeNode("action.reId"));
						reMap.put("userId", uId);
						replyList.add(0, reMap);
						nrAdapter.notifyDataSetChanged();
						replyContent = "";
						replyContentView.setText(replyContent);
						replyContentView.postInvalidate();
						Toast.makeText(NoticeDetailActivity.this, "评论成功!",
								Toast.LENGTH_SHORT).show();

						// Nulling the dialog ends the pending-reply state, so a later failed
						// answer is no longer reported as a failed reply.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				}
			}
			// Notice branch, the counterpart of the equipment branch above, with action.notice
			// paths and postId as the id.
			if (null != mDataNodes && !equiFlag.equals("1")) {// 不是装备
				String result = mDataNodes.getTreeNode("action.result");
				TreeNode listNode = mDataNodes
						.returnTreeNode("action.notice.replyList");
				int count = 0;
				if (listNode != null) {
					listNodes = listNode.getSubNodes();
					count = listNodes.size();
					if (result.equals("0")) {
						String noticeTitle = mDataNodes
								.getTreeNode("action.notice.title");
						String timeStr = mDataNodes
								.getTreeNode("action.notice.postTime");// 日期
						noticeId = mDataNodes
								.getTreeNode("action.notice.postId");
						String likeNum = mDataNodes
								.getTreeNode("action.notice.proveCount");
						likeNumView.setText(likeNum);
						ownerId = mDataNodes.getTreeNode("action.notice.uId");
						if (ownerId == null) {
							ownerId = "0";
						}
						if (!ownerId.equals("0")) {
							ownerUserTV.setVisibility(View.VISIBLE);
						}
						ownerName = mDataNodes
								.getTreeNode("action.notice.uName");
						if (ownerName == null) {
							ownerName = "";
						}
						ownerUserTV.setText(ownerName);
						ownerLogo = mDataNodes.getTreeNode("action.notice.uLogo");
						if (ownerLogo == null) {
							ownerLogo = "";
						}
						String noticeContent = mDataNodes
								.getTreeNode("action.notice.textContent");

						noticeTitleView.setText(noticeTitle);
						shareTitle = noticeTitle;
						shareContent = noticeTitle;

						try {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String noticeCreateTime = Common.getTimeState(sdf
									.parse(timeStr).getTime());
							createTimeView.setText(noticeCreateTime);
						} catch (Exception e) {

						}
						handler.sendEmptyMessage(0);
						if (count != 0) {
							List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < count; i++) {
								HashMap<String, Object> m = new HashMap<String, Object>();
								TreeNode subNode = listNodes.getTreeNode(i);
								String userName = subNode.getSubNodes()
										.getTreeNode("uName");
								String userIconUrl = subNode.getSubNodes()
										.getTreeNode("photo");// 头像
								String creatTime = subNode.getSubNodes()
										.getTreeNode("reTime");// 日期
								String replyListContent = subNode.getSubNodes()
										.getTreeNode("reContent");// 内容
								String reLocation = subNode.getSubNodes()
										.getTreeNode("reLocation");// 地址
								String reId = subNode.getSubNodes()
										.getTreeNode("reId");// 评论ID
								String proveCount = subNode.getSubNodes()
										.getTreeNode("proveCount");// 点赞数
								String uId = subNode.getSubNodes().getTreeNode(
										"uId");// 用户ID

								m.put("userName", userName);
								m.put("userIconUrl", userIconUrl);
								m.put("replyCreateTime", creatTime);
								m.put("replyContent", replyListContent);
								m.put("reLocation", reLocation);
								m.put("proveCount", proveCount);
								m.put("reId", reId);
								m.put("userId", uId);
								temp.add(m);
							}

							replyList.addAll(temp);
							nrAdapter.notifyDataSetChanged();
						} else {// 没有更多了
							isLastRow = true;
						}
					}
				} else {
					replyContent = replyContentView.getText().toString();
					if (!Common.isBlank(replyContent)) {
						HashMap<String, Object> reMap = new HashMap<String, Object>();
						reMap.put("userName", uName);
						reMap.put("reLocation", Common.address);
						reMap.put("userIconUrl", userIconUrl);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						final String dateNow = sdf.format(new Date());
						reMap.put("replyCreateTime", dateNow);
						reMap.put("replyContent", replyContent);
						reMap.put("proveCount", "0");
						reMap.put("reId", mDataNodes.getTreeNode("action.reId"));
						reMap.put("userId", uId);
						replyList.add(0, reMap);
						nrAdapter.notifyDataSetChanged();
						replyContent = "";
						replyContentView.setText(replyContent);
						replyContentView.postInvalidate();
						Toast.makeText(NoticeDetailActivity.this, "评论成功!",
								Toast.LENGTH_SHORT).show();

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				}
			}
		} else if (progressDialog != null) {
			// A reply can only be sent once the detail has loaded, so a failed answer while a
			// reply is pending is that reply's: the server refused it or could not be reached.
			Toast.makeText(NoticeDetailActivity.this, "评论失败!",
					Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Runs after every answer, tagged or not, so the loading footer goes after the first one
		// and footView stays null from then on.
		removeFooter();
	}

	/**
	 * Opens each image URL and reads it on the calling thread, returning null on any error. The
	 * image is scaled to the screen width minus 26 dp with its aspect ratio kept: on a 1080 px
	 * screen at density 3, picWidth is 1080 - 78 = 1002, and a 500x250 image (ratio 2) gets height
	 * 501.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
			} catch (Exception e) {
				return drawable;
			}
			if (drawable != null) {
				float ratio = ((float) drawable.getIntrinsicWidth() / (float) drawable
						.getIntrinsicHeight()) * 1;
				int picWidth = Tools.getDisplayWidth(NoticeDetailActivity.this)
						- (int) (26 * Tools
								.getDensity(NoticeDetailActivity.this));
				int picHeight = (int) (picWidth / ratio);
				drawable.setBounds(0, 0, picWidth, picHeight);// 调整图片大小
			}
			return drawable;
		}

	};

	/**
	 * Dispatches on view id; like and favourite requests carry a tag, while reply requests go out
	 * untagged.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_iv:
			finish();
			break;
		case R.id.ll_prove:
			final String imei = Common.getLocalImei(this);
			DataWrap data = null;
			// Equipment and notices send different type codes in the like request.
			if (equiFlag.equals("1")) {// 是装备
				data = new DataWrap("proveSubmit", "9", noticeId, imei);
			} else {
				data = new DataWrap("proveSubmit", "1", noticeId, imei);
			}

			data.setOnMessageHandlerListener(this);
			data.obtain(proveSubmit);
			break;
		case R.id.reply_btn:
			replyContent = replyContentView.getText().toString();
			// Both checks return before the dialog is created, so a rejected reply leaves no
			// pending state.
			if (Common.isBlank(replyContent)) {
				Toast.makeText(NoticeDetailActivity.this, "回复内容不能为空!",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (Common.isBlank(noticeId)) {
				Toast.makeText(NoticeDetailActivity.this, "找不能相关通知!",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// A non-null progressDialog marks a pending reply; OnMessageHandler dismisses and
			// nulls it on success or when the answer fails.
			progressDialog = new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在评论...");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			DataWrap replyData = null;
			if (equiFlag.equals("1")) {// 是装备
				replyData = new DataWrap("equiReply", noticeId, uId, replyContent,
						Common.address);
			} else {
				replyData = new DataWrap("noticeReply", noticeId, uId,
						replyContent, Common.address);
			}
			replyData.setOnMessageHandlerListener(this);
			// Untagged, so the answer reaches the DATA_OK branch and is taken for a reply because
			// it has no replyList node.
			replyData.obtain();
			// The bars switch back to sharing at once, before the answer. The text must stay in
			// the box here because the handler reads it from there when the answer arrives.
			mainreply.setVisibility(View.GONE);
			mainShare.setVisibility(View.VISIBLE);
			break;

		case R.id.share_btn:
			flagShare = true;
			mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
					SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT);
			// The generic share text is the title followed directly by the page URL with no
			// separator; the WeChat and QQ content set next carries title, text and URL
			// separately.
			mController.setShareContent((shareContent + shareURL));
			addWXPlatform();// 微信设置
			addQQPlatform();// QQ设置
			mController.getConfig().setPlatformOrder(
					SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
			mController.setShareMedia(new UMImage(this, shareImgUrl));

			// shareTitle is set only by a successful detail answer, so before that the click
			// configures sharing but opens nothing.
			if (null != shareTitle && !shareTitle.equals("")) {
				mController.openShare(this, new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						// 40000: share failed
						if (eCode != 40000) {
							if (flagShare) {
								String scoreAdd = "2";
								// A WeChat Circle share is announced as 5 points and any other
								// platform as 2; the same value goes into the score request.
								if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
									scoreAdd = "5";
								}

								Toast.makeText(NoticeDetailActivity.this,
										"分享成功,得到" + scoreAdd + "积分", Toast.LENGTH_LONG).show();

								final String imei = Common
										.getLocalImei(NoticeDetailActivity.this);
								DataWrap scoreData = new DataWrap("scoreAdd", uId,
										imei, scoreAdd, "1", noticeId);
								// The answer is not handed to this screen: without a replyList it
								// would be taken for a posted reply.
								scoreData.obtain();
							}
						}

						flagShare = false;
					}
				});
			}

			break;

		case R.id.owner_name:
			// Opens the owner's profile with the id, name and logo from the detail answer; ownerId
			// is "0" if the answer had none.
			Intent userIntent = new Intent(this, UserCenterActivity.class);
			userIntent.putExtra("userId", ownerId);
			userIntent.putExtra("userName", ownerName);
			userIntent.putExtra("userLogo", ownerLogo);
			startActivity(userIntent);
			break;
		case R.id.reply_btn_main:
			// Logged-out users are sent to the login screen instead of getting the reply bar.
			if (!Common.isLogin(this)) {// 判断是否登录
				Intent loginIntent = new Intent();
				loginIntent.setClass(NoticeDetailActivity.this,
						ThirdLoginActivity.class);
				startActivity(loginIntent);
			} else {
				mainShare.setVisibility(View.GONE);
				mainreply.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.collect_btn:// 收藏
			final String collectImei = Common.getLocalImei(this);
			DataWrap collectData = null;
			// Favourites use type code "4" for equipment and "1" for notices, which differ from
			// the codes in the like request.
			if (equiFlag.equals("1")) {// 是装备
				collectData = new DataWrap("collectSubmit", uId, collectImei, "4",
						noticeId);
			} else {
				collectData = new DataWrap("collectSubmit", uId, collectImei, "1",
						noticeId);
			}

			collectData.setOnMessageHandlerListener(this);
			collectData.obtain(collectSubmit);
			break;
		}
	}

	/**
	 * 添加微信
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId);
		// Friend sharing and Circle sharing each get their own handler and content object, both
		// filled with the same title, text, target URL and image.
		wxHandler.addToSocialSDK();

		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		UMImage mUMImgBitmap = new UMImage(this, shareImgUrl);

		weixinContent.setShareContent(shareContent);
		weixinContent.setTitle(shareTitle);
		weixinContent.setTargetUrl(shareURL);
		weixinContent.setShareImage(mUMImgBitmap);
		// Each setShareMedia call adds platform content to the shared controller; this method runs
		// on every share click, so the handlers are registered again each time.
		mController.setShareMedia(weixinContent);

		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId);
		// setToCircle makes this second handler the Circle target rather than a friend chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareImage(mUMImgBitmap);

		circleMedia.setTargetUrl(shareURL);
		mController.setShareMedia(circleMedia);
	}

	/**
	 * QQ
	 */
	private void addQQPlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		// Registers QQ with its app id and key, then sets QQ content with the same title, text,
		// image and target URL as the WeChat content.
		qqSsoHandler.addToSocialSDK();

		// 设置分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTitle(shareTitle);
		UMImage mUMImgBitmap = new UMImage(this, shareImgUrl);
		qqShareContent.setShareImage(mUMImgBitmap);
		qqShareContent.setTargetUrl(shareURL);
		mController.setShareMedia(qqShareContent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail);

		mInflater = getLayoutInflater();
		backIV = (ImageView) findViewById(R.id.back_iv);
		backIV.setOnClickListener(this);
		collectBtn = (Button) findViewById(R.id.collect_btn);// 收藏按钮
		collectBtn.setOnClickListener(this);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(getResources().getString(R.string.notice_detail_title));
		ownerUserTV = (TextView) findViewById(R.id.owner_name);
		ownerUserTV.setOnClickListener(this);
		noticeTitleView = (TextView) findViewById(R.id.notice_title);
		likeNumView = (TextView) findViewById(R.id.like_num);
		createTimeView = (TextView) findViewById(R.id.create_time);
		noticeContentView = (TextView) findViewById(R.id.notice_content);
		detailContentWb = (ProgressWebView) findViewById(R.id.news_detail_content);

		replyListView = (ListView) findViewById(R.id.reply_list);
		replyBtn = (Button) findViewById(R.id.reply_btn);// 回复
		replyMainBtn = (Button) findViewById(R.id.reply_btn_main);// 主回复
		shareBtn = (Button) findViewById(R.id.share_btn);
		mainShare = (LinearLayout) findViewById(R.id.main_share);
		mainreply = (LinearLayout) findViewById(R.id.main_reply);
		mainProve = (LinearLayout) findViewById(R.id.ll_prove);
		replyContentView = (EditText) findViewById(R.id.reply_content);
		replyBtn.setOnClickListener(this);
		replyMainBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		mainProve.setOnClickListener(this);
		// Created before the request is sent and before the adapter, which is built on this same
		// list.
		replyList = new ArrayList<HashMap<String, Object>>();

		// The footer is added before setAdapter, which older ListView versions require; loadData
		// then finds footView set and does not add a second one.
		addFooter();
		loadData();

		// This check depends on loadData having set equiFlag just above; equipment uses the
		// adapter constructor with the extra argument 2.
		if (equiFlag.equals("1")) {// 是装备
			nrAdapter = new NoticeReplyAdapter(this, replyList, 2);
		} else {
			nrAdapter = new NoticeReplyAdapter(this, replyList);
		}

		nrAdapter
				.setReplyClickListener(new InfoChangeReplyAdapter.ReplyClickListener() {
					public void onReplyClick(String parentReplyId,
							String parentUserName) {
						if (!Common.isLogin(NoticeDetailActivity.this)) {// 判断是否登录
							Intent intent = new Intent();
							intent.setClass(NoticeDetailActivity.this,
									ThirdLoginActivity.class);
							startActivity(intent);
						} else {
							mainShare.setVisibility(View.GONE);
							mainreply.setVisibility(View.VISIBLE);
							replyContentView.requestFocus();
							// Tapping a reply opens the reply bar and puts the parent user's name
							// in the box as the start of the text.
							replyContentView.setText(parentUserName);
							Tools.showSoftKeyboard(replyContentView);
						}
					}
				});

		replyListView.setAdapter(nrAdapter);

		PushAgent.getInstance(this).onAppStart();

		// Automatic activity tracking is turned off, so the page is counted only by the
		// onPageStart and onPageEnd calls in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

	}

	/**
	 * 友盟统计，页面起止
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		// These read the logged-in user's id, name and icon, with the logged-out defaults if not
		// set, on each resume, so a login made from this screen counts when the user comes back.
		uId = PreferencesUtils.getPreferenString(this, "userId", "0");
		uName = PreferencesUtils.getPreferenString(this, "userName", "");
		userIconUrl = PreferencesUtils.getPreferenString(this,
				"userIconUrl", "");
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	private void loadData() {
		// Adds a footer only when footView is null, as it is after removeFooter, so repeated calls
		// never stack footers.
		if (footView == null) {
			addFooter();
		}
		Intent intent = getIntent();
		// This local noticeId shadows the field, which is filled only from the answer; the
		// intent's postId is used only for the request and the share URL.
		String noticeId = intent.getStringExtra("postId");
		noticeLogo = intent.getStringExtra("noticeLogo");
		equiFlag = intent.getStringExtra("equiFlag");
		// A missing extra becomes "", so the many equiFlag.equals calls never run on null.
		if (equiFlag == null) {
			equiFlag = "";
		}

		if (equiFlag.equals("1")) {// 装备
			baseURL = RemoteConnect.getInfoShareBase()
					+ "/action/mod-android/equiDetailM.action?postId=";
		}
		// For postId "42" a notice share URL is the base ending in noticeDetailM.action?postId=42.
		shareURL = baseURL + noticeId;
		shareImgUrl = noticeLogo;
		DataWrap data = null;
		if (equiFlag.equals("1")) {// 装备
			data = new DataWrap("equiDetail", noticeId);
		} else {
			data = new DataWrap("noticeDetail", noticeId);
		}

		data.setOnMessageHandlerListener(this);
		data.obtain();
	}

	private void addFooter() {
		// Needs mInflater and replyListView set first; starts the loading animation, which
		// removeFooter stops.
		footView = mInflater.inflate(R.layout.list_footview, null);
		animationIV = (ImageView) footView.findViewById(R.id.load_iv);
		animationIV.setImageResource(R.drawable.loading_anim);
		animationDrawable = (AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();
		replyListView.addFooterView(footView);
	}

	private void removeFooter() {
		// Clears footView after removing it, so loadData knows a new footer is needed.
		animationDrawable.stop();
		replyListView.removeFooterView(footView);
		footView = null;
	}

	/**
	 * Created with the activity on the main thread, so the web view loads there. It ignores the
	 * message contents and relies on noticeId being set; for noticeId "42" it loads baseURL
	 * followed by 42&hideFlag=1.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			noticeContentView.setText(text);
			noticeContentView.postInvalidate();
			Log.i("loadUrl", baseURL + noticeId + "&hideFlag=1");
			detailContentWb.loadUrl(baseURL + noticeId + "&hideFlag=1");// 加载连接
		}
	};
}
