package com.garrivik.wangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.garrivik.stubserver.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J21 the live room and its player, J22 a live session with its comments. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
	@Rule
	public AppRule app = new AppRule();

	/** J21: sessions grouped by day, channel tiles; a tile plays its stream; a session opens its detail. */
	@Test
	public void liveRoomListsSessionsAndPlaysChannel() {
		RealTimeVideoActivity room = Robolectric.buildActivity(RealTimeVideoActivity.class,
				new Intent().putExtra("source", "1")).setup().get();
		GridView grid = room.findViewById(R.id.channel_list);
		ListView list = room.findViewById(R.id.realtime_video_list);
		AppRule.waitFor(() -> grid.getAdapter().getCount() > 0);
		// Only rows that are neither header nor footer are read, each view's texts followed by a
		// newline.
		assertEquals("体育频道\n羽毛球频道\n", rows(grid.getAdapter(), grid));
		// Sessions are grouped under a date header with its weekday, then time, title and status
		// for each session.
		assertEquals("5月10日\n星期六\n14:00\n全国羽毛球锦标赛 男单决赛\n未直播\n"
				+ "16:30\n全国羽毛球锦标赛 女单决赛\n未直播\n"
				+ "5月11日\n星期日\n19:00\n业余联赛 混双半决赛\n正在直播\n", rows(list.getAdapter(), list));

		grid.performItemClick(null, 1, 1);
		Intent play = shadowOf(room).getNextStartedActivity();
		// The second tile hands its stream URL to the player.
		assertEquals(app.server.base() + "/live/5.m3u8", play.getStringExtra("url"));
		Activity player = Robolectric.buildActivity(VideoVitamioActivity.class, play).setup().get();
		Dialog opening = ShadowDialog.getLatestDialog();
		assertTrue(opening instanceof CustomProgressDialog);
		// The opening dialog has to close by itself while the player stays open.
		AppRule.waitFor(() -> !opening.isShowing());
		assertFalse(player.isFinishing());

		list.performItemClick(null, 2, 2);
		assertEquals("3", shadowOf(room).getNextStartedActivity().getStringExtra("liveId"));
	}

	/** J21: a channel without a stream URL: the player reports the failure and closes. */
	@Test
	public void playerClosesOnEmptyUrl() {
		Activity player = Robolectric.buildActivity(VideoVitamioActivity.class,
				new Intent().putExtra("url", "")).setup().get();
		// An empty URL makes the player report a failure and finish on its own.
		AppRule.waitFor(player::isFinishing);
		assertEquals("播放失败，请选择其他频道!", ShadowToast.getTextOfLatestToast());
	}

	/** J22: body and first comments, more comments until none are left, an empty comment refused, a comment posted. */
	@Test
	public void liveSessionShowsCommentsAndTakesOne() {
		app.logIn("liming@example.com");
		RealTimeVideoDetailActivity detail = Robolectric.buildActivity(RealTimeVideoDetailActivity.class,
				new Intent().putExtra("liveId", "3")).setup().get();
		TextView title = detail.findViewById(R.id.realtime_video_title);
		TextView more = detail.findViewById(R.id.tvMore);
		ListView replies = detail.findViewById(R.id.reply_list);
		// The title is filled and the footer removed only once the detail and its first comments
		// have arrived.
		AppRule.waitFor(() -> title.length() > 0 && replies.getFooterViewsCount() == 0);
		assertEquals("业余联赛 混双半决赛", title.getText().toString());
		assertTrue(detail.createTimeView.length() > 0);
		WebView body = detail.findViewById(R.id.realtime_video_content);
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("业余联赛混双半决赛，正在直播。"));
		assertEquals(10, replies.getAdapter().getCount());
		// Comments are newest first; each shows name with location, date, then text.
		assertTrue(rows(replies.getAdapter(), replies).startsWith("游客[上海市浦东新区]\n2014-06-01\n第12条直播评论：加油！\n"));
		assertEquals(View.VISIBLE, more.getVisibility());

		detail.findViewById(R.id.llMore).performClick();
		AppRule.waitFor(() -> replies.getAdapter().getCount() == 12);
		assertTrue(rows(replies.getAdapter(), replies).contains("第1条直播评论：加油！"));
		detail.findViewById(R.id.llMore).performClick();
		// A tap with nothing more to load changes the label to "没有了".
		AppRule.waitFor(() -> "没有了".contentEquals(more.getText()));

		detail.findViewById(R.id.reply_btn).performClick();
		assertEquals("回复内容不能为空!", ShadowToast.getTextOfLatestToast());
		detail.replyContentView.setText("好球！");
		detail.findViewById(R.id.reply_btn).performClick();
		AppRule.waitFor(() -> "发表成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AppRule.texts(replies.getAdapter().getView(0, null, replies)).contains("好球！"));
		Store.Comment posted = app.server.store().comments(Store.Kind.LIVE, 3).get(0);
		assertEquals("好球！", posted.content);
		assertEquals(app.server.store().userByEmail("liming@example.com").id, posted.userId);
		// a comment the server refuses (the session is gone) closes the dialog and says so; nothing is listed
		int listed = replies.getAdapter().getCount();
		app.server.store().items.remove(app.server.store().item(Store.Kind.LIVE, 3));
		detail.replyContentView.setText("再来！");
		detail.findViewById(R.id.reply_btn).performClick();
		AppRule.waitFor(() -> "发表失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(detail.progressDialog);
		assertEquals(listed, replies.getAdapter().getCount());
	}

	private static String rows(ListAdapter a, ViewGroup parent) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			// A negative view type marks header and footer views, which hold no session.
			if (a.getItemViewType(i) >= 0) {
				sb.append(AppRule.texts(a.getView(i, null, parent)));
			}
		}
		return sb.toString();
	}

	/** J21: a tap on the loading footer before the sessions arrive opens nothing; a channel of a session's day listed before it leaves that day's header to the session. */
	@Test
	public void liveRoomFooterTapAndDayHeaderAfterChannel() {
		Store s = app.server.store();
		// Moving this channel to the same day, before 14:00, puts it ahead of the sessions; that
		// day's header must still come before the first session.
		s.item(Store.Kind.LIVE, 5).time = "2014-05-10 08:00:00";
		RealTimeVideoActivity room;
		ListView list;
		// Holding the store's lock keeps the server from answering, so row 0 is still the loading
		// footer when it is tapped.
		synchronized (s) { // the server answers the list only after the tap
			room = Robolectric.buildActivity(RealTimeVideoActivity.class, new Intent().putExtra("source", "1")).setup().get();
			list = room.findViewById(R.id.realtime_video_list);
			list.performItemClick(null, 0, 0);
			assertNull(shadowOf(room).getNextStartedActivity());
		}
		GridView grid = room.findViewById(R.id.channel_list);
		AppRule.waitFor(() -> grid.getAdapter().getCount() > 0);
		assertTrue(rows(list.getAdapter(), list).startsWith("5月10日\n星期六\n14:00\n全国羽毛球锦标赛 男单决赛\n"));
	}

	/** J21: a channel's logo at a URL without a dot shows. */
	@Test
	public void channelLogoAtAUrlWithoutADot() {
		String logo = Pictures.noDot(app, "logo");
		app.server.store().items(Store.Kind.LIVE).forEach(l -> l.logo = logo);
		RealTimeVideoActivity room = Robolectric.buildActivity(RealTimeVideoActivity.class,
				new Intent().putExtra("source", "1")).setup().get();
		GridView grid = room.findViewById(R.id.channel_list);
		AppRule.waitFor(() -> grid.getAdapter().getCount() > 0);
		Pictures.waitForRow(grid.getAdapter(), 0, grid, R.id.ivChannelIcon);
	}
}
