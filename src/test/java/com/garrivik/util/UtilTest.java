package com.garrivik.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import com.garrivik.command.RemoteConnect;
import com.garrivik.image.ImageCache;
import com.garrivik.stubserver.Store;
import com.garrivik.tree.TreeNodes;
import com.garrivik.wangxing.AppRule;
import com.garrivik.wangxing.R;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The upload, the update and address checks, and the settings store, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Rule
	public AppRule app = new AppRule();

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Opens a free port and closes it, so connecting to the returned port is refused.
	 */
	private static String closedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return String.valueOf(s.getLocalPort());
		}
	}

	@Test
	public void multipartUploadCarriesFieldsAndFile() throws Exception {
		app.logIn("liming@example.com");
		File photo = File.createTempFile("head", ".png");
		// Bytes beginning with the PNG signature. The server's stored upload must equal them byte
		// for byte.
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3 };
		Files.write(photo.toPath(), bytes);
		// LinkedHashMap keeps the fields in the order they are sent.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("loginEmail", "liming@example.com");
		params.put("uName", "李明明");
		String url = app.server.base() + "/action/mod-android/editUserInfo.action";
		String res = SocketHttpRequester.uploadPicParams(url, "photo", photo.getAbsolutePath(), params);
		TreeNodes nodes = new TreeNodes();
		nodes.Byte2Nodes(res.getBytes("utf-8"));
		assertEquals("0", nodes.getTreeNode("action.result"));
		assertEquals("李明明", nodes.getTreeNode("action.Uname"));
		Store.User u = app.server.store().userByEmail("liming@example.com");
		// The user's photo path starts with "upload/". The rest is the key of the stored upload.
		assertArrayEquals(bytes, app.server.store().uploads.get(u.photo.substring("upload/".length())).data);
		// server down: the quiet form answers "" (its callers then post nothing)
		assertEquals("", SocketHttpRequester.uploadInfoChangePic("http://127.0.0.1:" + closedPort() + "/x.action",
				"photo", photo.getAbsolutePath(), params));
	}

	/** Records every callback of an UpdateManager. */
	private static class Calls implements UpdateManager.UpdateCallback {
		final List<Object[]> got = new ArrayList<>();

		public void checkUpdateCompleted(Boolean hasUpdate, CharSequence info) { got.add(new Object[] { hasUpdate, info }); }
		public void downloadProgressChanged(int progress) {}
		public void downloadCanceled() {}
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {}
		public void checkGetURLCompleted(String url, String port, String comm, String weix, String info) {
			got.add(new Object[] { url, port, comm, weix, info });
		}

		/**
		 * Earlier records are cleared first. Only the first callback after the call is returned;
		 * later ones are ignored.
		 */
		Object[] next(Runnable call) {
			got.clear();
			call.run();
			AppRule.waitFor(() -> !got.isEmpty());
			return got.get(0);
		}
	}

	@Test
	public void updateCheckAndAddressCheckWithTheirFailurePaths() throws Exception {
		Calls cb = new Calls();
		UpdateManager man = new UpdateManager(ctx, cb);
		// the stub's version 2 (1.1) is newer than the installed 1
		assertArrayEquals(new Object[] { true, "1.1" }, cb.next(man::checkUpdate));
		// "remind me later" holds it back for a day without asking
		PreferencesUtils.addConfigInfo(ctx, "UPDATE_DATE", System.currentTimeMillis());
		assertArrayEquals(new Object[] { false, "" }, cb.next(man::checkUpdate));
		// Reset to 0 so the server-down check below is not held back by the date.
		PreferencesUtils.addConfigInfo(ctx, "UPDATE_DATE", 0L);
		// server down: both checks still answer
		RemoteConnect.setPort(closedPort());
		assertArrayEquals(new Object[] { false, "" }, cb.next(man::checkUpdate));
		PreferencesUtils.addConfigInfo(ctx, "connPort", closedPort());
		// On failure all five values come back null.
		assertArrayEquals(new Object[5], cb.next(man::checkConnectURL));
	}

	@Test
	public void preferencesGiveDefaultsAndTextOfOtherTypes() {
		// Keys never written give the default passed in.
		assertEquals("0", PreferencesUtils.getPreferenString(ctx, "userId", "0"));
		assertEquals(1, PreferencesUtils.getPreferenInt(ctx, "databaseoldvision", 1));
		// userFlag is written both as an int and as text
		PreferencesUtils.addConfigInfo(ctx, "userFlag", 0);
		assertEquals("0", PreferencesUtils.getPreferenString(ctx, "userFlag", ""));
		PreferencesUtils.addConfigInfo(ctx, "userFlag", "1");
		// userFlag now holds text, so reading it as an int falls back to the default 5.
		assertEquals(5, PreferencesUtils.getPreferenInt(ctx, "userFlag", 5));
	}

	/** A load of url into view at a fixed size, with an error image; ended[0] tells that it ended. */
	private ImageCache imageLoad(ImageView view, String url, boolean[] ended) {
		ImageCache c = new ImageCache(ctx);
		c.setFixSize(true);
		c.setFixWidth(8);
		c.setFixHeight(8);
		c.setErrorImageResource(R.drawable.on_phtot);
		c.setImageView(view);
		c.setLoadImageListener(sender -> ended[0] = true);
		c.setUrl(url);
		// The view is cleared and the flag reset after setup, so any drawable or flag seen later
		// comes from this load.
		view.setImageDrawable(null);
		ended[0] = false;
		return c;
	}

	/** Native graphics: a page decodes to no picture, as on a device. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageCacheShowsTheErrorImageForAPageOrAFailedLoadAndWorksWithoutACacheFolder() throws Exception {
		ImageView view = new ImageView(ctx);
		boolean[] ended = new boolean[1];
		// the picture's address answers a web page: the error image, and the page is not kept as the picture
		ImageCache page = imageLoad(view, app.server.base() + "/down/download.html", ended);
		page.load();
		AppRule.waitFor(() -> ended[0]);
		assertEquals(R.drawable.on_phtot, shadowOf(view.getDrawable()).getCreatedFromResId());
		// getFileName is relative to IMAGECACHEDIR.
		assertFalse(new File(ImageCache.IMAGECACHEDIR + page.getFileName()).exists());
		// the server down, loaded on the calling thread
		imageLoad(view, "http://127.0.0.1:" + closedPort() + "/img/a1.png", ended).syncload();
		assertTrue(ended[0]);
		assertEquals(R.drawable.on_phtot, shadowOf(view.getDrawable()).getCreatedFromResId());
		// no cache folder (no SD card): the picture is shown, and no file named after "null" is written
		String dir = ImageCache.IMAGECACHEDIR;
		// IMAGECACHEDIR is static and is restored in finally so later tests keep their cache
		// folder.
		ImageCache.IMAGECACHEDIR = null;
		ImageCache pic = imageLoad(view, app.server.base() + "/img/a1.png", ended);
		// A null folder joined as text to the name would give "null" plus the name in the working
		// directory.
		File stray = new File("null" + pic.getFileName());
		try {
			pic.syncload();
		} finally {
			ImageCache.IMAGECACHEDIR = dir;
		}
		// delete() runs only when the file exists, so a stray file is removed and the assertion
		// still fails.
		assertFalse(stray.exists() && stray.delete());
		assertTrue(ended[0]);
		// A drawable not made from a resource id is the downloaded picture, not the error image.
		assertTrue(shadowOf(view.getDrawable()).getCreatedFromResId() <= 0);
	}
}
