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
	@Rule
	public AppRule app = new AppRule();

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
		list.layout(0, 0, 480, 800);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static Intent clickRow(Activity a, ListView list, int position) {
		list.performItemClick(null, position, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void favouritesListPageOpenEachKindAndRemove() {
		app.logIn("liming@example.com");
		app.server.store().pageSize = 3;
		favourite(1, 1);
		favourite(2, 1);
		favourite(3, 1);
		favourite(4, 1);
		CollectActivity c = fromDrawer(R.id.favorite_btn, CollectActivity.class);
		AppRule.waitFor(() -> c.collectList.size() == 3 && c.footView == null);
		scrollToEnd(c.collectListView);
		AppRule.waitFor(() -> c.collectList.size() == 4 && c.footView == null);
		scrollToEnd(c.collectListView);
		AppRule.waitFor(() -> c.isLastRow);

		Intent equi = clickRow(c, c.collectListView, 0);
		assertEquals(NoticeDetailActivity.class.getName(), equi.getComponent().getClassName());
		assertEquals("1", equi.getStringExtra("equiFlag"));
		Intent video = clickRow(c, c.collectListView, 1);
		assertEquals(VideoPlayNActivity.class.getName(), video.getComponent().getClassName());
		assertTrue(video.getStringExtra("url").startsWith(app.server.base()));
		Intent doc = clickRow(c, c.collectListView, 2);
		assertEquals("1", ((HashMap<?, ?>) doc.getSerializableExtra("onlineDocItem")).get("onlineDocListId"));
		Intent notice = clickRow(c, c.collectListView, 3);
		assertEquals(NoticeDetailActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("1", notice.getStringExtra("postId"));

		c.collectListView.getOnItemLongClickListener().onItemLongClick(c.collectListView, null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消该收藏？", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRule.waitFor(() -> app.server.store().favourites.size() == 3);
		assertEquals(3, c.collectList.size());
		assertEquals("3", c.collectList.get(0).get("noticeType"));
	}

	/** The first row of the given feed type, drawn by the list's adapter. */
	private static View row(java.util.List<HashMap<String, Object>> rows, android.widget.Adapter adapter, ListView list, String type) {
		for (int i = 0; i < rows.size(); i++) {
			if (type.equals(rows.get(i).get("type"))) {
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError("no row of type " + type);
	}

	@Test
	public void activityFeedPagesLikesOnceAndOpensSources() {
		app.logIn("liming@example.com");
		UserDynActivity d = fromDrawer(R.id.dyn_btn, UserDynActivity.class);
		AppRule.waitFor(() -> d.dynList.size() == 10 && d.footView == null);
		scrollToEnd(d.dynListView);
		AppRule.waitFor(() -> d.dynList.size() > 10 && d.footView == null);
		while (!d.isLastRow) {
			scrollToEnd(d.dynListView);
			AppRule.waitFor(() -> d.footView == null);
		}
		assertEquals(app.server.store().comments.stream().filter(c -> c.kind != Store.Kind.LIVE).count(), d.dynList.size());

		HashMap<String, Object> first = d.dynList.get(0);
		int likes = Integer.parseInt(first.get("proveCount").toString());
		d.udAdapter.getView(0, null, d.dynListView).findViewById(R.id.like_lo).performClick();
		AppRule.waitFor(() -> String.valueOf(likes + 1).equals(d.dynList.get(0).get("proveCount")));
		d.udAdapter.getView(0, null, d.dynListView).findViewById(R.id.like_lo).performClick();
		AppRule.waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(likes + 1), d.dynList.get(0).get("proveCount"));

		row(d.dynList, d.udAdapter, d.dynListView, "1").findViewById(R.id.ori_info).performClick();
		Intent notice = shadowOf(d).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), notice.getComponent().getClassName());
		row(d.dynList, d.udAdapter, d.dynListView, "0").findViewById(R.id.ori_info).performClick();
		AppRule.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent post = shadowOf(d).getNextStartedActivity();
		assertEquals(InfoChangeDetailActivity.class.getName(), post.getComponent().getClassName());
		assertTrue(((HashMap<?, ?>) post.getSerializableExtra("infoItem")).get("infoChangeTitle") != null);
	}

	private static boolean avatarShown(UserCenterActivity u) {
		return ((ImageView) u.findViewById(R.id.user_info_icon)).getDrawable() instanceof BitmapDrawable
				&& shadowOf(((ImageView) u.findViewById(R.id.user_info_icon)).getDrawable()).getCreatedFromResId() <= 0;
	}

	@Test
	public void profileFromAnAuthorLinkAndFromTheDrawerShowsLevelScoreAvatarAndActivity() {
		app.logIn("liming@example.com");
		UserDynActivity feed = fromDrawer(R.id.dyn_btn, UserDynActivity.class);
		AppRule.waitFor(() -> feed.footView == null);
		int row = 0;
		while (!"3".equals(feed.dynList.get(row).get("userId"))) row++;
		feed.udAdapter.getView(row, null, feed.dynListView).findViewById(R.id.user_icon).performClick();
		Intent link = shadowOf(feed).getNextStartedActivity();
		UserCenterActivity u = Robolectric.buildActivity(UserCenterActivity.class, link).setup().get();
		AppRule.waitFor(() -> ((TextView) u.findViewById(R.id.level)).length() > 0 && u.footView == null && avatarShown(u));
		assertEquals("新手", ((TextView) u.findViewById(R.id.level)).getText().toString());
		assertEquals("30", ((TextView) u.findViewById(R.id.score)).getText().toString());
		assertEquals("王芳", ((TextView) u.findViewById(R.id.user_info_name)).getText().toString());
		assertTrue(u.dynList.size() > 0);
		for (HashMap<String, Object> m : u.dynList) assertEquals("3", m.get("userId"));

		DirectoryBuilder.saveCfgFileByName(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "head_pic.jpg");
		PreferencesUtils.addConfigInfo(feed, "userIconUrl", "head_pic.jpg");
		UserCenterActivity me = fromDrawer(R.id.login_layout, UserCenterActivity.class);
		AppRule.waitFor(() -> avatarShown(me) && ((TextView) me.findViewById(R.id.level)).length() > 0);
		assertEquals("球友", ((TextView) me.findViewById(R.id.level)).getText().toString());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String field(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileEditChecksTheMailUploadsANewAvatarAndShowsTheSavedFields() throws Exception {
		app.logIn("liming@example.com");
		Robolectric.buildActivity(SetMainActivity.class).setup();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("liming@example.com", field(info, R.id.user_email));
		type(info, R.id.user_email, "");
		info.findViewById(R.id.save_btn).performClick();
		assertEquals("邮箱不能为空!", ShadowToast.getTextOfLatestToast());
		type(info, R.id.user_email, "li.ming@");
		info.findViewById(R.id.save_btn).performClick();
		assertEquals("无效邮箱!", ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.user_icon).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		SelectPicActivity select = Robolectric.buildActivity(SelectPicActivity.class, pick).setup().get();
		select.findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(select).getNextStartedActivityForResult().intent;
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
		info.findViewById(R.id.radio_women).performClick();
		info.findViewById(R.id.save_btn).performClick();
		AppRule.waitFor(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("head_pic.jpg", PreferencesUtils.getPreferenString(info, "userIconUrl", ""));
		Store.User u = app.server.store().user(2);
		assertEquals("李明明", u.name);
		assertEquals("li.ming@example.com", u.email);
		assertEquals("1", u.sex);
		assertEquals("020-1234567", u.fixnumber);
		assertTrue(u.photo.length() > 0);

		UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("李明明", field(again, R.id.user_name));
		assertEquals("li.ming@example.com", field(again, R.id.user_email));
		assertEquals("广州市天河区", field(again, R.id.user_area));
		assertEquals("020-1234567", field(again, R.id.user_fixnumber));
		assertTrue(((RadioButton) again.findViewById(R.id.radio_women)).isChecked());
	}
}
