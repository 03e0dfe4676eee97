package com.garrivik.wangxing;

import static com.garrivik.wangxing.AppRule.texts;
import static com.garrivik.wangxing.AppRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garrivik.command.RemoteConnect;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The circle tab: circles, a circle's posts, reading, liking and replying, writing a post, my posts (J10-J15). */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {
	/**
	 * A fresh rule per test gives each test its own stub server, port and store.
	 */
	@Rule public AppRule app = new AppRule();

	@Test
	public void circlesThenPostsLoadMoreAndOfflineFromLocalDb() throws Exception {
		app.logIn("liming@example.com");
		// post 3 had a reply after post 8 was written, so by reply time it comes before 8
		app.server.store().item(com.garrivik.stubserver.Store.Kind.POST, 3).replyTime = "2014-04-09 15:00:00";
		InfoChangeMainActivity main = Robolectric.buildActivity(InfoChangeMainActivity.class).setup().get();
		InfoChangeActivity circles = (InfoChangeActivity) main.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> circles.list.size() == 4);
		ListView grid = (ListView) circles.findViewById(R.id.inof_change_grid);
		// Idle once more so the adapter has laid out its rows before their texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(grid).contains("球友交流"));
		// the 全部 page: every circle's posts, the latest reply first
		main.tabHost.setCurrentTab(1);
		InfoChangeAreaActivity all = (InfoChangeAreaActivity) main.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> all.infoChangeList.size() == 10);
		assertEquals("单打战术的心得", all.infoChangeList.get(0).get("infoChangeTitle"));
		shadowOf(grid).performItemClick(0);
		InfoChangeArea2Activity area = open(InfoChangeArea2Activity.class, circles);
		waitFor(() -> area.infoChangeList.size() == 10);
		assertEquals("球友交流", area.titleTV.getText().toString());
		scrollToEnd(area.infoChangeListView);
		// A scroll to the end loads the next page: the circle has 12 posts, pages of 10, so 10 +
		// 2.
		waitFor(() -> area.infoChangeList.size() == 12);
		// opened again (its posts cached twice), then with pages of 4
		InfoChangeArea2Activity again = Robolectric.buildActivity(InfoChangeArea2Activity.class, area.getIntent()).setup().get();
		// A null footView means no page load is in flight.
		waitFor(() -> again.infoChangeList.size() == 10 && again.footView == null);
		// The page size applies only to requests made after it is set. Only the circle opened next
		// sees pages of 4.
		app.server.store().pageSize = 4;
		InfoChangeArea2Activity paged = Robolectric.buildActivity(InfoChangeArea2Activity.class, area.getIntent()).setup().get();
		waitFor(() -> paged.infoChangeList.size() == 4 && paged.footView == null);

		// server down (nothing answers at the app's address): circles come from the local database, and a
		// circle's next page is the viewer's own cached posts older than the last row, latest reply first,
		// each once (a further scroll finds none older)
		try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			RemoteConnect.setPort(String.valueOf(gone.getLocalPort()));
		}
		scrollToEnd(paged.infoChangeListView);
		waitFor(() -> paged.infoChangeList.size() > 4 && paged.footView == null);
		scrollToEnd(paged.infoChangeListView);
		// This second scroll must add no rows. The cached posts were each returned once by the
		// scroll above.
		waitFor(() -> paged.footView == null);
		// Rows after the first 4 are the offline page. Post 3 leads because of the reply time set
		// at the start, then the rest follow by latest reply.
		assertEquals("[3, 8, 7, 4]", paged.infoChangeList.subList(4, paged.infoChangeList.size()).stream()
				.map(m -> m.get("infoChangePostId").toString()).collect(java.util.stream.Collectors.toList()).toString());
		InfoChangeActivity offCircles = Robolectric.buildActivity(InfoChangeActivity.class).setup().get();
		waitFor(() -> offCircles.list.size() == 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(offCircles.infoChangeGrid).contains("球友交流"));
		shadowOf(offCircles.infoChangeGrid).performItemClick(0);
		InfoChangeArea2Activity offArea = open(InfoChangeArea2Activity.class, offCircles);
		waitFor(() -> offArea.footView == null);
		// Offline, a freshly opened circle shows no posts.
		assertEquals(0, offArea.infoChangeList.size());
		// a cached post opens
		shadowOf(paged.infoChangeListView).performItemClick(4);
		// A post opened from the cache shows the grade label with no grade name.
		assertEquals("等级：", open(InfoChangeDetailActivity.class, paged).gradeNameView.getText().toString());

		// server back: writing from the cached circle (its id read back as a number) picks that circle
		RemoteConnect.setPort(String.valueOf(app.server.port()));
		offArea.editInfoChangeBtn.performClick();
		SendInfoChangeActivity send = open(SendInfoChangeActivity.class, offArea);
		waitFor(() -> send.infoChangelist.size() == 4);
		// The circle id read back from the local database reaches the editor as "1".
		assertEquals("1", send.cateId);
	}

	/** Opens circle "晒图" from the circles screen and its newest post (12 replies, pictures, child replies). */
	private InfoChangeDetailActivity openSeededPost(InfoChangeArea2Activity[] areaOut) {
		InfoChangeActivity circles = Robolectric.buildActivity(InfoChangeActivity.class).setup().get();
		waitFor(() -> circles.list.size() == 4);
		// Position 3 is the circle "晒图".
		shadowOf(circles.infoChangeGrid).performItemClick(3);
		InfoChangeArea2Activity area = open(InfoChangeArea2Activity.class, circles);
		waitFor(() -> area.infoChangeList.size() == 2);
		shadowOf(area.infoChangeListView).performItemClick(0);
		if (areaOut != null) areaOut[0] = area;
		InfoChangeDetailActivity detail = open(InfoChangeDetailActivity.class, area);
		// The post has 12 replies, so the first page holds 10.
		waitFor(() -> detail.replyList.size() == 10 && detail.footView == null);
		return detail;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void readPostPicturesFullScreenRepliesMoreAndChildReplies() {
		// a child reply posted yesterday at 12:05 reads as 12:05, not 00:05
		Calendar y = Calendar.getInstance();
		y.add(Calendar.DAY_OF_YEAR, -1);
		// The date is computed at run time, so the "昨天" label is tested whatever day the test
		// runs.
		app.server.store().children.get(0).time = new SimpleDateFormat("yyyy-MM-dd").format(y.getTime()) + " 12:05:00";
		InfoChangeDetailActivity detail = openSeededPost(null);
		assertEquals("单打战术的心得", detail.infoChangeTitleView.getText().toString());
		assertTrue(detail.infoChangeContentView.getText().toString().startsWith("最近练习单打战术"));
		assertEquals(3, detail.picList.size());
		// A null convertView builds a new row. This row is kept and clicked again further down for
		// its child replies.
		View row = detail.icrAdapter.getView(0, null, detail.replyListView);
		String first = texts(row);
		assertTrue(first, first.contains("12楼：说得对") && first.contains("查看更多2条消息"));
		assertEquals("昨天 12:05", ((List<Map<?, ?>>) detail.replyList.get(0).get("replyChildList")).get(0).get("childreply_time"));

		// a picture full screen, paging to the next one
		shadowOf(detail.picArea).performItemClick(1);
		ImageShowActivity show = open(ImageShowActivity.class, detail);
		// The counter is 1-based, so position 1 of 3 pictures reads "2/3".
		assertEquals("2/3", show.pageNumberView.getText().toString());
		show.imagePager.setCurrentItem(2);
		assertEquals("3/3", show.pageNumberView.getText().toString());

		// more replies, then every child reply of the first one
		detail.llMore.performClick();
		waitFor(() -> detail.replyList.size() == 12);
		row.findViewById(R.id.info_more_child_reply).performClick();
		waitFor(() -> ((List<?>) detail.replyList.get(0).get("replyChildList")).size() == 5);
		assertEquals("回复5：同意楼上。", ((List<Map<?, ?>>) detail.replyList.get(0).get("replyChildList")).get(4).get("content"));
		// the page scrolls as a whole: every reply and every loaded child reply is laid out in it, none clipped
		View page = detail.getWindow().getDecorView();
		// An exact 480×800 measure and layout give every view real bounds. A ListView only lays
		// out the rows that fit, so 12 children means no reply was clipped.
		page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, 480, 800);
		ListView replies = detail.replyListView;
		assertEquals(12, replies.getChildCount());
		assertTrue(replies.getChildAt(11).getBottom() <= replies.getHeight());
		ListView children = (ListView) replies.getChildAt(0).findViewById(R.id.reply_child_list);
		assertEquals(5, children.getChildCount());
		assertTrue(children.getChildAt(4).getBottom() <= children.getHeight());
	}

	@Test
	public void likePostAndReplyOnceThenReplyToPostAndToReplyWhenLoggedIn() {
		InfoChangeArea2Activity[] area = new InfoChangeArea2Activity[1];
		InfoChangeDetailActivity detail = openSeededPost(area);
		// like the post: the count goes up; a second like is refused
		detail.mainProve.performClick();
		// the count shows once the "+1" has floated for a second
		waitFor(() -> {
			// Each round moves the main looper clock on 200 ms, so the one-second "+1" animation
			// ends after about five rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return "2".equals(detail.likeNumView.getText().toString());
		});
		detail.mainProve.performClick();
		waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));

		// like a reply (floor 11, 2 likes), a second like refused
		ShadowToast.reset();
		// Position 1 is floor 11. Each getView call builds a fresh row with its own click handler.
		detail.icrAdapter.getView(1, null, detail.replyListView).findViewById(R.id.ll_prove).performClick();
		waitFor(() -> "3".equals(detail.replyList.get(1).get("proveCount")));
		detail.icrAdapter.getView(1, null, detail.replyListView).findViewById(R.id.ll_prove).performClick();
		waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));

		// replying needs a login; then an empty reply is refused, a reply goes on top
		detail.Loginll.performClick();
		assertEquals(ThirdLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		app.logIn("liming@example.com");
		detail.Loginll.performClick();
		assertEquals(View.VISIBLE, detail.replyll.getVisibility());
		detail.replyBtn.performClick();
		assertEquals("回复内容不能为空!", ShadowToast.getTextOfLatestToast());
		detail.replyContentView.setText("我也来说两句");
		detail.replyBtn.performClick();
		waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("我也来说两句", detail.replyList.get(0).get("replyContent"));
		// the reply just posted can be liked too
		detail.icrAdapter.getView(0, null, detail.replyListView).findViewById(R.id.ll_prove).performClick();
		waitFor(() -> "1".equals(detail.replyList.get(0).get("proveCount")));

		// 更多 to the end of the list
		detail.llMore.performClick();
		// 13 is the seeded 12 plus the reply just posted.
		waitFor(() -> detail.replyList.size() == 13 && detail.footView == null);
		detail.llMore.performClick();
		waitFor(() -> detail.isLastRow && detail.footView == null);

		// reply to a reply (floor 11): the list reloads with it under that reply, and 更多 loads on again
		ShadowToast.reset();
		// Floor 11 is now at position 2, because the new reply went on top.
		detail.icrAdapter.getView(2, null, detail.replyListView).findViewById(R.id.talk_lo).performClick();
		assertTrue(detail.replyContentView.getHint().toString().startsWith("回复"));
		detail.replyContentView.setText("同意楼上");
		detail.replyBtn.performClick();
		waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()) && detail.footView == null
				&& detail.replyList.size() == 10);
		assertEquals("我也来说两句", detail.replyList.get(0).get("replyContent"));
		assertEquals("44", detail.replyList.get(2).get("replyId"));
		assertTrue(detail.replyList.get(2).get("replyChildList").toString().contains("content=同意楼上"));
		detail.llMore.performClick();
		waitFor(() -> detail.replyList.size() == 13 && detail.footView == null);

		// back in the circle, the post's row shows the new like count
		detail.finish();
		// This hands the detail screen's result to the circle, as the framework would when the
		// detail screen finishes.
		shadowOf(area[0]).receiveResult(new Intent(area[0], InfoChangeDetailActivity.class),
				shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("2", area[0].infoChangeList.get(0).get("infoChangeLikeNum").toString());
	}

	/** Logged in, circle "球友交流" open. */
	private InfoChangeArea2Activity openFirstCircleLoggedIn() {
		app.logIn("liming@example.com");
		InfoChangeActivity circles = Robolectric.buildActivity(InfoChangeActivity.class).setup().get();
		waitFor(() -> circles.list.size() == 4);
		shadowOf(circles.infoChangeGrid).performItemClick(0);
		InfoChangeArea2Activity area = open(InfoChangeArea2Activity.class, circles);
		waitFor(() -> area.infoChangeList.size() == 10);
		return area;
	}

	@Test
	public void writePostWithPhotosTitleAndContentRequiredThenCircleShowsIt() throws Exception {
		InfoChangeArea2Activity area = openFirstCircleLoggedIn();
		area.editInfoChangeBtn.performClick();
		Intent toEditor = peek(area);
		SendInfoChangeActivity send = open(SendInfoChangeActivity.class, area);
		waitFor(() -> send.infoChangelist.size() == 4);
		assertEquals("球友交流", send.infoChangeNameView.getText().toString());

		// pick the circle
		send.rl.performClick();
		Intent req = peek(send);
		SelectInfoChangeActivity select = open(SelectInfoChangeActivity.class, send);
		shadowOf(select.infoChangeListView).performItemClick(1);
		shadowOf(send).receiveResult(req, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("约球", send.infoChangeNameView.getText().toString());
		send.rl.performClick();
		req = peek(send);
		select = open(SelectInfoChangeActivity.class, send);
		shadowOf(select.infoChangeListView).performItemClick(0);
		shadowOf(send).receiveResult(req, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("球友交流", send.infoChangeNameView.getText().toString());

		// photos from the gallery, each uploaded; the add tile goes after the eighth
		java.io.File png = photo("court.png");
		// Each round taps the last tile, which is the add tile.
		for (int n = 1; n <= 8; n++) {
			shadowOf(send.picArea).performItemClick(send.picList.size() - 1);
			req = peek(send);
			SelectPicActivity pick = open(SelectPicActivity.class, send);
			pick.findViewById(R.id.btn_pick_photo).performClick();
			// The gallery result goes to the picker, and the picker's result goes back to the
			// editor under the editor's own request intent.
			shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
			shadowOf(send).receiveResult(req, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
			int photos = n;
			// The next pick waits until both this upload has arrived and the progress dialog is
			// gone.
			waitFor(() -> app.server.store().uploads.size() == photos && !send.progressDialog.isShowing());
		}
		// After the eighth photo there is no add tile, so the list holds only the 8 photos.
		assertEquals(8, send.picList.size());
		// Drains the intents started so far, so the check below sees only what the next tap
		// starts.
		while (shadowOf(send).getNextStartedActivity() != null) { /* the gallery intents */ }
		shadowOf(send.picArea).performItemClick(7);
		assertEquals(null, shadowOf(send).getNextStartedActivity());

		// title and content required
		send.sendBtn.performClick();
		assertEquals("标题不能为空!", ShadowToast.getTextOfLatestToast());
		// The "%" and "&" check that title and content come back exactly as typed.
		send.infoTitleView.setText("新球拍试打 100%Carbon");
		send.sendBtn.performClick();
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		send.infoContentView.setText("拍框100%Carbon，手感不错 & 推荐。");
		send.sendBtn.performClick();
		waitFor(() -> send.isFinishing());
		assertEquals("发布成功，请刷新!", ShadowToast.getTextOfLatestToast());

		// the circle reloads with the new post on top, its eight photos stored, title and content as typed
		shadowOf(area).receiveResult(toEditor, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		waitFor(() -> area.infoChangeList.size() == 10 && area.footView == null);
		assertEquals("新球拍试打 100%Carbon", area.infoChangeList.get(0).get("infoChangeTitle"));
		assertEquals("8", area.infoChangeList.get(0).get("infoChangePicNum"));
		// The content is checked in the server's store, because the circle list shows only the
		// title.
		assertEquals("拍框100%Carbon，手感不错 & 推荐。", app.server.store().posts().get(0).body);
	}

	@Test
	public void cameraButtonOpensEditorWithThePhoto() throws Exception {
		InfoChangeActivity circles = Robolectric.buildActivity(InfoChangeActivity.class).setup().get();
		circles.uploadIV.performClick();
		Intent camera = shadowOf(circles).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes its picture where it was asked to
		java.io.File out = new java.io.File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try {
			out.getAbsoluteFile().getParentFile().mkdirs();
			java.nio.file.Files.copy(photo("cam.png").toPath(), out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			// Null data, because the picture is only in the file named by EXTRA_OUTPUT.
			shadowOf(circles).receiveResult(camera, Activity.RESULT_OK, null);
			SendInfoChangeActivity send = open(SendInfoChangeActivity.class, circles);
			assertEquals(out.getAbsolutePath(), send.getIntent().getStringExtra("imgPath"));
			// 2 is the one photo plus the add tile.
			waitFor(() -> send.picList.size() == 2);
			assertEquals(app.server.store().uploads.keySet().iterator().next(), send.picList.get(0).get("infoPicAreaName"));
		} finally {
			// Deleted so the file does not outlive the test.
			out.delete();
		}
	}

	@Test
	public void myPostsOfTheCircle() {
		InfoChangeArea2Activity area = openFirstCircleLoggedIn();
		area.myPostImgView.performClick();
		MyInfoChangeAreaActivity mine = open(MyInfoChangeAreaActivity.class, area);
		// Six posts in this circle, all by the user whose id is checked below.
		waitFor(() -> mine.infoChangeList.size() == 6);
		for (java.util.HashMap<String, Object> row : mine.infoChangeList) {
			assertEquals("2", row.get("userId"));
		}
	}

	/** A small PNG in the app's files dir, as a picked or taken photo. */
	private static java.io.File photo(String name) throws Exception {
		java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xff2e7d32);
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) {
			bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}

	static <T extends Activity> T open(Class<T> c, Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	static Intent peek(Activity a) {
		// Reads the request without removing it. It is passed later to receiveResult so the result
		// reaches the caller as that request.
		return shadowOf(a).peekNextStartedActivityForResult().intent;
	}

	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		// setSelection only takes effect once the list is laid out, so the looper runs until the
		// last row is visible.
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// The idle scroll state is delivered by hand. The next page is loaded from that callback.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Writes a post from a circle's 发帖 button; the editor's result goes back to the circle. */
	private static void writePostFrom(InfoChangeArea2Activity area, String title) {
		area.editInfoChangeBtn.performClick();
		Intent toEditor = peek(area);
		SendInfoChangeActivity send = open(SendInfoChangeActivity.class, area);
		waitFor(() -> send.infoChangelist.size() == 4);
		send.infoTitleView.setText(title);
		send.infoContentView.setText("手感不错，推荐。");
		send.sendBtn.performClick();
		waitFor(send::isFinishing);
		shadowOf(area).receiveResult(toEditor, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
	}

	@Test
	public void circleListsPageOnAfterAPostAndTheirLoadingRowOpensNothing() {
		InfoChangeArea2Activity area = openFirstCircleLoggedIn();
		// the loading row, tapped while the next page loads, is no post
		scrollToEnd(area.infoChangeListView);
		// The last row is the loading footer while the next page is in flight.
		shadowOf(area.infoChangeListView).performItemClick(area.infoChangeListView.getCount() - 1);
		assertEquals(null, shadowOf(area).getNextStartedActivity());
		waitFor(() -> area.infoChangeList.size() == 12 && area.footView == null);
		scrollToEnd(area.infoChangeListView);
		waitFor(() -> area.isLastRow && area.footView == null);
		// a post reloads the circle from its first page, and paging goes on to the end again
		writePostFrom(area, "新球拍试打");
		waitFor(() -> area.infoChangeList.size() == 10 && area.footView == null);
		scrollToEnd(area.infoChangeListView);
		// 13 is the 12 posts plus the one just written.
		waitFor(() -> area.infoChangeList.size() == 13 && area.footView == null);

		// the 全部 page and my posts (pages of 4): their loading rows open nothing either
		app.server.store().pageSize = 4;
		InfoChangeMainActivity main = Robolectric.buildActivity(InfoChangeMainActivity.class).setup().get();
		main.tabHost.setCurrentTab(1);
		InfoChangeAreaActivity all = (InfoChangeAreaActivity) main.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> all.infoChangeList.size() == 4 && all.footView == null);
		scrollToEnd(all.infoChangeListView);
		// With pages of 4, position 4 is the loading row.
		shadowOf(all.infoChangeListView).performItemClick(4);
		assertEquals(null, shadowOf(all).getNextStartedActivity());
		area.myPostImgView.performClick();
		MyInfoChangeAreaActivity mine = open(MyInfoChangeAreaActivity.class, area);
		waitFor(() -> mine.infoChangeList.size() == 4 && mine.footView == null);
		scrollToEnd(mine.infoChangeListView);
		shadowOf(mine.infoChangeListView).performItemClick(4);
		assertEquals(null, shadowOf(mine).getNextStartedActivity());
		// 7 is the 6 seeded posts plus the one written above.
		waitFor(() -> mine.infoChangeList.size() == 7 && mine.footView == null);
	}

	@Test
	public void aReplyShowsWhatWasSentAndFailedRepliesOrReloadsLoseNothing() throws Exception {
		app.logIn("liming@example.com");
		InfoChangeDetailActivity detail = openSeededPost(null);
		// a scroll while the reply is on its way clears the box, not the reply
		detail.replyContentView.setText("好帖");
		detail.replyBtn.performClick();
		// An ACTION_UP on the scroll view while the reply is in flight.
		detail.sv.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("", detail.replyContentView.getText().toString());
		waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("好帖", detail.replyList.get(0).get("replyContent"));
		// The progress dialog is released (null) once the reply has been handled.
		assertEquals(null, detail.progressDialog);

		// a reply to a reply goes through, then the network drops before the list reloads: the replies stay
		ShadowToast.reset();
		int children = app.server.store().children.size();
		detail.icrAdapter.getView(1, null, detail.replyListView).findViewById(R.id.talk_lo).performClick();
		detail.replyContentView.setText("同意");
		detail.replyBtn.performClick();
		while (app.server.store().children.size() == children) Thread.sleep(5);
		try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			RemoteConnect.setPort(String.valueOf(gone.getLocalPort()));
		}
		waitFor(() -> "评论成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Gives the reload time to fail on the dead port. The waitFor after it idles the looper
		// once to deliver that failure.
		Thread.sleep(500);
		waitFor(() -> true);
		// 10 replies plus the one posted first in this test: the failed reload kept the list.
		assertEquals(11, detail.replyList.size());
		RemoteConnect.setPort(String.valueOf(app.server.port()));

		// a reply to a deleted reply, or to a deleted post, fails and says so
		com.garrivik.stubserver.Store store = app.server.store();
		detail.icrAdapter.getView(1, null, detail.replyListView).findViewById(R.id.talk_lo).performClick();
		// The target reply is deleted after the tap, so the reply goes to a reply that no longer
		// exists.
		store.comments.remove(store.comment(com.garrivik.stubserver.Store.Kind.POST, Integer.parseInt(detail.replyList.get(1).get("replyId").toString())));
		detail.replyContentView.setText("还在吗");
		detail.replyBtn.performClick();
		waitFor(() -> "评论失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, detail.progressDialog);
		ShadowToast.reset();
		detail.sv.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		store.items.remove(store.item(com.garrivik.stubserver.Store.Kind.POST, Integer.parseInt(detail.postId)));
		detail.replyContentView.setText("还在吗");
		detail.replyBtn.performClick();
		waitFor(() -> "评论失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, detail.progressDialog);
		// opened again, the deleted post's page scrolls to its end
		InfoChangeDetailActivity deleted = Robolectric.buildActivity(InfoChangeDetailActivity.class, detail.getIntent()).setup().get();
		waitFor(() -> deleted.footView == null);
		View page = deleted.getWindow().getDecorView();
		// A page only 200 px high is shorter than its content, so the scroll view has room to
		// scroll.
		page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		page.layout(0, 0, 480, 200);
		deleted.sv.scrollTo(0, 10000);
		assertTrue(deleted.sv.getScrollY() > 0);
		waitFor(() -> deleted.footView == null);
	}

	/** J10, J11: circle icons and a post's one picture at URLs without a dot show. */
	@Test
	public void picturesAtUrlsWithoutADot() {
		com.garrivik.stubserver.Store s = app.server.store();
		String icon = Pictures.noDot(app, "icon");
		s.categories(com.garrivik.stubserver.Store.CateKind.ZONE).forEach(c -> c.logo = icon);
		List<String> pics = s.item(com.garrivik.stubserver.Store.Kind.POST, 19).pics;
		pics.clear();
		pics.add(Pictures.noDot(app, "pic"));
		InfoChangeActivity circles = Robolectric.buildActivity(InfoChangeActivity.class).setup().get();
		waitFor(() -> circles.list.size() == 4);
		Pictures.waitForRow(circles.icAdapter, 0, circles.infoChangeGrid, R.id.info_change_item_icon);
		InfoChangeDetailActivity detail = openSeededPost(null);
		waitFor(() -> detail.picList.size() == 1 && detail.picList.get(0).containsKey("index"));
	}
}
