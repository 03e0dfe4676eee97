/*
 * Runs the video tab (VideoDocMainActivity) under Robolectric against AppRule's stub server,
 * covering categories, paged lists, the player, online sources, search and the offline cache. The
 * tests build the tab activity, switch its TabHost to a page, take that page from the
 * LocalActivityManager, and follow each started intent into a built activity with follow. Shared
 * state lives in the stub server's store, which tests seed, change and read back, and in shadow
 * network state set by network. Asynchronous loads are awaited through AppRule.waitFor or toastOn,
 * and click idles the main looper so that work posted by a click runs.
 * assertRecycledRowDropsItsLogo checks that a list row rebound to another position does not keep a
 * picture loaded for its earlier position.
 */
package com.garrivik.wangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garrivik.command.RemoteConnect;
import com.garrivik.stubserver.Store;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J7–J9: the video tab (视频) from VideoDocMainActivity, as SetMainActivity opens it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class VideoJobsTest {
	/**
	 * Supplies the stub server, its store and the logIn helpers.
	 */
	@Rule public AppRule app = new AppRule();

	/** The device's networks: mobile data connected, Wi-Fi connected or not (the host names them as a device does). */
	private static void network(boolean wifi) {
		// The mobile network is always connected, and only Wi-Fi varies, which decides whether the
		// player warns about data use.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, "WIFI", wifi));
	}

	private static NetworkInfo info(int type, String name, boolean connected) {
		// Arguments are no detailed state, the given type, subtype 0, available, and the given
		// connected flag.
		NetworkInfo ni = ShadowNetworkInfo.newInstance(null, type, 0, true, connected);
		// The type name is set through reflection so that getTypeName returns "MOBILE" or "WIFI".
		ReflectionHelpers.setField(ni, "mTypeName", name);
		return ni;
	}

	private static VideoDocMainActivity openTab() {
		// The tab activity reads videoType from its intent, and "1" is used for every build here.
		Intent i = new Intent().putExtra("videoType", "1");
		return Robolectric.buildActivity(VideoDocMainActivity.class, i).setup().get();
	}

	private static Activity page(VideoDocMainActivity main, int tab) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// Reads the activity that switching the tab just made current.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Asserts the class of the next started activity, then builds it from that intent so its
		// extras reach it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Categories → 基础教学 → the list of its videos. */
	private static VideoListActivity openList(VideoDocMainActivity main) {
		Activity cate = page(main, 0);
		ListView cates = (ListView) cate.findViewById(R.id.videocate_list);
		// Two rows are expected, 教学 and 比赛, each with a grid of sub-categories.
		AppRule.waitFor(() -> cates.getChildCount() == 2);
		assertEquals("教学\n基础教学\n进阶技术\n比赛\n精彩集锦\n", AppRule.texts(cates));
		GridView sub = (GridView) cates.getChildAt(0).findViewById(R.id.userGridView);
		// The first sub-category of the first row is 基础教学.
		sub.performItemClick(sub.getChildAt(0), 0, 0);
		return follow(cate, VideoListActivity.class);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs work that the click posted to the main looper before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private static String toastOn(String text) {
		// Waits until the latest toast has this text and returns it for the assertion.
		AppRule.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		return text;
	}

	@Test
	public void j7_categoriesThenVideoListWithWifiWarningAndMore() {
		// With Wi-Fi off, opening the list shows the data warning.
		network(false);
		VideoListActivity list = openList(openTab());
		AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warn.isShowing());
		assertEquals("您未开通WIFI，建议看视频时开通WIFI节省流量", shadowOf(warn).getMessage().toString());
		warn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("基础教学", ((TextView) list.findViewById(R.id.title_tv)).getText().toString());
		ListView videos = (ListView) list.findViewById(R.id.video_list);
		// The first page holds 10 of the 12 videos.
		AppRule.waitFor(() -> videos.getAdapter().getCount() == 10);
		// scrolled to the bottom: the next page (the two oldest of the twelve) comes in
		videos.setSelection(9);
		// Waits until the last row is laid out on screen before reporting the scroll as idle.
		AppRule.waitFor(() -> videos.getLastVisiblePosition() == videos.getCount() - 1);
		// The list loads the next page when scrolling stops at the bottom, so the idle state is
		// sent by hand.
		shadowOf(videos).getOnScrollListener().onScrollStateChanged(videos, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppRule.waitFor(() -> videos.getAdapter().getCount() == 12);
		// Videos are listed newest first, position p holding video 12 − p, so position 11 is video
		// 1.
		videos.performItemClick(null, 11, 11);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoPlayNActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("1", play.getStringExtra("VIDEO_ID"));
		assertEquals(app.server.base() + "/video/1.html", play.getStringExtra("url"));
	}

	@Test
	public void j8_watchLikeKeepCommentReplyShareOpen() {
		// With Wi-Fi on, no warning dialog appears, as asserted below.
		network(true);
		app.logIn("liming@example.com");
		VideoListActivity list = openList(openTab());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ListView videos = (ListView) list.findViewById(R.id.video_list);
		AppRule.waitFor(() -> videos.getAdapter().getCount() == 10);
		// Position 0 is video 12, whose page is /video/12.html.
		videos.performItemClick(null, 0, 0);
		VideoPlayNActivity v = follow(list, VideoPlayNActivity.class);
		TextView title = (TextView) v.findViewById(R.id.notice_title);
		AppRule.waitFor(() -> title.getText().toString().equals("热身与拉伸视频"));
		String page = app.server.base() + "/video/12.html";
		// The player loads the video's page into its WebView.
		assertEquals(page, shadowOf((WebView) v.findViewById(R.id.webview_player)).getLastLoadedUrl());

		// full screen on, then Back leaves it
		click(v, R.id.fullscreen_btn);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, v.getRequestedOrientation());
		assertEquals(View.GONE, v.findViewById(R.id.left_top).getVisibility());
		// Back is consumed while in full screen and only leaves full screen.
		assertTrue(v.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, v.getRequestedOrientation());
		assertEquals(View.VISIBLE, v.findViewById(R.id.left_top).getVisibility());

		// like: "+1", then the new count
		click(v, R.id.ll_prove);
		TextView likes = (TextView) v.findViewById(R.id.like_num);
		// The like count shown comes back from the server after the like.
		AppRule.waitFor(() -> likes.getText().toString().equals("3"));
		click(v, R.id.collect_btn);
		toastOn("收藏成功");

		// comment: an empty one is refused, a real one is listed
		click(v, R.id.reply_btn_main);
		assertEquals(View.VISIBLE, v.findViewById(R.id.main_reply).getVisibility());
		click(v, R.id.reply_btn);
		assertEquals("回复内容不能为空!", ShadowToast.getTextOfLatestToast());
		EditText box = (EditText) v.findViewById(R.id.reply_content);
		box.setText("讲得很清楚");
		click(v, R.id.reply_btn);
		toastOn("评论成功!");
		// The store now holds exactly one comment for video 12.
		assertEquals(1, app.server.store().comments(com.garrivik.stubserver.Store.Kind.VIDEO, 12).size());

		// reply to that comment (and like it) from its row
		ListView replies = (ListView) v.findViewById(R.id.reply_list);
		AppRule.waitFor(() -> replies.getChildCount() > 0 && replies.getChildAt(0).findViewById(R.id.talk_lo) != null);
		View row = replies.getChildAt(0);
		row.findViewById(R.id.talk_lo).performClick();
		// Replying from a row prefills "//@" plus the commenter's name and comment, and the text
		// typed next is appended to it.
		assertEquals("//@李明:讲得很清楚", box.getText().toString());
		box.append(" 同意");
		click(v, R.id.reply_btn);
		// Waits until the server has both the comment and the reply.
		AppRule.waitFor(() -> app.server.store().comments(com.garrivik.stubserver.Store.Kind.VIDEO, 12).size() == 2);
		AppRule.waitFor(() -> replies.getChildCount() > 1);
		replies.getChildAt(1).findViewById(R.id.ll_prove).performClick();
		// Row 1 is the reply, and its like count goes from none to "1".
		AppRule.waitFor(() -> "1".equals(((TextView) replies.getChildAt(1).findViewById(R.id.like_num)).getText().toString()));

		// share to WeChat Moments: 5 points
		int score = app.server.store().userByEmail("liming@example.com").score;
		click(v, R.id.share_btn);
		toastOn("分享成功,得到5积分");
		AppRule.waitFor(() -> app.server.store().userByEmail("liming@example.com").score == score + 5);

		// open in the browser
		click(v, R.id.open_tv);
		Intent browse = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// The browser is sent the same page URL the player loaded.
		assertEquals(page, browse.getDataString());
	}

	@Test
	public void j8_loggedOutSecondLikeOrKeepRefusedThenLogInFromItToComment() {
		// Opens video 20 directly, with no login and no list.
		Intent i = new Intent().putExtra("url", app.server.base() + "/video/20.html").putExtra("VIDEO_ID", "20");
		ActivityController<VideoPlayNActivity> c = Robolectric.buildActivity(VideoPlayNActivity.class, i).setup();
		VideoPlayNActivity v = c.get();
		ListView replies = (ListView) v.findViewById(R.id.reply_list);
		// Video 20 is seeded with two comments.
		AppRule.waitFor(() -> replies.getChildCount() == 2);
		// a seeded comment: reply opens the login screen
		replies.getChildAt(0).findViewById(R.id.talk_lo).performClick();
		assertEquals(ThirdLoginActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
		click(v, R.id.ll_prove);
		// Lets main-looper work due within one second run before the second tap.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		click(v, R.id.ll_prove);
		// Logged out, a second like and a second keep of the same video are refused with a toast.
		toastOn("您已经赞过了");
		click(v, R.id.collect_btn);
		toastOn("收藏成功");
		click(v, R.id.collect_btn);
		toastOn("您已经收藏了");
		// 评论 opens the login screen; back from it, the comment is the user's
		AppRule.logInFromDetail(c, "liming@example.com", "123456");
		click(v, R.id.reply_btn_main);
		v.replyContentView.setText("好视频");
		click(v, R.id.reply_btn);
		toastOn("评论成功!");
		// The stored comment carries user id 2, the account that just logged in.
		assertEquals(2, app.server.store().comments(com.garrivik.stubserver.Store.Kind.VIDEO, 20).get(0).userId);
		// a comment the server refuses (the video is gone) closes the dialog and says so; nothing is listed
		int listed = replies.getAdapter().getCount();
		// Removing video 20 from the store makes the server refuse the next comment.
		app.server.store().items.remove(app.server.store().item(com.garrivik.stubserver.Store.Kind.VIDEO, 20));
		click(v, R.id.reply_btn_main);
		v.replyContentView.setText("再看一遍");
		click(v, R.id.reply_btn);
		toastOn("评论失败!");
		// On failure the progress dialog is closed and dropped, and the list keeps its count.
		assertNull(v.progressDialog);
		assertEquals(listed, replies.getAdapter().getCount());
	}

	@Test
	public void j9_sourcesAndSearchThenOfflineFromCache() throws Exception {
		VideoDocMainActivity main = openTab();
		Activity docs = page(main, 1);
		GridView grid = (GridView) docs.findViewById(R.id.online_grid);
		// Two online sources are expected.
		AppRule.waitFor(() -> grid.getChildCount() == 2);
		assertEquals("教学视频源\n比赛视频源\n", AppRule.texts(grid));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		VideoShowPlayActivity show = follow(docs, VideoShowPlayActivity.class);
		assertEquals("比赛视频源", ((TextView) show.findViewById(R.id.title_tv)).getText().toString());
		// The second source, id 5, opens its page in the show activity.
		assertEquals(app.server.base() + "/source/5.html", shadowOf((WebView) show.findViewById(R.id.webView)).getLastLoadedUrl());

		Activity search = page(main, 2);
		click(search, R.id.search_btn);
		// The search page starts no activity when the keyword is blank.
		assertNull("a blank keyword is ignored", shadowOf(search).getNextStartedActivity());
		((EditText) search.findViewById(R.id.search_key)).setText("杀球");
		click(search, R.id.search_btn);
		show = follow(search, VideoShowPlayActivity.class);
		assertEquals("杀球", ((TextView) show.findViewById(R.id.title_tv)).getText().toString());
		// The search URL is the keyword prefixed with "羽毛球教学" and two spaces.
		assertEquals("http://www.soku.com/m/y/video?q=羽毛球教学  杀球", shadowOf((WebView) show.findViewById(R.id.webView)).getLastLoadedUrl());

		// the server can't be reached: both grids come from the local cache
		int closed;
		// Opening and closing a socket yields a local port that nothing listens on.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// Points the app's requests at that port, so every load fails to connect.
		RemoteConnect.setPort(String.valueOf(closed));
		VideoDocMainActivity offline = openTab();
		GridView cached = (GridView) page(offline, 1).findViewById(R.id.online_grid);
		AppRule.waitFor(() -> cached.getChildCount() == 2);
		assertEquals("教学视频源\n比赛视频源\n", AppRule.texts(cached));
		// Takes the current page again as the activity whose started intent is followed.
		Activity cachedPage = page(offline, 1);
		cached.performItemClick(cached.getChildAt(0), 0, 0);
		show = follow(cachedPage, VideoShowPlayActivity.class);
		// The first cached source, id 4, still opens its page.
		assertEquals(app.server.base() + "/source/4.html", shadowOf((WebView) show.findViewById(R.id.webView)).getLastLoadedUrl());
		GridView cachedSearch = (GridView) page(offline, 2).findViewById(R.id.online_grid);
		// The search page's grid also fills from the cache with two entries.
		AppRule.waitFor(() -> cachedSearch.getChildCount() == 2);
	}

	/** J7: a tap on the loading footer while the page is on its way opens nothing. */
	@Test
	public void j7_footerTapWhileLoading() {
		HashMap<String, Object> cate = new HashMap<String, Object>();
		cate.put("CATE_ID", "11");
		cate.put("CATE_NAME", "基础教学");
		Intent i = new Intent().putExtra("PAGETYPE", "1").putExtra("CATE_ITEM", cate);
		// Holding the store's lock keeps the server from answering while the list is built and
		// tapped.
		synchronized (app.server.store()) { // the server answers the page only after the tap
			VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, i).setup().get();
			((ListView) list.findViewById(R.id.video_list)).performItemClick(null, 0, 0);
			// A tap on the footer starts nothing.
			assertNull(shadowOf(list).getNextStartedActivity());
		}
	}

	/**
	 * A list binds a row to position from and then, recycling it, to position to, whose logo is blank: once while
	 * from's logo is still on its way, once after it came. Neither time the row keeps from's logo.
	 */
	private static View assertRecycledRowDropsItsLogo(BaseAdapter adapter, ViewGroup list, int from, int to, int logoId) throws Exception {
		// Binds a fresh row to from, which starts loading that position's logo.
		View row = adapter.getView(from, null, list);
		ImageView logo = (ImageView) row.findViewById(logoId);
		// Spins, for at most ten seconds, while the main looper has nothing queued, so the
		// rebinding below happens with the load's work pending.
		for (long end = System.currentTimeMillis() + 10_000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		// Rebinds the row to the position with a blank logo, then runs the pending work, which
		// must not put from's logo back.
		adapter.getView(to, row, list);
		ShadowLooper.idleMainLooper();
		assertFalse(Pictures.shown(logo));
		// Binds from again and waits for its logo to show this time.
		adapter.getView(from, row, list);
		AppRule.waitFor(() -> Pictures.shown(logo));
		// Rebinding to the blank-logo position must clear the logo that had arrived.
		adapter.getView(to, row, list);
		assertFalse(Pictures.shown(logo));
		return row;
	}

	@Test
	public void j7_rowsShowTheirOwnLogoAndChildrenWhenRecycledAndLoadALogoNamedWithoutADot() throws Exception {
		network(true);
		Store store = app.server.store();
		// Serves a picture named logo at a URL with no dot in it.
		String noDot = Pictures.noDot(app, "logo");
		// 教学 gets 比赛's sub-category; 比赛 is left with none and no logo
		store.category(Store.CateKind.VIDEO, 21).parentId = 1;
		store.category(Store.CateKind.VIDEO, 2).logo = "";
		store.category(Store.CateKind.VIDEO, 1).logo = noDot;
		store.item(Store.Kind.VIDEO, 11).logo = "";
		// Video 11 gets no logo and video 10 gets the no-dot logo, so rows 1 and 2 differ.
		store.item(Store.Kind.VIDEO, 10).logo = noDot;
		VideoCateActivity cate = (VideoCateActivity) page(openTab(), 0);
		ListView cates = (ListView) cate.findViewById(R.id.videocate_list);
		// Waits for the first row to show category 1's no-dot logo.
		AppRule.waitFor(() -> cates.getChildCount() == 2 && Pictures.shown((ImageView) cates.getChildAt(0).findViewById(R.id.videocate_icon)));
		// Recycles row 0, category 1, to row 1, category 2, which has a blank logo.
		View row = assertRecycledRowDropsItsLogo(cate.videoCateAdapter, cates, 0, 1, R.id.videocate_icon);
		GridView sub = (GridView) row.findViewById(R.id.userGridView);
		// A row rebound to 比赛 shows no grid items, or no adapter at all.
		assertTrue("比赛's row shows none of 教学's sub-categories", sub.getAdapter() == null || sub.getAdapter().isEmpty());

		// Takes the list's own first row, not the one recycled above.
		sub = (GridView) cates.getChildAt(0).findViewById(R.id.userGridView);
		sub.performItemClick(sub.getChildAt(0), 0, 0);
		VideoListActivity list = follow(cate, VideoListActivity.class);
		ListView videos = (ListView) list.findViewById(R.id.video_list);
		// videos 12, 11 (no logo), 10 (a logo named without a dot), ...
		AppRule.waitFor(() -> videos.getChildCount() > 3 && Pictures.shown((ImageView) videos.getChildAt(2).findViewById(R.id.logo)));
		// The same check on the video list: row 0 (video 12) recycled to row 1 (video 11, no
		// logo).
		assertRecycledRowDropsItsLogo(list.videoAdapter, videos, 0, 1, R.id.logo);
	}
}
