package com.garrivik.wangxing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrivik.command.RemoteConnect;
import com.garrivik.stubserver.StubServer;
import com.garrivik.util.PreferencesUtils;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: runs the stub server on a free loopback port and points the app at it through its own
 * setting (the stored connURL/connPort, applied as StartActivity applies them).
 */
public class AppRule extends ExternalResource {
	public StubServer server;

	@Override
	protected void before() throws Throwable {
		// Port 0 lets the system pick a free port, and server.port() then reports the one actually
		// bound, so parallel or repeated runs do not collide.
		server = StubServer.start(0);
		// the device has its SD card, where the app keeps its image cache
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		// The stored connURL/connPort cover screens that apply the setting themselves, and the
		// RemoteConnect setters below make the same address take effect at once.
		PreferencesUtils.addConfigInfo(ctx, "connURL", "127.0.0.1");
		PreferencesUtils.addConfigInfo(ctx, "connPort", String.valueOf(server.port()));
		RemoteConnect.setHost("127.0.0.1");
		RemoteConnect.setPort(String.valueOf(server.port()));
		RemoteConnect.setInfoShareBase(server.base());
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Stores a seeded user as logged in, under the keys LoginChildActivity writes (login itself is tested on its own). */
	public void logIn(String email) {
		com.garrivik.stubserver.Store.User u = server.store().userByEmail(email);
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		PreferencesUtils.addConfigInfo(ctx, "userId", String.valueOf(u.id));
		PreferencesUtils.addConfigInfo(ctx, "userName", u.name);
		PreferencesUtils.addConfigInfo(ctx, "loginEmail", u.email);
		// The stub's store records the same user as signed in, so server-side state agrees with
		// the stored login.
		server.store().lastSignedIn = u;
	}

	/**
	 * The user, logged out, taps 评论 on a detail screen, logs in by e-mail through the screens it opens
	 * (ThirdLoginActivity, then LoginChildActivity) and comes back to the detail screen. The main screen,
	 * which the login shows the avatar on, is under it as in the app.
	 */
	public static void logInFromDetail(ActivityController<? extends Activity> detail, String email, String password) {
		// Built first so the login has a main screen to show the avatar on.
		Robolectric.buildActivity(SetMainActivity.class).setup();
		Activity d = detail.get();
		d.findViewById(R.id.reply_btn_main).performClick();
		android.content.Intent login = shadowOf(d).getNextStartedActivity();
		org.junit.Assert.assertEquals(ThirdLoginActivity.class.getName(), login.getComponent().getClassName());
		// While logged out, the tap hides the reply box and opens the login screens instead.
		org.junit.Assert.assertEquals(View.GONE, d.findViewById(R.id.main_reply).getVisibility());
		Activity pick = Robolectric.buildActivity(ThirdLoginActivity.class, login).setup().get();
		// The detail screen goes to the background while the login screens are on top and comes
		// back through restart and resume, as it would on a device.
		detail.pause().stop();
		pick.findViewById(R.id.common_btn).performClick();
		Activity form = Robolectric.buildActivity(LoginChildActivity.class, shadowOf(pick).getNextStartedActivity()).setup().get();
		form.findViewById(R.id.login_tab).performClick();
		((EditText) form.findViewById(R.id.mail)).setText(email);
		((EditText) form.findViewById(R.id.password)).setText(password);
		form.findViewById(R.id.sign).performClick();
		// The form finishes itself once the login reply has been handled on the main looper.
		waitFor(form::isFinishing);
		detail.restart().resume();
	}

	/** Runs the main looper, letting worker threads post back, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10_000;
		while (true) {
			// Idle before checking so callbacks that worker threads posted have run. The short
			// sleep after a failed check gives those threads time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			// An AssertionError reports a timeout as a test failure rather than an error.
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** The visible texts under a view, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden view drops its whole subtree, so texts under a GONE or INVISIBLE parent never
		// appear.
		if (v.getVisibility() != View.VISIBLE) return;
		// Empty texts are skipped so the result has no blank lines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}
}
