/*
 * Runs the start flow, a pushed item and the main screen. The start helper builds StartActivity
 * with an optional intent, waits until it finishes, then builds the SetMainActivity it started and
 * returns once the tab host has an embedded activity. The address test first sets RemoteConnect's
 * host and port to values that cannot work, so the values read later must come from the server's
 * answer or the stored preferences.
 */
package com.garrivik.wangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

import com.garrivik.command.RemoteConnect;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.util.PreferencesUtils;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J1 start, J2 open a pushed item, J3 the main screen: StartActivity → SetMainActivity as the host runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
	@Rule
	public AppRule app = new AppRule();

	/**
	 * The application context reads and writes the same preferences the app uses.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Launches StartActivity, waits for the address check, then opens what it asks for. */
	private SetMainActivity start(Intent intent) {
		Activity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		AppRule.waitFor(start::isFinishing);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(SetMainActivity.class.getName(), next.getComponent().getClassName());
		SetMainActivity main = Robolectric.buildActivity(SetMainActivity.class, next).setup().get();
		AppRule.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() != null);
		return main;
	}

	@Test
	public void startStoresTheServersAnswerAndFallsBackToTheStoredPairWhenDown() throws Exception {
		// Unreachable values, so what RemoteConnect holds afterwards must have been set by the
		// start flow.
		RemoteConnect.setHost("stale.invalid");
		RemoteConnect.setPort("1");
		// asked through the stored pair, the server answers with its own address, which is stored and used
		PreferencesUtils.addConfigInfo(ctx, "connURL", "localhost");
		start(null);
		assertEquals("127.0.0.1", PreferencesUtils.getPreferenString(ctx, "connURL", ""));
		assertEquals("127.0.0.1", RemoteConnect.getHost());
		assertEquals(String.valueOf(app.server.port()), RemoteConnect.getPort());
		assertEquals(app.server.base(), PreferencesUtils.getPreferenString(ctx, "infoShareBase", ""));
		assertEquals(app.server.base() + "/down/download.html", RemoteConnect.getCommShare());

		// server gone: the stored pair is used and the main screen still opens
		int closed;
		// A port taken and freed at once has no server; it is stored as the preferred port.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		PreferencesUtils.addConfigInfo(ctx, "connPort", String.valueOf(closed));
		// Resetting the port shows that the stored port, not a leftover value, is taken up.
		RemoteConnect.setPort("1");
		SetMainActivity main = start(null);
		assertEquals(String.valueOf(closed), RemoteConnect.getPort());
		assertEquals("127.0.0.1", RemoteConnect.getHost());
		// The first tab's host screen still opens when the server cannot be reached.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof NewNoticeMainActivity);
	}

	@Test
	public void pushExtrasReachTheApplication() {
		Intent push = new Intent(ctx, StartActivity.class);
		push.putExtra("MsgType", "ZX");
		push.putExtra("linkid", "3");
		push.putExtra("Hint", "步法基础：新手必读");
		push.putExtra("Logo", app.server.base() + "/img/n3.png");
		start(push);
		LocApplication a = (LocApplication) RuntimeEnvironment.getApplication();
		// The push's linkid, Hint and Logo extras end up as fields of the application object.
		assertEquals("3", a.pushLinkId);
		assertEquals("步法基础：新手必读", a.pushHint);
		assertEquals(app.server.base() + "/img/n3.png", a.pushLogo);
		// the headlines page took the message type (and opens the item once)
		assertEquals("", a.pushMsgType);
	}

	@Test
	public void mainScreenTabsAvatarDrawerAndBackTwice() {
		// A 7 by 5 bitmap saved as the avatar file; a width of 7 is how each tab's head picture is
		// recognised below.
		Bitmap avatar = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		DirectoryBuilder.saveCfgFileByName(avatar, "head_pic.png");
		PreferencesUtils.addConfigInfo(ctx, "userIconUrl", "head_pic.png");
		SetMainActivity main = start(null);
		Class<?>[] hosts = { NewNoticeMainActivity.class, VideoDocMainActivity.class, InfoChangeMainActivity.class,
				EquiActivity.class };
		for (int i = 0; i < hosts.length; i++) {
			// Each of the four tabs has its own host activity, and each shows the avatar loaded
			// from the same saved file.
			main.getTabHost().setCurrentTab(i);
			Activity host = main.getLocalActivityManager().getCurrentActivity();
			assertEquals(hosts[i], host.getClass());
			RoundImageView head = headPic(host);
			AppRule.waitFor(() -> {
				Drawable d = head.getDrawable();
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 7;
			});
		}
		// the avatar opens the drawer; Back closes it, then the second of two Backs exits
		headPic(main.getLocalActivityManager().getCurrentActivity()).performClick();
		assertTrue(main.side_drawer.isMenuShowing());
		back(main);
		assertFalse(main.side_drawer.isMenuShowing());
		// After the drawer is closed, the first Back only shows the press-again toast and the
		// screen stays open; the next Back finishes it.
		back(main);
		assertEquals("在按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	private static RoundImageView headPic(Activity host) {
		return (RoundImageView) host.findViewById(R.id.head_pic);
	}

	/**
	 * A full key press takes both a down and an up event, sent through the activity.
	 */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
