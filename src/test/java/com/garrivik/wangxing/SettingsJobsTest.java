/*
 * Drives the settings screens under Robolectric against the stub server held by AppRule. Most
 * tests build SetMainActivity, click the drawer's settings entry and follow the started intent
 * into TabSetActivity when logged out or EditUserInfoActivity when logged in. Which of the two
 * opens depends on whether app.logIn ran before that click. The tests cover the grade card, the
 * push switch, login and logout, the update download, the older settings and main screens, and a
 * device with no app store. PushAgent's enabled state and the stored preferences persist between
 * steps, so tests read them back to check what a later start sees.
 */
package com.garrivik.wangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.util.Common;
import com.garrivik.util.PreferencesUtils;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J26 settings logged out (TabSetActivity), J27 me logged in (EditUserInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	/**
	 * Gives each test the stub server (app.server, whose store the tests seed and read) and the
	 * logIn helper.
	 */
	@Rule
	public AppRule app = new AppRule();

	/**
	 * The application context that PushAgent and PreferencesUtils read their stored state through.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * The logged-out test ends with push disabled, so push is switched back on after every test.
	 */
	@After
	public void pushBackOn() {
		// enable() sets push back to the on state the logged-out test expects to find checked at
		// its start.
		PushAgent.getInstance(ctx).enable();
	}

	/**
	 * setup() takes the activity through create, start, resume and visible, so its side drawer
	 * exists before it is clicked.
	 */
	private static SetMainActivity main() {
		return Robolectric.buildActivity(SetMainActivity.class).setup().get();
	}

	/** The drawer's settings entry, followed. */
	private static <T extends Activity> T openSettings(SetMainActivity main, Class<T> screen) {
		// The settings entry starts a new activity instead of showing a screen in place.
		main.side_drawer.findViewById(R.id.set_btn).performClick();
		Intent i = shadowOf((Activity) main).getNextStartedActivity();
		// Fails early if the drawer chose the other settings screen for the current login state.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// The screen is built from the very intent the drawer started, so any extras it carries
		// reach the screen.
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when the click started no activity, so callers that dereference the result also
	 * assert that something was started.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String opened(Activity a, int id) {
		// Short class names are relative to the app package, which is why expectations read like
		// ".CollectActivity".
		return click(a, id).getComponent().getShortClassName();
	}

	/** Grade card, the rows' intents and the update mark, common to both settings screens. */
	private static void checkCard(Activity s, String grade, String score, String diff, int max) {
		// The level text and the update mark arrive after setup, so the test waits for both before
		// reading the card.
		AppRule.waitFor(() -> text(s, R.id.level).length() > 0 && s.findViewById(R.id.version_img).getVisibility() == View.VISIBLE);
		// The figures used fit diff = max − score: 50 − 20 = 30 logged out, 200 − 120 = 80 logged
		// in.
		assertEquals(grade + " " + score + " 离下一等级还差 " + diff + "积分",
				text(s, R.id.level) + " " + text(s, R.id.score) + " " + text(s, R.id.diffScore));
		assertEquals(max, ((ProgressBar) s.findViewById(R.id.levelBar)).getMax());
		assertEquals(".CollectActivity", opened(s, R.id.collectLL));
		Intent share = click(s, R.id.share_lo);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// Sharing goes through a chooser, and the app's name is looked for in the text of the
		// wrapped intent.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("【活乐羽毛球】"));
		assertEquals("market://details?id=com.garrivik.wangxing", click(s, R.id.score_lo).getDataString());
		// The introduce row is only clicked, to see that it does not throw; nothing it opens is
		// checked.
		s.findViewById(R.id.introduce_lo).performClick();
	}

	@Test
	public void loggedOutSettingsShowTheDeviceScoreKeepPushOffAndLogIn() {
		// The logged-out score is kept per device, under "i:" plus the device IMEI, and this seeds
		// 20 points for it.
		app.server.store().addScore("i:" + Common.getLocalImei(ctx), 20);
		TabSetActivity s = openSettings(main(), TabSetActivity.class);
		checkCard(s, "新手", "20", "30", 50);

		CheckBox push = (CheckBox) s.findViewById(R.id.pushChk);
		assertTrue(push.isChecked());
		// Unchecking the box turns push off through PushAgent at once.
		push.performClick();
		assertFalse(PushAgent.getInstance(ctx).isEnabled());
		// a new start of the app keeps push off
		PushAgent.getInstance(ctx).enable();
		// Building the main screen again stands for a new start of the app, which reapplies the
		// stored choice and turns push off again.
		main();
		assertFalse(PushAgent.getInstance(ctx).isEnabled());
		TabSetActivity again = Robolectric.buildActivity(TabSetActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.pushChk)).isChecked());

		again.findViewById(R.id.user_login).performClick();
		// Login is started for a result, and the settings screen acts only once that result comes
		// back.
		Intent login = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals(".LoginChildActivity", login.getComponent().getShortClassName());
		// The account is logged in before RESULT_OK is delivered, which the screen then acts on.
		app.logIn("liming@example.com");
		shadowOf(again).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(".EditUserInfoActivity", shadowOf(again).getNextStartedActivity().getComponent().getShortClassName());
		// After a successful login the logged-out screen opens the user screen and closes itself.
		assertTrue(again.isFinishing());
	}

	@Test
	public void meShowsGradeAndProgressAndLogsOut() {
		app.logIn("liming@example.com");
		SetMainActivity main = main();
		EditUserInfoActivity me = openSettings(main, EditUserInfoActivity.class);
		checkCard(me, "球友", "120", "80", 200);
		// The bar's progress is the raw score, so 120 of a 200 maximum.
		assertEquals(120, ((ProgressBar) me.findViewById(R.id.levelBar)).getProgress());
		assertEquals("李明", text(me, R.id.user_info_name));
		assertEquals(".UserInfoActivity", opened(me, R.id.user_info_lo));

		me.findViewById(R.id.exist_btn).performClick();
		// The "?" default tells a cleared value apart from a missing key: logout writes userId "0"
		// and an empty loginEmail.
		assertEquals("0", PreferencesUtils.getPreferenString(ctx, "userId", "?"));
		assertEquals("", PreferencesUtils.getPreferenString(ctx, "loginEmail", "?"));
		assertEquals(".TabSetActivity", shadowOf(me).getNextStartedActivity().getComponent().getShortClassName());
		assertTrue(me.isFinishing());
		// The drawer of the main screen built earlier shows its logged-out layout after logout.
		assertEquals(View.VISIBLE, main.side_drawer.findViewById(R.id.logout_layout).getVisibility());
	}

	/**
	 * Clicking the version row with an update known shows an alert that names the new version,
	 * 1.1.
	 */
	private static AlertDialog offer(Activity s) {
		s.findViewById(R.id.version_lo).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("1.1"));
		return d;
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		AppRule.waitFor(() -> true);
	}

	@Test
	public void updateIsOfferedDownloadedWithProgressRetriedAfterAFailureAndLaterIsRemembered() {
		app.logIn("liming@example.com");
		EditUserInfoActivity me = openSettings(main(), EditUserInfoActivity.class);
		AppRule.waitFor(() -> me.findViewById(R.id.version_img).getVisibility() == View.VISIBLE);

		// The positive button starts the download behind a progress dialog.
		press(offer(me), DialogInterface.BUTTON_POSITIVE);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The download ends by starting the installer, which is the signal that it has finished.
		AppRule.waitFor(() -> shadowOf(me).peekNextStartedActivity() != null);
		assertEquals(100, progress.getProgress());
		// The installer intent carries the Android package MIME type.
		assertEquals("application/vnd.android.package-archive", shadowOf(me).getNextStartedActivity().getType());

		// the newest version moved on after the check: the download fails and is offered again
		app.server.store().config.versionCode = 3;
		// With the server's newest version now 3 instead of the offered one, the download of 1.1
		// is refused.
		press(offer(me), DialogInterface.BUTTON_POSITIVE);
		AppRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "新版本下载失败，是否重新下载？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("重新下载", failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Putting the version back to 2 lets the retry from the failure dialog succeed.
		app.server.store().config.versionCode = 2;
		press(failed, DialogInterface.BUTTON_POSITIVE);
		AppRule.waitFor(() -> shadowOf(me).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(me).getNextStartedActivity().getType());

		// The negative button is "later", and a settings screen built afterwards must remember it.
		press(offer(me), DialogInterface.BUTTON_NEGATIVE);
		TabSetActivity later = Robolectric.buildActivity(TabSetActivity.class).setup().get();
		AppRule.waitFor(() -> ((TextView) later.findViewById(R.id.level)).length() > 0);
		// A remembered "later" hides the update mark on a fresh screen.
		assertTrue(later.findViewById(R.id.version_img).getVisibility() != View.VISIBLE);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		later.findViewById(R.id.version_lo).performClick();
		// The row then shows no new dialog, so the latest dialog is still the same object as
		// before the click.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
	}

	@Test
	public void oldSettingsScreenShowsVersionNameAndAvatarAndOpensTheProfile() {
		app.logIn("liming@example.com");
		// An 8×8 bitmap saved as a config file, with userIconUrl naming it, gives the avatar a
		// local source.
		DirectoryBuilder.saveCfgFileByName(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "head_pic.jpg");
		PreferencesUtils.addConfigInfo(ctx, "userIconUrl", "head_pic.jpg");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals("当前版本 1.0", text(set, R.id.cur_version));
		assertEquals("李明", text(set, R.id.info_name));
		ImageView icon = (ImageView) set.findViewById(R.id.info_icon);
		// This is the same test as Pictures.shown: a bitmap drawable not created from a resource.
		AppRule.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && shadowOf(icon.getDrawable()).getCreatedFromResId() <= 0);
		assertEquals(".UserInfoActivity", opened(set, R.id.info_lo));
	}

	@Test
	public void olderMainScreenHostsItsFourTabsAndKeepsTheLocation() {
		// The location client is given a fixed place, and Common.address keeps its city and
		// district.
		LocationClient.setLocation(new BDLocation("广东省", "深圳市", "南山区"));
		try {
			EditUserInfoMainActivity old = Robolectric.buildActivity(EditUserInfoMainActivity.class).setup().get();
			AppRule.waitFor(() -> "深圳市南山区".equals(Common.address));
			StringBuilder tabs = new StringBuilder();
			// For each of the four tabs, the tab's title and the simple class name of the activity
			// it hosts are recorded.
			for (int i = 0; i < 4; i++) {
				old.getTabHost().setCurrentTab(i);
				AppRule.waitFor(() -> true);
				tabs.append(((TextView) old.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_title)).getText())
						.append(old.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName()).append(' ');
			}
			assertEquals("资讯NewNoticeMainActivity 视频VideoDocMainActivity 圈子InfoChangeActivity 动态OtherDocActivity ",
					tabs.toString());
			old.getTabHost().setCurrentTab(1);
			// The video tab starts its activity with videoType "2".
			assertEquals("2", old.getLocalActivityManager().getCurrentActivity().getIntent().getStringExtra("videoType"));
		} finally {
			// The static location and address are reset so they do not leak into other tests.
			LocationClient.setLocation(null);
			Common.address = "";
		}
	}

	@Test
	public void rateOnADeviceWithoutAnAppStoreSaysSo() {
		TabSetActivity s = openSettings(main(), TabSetActivity.class);
		// only the app's own screens resolve: no store app takes market:// links
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		s.findViewById(R.id.score_lo).performClick();
		assertEquals("没有找到应用市场", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The failed market intent leaves the screen open.
		assertFalse(s.isFinishing());
		// the same on the logged-in settings screen
		app.logIn("liming@example.com");
		EditUserInfoActivity me = openSettings(main(), EditUserInfoActivity.class);
		// Clears the first toast so that the assertion below can only pass on a new one.
		org.robolectric.shadows.ShadowToast.reset();
		me.findViewById(R.id.score_lo).performClick();
		assertEquals("没有找到应用市场", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
