package com.garrivik.wangxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;


import java.io.File;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J33 the drawer's entries, logged in and out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
	@Rule
	public AppRule app = new AppRule();

	private static Intent open(SetMainActivity main, int id) {
		main.side_drawer.findViewById(id).performClick();
		return shadowOf((Activity) main).getNextStartedActivity();
	}

	private static String target(SetMainActivity main, int id) {
		return open(main, id).getComponent().getClassName();
	}

	@Test
	public void drawerEntriesOpenTheirScreensAndClearTheCache() throws Exception {
		SetMainActivity main = Robolectric.buildActivity(SetMainActivity.class).setup().get();
		assertEquals(TabSetActivity.class.getName(), target(main, R.id.set_btn));
		assertEquals(CollectActivity.class.getName(), target(main, R.id.hot_btn));
		assertEquals(CollectActivity.class.getName(), target(main, R.id.favorite_btn));
		assertEquals(UserDynActivity.class.getName(), target(main, R.id.dyn_btn));
		Intent posts = open(main, R.id.concern_btn);
		assertEquals(MyInfoChangeAreaActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals(0, ((HashMap<?, ?>) posts.getSerializableExtra("infoChangeArea")).get("cateChangeId"));
		Intent live = open(main, R.id.live_btn);
		assertEquals(RealTimeVideoActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("1", live.getStringExtra("source"));
		main.side_drawer.findViewById(R.id.share_btn).performClick();
		AppRule.waitFor(() -> true);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "qizong/imagecache");
		dir.mkdirs();
		File cached = new File(dir, "x.jpg");
		assertTrue(cached.createNewFile());
		main.side_drawer.findViewById(R.id.clear_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("清理缓存？", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRule.waitFor(() -> !cached.exists());
		assertEquals("清理完毕", ShadowToast.getTextOfLatestToast());

		app.logIn("liming@example.com");
		main.setMainHeadPic("");
		assertEquals(EditUserInfoActivity.class.getName(), target(main, R.id.set_btn));
		Intent me = open(main, R.id.login_layout);
		assertEquals(UserCenterActivity.class.getName(), me.getComponent().getClassName());
		assertEquals("2", me.getStringExtra("userId"));
	}
}
