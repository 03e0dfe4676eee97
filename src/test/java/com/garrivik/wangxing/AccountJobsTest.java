/*
 * Robolectric tests that drive the account screens against the stub server held by AppRule. They
 * cover the e-mail form opened from the drawer of SetMainActivity, QQ and Weibo sign-in from the
 * drawer and from ThirdLoginActivity, and the drawer's other entries. Results are read from three
 * places: the stub server's store, the stored preferences (where userId "0" means nobody is logged
 * in), and the drawer's views and toasts. The sign-in identity is set statically on
 * UMSocialService before a click and cleared after each test. Waits go through AppRule.waitFor
 * because results appear after the click returns.
 */
package com.garrivik.wangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrivik.command.RemoteConnect;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.stubserver.Store;
import com.garrivik.util.PreferencesUtils;
import com.sun.net.httpserver.HttpServer;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J23 register by e-mail, J24 log in by e-mail, J25 QQ/Weibo sign-in, J33 the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	@Rule
	public AppRule app = new AppRule();

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Reads a stored setting with "0" as the default, so "0" stands for both an unset key and a
	 * logged-out user.
	 */
	private String pref(String key) {
		return PreferencesUtils.getPreferenString(ctx, key, "0");
	}

	/**
	 * Asserts that the view is clickable first, so a tap on a control the form has disabled fails
	 * the test.
	 */
	private static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.isClickable());
		v.performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Gives "" while the form's tip line is hidden, so "" means the form shows no complaint.
	 */
	private static String tip(Activity a) {
		TextView t = (TextView) a.findViewById(R.id.tip_txt);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	private static SetMainActivity main() {
		return Robolectric.buildActivity(SetMainActivity.class).setup().get();
	}

	/** The form's result reaches the main screen, whose drawer then shows the user. */
	private static void assertDrawerShows(SetMainActivity main, String name) {
		// Feeds RESULT_OK back for the latest activity started for result, as the finishing form
		// would, and then checks the drawer's logged-in layout and the name it shows.
		shadowOf((Activity) main).receiveResult(shadowOf((Activity) main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, main.side_drawer.findViewById(R.id.login_layout).getVisibility());
		assertEquals(name, ((TextView) main.side_drawer.findViewById(R.id.user_name)).getText().toString());
	}

	/** Opens the e-mail form from the drawer's account icon. */
	private static LoginChildActivity openForm(SetMainActivity main) {
		// The account icon starts the form with a plain intent, which is taken from the shadow and
		// used to build the form activity.
		main.side_drawer.findViewById(R.id.common_btn).performClick();
		Intent i = shadowOf((Activity) main).getNextStartedActivity();
		return Robolectric.buildActivity(LoginChildActivity.class, i).setup().get();
	}

	@Test
	public void registerChecksEachFieldRefusesATakenMailAndLogsIn() {
		SetMainActivity main = main();
		LoginChildActivity form = openForm(main);
		// Tips are checked in order as each field becomes valid: empty mail, invalid mail, missing
		// user name, then missing password.
		type(form, R.id.password, "pw");
		assertEquals("邮箱不能为空", tip(form));
		type(form, R.id.mail, "new.user@");
		assertEquals("无效邮箱", tip(form));
		type(form, R.id.mail, "liming@example.com");
		assertEquals("用户名不能为空", tip(form));
		assertTrue(!form.findViewById(R.id.sign).isClickable());
		type(form, R.id.user_name, "新人");
		type(form, R.id.password, "");
		assertEquals("密码不能为空", tip(form));
		type(form, R.id.password, "pw");
		assertEquals("", tip(form));
		// A mail that is already in the stub store is refused with a toast, and no user id is
		// stored locally.
		tap(form, R.id.sign);
		AppRule.waitFor(() -> "该邮箱已经注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", pref("userId"));

		// A new mail registers: the form finishes, and the id stored in preferences names the user
		// just created on the server.
		type(form, R.id.mail, "new.user@example.com");
		tap(form, R.id.sign);
		AppRule.waitFor(form::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		String id = pref("userId");
		assertEquals("新人", app.server.store().user(Integer.parseInt(id)).name);
		assertEquals("new.user@example.com", pref("loginEmail"));
		assertDrawerShows(main, "新人");
	}

	@Test
	public void loginRefusesAWrongPasswordThenStoresTheUserAndAvatar() {
		SetMainActivity main = main();
		LoginChildActivity form = openForm(main);
		tap(form, R.id.login_tab);
		type(form, R.id.mail, "liming@example.com");
		type(form, R.id.password, "wrong");
		tap(form, R.id.sign);
		AppRule.waitFor(() -> "用户账户或密码不对".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", pref("userId"));

		// With the right password the stored id becomes 2 and the phone number is kept. The avatar
		// is saved later as head_pic.jpg in the config folder, so the test waits for it
		// separately.
		type(form, R.id.password, "123456");
		tap(form, R.id.sign);
		AppRule.waitFor(form::isFinishing);
		assertEquals("2", pref("userId"));
		assertEquals("13800000002", pref("fixnumber"));
		AppRule.waitFor(() -> "head_pic.jpg".equals(pref("userIconUrl")));
		assertTrue(!DirectoryBuilder.findCfgByName("head_pic.jpg").isEmpty());
		assertDrawerShows(main, "李明");
	}

	/**
	 * Clears the static sign-in identity so that the next test starts with no one to sign in as.
	 */
	@After
	public void noIdentity() {
		UMSocialService.setSignInIdentity(null, null, null, null, null);
	}

	/** Waits for the sign-in of (loginType, openId) to be stored on both sides, with the avatar. */
	private Store.User signedIn(int type, String openId) {
		// Waits for both sides, because the server user can exist before the local id is written.
		AppRule.waitFor(() -> app.server.store().userByOpenId(type, openId) != null && !"0".equals(pref("userId")));
		Store.User u = app.server.store().userByOpenId(type, openId);
		assertEquals(String.valueOf(u.id), pref("userId"));
		assertEquals("head_pic.jpg", pref("userIconUrl"));
		assertTrue(!u.photo.isEmpty());
		return u;
	}

	@Test
	public void drawerQqSignInCreatesTheUserWithTheAvatarAndCancelStaysOut() {
		DirectoryBuilder.delCfgByName("head_pic.jpg");
		SetMainActivity main = main();
		// With no identity set, the sign-in ends without a user: the progress dialog goes away and
		// the drawer stays logged out.
		main.side_drawer.findViewById(R.id.qzone_btn).performClick();
		AppRule.waitFor(() -> main.progressDialog == null);
		assertEquals("0", pref("userId"));
		assertEquals(View.VISIBLE, main.side_drawer.findViewById(R.id.logout_layout).getVisibility());

		// From this identity the server should create a user for login type 1 and open id qq-7,
		// with the given name and picture.
		UMSocialService.setSignInIdentity("qq-7", "羽球达人", app.server.base() + "/img/a1.png", "男", "t1");
		main.side_drawer.findViewById(R.id.qzone_btn).performClick();
		assertEquals("羽球达人", signedIn(1, "qq-7").name);
		AppRule.waitFor(() -> main.side_drawer.findViewById(R.id.login_layout).getVisibility() == View.VISIBLE);
		assertEquals("羽球达人", ((TextView) main.side_drawer.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void thirdLoginScreenSignsInWithWeiboOrOpensTheMailForm() {
		DirectoryBuilder.delCfgByName("head_pic.jpg");
		main();
		UMSocialService.setSignInIdentity("wb-9", "微博球友", app.server.base() + "/img/a2.png", "女", "t2");
		ThirdLoginActivity pick = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
		tap(pick, R.id.weibo_btn);
		// Weibo is login type 2; the sex given as 女 is stored on the server as "1".
		assertEquals("1", signedIn(2, "wb-9").sex);

		// The mail button on a new picker starts the e-mail form and closes the picker.
		ThirdLoginActivity again = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
		tap(again, R.id.common_btn);
		assertEquals(".LoginChildActivity", shadowOf(again).getNextStartedActivity().getComponent().getShortClassName());
		assertTrue(again.isFinishing());
	}

	private static Intent open(SetMainActivity main, int id) {
		main.side_drawer.findViewById(id).performClick();
		return shadowOf((Activity) main).getNextStartedActivity();
	}

	private static String target(SetMainActivity main, int id) {
		return open(main, id).getComponent().getShortClassName();
	}

	@Test
	public void drawerEntriesOpenTheirScreensAndClearTheCache() throws Exception {
		SetMainActivity main = main();
		assertEquals(".TabSetActivity", target(main, R.id.set_btn));
		assertEquals(".CollectActivity", target(main, R.id.hot_btn));
		assertEquals(".CollectActivity", target(main, R.id.favorite_btn));
		assertEquals(".UserDynActivity", target(main, R.id.dyn_btn));
		// The posts entry carries an infoChangeArea map with cateChangeId 0, and the live entry
		// carries source "1".
		Intent posts = open(main, R.id.concern_btn);
		assertEquals(".MyInfoChangeAreaActivity", posts.getComponent().getShortClassName());
		assertEquals(0, ((HashMap<?, ?>) posts.getSerializableExtra("infoChangeArea")).get("cateChangeId"));
		Intent live = open(main, R.id.live_btn);
		assertEquals(".RealTimeVideoActivity", live.getComponent().getShortClassName());
		assertEquals("1", live.getStringExtra("source"));
		main.side_drawer.findViewById(R.id.share_btn).performClick();
		AppRule.waitFor(() -> true);

		// The cache folder sits under external storage, so storage is marked as mounted before the
		// file is placed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "qizong/imagecache");
		dir.mkdirs();
		File cached = new File(dir, "x.jpg");
		assertTrue(cached.createNewFile());
		main.side_drawer.findViewById(R.id.clear_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("清理缓存？", shadowOf(ask).getTitle().toString());
		// Confirming the dialog deletes the placed file and reports completion with a toast.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRule.waitFor(() -> !cached.exists());
		assertEquals("清理完毕", ShadowToast.getTextOfLatestToast());

		// Once a user is logged in, the settings entry leads to profile editing and the user
		// header passes the stored id "2".
		app.logIn("liming@example.com");
		main.setMainHeadPic("");
		assertEquals(".EditUserInfoActivity", target(main, R.id.set_btn));
		assertEquals("2", open(main, R.id.login_layout).getStringExtra("userId"));
	}

	/** A host that answers every request with the picture at url a second late: an avatar slow to download. */
	private static HttpServer slowHost(String url) throws Exception {
		// Fetched once from the stub, so every request to the slow host gets the same bytes.
		byte[] png;
		try (InputStream in = new URL(url).openStream()) {
			png = in.readAllBytes();
		}
		// Port 0 lets the system choose a free port, which the test reads back through getAddress.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			try {
				// Each reply waits one second, whatever path was requested.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		s.start();
		return s;
	}

	@Test
	public void signInFromTheDrawerOrTheLoginScreenUploadsAnAvatarThatIsSlowToDownload() throws Exception {
		HttpServer slow = slowHost(app.server.base() + "/img/a1.png");
		String avatar = "http://127.0.0.1:" + slow.getAddress().getPort() + "/a1.png";
		try {
			DirectoryBuilder.delCfgByName("head_pic.jpg");
			SetMainActivity main = main();
			UMSocialService.setSignInIdentity("qq-8", "慢网友", avatar, "男", "t3");
			main.side_drawer.findViewById(R.id.qzone_btn).performClick();
			signedIn(1, "qq-8");

			// Clearing the saved avatar and the stored id makes the second signedIn wait for the
			// Weibo sign-in, instead of passing on the state the QQ sign-in left.
			DirectoryBuilder.delCfgByName("head_pic.jpg");
			PreferencesUtils.addConfigInfo(ctx, "userId", "0");
			UMSocialService.setSignInIdentity("wb-8", "慢球友", avatar, "女", "t4");
			tap(Robolectric.buildActivity(ThirdLoginActivity.class).setup().get(), R.id.weibo_btn);
			signedIn(2, "wb-8");
		} finally {
			// Stops the host with no delay, even when an assertion has failed.
			slow.stop(0);
		}
	}

	/** J25: a sign-in the server does not take (here it cannot be reached) is reported and leaves the user logged out. */
	@Test
	public void drawerSignInThatTheServerDoesNotTakeStaysLoggedOut() throws Exception {
		SetMainActivity main = main();
		// The socket closes when the block ends, so the chosen port is free and nothing listens on
		// it: every request fails to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			RemoteConnect.setPort(String.valueOf(s.getLocalPort()));
		}
		UMSocialService.setSignInIdentity("qq-9", "球友", "", "男", "t5");
		main.side_drawer.findViewById(R.id.qzone_btn).performClick();
		AppRule.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", pref("userId"));
		assertEquals(View.VISIBLE, main.side_drawer.findViewById(R.id.logout_layout).getVisibility());
		// the same from the login screen
		ShadowToast.reset();
		// After ShadowToast.reset, this wait needs a new toast and cannot pass on the one from the
		// drawer.
		tap(Robolectric.buildActivity(ThirdLoginActivity.class).setup().get(), R.id.weibo_btn);
		AppRule.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", pref("userId"));
	}

	/** 李明's profile picture made large, so that it takes a while to download. */
	private void largeAvatar() {
		// Enlarges the stub's a2.png to 4000 x 3000 so its download takes noticeably longer.
		Store.Picture a2 = app.server.store().pictures.get("a2.png");
		a2.width = 4000;
		a2.height = 3000;
	}

	@Test
	public void switchingModeRechecksTheFormAndTheDrawerShowsTheAvatarOnceDownloaded() {
		DirectoryBuilder.delCfgByName("head_pic.jpg");
		largeAvatar();
		SetMainActivity main = main();
		LoginChildActivity form = openForm(main);
		View sign = form.findViewById(R.id.sign);
		tap(form, R.id.login_tab);
		type(form, R.id.mail, "liming@example.com");
		type(form, R.id.password, "123456");
		// Login mode needs only mail and password, so sign is clickable here.
		assertTrue(sign.isClickable());
		// registering needs a user name too; back in login mode the form is complete again
		tap(form, R.id.register_tab);
		assertTrue(!sign.isClickable());
		tap(form, R.id.login_tab);
		tap(form, R.id.sign);
		AppRule.waitFor(form::isFinishing);
		android.widget.ImageView avatar = (android.widget.ImageView) main.side_drawer.findViewById(R.id.avatar);
		// A BitmapDrawable that was not created from a resource shows that the downloaded picture
		// has replaced the placeholder.
		AppRule.waitFor(() -> avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& shadowOf(avatar.getDrawable()).getCreatedFromResId() <= 0);
	}
}
