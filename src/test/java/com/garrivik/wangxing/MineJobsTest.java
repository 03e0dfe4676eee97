/*
 * Drives the favourites list, the activity feed, a user's profile and the profile edit screen
 * under Robolectric, against the stub server that the AppRule holds. Each test seeds or edits the
 * server's Store and logs a user in. It then opens the screen from the main screen's side drawer
 * or with an explicit Intent. AppRule.waitFor polls until background loads settle, and the test
 * asserts on the activities' list fields, toasts, dialogs and started intents. Paging runs through
 * scrollToEnd, which reports the list as stopped at its last row so the screen's scroll listener
 * asks for the next page.
 */
package com.garrivik.wangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import com.garrivik.data.DirectoryBuilder;
import com.garrivik.stubserver.Store;
import com.garrivik.util.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J31 favourites, J30 my activity feed, J29 a user's profile, J28 edit my profile. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
	/**
	 * A new rule for each test. Its server gives the Store that the helpers below edit directly
	 * and that the assertions read back.
	 */
	@Rule
	public AppRule app = new AppRule();

	/**
	 * Adds a favourite owned by "u:2" that points at item linkId of the given type. The store
	 * hands out the id, so repeated calls get distinct ids, and for single-digit ids each gets a
	 * distinct, later time.
	 */
	private void favourite(int type, int linkId) {
		Store s = app.server.store();
		Store.Favourite f = new Store.Favourite();
		f.id = s.nextFavouriteId();
		f.owner = "u:2";
		f.type = type;
		f.linkId = linkId;
		f.time = "2014-05-0" + f.id + " 10:00:00";
		s.favourites.add(f);
	}

	/** The drawer entry, followed. */
	private static <T extends Activity> T fromDrawer(int id, Class<T> screen) {
		// setup() creates, starts and resumes the main screen so its drawer exists. The recorded
		// start is checked against the expected screen, and that screen is then built from the
		// same Intent so its extras reach it.
		SetMainActivity main = Robolectric.buildActivity(SetMainActivity.class).setup().get();
		main.side_drawer.findViewById(id).performClick();
		Intent i = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Scrolls to the bottom as the user does: the list's scroll listener sees it stop there. */
	private static void scrollToEnd(ListView list) {
		AppRule.waitFor(() -> true);
		list.setSelection(list.getCount() - 1);
		// Lays the list out at a fixed 480x800 so the selected last row is placed among its
		// children before the listener is told the scroll stopped.
		list.layout(0, 0, 480, 800);
		// The listener is called directly with the idle state, as a finished fling would call it.
		// Seeing the last row in that state is what makes the screen load its next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Returns the Intent the tap started, or null when it started nothing. getNextStartedActivity
	 * also removes the Intent from the queue, so later calls see only newer starts.
	 */
	private static Intent clickRow(CollectActivity c, int position) {
		c.collectListView.performItemClick(null, position, 0);
		return shadowOf(c).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void favouritesListPageOpenEachKindAndRemove() {
		app.logIn("liming@example.com");
		// A page size of 3 with four favourites (types 1 to 4) gives a first page of three rows.
		// The fourth row comes only after a scroll.
		app.server.store().pageSize = 3;
		for (int type = 1; type <= 4; type++) favourite(type, 1);
		CollectActivity c = fromDrawer(R.id.favorite_btn, CollectActivity.class);
		// The first page is in: three rows and no loading footer.
		AppRule.waitFor(() -> c.collectList.size() == 3 && c.footView == null);
		scrollToEnd(c.collectListView);
		// the loading row is the fourth: a tap or a long press on it does nothing
		assertEquals(null, clickRow(c, 3));
		// The long-press listener returns false for the loading row and shows no confirmation
		// dialog.
		assertTrue(!c.collectListView.getOnItemLongClickListener().onItemLongClick(c.collectListView, null, 3, 0));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// The second page adds the fourth favourite. One more scroll finds nothing further and
		// sets isLastRow.
		AppRule.waitFor(() -> c.collectList.size() == 4 && c.footView == null);
		scrollToEnd(c.collectListView);
		AppRule.waitFor(() -> c.isLastRow);

		// Each row opens a different screen. Row 0 carries equiFlag "1", and row 1 a URL on the
		// stub server. Row 2 carries a document map whose id is the linkId 1, and row 3 a notice
		// detail without equiFlag.
		assertEquals("1", clickRow(c, 0).getStringExtra("equiFlag"));
		assertTrue(clickRow(c, 1).getStringExtra("url").startsWith(app.server.base()));
		assertEquals("1", ((HashMap<?, ?>) clickRow(c, 2).getSerializableExtra("onlineDocItem")).get("onlineDocListId"));
		Intent notice = clickRow(c, 3);
		assertEquals(".NoticeDetailActivity", notice.getComponent().getShortClassName());
		assertEquals(null, notice.getStringExtra("equiFlag"));

		// A long press on the first row asks to remove that favourite. Confirming deletes it on
		// the server, and the list reloads to the three that remain.
		c.collectListView.getOnItemLongClickListener().onItemLongClick(c.collectListView, null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消该收藏？", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRule.waitFor(() -> app.server.store().favourites.size() == 3);
		assertEquals(3, c.collectList.size());
		assertEquals("3", c.collectList.get(0).get("noticeType"));
	}

	/** The first row whose key holds the value, drawn by the list's adapter. */
	private static View row(UserDynActivity d, String key, String value) {
		// Scans from the top for the first row whose map value equals value. With no match, get
		// runs past the end and throws, which fails the test. getView with a null convert view
		// builds a fresh row bound to the current map.
		int i = 0;
		while (!value.equals(d.dynList.get(i).get(key))) i++;
		return d.udAdapter.getView(i, null, d.dynListView);
	}

	@Test
	public void activityFeedPagesLikesOnceAndOpensSources() {
		app.logIn("liming@example.com");
		UserDynActivity d = fromDrawer(R.id.dyn_btn, UserDynActivity.class);
		// The first page holds ten entries.
		AppRule.waitFor(() -> d.dynList.size() == 10 && d.footView == null);
		// Scrolls and waits out each page load until the screen marks the last row reached, so
		// dynList ends up holding the whole feed.
		while (!d.isLastRow) {
			scrollToEnd(d.dynListView);
			AppRule.waitFor(() -> d.footView == null);
		}
		// The full feed is every stored comment except those of kind LIVE.
		assertEquals(app.server.store().comments.stream().filter(c -> c.kind != Store.Kind.LIVE).count(), d.dynList.size());

		// proveCount is kept as text in the row map. A like must raise it by exactly one.
		int likes = Integer.parseInt(d.dynList.get(0).get("proveCount").toString());
		// A new row view is built for each click so the like control works on the map as it is
		// now.
		d.udAdapter.getView(0, null, d.dynListView).findViewById(R.id.like_lo).performClick();
		AppRule.waitFor(() -> String.valueOf(likes + 1).equals(d.dynList.get(0).get("proveCount")));
		d.udAdapter.getView(0, null, d.dynListView).findViewById(R.id.like_lo).performClick();
		// A second like on the same entry is refused with a toast, and the count stays at likes +
		// 1.
		AppRule.waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(likes + 1), d.dynList.get(0).get("proveCount"));

		// A type "1" row starts the notice detail at once. A type "0" row starts its screen only
		// after a load, so that start is awaited before it is read.
		row(d, "type", "1").findViewById(R.id.ori_info).performClick();
		assertEquals(".NoticeDetailActivity", shadowOf(d).getNextStartedActivity().getComponent().getShortClassName());
		row(d, "type", "0").findViewById(R.id.ori_info).performClick();
		AppRule.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent post = shadowOf(d).getNextStartedActivity();
		assertEquals(".InfoChangeDetailActivity", post.getComponent().getShortClassName());
		assertTrue(((HashMap<?, ?>) post.getSerializableExtra("infoItem")).get("infoChangeTitle") != null);
	}

	/** The avatar view shows a loaded bitmap, not the layout's placeholder. */
	private static boolean avatarShown(UserCenterActivity u) {
		// A BitmapDrawable that was not created from a resource id is a picture decoded at run
		// time rather than the layout's placeholder. getCreatedFromResId is zero or less when no
		// resource was used.
		android.graphics.drawable.Drawable d = ((ImageView) u.findViewById(R.id.user_info_icon)).getDrawable();
		return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() <= 0;
	}

	@Test
	public void profileFromAnAuthorLinkAndFromTheDrawerShowsLevelScoreAvatarAndActivity() {
		app.logIn("liming@example.com");
		UserDynActivity feed = fromDrawer(R.id.dyn_btn, UserDynActivity.class);
		AppRule.waitFor(() -> feed.footView == null);
		// Tapping the avatar on the first entry by user 3 starts that user's profile. The captured
		// Intent is reused so the profile receives its extras.
		row(feed, "userId", "3").findViewById(R.id.user_icon).performClick();
		Intent link = shadowOf(feed).getNextStartedActivity();
		UserCenterActivity u = Robolectric.buildActivity(UserCenterActivity.class, link).setup().get();
		// The level text, the end of the activity load and the avatar arrive separately, so all
		// three are awaited together.
		AppRule.waitFor(() -> text(u, R.id.level).length() > 0 && u.footView == null && avatarShown(u));
		assertEquals("新手", text(u, R.id.level));
		assertEquals("30", text(u, R.id.score));
		assertEquals("王芳", text(u, R.id.user_info_name));
		assertTrue(u.dynList.size() > 0);
		// The profile's activity list holds only entries by user 3.
		for (HashMap<String, Object> m : u.dynList) assertEquals("3", m.get("userId"));

		// Writes an 8x8 picture under the config name and stores it as the user's icon preference.
		// The own profile, opened from the drawer's login area, must then show it with the level
		// read for user 2.
		DirectoryBuilder.saveCfgFileByName(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "head_pic.jpg");
		PreferencesUtils.addConfigInfo(feed, "userIconUrl", "head_pic.jpg");
		UserCenterActivity me = fromDrawer(R.id.login_layout, UserCenterActivity.class);
		AppRule.waitFor(() -> avatarShown(me) && "球友".equals(text(me, R.id.level)));
	}

	/**
	 * Replaces the field's text as typing would. setText also notifies any text watchers on the
	 * field.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}


	@Test
	public void profileEditChecksTheMailUploadsANewAvatarAndShowsTheSavedFields() throws Exception {
		app.logIn("liming@example.com");
		Robolectric.buildActivity(SetMainActivity.class).setup();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// The form opens filled with the logged-in account's mail.
		assertEquals("liming@example.com", text(info, R.id.user_email));
		// An empty mail, then one with nothing after "@", are each rejected with a toast when
		// saving.
		type(info, R.id.user_email, "");
		info.findViewById(R.id.save_btn).performClick();
		assertEquals("邮箱不能为空!", ShadowToast.getTextOfLatestToast());
		type(info, R.id.user_email, "li.ming@");
		info.findViewById(R.id.save_btn).performClick();
		assertEquals("无效邮箱!", ShadowToast.getTextOfLatestToast());

		// The avatar pick chains two results. The edit screen starts the picker for a result, and
		// the picker starts the gallery for one. The gallery's result makes the picker finish. Its
		// result code and Intent are then handed back to the edit screen by hand, because the two
		// activities are separate controllers.
		info.findViewById(R.id.user_icon).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		SelectPicActivity select = Robolectric.buildActivity(SelectPicActivity.class, pick).setup().get();
		select.findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(select).getNextStartedActivityForResult().intent;
		// A 40x40 PNG written to a temp file is the picture the gallery returns, by its file URI.
		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(select).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(select.isFinishing());
		shadowOf(info).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

		type(info, R.id.user_email, "li.ming@example.com");
		type(info, R.id.user_name, "李明明");
		type(info, R.id.user_area, "广州市天河区");
		type(info, R.id.user_fixnumber, "020-1234567");
		// The women radio must reach the server as sex 1.
		info.findViewById(R.id.radio_women).performClick();
		info.findViewById(R.id.save_btn).performClick();
		AppRule.waitFor(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		// After a save with a new picture, the icon preference names head_pic.jpg and the server's
		// user 2 has a non-empty photo.
		assertEquals("head_pic.jpg", PreferencesUtils.getPreferenString(info, "userIconUrl", ""));
		Store.User u = app.server.store().user(2);
		assertEquals("李明明 li.ming@example.com 1 020-1234567", u.name + " " + u.email + " " + u.sex + " " + u.fixnumber);
		assertTrue(u.photo.length() > 0);

		// A new edit screen must read back every saved field, including the area, which the server
		// check above leaves out, and the checked radio.
		UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("李明明 li.ming@example.com 广州市天河区 020-1234567", text(again, R.id.user_name) + " "
				+ text(again, R.id.user_email) + " " + text(again, R.id.user_area) + " " + text(again, R.id.user_fixnumber));
		assertTrue(((RadioButton) again.findViewById(R.id.radio_women)).isChecked());
	}

	@Test
	public void profileSavedWithoutANewPictureKeepsTheAvatarAndAFailedSaveSaysSo() throws Exception {
		app.logIn("liming@example.com");
		Robolectric.buildActivity(SetMainActivity.class).setup();
		// Sets up an existing 8x8 avatar with its preference, plus a 40x40 temp.jpg in the image
		// cache, before the edit screen opens.
		DirectoryBuilder.saveCfgFileByName(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "head_pic.jpg");
		PreferencesUtils.addConfigInfo(org.robolectric.RuntimeEnvironment.getApplication(), "userIconUrl", "head_pic.jpg");
		// a picture picked in an edit the app was stopped in still lies in the image cache: it goes up with the next save
		DirectoryBuilder.saveFileByName(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), "temp.jpg");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		type(info, R.id.user_area, "广州市");
		info.findViewById(R.id.save_btn).performClick();
		AppRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		// After the save, the local head_pic.jpg still decodes to the 8-pixel picture.
		assertEquals(8, android.graphics.BitmapFactory.decodeFile(DirectoryBuilder.findCfgByName("head_pic.jpg")).getWidth());

		// the server out of reach: the save says it failed
		try (java.net.ServerSocket gone = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			com.garrivik.command.RemoteConnect.setPort(String.valueOf(gone.getLocalPort()));
		}
		info.findViewById(R.id.save_btn).performClick();
		AppRule.waitFor(() -> "修改失败!".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the progress bar is hidden again.
		assertEquals(View.GONE, info.findViewById(R.id.user_info_progressbar).getVisibility());
	}

	/** J31, J30, J29: a favourite's logo, a reply's source logo and a profile's avatar at URLs without a dot show. */
	@Test
	public void picturesAtUrlsWithoutADot() {
		// Every item logo and user 3's photo point at picture URLs without a dot. A page size of
		// 100 loads each list in one page.
		String logo = Pictures.noDot(app, "logo");
		app.server.store().items.forEach(i -> i.logo = logo);
		app.server.store().user(3).photo = Pictures.noDot(app, "face");
		app.server.store().pageSize = 100;
		app.logIn("liming@example.com");
		favourite(1, 1);
		CollectActivity c = fromDrawer(R.id.favorite_btn, CollectActivity.class);
		AppRule.waitFor(() -> c.collectList.size() == 1 && c.footView == null);
		Pictures.waitForRow(c.collectAdapter, 0, c.collectListView, R.id.notice_icon_small);

		UserDynActivity feed = fromDrawer(R.id.dyn_btn, UserDynActivity.class);
		AppRule.waitFor(() -> feed.footView == null);
		// Finds the first notice row (type "1") so that its logo view can be checked.
		int notice = 0;
		while (!"1".equals(feed.dynList.get(notice).get("type"))) notice++;
		Pictures.waitForRow(feed.udAdapter, notice, feed.dynListView, R.id.info_change_icon);
		row(feed, "userId", "3").findViewById(R.id.user_icon).performClick();
		UserCenterActivity u = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		AppRule.waitFor(() -> avatarShown(u));
	}
}
