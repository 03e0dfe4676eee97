/*
 * Drives the document, experience-topic and tools screens end to end under Robolectric against the
 * stub server that AppRule holds, going from screen to screen by capturing each started Intent and
 * building the next activity from it. The helpers next and nextIntent idle the main looper after a
 * tap and read the next started activity. scrollToEnd makes a list reach its bottom so it fetches
 * the next page. Some tests point RemoteConnect at a freed port so no server answers, then restore
 * the stub server's port in a finally block. Store changes made before an activity is built decide
 * what that activity loads.
 */
package com.garrivik.wangxing;

import static com.garrivik.wangxing.AppRule.texts;
import static com.garrivik.wangxing.AppRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrivik.command.RemoteConnect;
import com.garrivik.stubserver.Store;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs J17-J20: knowledge documents, other documents, experience topics, tools. */
@RunWith(RobolectricTestRunner.class)
public class DocsJobsTest {
	/**
	 * JUnit builds a new test instance for each test, so each test gets its own AppRule with its
	 * stub server and store; the tests read and change that store directly.
	 */
	@Rule
	public AppRule app = new AppRule();

	/** J17: categories → list, load more → detail: web body, comments, more comments, a picture full screen. */
	@Test
	public void knowledgeDocuments() {
		// setup() takes the activity through create, start and resume, so its loading begins here;
		// the size waited for is the number of categories the store serves.
		OnlineDocActivity cates = Robolectric.buildActivity(OnlineDocActivity.class).setup().get();
		waitFor(() -> cates.list.size() == 3);
		assertTrue(texts(cates.onlineGrid).contains("规则"));
		// Tapping the first grid cell starts the list screen; next checks the started class and
		// builds it from that same intent, so the category reaches it as real extras.
		OnlineDocListActivity list = next(cates, () -> cates.onlineGrid.performItemClick(null, 0, 0), OnlineDocListActivity.class);
		// Ten rows and no footer mean the first page has arrived and the loading row is gone; the
		// category holds twelve documents, so a second page is still to come.
		waitFor(() -> list.onlineDocList.size() == 10 && list.footView == null);
		assertTrue(texts(list.onlineDocListView).contains("热身与拉伸（文档12）"));
		// Reaching the last row brings the two remaining documents, 12 in all.
		scrollToEnd(list.onlineDocListView);
		waitFor(() -> list.onlineDocList.size() == 12 && list.footView == null);

		// The first row is document 12, the newest, so the detail opened here belongs to it.
		OnlineDocDetailActivity doc = next(list, () -> list.onlineDocListView.performItemClick(null, 0, 0), OnlineDocDetailActivity.class);
		waitFor(() -> doc.replyList.size() == 10 && doc.footView == null);
		assertEquals("热身与拉伸（文档12）", doc.onlineDocTitleView.getText().toString());
		// The body is shown by loading a server page into the WebView, not as text; the postId in
		// the URL comes from the tapped row.
		assertEquals(app.server.base() + "/action/mod-android/documentDetailM.action?postId=12&hideFlag=1",
				shadowOf(doc.detailContentWb).getLastLoadedUrl());
		scrollToEnd(doc.replyListView);
		waitFor(() -> doc.replyList.size() == 12 && doc.footView == null);
		// After the second page the oldest comment, number 1, sits last at index 11, so comments
		// are listed newest first.
		assertEquals("第1条评论：这篇文档很有用。", doc.replyList.get(11).get("replyContent"));

		assertEquals(2, doc.picList.size());
		// Tapping the second picture (position 1) opens the pager at that same picture: index 1 of
		// 2 pages.
		PicShowActivity pics = next(doc, () -> doc.picArea.performItemClick(null, 1, 1), PicShowActivity.class);
		assertEquals(2, pics.picPager.getAdapter().getCount());
		assertEquals(1, pics.picPager.getCurrentItem());
	}

	/** J17: like once (a second like refused), favourite, share for points; commenting needs a login (made from here) and text. */
	@Test
	public void knowledgeDocumentActions() {
		// openDoc already waited for the comments and the share title, so the buttons below act on
		// a loaded screen.
		ActivityController<OnlineDocDetailActivity> screen = openDoc();
		OnlineDocDetailActivity doc = screen.get();
		doc.mainProve.performClick();
		// The like count only changes once work on the main looper has run, so each check first
		// moves the looper clock on by 200 ms.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return "1".equals(doc.likeNumView.getText().toString());
		});
		// A second like on the same document must give the refusal toast instead of raising the
		// count to 2.
		doc.mainProve.performClick();
		waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		doc.collectBtn.performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		doc.shareBtn.performClick();
		// Sharing is checked in the store: a 5-point score event for post 12 must exist before the
		// toast is read.
		waitFor(() -> app.server.store().scoreEvents.stream().anyMatch(e -> e.points == 5 && "12".equals(e.postId)));
		assertEquals("分享成功,得到5积分", ShadowToast.getTextOfLatestToast());

		// Logging in through the login screen opened from this detail is what lets the comment
		// below through; the store's comment later shows it came from user id 2.
		AppRule.logInFromDetail(screen, "liming@example.com", "123456");
		// The reply panel appears only after the main reply button; an empty text is then refused
		// with a toast.
		doc.replyMainBtn.performClick();
		assertEquals(View.VISIBLE, doc.mainreply.getVisibility());
		doc.replyBtn.performClick();
		assertEquals("回复内容不能为空!", ShadowToast.getTextOfLatestToast());
		doc.replyContentView.setText("讲得很清楚");
		doc.replyBtn.performClick();
		waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The new comment goes to the top of the list at index 0, matching the newest-first order.
		assertEquals("讲得很清楚", doc.replyList.get(0).get("replyContent"));
		// Index 0 of the store's comments for document 12 is the new one, so it must carry the
		// text and the logged-in user's id.
		Store.Comment c = app.server.store().comments(Store.Kind.DOCU, 12).get(0);
		assertEquals("讲得很清楚", c.content);
		assertEquals(2, c.userId);
		// the comment just posted can be liked: it carries its id
		assertEquals(String.valueOf(c.id), doc.replyList.get(0).get("reId"));
	}

	/** J18: categories → list (counts shown), load more → detail: body; comments, then more comments. */
	@Test
	public void otherDocuments() {
		// With a page size of 2 the category's three documents span two pages, so load-more runs
		// with few items.
		app.server.store().pageSize = 2;
		OtherDocActivity cates = Robolectric.buildActivity(OtherDocActivity.class).setup().get();
		waitFor(() -> cates.list.size() == 2);
		assertTrue(texts(cates.onlineGrid).contains("赛事资料"));
		OtherDocListActivity list = next(cates, () -> cates.onlineGrid.performItemClick(null, 0, 0), OtherDocListActivity.class);
		waitFor(() -> list.onlineDocList.size() == 2 && list.footView == null);
		// Row text joins each TextView's text with a newline: title, date, then each label and its
		// count.
		assertEquals("混双站位（文档20）\n2014-04-21\n浏览 \n140\n评论 \n0\n", texts(list.onlineDocListView.getChildAt(0)));
		scrollToEnd(list.onlineDocListView);
		waitFor(() -> list.onlineDocList.size() == 3 && list.footView == null);

		OtherDocDetailActivity doc = next(list, () -> list.onlineDocListView.performItemClick(null, 0, 0), OtherDocDetailActivity.class);
		waitFor(() -> doc.onlineDocContentView.getText().toString().contains("混双站位相关的规定和说明"));
		// Each comment is waited for at the top of the list before the next is sent, so the server
		// holds them in a known order.
		for (String text : new String[] {"第一条", "第二条", "第三条"}) {
			doc.replyContentView.setText(text);
			doc.replyBtn.performClick();
			waitFor(() -> doc.replyList.size() > 0 && text.equals(doc.replyList.get(0).get("replyContent")));
		}
		// A new detail for the same document reloads comments from the server; with page size 2
		// the first page holds the two newest and the oldest comes on scrolling, at index 2.
		OtherDocDetailActivity again = next(list, () -> list.onlineDocListView.performItemClick(null, 0, 0), OtherDocDetailActivity.class);
		waitFor(() -> again.replyList.size() == 2 && again.footView == null);
		scrollToEnd(again.replyListView);
		waitFor(() -> again.replyList.size() == 3 && again.footView == null);
		assertEquals("第一条", again.replyList.get(2).get("replyContent"));
	}

	/** J18: without the server the categories come back from the cache the last answer filled. */
	@Test
	public void otherDocumentCategoriesCachedForOffline() throws Exception {
		// This first run, with the server up, lets the activity store the categories it gets; the
		// offline run below reads them back.
		OtherDocActivity online = Robolectric.buildActivity(OtherDocActivity.class).setup().get();
		waitFor(() -> online.list.size() == 2);
		// Binding to port 0 takes a free port and closing it at once leaves a port nothing listens
		// on, so the app's requests fail to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			RemoteConnect.setPort(String.valueOf(s.getLocalPort()));
		}
		try {
			OtherDocActivity offline = Robolectric.buildActivity(OtherDocActivity.class).setup().get();
			waitFor(() -> offline.list.size() == 2);
			// The second category's name must equal what the server sent earlier, which shows the
			// list came from the cache.
			assertEquals("场馆指南", offline.list.get(1).get("onlineDocuCateName"));
		} finally {
			// RemoteConnect's port is set through a static call, so it is restored even when an
			// assert fails, letting later tests reach the stub server.
			RemoteConnect.setPort(String.valueOf(app.server.port()));
		}
	}

	/** J19: topics → a topic's forum search in the WebView; Back from the results page closes it. */
	@Test
	public void experienceTopics() {
		KbMainActivity topics = Robolectric.buildActivity(KbMainActivity.class).setup().get();
		waitFor(() -> topics.kblList.size() == 6);
		assertTrue(texts(topics.kbListView).contains("发球"));
		KbActivity kb = next(topics, () -> topics.kbListView.performItemClick(null, 0, 0), KbActivity.class);
		WebView wb = (WebView) kb.findViewById(R.id.wbView);
		ShadowWebView web = shadowOf(wb);
		// The topic page first loads the forum search form and keeps the WebView hidden at that
		// point.
		assertEquals("http://bbs.badmintoncn.com/search.php?mod=forum", web.getLastLoadedUrl());
		assertEquals(View.INVISIBLE, wb.getVisibility());
		// When that first page finishes, the activity loads a URL that sets the search field's
		// value to the topic's key, here the topic name plus a second word.
		web.getWebViewClient().onPageFinished(wb, web.getLastLoadedUrl());
		assertTrue(web.getLastLoadedUrl().contains("value = \"发球 技巧\""));

		// A results page carries a searchid; history and canGoBack are set so that Back would have
		// a page to return to.
		String results = "http://bbs.badmintoncn.com/search.php?mod=forum&searchid=7";
		web.getWebViewClient().onPageFinished(wb, results);
		web.pushEntryToHistory(results);
		web.setCanGoBack(true);
		assertEquals(View.VISIBLE, wb.getVisibility());
		assertEquals("发球", ((TextView) kb.findViewById(R.id.btnTitle)).getText().toString());
		// Even with WebView history to go back to, Back from the results page finishes the
		// activity.
		kb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(kb.isFinishing());
	}

	/** J20: location categories → LocCateActivity → a topic; a photo from the camera → a new post. */
	@Test
	public void tools() {
		ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		// The location button fetches the categories first and starts LocCateActivity only once
		// they arrive, hence the wait for a started activity.
		tools.lbsSelectLO.performClick();
		waitFor(() -> shadowOf(tools).peekNextStartedActivity() != null);
		// The action is empty because the click already started the activity; next only reads the
		// intent and builds the screen.
		LocCateActivity cates = next(tools, () -> { }, LocCateActivity.class);
		assertEquals(6, cates.loccateListView.getAdapter().getCount());
		assertTrue(texts(cates.loccateListView).contains("双打配合"));
		// The sixth category (position 5) hands its search key to the topic screen; nextIntent is
		// used because the target class is not checked.
		Intent topic = nextIntent(cates, () -> cates.loccateListView.performItemClick(null, 5, 5));
		assertEquals("双打 轮转", topic.getStringExtra("kbSearchKey"));

		// The camera is only offered while external storage reads as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tools.uploadLO.performClick();
		Intent camera = shadowOf(tools).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// An OK camera result with no data intent makes the tools screen start the post screen
		// with a path ending in temp.jpg and finish itself.
		shadowOf(tools).receiveResult(camera, Activity.RESULT_OK, null);
		Intent post = shadowOf(tools).getNextStartedActivity();
		assertEquals(SendInfoChangeActivity.class.getName(), post.getComponent().getClassName());
		assertTrue(post.getStringExtra("imgPath").endsWith("temp.jpg"));
		assertTrue(tools.isFinishing());
	}

	/** J20: when the server cannot be reached, a "网络异常" dialog instead of the list, and none once the user has left. */
	@Test
	public void toolsNetworkError() throws Exception {
		// Same freed-port setup as the offline test: the category request cannot connect.
		try (ServerSocket s = new ServerSocket(0)) {
			RemoteConnect.setPort(String.valueOf(s.getLocalPort()));
		}
		try {
			ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
			tools.lbsSelectLO.performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("网络异常", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			// No screen is started when the categories cannot be fetched.
			assertEquals(null, shadowOf(tools).getNextStartedActivity());
			// the network fails after the user has left: no dialog for the closed screen
			ShadowAlertDialog.reset();
			// This screen starts loading and is left with its back button before the failure
			// arrives; the progress view turning GONE shows the failed request was handled.
			ToolsActivity left = Robolectric.buildActivity(ToolsActivity.class).setup().get();
			left.lbsSelectLO.performClick();
			left.backIV.performClick();
			waitFor(() -> left.findViewById(R.id.loadloc_progress).getVisibility() == View.GONE);
			assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			RemoteConnect.setPort(String.valueOf(app.server.port()));
		}
	}

	/** The detail of document 12 as the list hands it on. */
	private ActivityController<OnlineDocDetailActivity> openDoc() {
		// The map copies what a list row hands on: the document id, its logo URL and a content
		// hint.
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("onlineDocListId", "12");
		item.put("onlineDocuLogo", app.server.base() + "/img/d4.png");
		item.put("onlineDocListContentHint", "热身与拉伸的要点整理");
		Intent intent = new Intent().putExtra("onlineDocItem", item);
		ActivityController<OnlineDocDetailActivity> c = Robolectric.buildActivity(OnlineDocDetailActivity.class, intent).setup();
		// Returns only once the first comment load has ended and the share title is set, so share
		// and comment actions have data.
		waitFor(() -> c.get().footView == null && c.get().shareTitle != null);
		return c;
	}

	/**
	 * Selecting the last row and idling lays the list out at its end; the list's own scroll
	 * listener then gets an idle state, as after a real scroll, so it can see the last row shown
	 * and fetch more.
	 */
	private static void scrollToEnd(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Runs the action and returns the intent of the activity it started. */
	private static Intent nextIntent(Activity from, Runnable action) {
		// Idling after the action runs any posted work before the started intent is read;
		// Robolectric returns null when nothing was started.
		action.run();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(from).getNextStartedActivity();
	}

	/** Runs the action, then builds the activity of the class it started. */
	private static <T extends Activity> T next(Activity from, Runnable action, Class<T> type) {
		Intent intent = nextIntent(from, action);
		// Fails here if the action started a different screen than the caller expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** J17, J18: a tap on the loading row of a document list opens nothing. */
	@Test
	public void documentListsLoadingRow() {
		OnlineDocActivity cates = Robolectric.buildActivity(OnlineDocActivity.class).setup().get();
		waitFor(() -> cates.list.size() == 3);
		OnlineDocListActivity list = next(cates, () -> cates.onlineGrid.performItemClick(null, 0, 0), OnlineDocListActivity.class);
		waitFor(() -> list.onlineDocList.size() == 10 && list.footView == null);
		scrollToEnd(list.onlineDocListView);
		// Position 10 is the footer after the ten loaded rows while the next page loads; tapping
		// it must start nothing.
		list.onlineDocListView.performItemClick(list.footView, 10, 0);
		assertEquals(null, shadowOf(list).getNextStartedActivity());

		OtherDocActivity others = Robolectric.buildActivity(OtherDocActivity.class).setup().get();
		waitFor(() -> others.list.size() == 2);
		OtherDocListActivity list2 = next(others, () -> others.onlineGrid.performItemClick(null, 0, 0), OtherDocListActivity.class);
		waitFor(() -> list2.onlineDocList.size() == 3 && list2.footView == null);
		scrollToEnd(list2.onlineDocListView);
		// Position 3 is the row just after the category's three documents, where the footer sits
		// after scrolling.
		list2.onlineDocListView.performItemClick(list2.footView, 3, 0);
		assertEquals(null, shadowOf(list2).getNextStartedActivity());
	}

	/** J17, J18: a comment the server refuses (the document was deleted meanwhile) is reported and its dialog closes. */
	@Test
	public void documentCommentsRefused() {
		// Logged in directly this time, so the comment reaches the server and the refusal comes
		// from the server.
		app.logIn("liming@example.com");
		OnlineDocDetailActivity doc = openDoc().get();
		// Removing document 12 from the store after the detail has loaded makes the server refuse
		// the comment.
		app.server.store().items.remove(app.server.store().item(Store.Kind.DOCU, 12));
		doc.replyMainBtn.performClick();
		doc.replyContentView.setText("讲得很清楚");
		doc.replyBtn.performClick();
		waitFor(() -> "评论失败!".equals(ShadowToast.getTextOfLatestToast()));
		// A refused comment must also clear the progress dialog field instead of leaving it
		// showing.
		assertEquals(null, doc.progressDialog);

		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("onlineDocListId", "20");
		OtherDocDetailActivity other = Robolectric.buildActivity(OtherDocDetailActivity.class,
				new Intent().putExtra("onlineDocItem", item)).setup().get();
		waitFor(() -> other.footView == null);
		// Document 20 is removed only after the detail's first load, so the detail opens normally
		// and only the comment fails.
		app.server.store().items.remove(app.server.store().item(Store.Kind.DOCU, 20));
		other.replyContentView.setText("第一条");
		other.replyBtn.performClick();
		waitFor(() -> other.progressDialog == null);
		assertEquals("评论失败!", ShadowToast.getTextOfLatestToast());
		// Nothing is added to the list for a refused comment.
		assertEquals(0, other.replyList.size());
	}

	/** J19: refresh while the topics load; in the WebView only the forum's own links are followed. */
	@Test
	public void experienceTopicsRefreshWhileLoadingAndOutsideLinks() {
		KbMainActivity topics = Robolectric.buildActivity(KbMainActivity.class).setup().get();
		waitFor(() -> topics.kblList.size() == 6);
		// Two quick refreshes; once the loading view is detached the list must hold six topics,
		// not a doubled twelve.
		topics.refreshIv.performClick();
		topics.refreshIv.performClick();
		waitFor(() -> topics.mLoadingView.getParent() == null);
		assertEquals(6, topics.kblList.size());

		KbActivity kb = next(topics, () -> topics.kbListView.performItemClick(null, 0, 0), KbActivity.class);
		WebView wb = (WebView) kb.findViewById(R.id.wbView);
		ShadowWebView web = shadowOf(wb);
		// A link outside the forum is not followed: the last loaded URL stays the search page,
		// while a forum thread link is loaded.
		web.getWebViewClient().shouldOverrideUrlLoading(wb, "http://www.example.com/shop.html");
		assertEquals("http://bbs.badmintoncn.com/search.php?mod=forum", web.getLastLoadedUrl());
		String thread = "http://bbs.badmintoncn.com/forum.php?mod=viewthread&tid=9";
		web.getWebViewClient().shouldOverrideUrlLoading(wb, thread);
		assertEquals(thread, web.getLastLoadedUrl());
	}

	/** J17, J18: category icons, a document's logo and picture and a commenter's avatar at URLs without a dot show. */
	@Test
	public void picturesAtUrlsWithoutADot() {
		Store s = app.server.store();
		String cate = Pictures.noDot(app, "cate"), logo = Pictures.noDot(app, "logo"), face = Pictures.noDot(app, "face");
		s.categories(Store.CateKind.DOCU).forEach(c -> c.logo = cate);
		s.items(Store.Kind.DOCU).forEach(d -> d.logo = logo);
		s.users.forEach(u -> u.photo = face);
		s.item(Store.Kind.DOCU, 12).pics.set(0, Pictures.noDot(app, "pic12"));
		s.item(Store.Kind.DOCU, 20).pics.set(0, Pictures.noDot(app, "pic20"));
		// Moving document 12's first comment to document 20 gives document 20 exactly one comment,
		// so its reply row has an avatar to show.
		s.comments(Store.Kind.DOCU, 12).get(0).targetId = 20;

		OnlineDocActivity cates = Robolectric.buildActivity(OnlineDocActivity.class).setup().get();
		waitFor(() -> cates.list.size() == 3);
		Pictures.waitForRow(cates.docAdapter, 0, cates.onlineGrid, R.id.oneline_doc_item_icon);
		OnlineDocListActivity list = next(cates, () -> cates.onlineGrid.performItemClick(null, 0, 0), OnlineDocListActivity.class);
		waitFor(() -> list.onlineDocList.size() == 10 && list.footView == null);
		Pictures.waitForRow(list.odlAdapter, 0, list.onlineDocListView, R.id.online_icon);
		OnlineDocDetailActivity doc = next(list, () -> list.onlineDocListView.performItemClick(null, 0, 0), OnlineDocDetailActivity.class);
		waitFor(() -> doc.replyList.size() == 10 && doc.picList.size() == 2 && doc.picList.get(0).containsKey("index"));
		Pictures.waitForRow(doc.replyAdapter, 0, doc.replyListView, R.id.user_icon);

		OtherDocActivity others = Robolectric.buildActivity(OtherDocActivity.class).setup().get();
		waitFor(() -> others.list.size() == 2);
		Pictures.waitForRow(others.docAdapter, 0, others.onlineGrid, R.id.oneline_doc_item_icon);
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("onlineDocListId", "20");
		OtherDocDetailActivity other = Robolectric.buildActivity(OtherDocDetailActivity.class,
				new Intent().putExtra("onlineDocItem", item)).setup().get();
		waitFor(() -> other.replyList.size() == 1 && other.picList.size() == 2 && other.picList.get(0).containsKey("index"));
		Pictures.waitForRow(other.replyAdapter, 0, other.replyListView, R.id.user_icon);
	}
}
