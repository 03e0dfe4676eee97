package com.garrivik.wangxing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garrivik.stubserver.StubServer;
import com.garrivik.util.PreferencesUtils;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: mvn -q test -Dtest=StartApp [-Dshot=screen.png]
 * Does the host's part: runs the stub server, points the app's stored connURL/connPort at it, launches
 * StartActivity, starts what it asks for (SetMainActivity), waits until the current tab is up, and
 * prints the visible texts of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port. That port is stored below as connPort.
		StubServer server = StubServer.start(0);
		// the device has its SD card, where the app keeps its image cache
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		try {
			// Both values are stored before StartActivity is built, so the app connects to the
			// stub.
			PreferencesUtils.addConfigInfo(RuntimeEnvironment.getApplication(), "connURL", "127.0.0.1");
			PreferencesUtils.addConfigInfo(RuntimeEnvironment.getApplication(), "connPort", String.valueOf(server.port()));
			Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			AppRule.waitFor(() -> start.isFinishing());
			Intent next = shadowOf(start).getNextStartedActivity();
			SetMainActivity main = Robolectric.buildActivity(SetMainActivity.class, next).setup().get();
			AppRule.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() != null);
			// Extra settle time after the tab is up, for pictures and late answers: 2000 ms unless
			// -Dwait.ms is given.
			long settle = System.currentTimeMillis() + Long.getLong("wait.ms", 2000L);
			AppRule.waitFor(() -> System.currentTimeMillis() > settle);
			View root = main.getWindow().getDecorView();
			System.out.println("== " + main.getClass().getSimpleName() + " / "
					+ main.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
			System.out.print(AppRule.texts(root));
			String shot = System.getProperty("shot");
			if (shot != null && !shot.isEmpty()) {
				Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				// NATIVE graphics mode makes draw produce real pixels. The bitmap takes the decor
				// view's laid-out size for w360dp-h640dp-xhdpi.
				root.draw(new Canvas(bmp));
				try (FileOutputStream out = new FileOutputStream(shot)) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("== screenshot " + shot);
			}
		} finally {
			// The server is stopped even when a step fails, so its port is not held.
			server.stop();
		}
	}
}
