/*
 * Exercises the news tab screens under Robolectric against the AppRule's stub server: the headline
 * list with its carousel header, notices by type, the notice detail, and a push that opens a
 * detail at start-up. Tests reach the nested tab activities through each host's
 * LocalActivityManager. They page with scrollToBottom and poll with AppRule.waitFor until the
 * loading footer is gone. Most started screens are only read from Robolectric's queue of started
 * intents. The notice detail is built from its captured Intent so that its extras arrive. row and
 * scrollToBottom are package-visible so other tests here can use them.
 */
package com.garrivik.wangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivik.stubserver.Store;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 资讯 tab: headlines (J4), a push opening its item (J2), notices (J5), the notice detail (J6). */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
	@Rule public AppRule app = new AppRule();

	@Test
	public void headlinesListCarouselMoreRefreshAndEachType() {
		// The news host shows headlines as its first tab, so its current child is the
		// ToplineActivity.
		NewNoticeMainActivity main = Robolectric.buildActivity(NewNoticeMainActivity.class).setup().get();
		ToplineActivity top = (ToplineActivity) main.getLocalActivityManager().getCurrentActivity();
		// The first page is ten headlines and three carousel items.
		AppRule.waitFor(() -> top.toplineList.size() == 10 && top.footView == null);
		assertEquals(3, top.hotList.size());
		// The second page brings the list to 13. A further scroll finds none left and sets
		// isLastRow.
		scrollToBottom(top.toplineListView);
		AppRule.waitFor(() -> top.toplineList.size() == 13 && top.footView == null);
		scrollToBottom(top.toplineListView);
		AppRule.waitFor(() -> top.isLastRow && top.footView == null);
		// the refresh control reloads the first page and the carousel once, and the paging starts again
		top.findViewById(R.id.refresh_iv).performClick();
		AppRule.waitFor(() -> top.toplineList.size() == 10 && top.footView == null);
		assertEquals(3, top.hotList.size());
		// One indicator dot per carousel picture. After the refresh there are still three, so the
		// reload did not add a second set.
		assertEquals(3, ((android.view.ViewGroup) top.findViewById(R.id.gallery_point_linear)).getChildCount());
		scrollToBottom(top.toplineListView);
		AppRule.waitFor(() -> top.toplineList.size() == 13 && top.footView == null);
		// rows (newest first: topId 13..4, after the carousel header): 3 video, 0 notice, 5 equipment, 2 post, 1 document, 4 live
		assertEquals(VideoPlayNActivity.class.getName(), open(top, 1));
		Intent notice = next(top, 2);
		assertEquals(NoticeDetailActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("18", notice.getStringExtra("postId"));
		Intent equi = next(top, 3);
		assertEquals("1", equi.getStringExtra("equiFlag"));
		assertEquals("19", equi.getStringExtra("postId"));
		assertEquals(InfoChangeDetailActivity.class.getName(), open(top, 5));
		assertEquals(OnlineDocDetailActivity.class.getName(), open(top, 6));
		assertEquals(RealTimeVideoActivity.class.getName(), open(top, 9));
		// the carousel: newest hot item (equipment 20)
		top.images_ga.performItemClick(null, 0, 0);
		assertEquals("1", shadowOf(top).getNextStartedActivity().getStringExtra("equiFlag"));
	}

	@Test
	public void pushOpensTheMatchingDetail() {
		// A push of type "ZX" with LinkId 19 and an empty Logo, as the start screen receives it in
		// its Intent.
		Intent push = new Intent().putExtra("MsgType", "ZX").putExtra("LinkId", "19").putExtra("Hint", "混双站位")
				.putExtra("Logo", "");
		Activity start = Robolectric.buildActivity(StartActivity.class, push).setup().get();
		AppRule.waitFor(start::isFinishing);
		// The start screen finishes and starts the main screen. Building the main screen from that
		// Intent carries the push data on, down to the news tab's headline child, which starts the
		// detail for id 19.
		SetMainActivity main = Robolectric.buildActivity(SetMainActivity.class, shadowOf(start).getNextStartedActivity())
				.setup().get();
		AppRule.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() != null);
		NewNoticeMainActivity news = (NewNoticeMainActivity) main.getLocalActivityManager().getCurrentActivity();
		Activity top = news.getLocalActivityManager().getCurrentActivity();
		Intent detail = shadowOf(top).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("19", detail.getStringExtra("postId"));
		// Once handled, the application's stored push type is emptied.
		assertEquals("", ((LocApplication) top.getApplication()).pushMsgType);
	}

	@Test
	public void noticesByTypeMoreRefreshAndOpen() {
		NewNoticeMainActivity main = Robolectric.buildActivity(NewNoticeMainActivity.class).setup().get();
		// Tab 1 holds the notices list.
		main.tabHost.setCurrentTab(1);
		NewNoticeActivity list = (NewNoticeActivity) main.getLocalActivityManager().getCurrentActivity();
		AppRule.waitFor(() -> list.newNoticeList.size() == 10 && list.footView == null);
		scrollToBottom(list.noticeListView);
		// Notices come ten to a page: two pages, then a scroll that finds the last row.
		AppRule.waitFor(() -> list.newNoticeList.size() == 20 && list.footView == null);
		scrollToBottom(list.noticeListView);
		AppRule.waitFor(() -> list.isLastRow && list.footView == null);
		list.findViewById(R.id.refresh_iv).performClick();
		AppRule.waitFor(() -> list.newNoticeList.size() == 10 && list.footView == null);
		scrollToBottom(list.noticeListView);
		AppRule.waitFor(() -> list.newNoticeList.size() == 20 && list.footView == null);
		// Position 1 opens notice 19.
		list.noticeListView.performItemClick(null, 1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("19", detail.getStringExtra("postId"));
		// one type only
		NewNoticeActivity typed = Robolectric.buildActivity(NewNoticeActivity.class,
				new Intent().putExtra("type", "3")).setup().get();
		AppRule.waitFor(() -> typed.footView == null);
		assertEquals(4, typed.newNoticeList.size());
	}

	@Test
	public void noticeDetailLikeFavouriteThenLogInFromItToComment() {
		ActivityController<NoticeDetailActivity> c = openNotice19();
		NoticeDetailActivity d = c.get();
		assertTrue(AppRule.texts(d.getWindow().getDecorView()).contains("单打战术详解"));
		assertEquals(2, d.replyList.size());
		// The body loads in a WebView from the stub server with hideFlag=1. The reply list holds
		// the two stored comments.
		assertEquals(app.server.base() + "/action/mod-android/noticeDetailM.action?postId=19&hideFlag=1",
				shadowOf(d.detailContentWb).getLastLoadedUrl());
		d.findViewById(R.id.ll_prove).performClick();
		// The like is first confirmed on the server, where notice 19's count reaches 4.
		AppRule.waitFor(() -> app.server.store().item(Store.Kind.NOTICE, 19).proveCount == 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the "+1" plays, then the count shows
		assertEquals("4", ((TextView) d.findViewById(R.id.like_num)).getText().toString());
		d.findViewById(R.id.ll_prove).performClick();
		AppRule.waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		// Favouriting, like liking, succeeds once and is refused the second time with a toast.
		d.findViewById(R.id.collect_btn).performClick();
		AppRule.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		d.findViewById(R.id.collect_btn).performClick();
		AppRule.waitFor(() -> "您已经收藏了".equals(ShadowToast.getTextOfLatestToast()));
		// the author's profile
		d.findViewById(R.id.owner_name).performClick();
		Intent profile = shadowOf(d).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("1", profile.getStringExtra("userId"));
		// commenting while logged out asks to log in; back from it, the comment is the user's
		AppRule.logInFromDetail(c, "liming@example.com", "123456");
		d.findViewById(R.id.reply_btn_main).performClick();
		d.replyContentView.setText("受教了");
		d.findViewById(R.id.reply_btn).performClick();
		AppRule.waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The newest comment, first in the store's list, belongs to user 2, the account logged in
		// from the detail.
		assertEquals(2, app.server.store().comments(Store.Kind.NOTICE, 19).get(0).userId);
	}

	@Test
	public void noticeDetailCommentShareQuoteAndLikeIt() {
		app.logIn("liming@example.com");
		NoticeDetailActivity d = openNotice19().get();
		// The main reply button only reveals the reply box. An empty send is refused with a toast.
		d.findViewById(R.id.reply_btn_main).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.main_reply).getVisibility());
		d.findViewById(R.id.reply_btn).performClick();
		assertEquals("回复内容不能为空!", ShadowToast.getTextOfLatestToast());
		// The text holds a percent sign, full-width punctuation and an ampersand. It must reach
		// the server unchanged, neither cut at & nor altered at %.
		d.replyContentView.setText("说得好，杀球要100%Effort & 专注");
		d.findViewById(R.id.reply_btn).performClick();
		AppRule.waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Posting adds the reply to the shown list, from 2 to 3.
		assertEquals(3, d.replyList.size());
		assertEquals("说得好，杀球要100%Effort & 专注", app.server.store().comments(Store.Kind.NOTICE, 19).get(0).content);
		// share (the stand-in reports WeChat Moments, worth 5 points), then quote a comment at once
		d.findViewById(R.id.share_btn).performClick();
		AppRule.waitFor(() -> "分享成功,得到5积分".equals(ShadowToast.getTextOfLatestToast()));
		ListView replies = d.replyListView;
		// Quoting the third reply opens the reply box at once, while the share's points request
		// finishes on its own.
		row(replies, 2).findViewById(R.id.talk_lo).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.main_reply).getVisibility());
		// Exactly one score event is recorded, worth five points.
		AppRule.waitFor(() -> app.server.store().scoreEvents.size() == 1);
		assertEquals(5, app.server.store().scoreEvents.get(0).points);
		// like the comment just posted; the points answer came before and posted nothing
		row(replies, 0).findViewById(R.id.ll_prove).performClick();
		AppRule.waitFor(() -> "1".equals(d.replyList.get(0).get("proveCount")));
		assertEquals(3, d.replyList.size());
		// The reply box still begins with the quote prefix naming the quoted commenter, left there
		// by the earlier quote tap.
		assertTrue(d.replyContentView.getText().toString().startsWith("//@王芳:"));
	}

	/**
	 * Opens the notices list, taps position 1 (notice 19) and builds the detail from the started
	 * Intent. It returns once the detail's loading footer is gone and keeps the controller so
	 * callers can drive its lifecycle.
	 */
	private ActivityController<NoticeDetailActivity> openNotice19() {
		NewNoticeActivity list = Robolectric.buildActivity(NewNoticeActivity.class).setup().get();
		AppRule.waitFor(() -> list.newNoticeList.size() == 10 && list.footView == null);
		list.noticeListView.performItemClick(null, 1, 0);
		ActivityController<NoticeDetailActivity> c = Robolectric.buildActivity(NoticeDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		AppRule.waitFor(() -> c.get().footView == null);
		return c;
	}

	/**
	 * Builds a fresh, unrecycled view for an adapter position. When the list has header views,
	 * getAdapter returns the wrapping adapter, so positions count the headers.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Headline row at a list position (the carousel is the header): the screen it starts. */
	private static Intent next(ToplineActivity top, int position) {
		// Taps with a null view, then waits, because some rows start their screen only after a
		// load.
		top.toplineListView.performItemClick(null, position, 0);
		AppRule.waitFor(() -> shadowOf(top).peekNextStartedActivity() != null);
		return shadowOf(top).getNextStartedActivity();
	}

	private static String open(ToplineActivity top, int position) {
		return next(top, position).getComponent().getClassName();
	}

	/** The user scrolls the list to its last row and lets go. */
	static void scrollToBottom(ListView list) {
		// Measures the list at exactly 480x800 before laying it out, so the selected last row is
		// placed among the visible children before the listener sees an idle scroll.
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** J5: a tap on the loading row opens nothing; refresh waits for the page being loaded. */
	@Test
	public void noticesLoadingRowAndRefreshWhileLoading() {
		NewNoticeActivity list = Robolectric.buildActivity(NewNoticeActivity.class).setup().get();
		AppRule.waitFor(() -> list.newNoticeList.size() == 10 && list.footView == null);
		scrollToBottom(list.noticeListView);
		// Taps the loading footer (position 10, after ten rows) while the second page loads, then
		// refreshes at once.
		list.noticeListView.performItemClick(list.footView, 10, 0);
		list.findViewById(R.id.refresh_iv).performClick();
		// The list's count still matches its adapter's, so the refresh did not swap the data under
		// the list mid-load.
		assertEquals(list.noticeListView.getAdapter().getCount(), list.noticeListView.getCount());
		AppRule.waitFor(() -> list.footView == null);
		// The refresh waited for the page in flight, so the list reaches 20 and nothing was
		// opened.
		assertEquals(20, list.newNoticeList.size());
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	/** J4: taps on the carousel header or the loading row open nothing; refresh waits; leaving ends the carousel threads. */
	@Test
	public void headlinesHeaderLoadingRowRefreshWhileLoadingAndLeave() throws Exception {
		ActivityController<ToplineActivity> c = Robolectric.buildActivity(ToplineActivity.class).setup();
		ToplineActivity top = c.get();
		AppRule.waitFor(() -> top.toplineList.size() == 10 && top.footView == null);
		// Position 0 is the carousel header. Tapping it must start nothing.
		top.toplineListView.performItemClick(null, 0, 0);
		scrollToBottom(top.toplineListView);
		// Position 11 is the loading footer, after the header and ten rows.
		top.toplineListView.performItemClick(top.footView, 11, 0);
		top.findViewById(R.id.refresh_iv).performClick();
		assertEquals(top.toplineListView.getAdapter().getCount(), top.toplineListView.getCount());
		AppRule.waitFor(() -> top.footView == null);
		assertEquals(13, top.toplineList.size());
		assertEquals(null, shadowOf(top).getNextStartedActivity());
		// timeThread is private, so reflection fetches the thread object in order to join it after
		// teardown.
		java.lang.reflect.Field field = ToplineActivity.class.getDeclaredField("timeThread");
		field.setAccessible(true);
		Thread watcher = (Thread) field.get(top);
		// Pausing, stopping and destroying the screen must end the carousel thread within three
		// seconds.
		c.pause().stop().destroy();
		watcher.join(3000);
		assertEquals(false, watcher.isAlive());
	}

	/** J6: a comment the server refuses (the notice was deleted meanwhile) is reported, not shown as posted. */
	@Test
	public void noticeDetailCommentRefused() {
		app.logIn("liming@example.com");
		NoticeDetailActivity d = openNotice19().get();
		// Deleting notice 19 from the store after the detail has loaded makes the server refuse
		// the comment.
		app.server.store().items.remove(app.server.store().item(Store.Kind.NOTICE, 19));
		d.findViewById(R.id.reply_btn_main).performClick();
		d.replyContentView.setText("说得好");
		d.findViewById(R.id.reply_btn).performClick();
		AppRule.waitFor(() -> "评论失败!".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the progress dialog is cleared and the list keeps its two replies.
		assertEquals(null, d.progressDialog);
		assertEquals(2, d.replyList.size());
	}

	/** J4: a carousel picture its host lacks is asked for once, not again on every refresh its failure starts. */
	@Test
	public void carouselAsksOnceForAPictureItsHostLacks() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		// A second local server answers 404 to every request and counts them. Every carousel logo
		// below points at it.
		HttpServer lacking = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lacking.createContext("/", ex -> {
			asked.incrementAndGet();
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		lacking.start();
		try {
			for (Store.Hot h : app.server.store().hots) {
				h.logo = "http://127.0.0.1:" + lacking.getAddress().getPort() + "/h" + h.id + ".png";
			}
			NewNoticeMainActivity main = Robolectric.buildActivity(NewNoticeMainActivity.class).setup().get();
			ToplineActivity top = (ToplineActivity) main.getLocalActivityManager().getCurrentActivity();
			AppRule.waitFor(() -> top.toplineList.size() == 10 && top.footView == null);
			// Waits a full second after loading so that repeated retries would show in the count.
			// At most one request per carousel item may arrive.
			long end = System.currentTimeMillis() + 1000;
			AppRule.waitFor(() -> System.currentTimeMillis() > end);
			assertTrue("asked " + asked.get() + " times", asked.get() <= app.server.store().hots.size());
		} finally {
			lacking.stop(0);
		}
	}

	/** J4-J6: a headline's and a notice's logo and a commenter's avatar at URLs without a dot show. */
	@Test
	public void picturesAtUrlsWithoutADot() {
		// Every headline logo, item logo and user photo is set to a picture URL without a dot.
		Store s = app.server.store();
		String logo = Pictures.noDot(app, "logo"), face = Pictures.noDot(app, "face");
		s.toplines.forEach(t -> t.logo = logo);
		s.items.forEach(i -> i.logo = logo);
		s.users.forEach(u -> u.photo = face);
		NewNoticeMainActivity main = Robolectric.buildActivity(NewNoticeMainActivity.class).setup().get();
		ToplineActivity top = (ToplineActivity) main.getLocalActivityManager().getCurrentActivity();
		AppRule.waitFor(() -> top.toplineList.size() == 10 && top.footView == null);
		// The first headline's small icon, the first notice's icon and the first reply's avatar
		// must each show a loaded picture.
		Pictures.waitForRow(top.toplineAdapter, 0, top.toplineListView, R.id.notice_icon_small);
		NewNoticeActivity list = Robolectric.buildActivity(NewNoticeActivity.class).setup().get();
		AppRule.waitFor(() -> list.newNoticeList.size() == 10 && list.footView == null);
		Pictures.waitForRow(list.nnAdapter, 0, list.noticeListView, R.id.notice_icon_small);
		NoticeDetailActivity d = openNotice19().get();
		Pictures.waitForRow(d.nrAdapter, 0, d.replyListView, R.id.user_icon);
	}
}
