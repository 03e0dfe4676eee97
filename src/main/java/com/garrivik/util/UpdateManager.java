/*
 * Looks up the server addresses and checks for, downloads and installs app updates. Each network
 * job runs on a new thread, and its result is posted to the main thread through mHandler.
 * checkUpdate stores the package URL in mApkUrl, downloadPackage reads it and, on success, stores
 * the file in mApkFile, which update then opens, so the three calls only work in that order. Both
 * checks share request for the GET and the parsing.
 */
package com.garrivik.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.garrivik.command.RemoteConnect;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.tree.TreeNodes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's own server discovery and self-update.
 * <ul>
 * <li>checkConnectURL: GET http://{connURL}:{connPort}/action/mod-android/getConnectURL.action
 * (the stored connURL/connPort preferences, RemoteConnect's values when none are stored). Reply
 * action.result 0 with action.URL, port, commShareURL, weixShareURL, infoShareBase. The callback
 * always comes, with nulls when the check fails.</li>
 * <li>checkUpdate: GET http://{RemoteConnect host}:{port}/action/mod-android/checkVersion.action
 * ?versionCode={installed versionCode}. Reply action.result 0 with action.versionCode,
 * versionName, updateInfo, apkUrl (absolute). A newer versionCode with an apkUrl is an update;
 * the callback gets its versionName. Within a day after "UPDATE_DATE" (the user postponed the
 * update) it answers "no update" without asking.</li>
 * <li>downloadPackage: GETs the apkUrl of the last check into the app's update folder with
 * percent progress; update: opens the package installer on it.</li>
 * </ul>
 * Every callback is delivered on the main thread.
 */
public class UpdateManager {

	public interface UpdateCallback {
		/**
		 * hasUpdate is false both when the server has nothing newer and when the check fails;
		 * updateInfo carries the new versionName, or "" when there is none.
		 */
		public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo);

		/**
		 * A percentage from 0 to 100, posted only when the whole-number value changes.
		 */
		public void downloadProgressChanged(int progress);

		public void downloadCanceled();

		/**
		 * Gets false with a message when no URL is stored or the download fails, and true with ""
		 * once the file is fully written.
		 */
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg);

		public void checkGetURLCompleted(String URL, String port, String commShareURL,
				String weixShareURL, String infoShareBase);
	}

	private static final String CONNECT_URL_PATH = "/action/mod-android/getConnectURL.action";
	private static final String CHECK_VERSION_PATH = "/action/mod-android/checkVersion.action";

	private static final String APK_NAME = "wangxing_update.apk";
	/** How long "remind me later" (UPDATE_DATE) holds the update back. */
	private static final long POSTPONE_TIME = 24L * 60 * 60 * 1000;
	/**
	 * Milliseconds, used for both the connect and the read timeout; the read timeout applies to
	 * each read, not to the whole download.
	 */
	private static final int TIMEOUT = 6 * 1000;

	private Context mContext;
	private UpdateCallback mCallback;
	/**
	 * Bound to the main looper, so posted callbacks reach the UI thread whichever thread built
	 * this object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Volatile because worker threads write these fields and later calls read them on other
	 * threads.
	 */
	private volatile String mApkUrl;
	private volatile File mApkFile;

	public UpdateManager(Context context, UpdateCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	public void checkConnectURL() {
		// The preferences are read on the calling thread before the worker starts; RemoteConnect
		// supplies the defaults.
		final String host = PreferencesUtils.getPreferenString(mContext, "connURL", RemoteConnect.getHost());
		final String port = PreferencesUtils.getPreferenString(mContext, "connPort", RemoteConnect.getPort());
		new Thread() {
			@Override
			public void run() {
				String url = null, connPort = null, commShareURL = null, weixShareURL = null, infoShareBase = null;
				try {
					TreeNodes nodes = request(host, port, CONNECT_URL_PATH);
					// Any result other than "0", or any exception, leaves all five values null,
					// and the callback still fires.
					if ("0".equals(nodes.getTreeNode("action.result"))) {
						url = nodes.getTreeNode("action.URL");
						connPort = nodes.getTreeNode("action.port");
						commShareURL = nodes.getTreeNode("action.commShareURL");
						weixShareURL = nodes.getTreeNode("action.weixShareURL");
						infoShareBase = nodes.getTreeNode("action.infoShareBase");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The values are copied into a final array because the locals are reassigned and
				// so can't be captured by the Runnable.
				final String[] values = { url, connPort, commShareURL, weixShareURL, infoShareBase };
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.checkGetURLCompleted(values[0], values[1], values[2], values[3], values[4]);
					}
				});
			}
		}.start();
	}

	public void checkUpdate() {
		long postponed = PreferencesUtils.getPreferenLong(mContext, "UPDATE_DATE", 0);
		long now = System.currentTimeMillis();
		// Skips the server only inside the window. For example, postponed at T and now T+23h gives
		// "no update"; at T+25h, or with now before T, or with 0 stored, the request goes ahead.
		if (postponed > 0 && now >= postponed && now - postponed < POSTPONE_TIME) {
			postCheckUpdate(false, "");
			return;
		}
		// 0 when the package lookup fails, so any positive server versionCode then counts as
		// newer.
		final int versionCode = getVersionCode();
		final String host = RemoteConnect.getHost();
		final String port = RemoteConnect.getPort();
		new Thread() {
			@Override
			public void run() {
				boolean hasUpdate = false;
				String versionName = "";
				try {
					TreeNodes nodes = request(host, port, CHECK_VERSION_PATH + "?versionCode=" + versionCode);
					if ("0".equals(nodes.getTreeNode("action.result"))) {
						String newCode = nodes.getTreeNode("action.versionCode");
						String apkUrl = nodes.getTreeNode("action.apkUrl");
						// A non-numeric code makes parseInt throw, which the catch turns into "no
						// update". Example: installed 12, server " 13" trims to 13 > 12, so there
						// is an update.
						if (!Common.isBlank(newCode) && !Common.isBlank(apkUrl)
								&& Integer.parseInt(newCode.trim()) > versionCode) {
							hasUpdate = true;
							// Set only when an update is found; a later check with no update
							// leaves the earlier URL in place.
							mApkUrl = apkUrl.trim();
							versionName = nodes.getTreeNode("action.versionName");
							if (versionName == null) {
								versionName = "";
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				postCheckUpdate(hasUpdate, versionName);
			}
		}.start();
	}

	public void downloadPackage() {
		// Snapshot taken on the caller's thread, so a check that finishes during the download
		// can't change this download's URL.
		final String apkUrl = mApkUrl;
		new Thread() {
			@Override
			public void run() {
				if (Common.isBlank(apkUrl)) {
					postDownloadCompleted(false, "没有可下载的新版本");
					return;
				}
				// A fixed file name, so each download overwrites the previous package.
				File file = new File(getUpdateDir(), APK_NAME);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("HTTP " + conn.getResponseCode());
					}
					// -1 when the server sends no length; then no progress is posted in the loop,
					// only 100 at the end.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int loaded = 0;
						int lastPercent = -1;
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							loaded += n;
							if (total > 0) {
								// Multiplied in long so large files don't overflow int. Example:
								// total 2,000,000, loaded 1,000,000 gives 50.
								int percent = (int) (loaded * 100L / total);
								if (percent != lastPercent) {
									lastPercent = percent;
									postProgress(percent);
								}
							}
						}
						// A stream that ends short of a known length counts as a failure; the
						// catch then deletes the partial file.
						if (total > 0 && loaded != total) {
							throw new Exception("incomplete download");
						}
					} finally {
						out.close();
						in.close();
					}
					if (total <= 0) {
						postProgress(100);
					}
					// Set only after a complete write, so update refuses a partial package.
					mApkFile = file;
					postDownloadCompleted(true, "");
				} catch (Exception e) {
					e.printStackTrace();
					// Removes whatever was written on any failure, including a non-200 reply.
					file.delete();
					postDownloadCompleted(false, "下载失败");
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/** Asks the package installer to install the downloaded package. */
	public void update() {
		// Does nothing until a download has succeeded and its file still exists.
		if (mApkFile == null || !mApkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		// Needed because mContext may be a non-Activity context, which can only start an activity
		// in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The app's update folder on external storage, else its private files folder. */
	private File getUpdateDir() {
		// Falls back to the private files folder when buildDirectory gives null or a path that is
		// not an existing directory.
		String dir = DirectoryBuilder.buildDirectory("/update/");
		if (dir != null) {
			File f = new File(dir);
			if (f.isDirectory()) {
				return f;
			}
		}
		return mContext.getFilesDir();
	}

	/** GET of http://host[:port]path; the reply (UTF-8 BOM dropped) parsed into a tree. */
	private static TreeNodes request(String host, String port, String path) throws Exception {
		StringBuilder url = new StringBuilder("http://").append(host);
		// With no port the URL uses HTTP's default port.
		if (!Common.isBlank(port)) {
			url.append(':').append(port);
		}
		url.append(path);
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// A non-200 status throws, which each caller's catch turns into its "no result"
			// callback.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					data.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			byte[] bytes = data.toByteArray();
			// Only a leading UTF-8 byte-order mark is removed; later bytes pass to the parser
			// unchanged.
			if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB
					&& (bytes[2] & 0xFF) == 0xBF) {
				byte[] rest = new byte[bytes.length - 3];
				System.arraycopy(bytes, 3, rest, 0, rest.length);
				bytes = rest;
			}
			TreeNodes nodes = new TreeNodes();
			nodes.Byte2Nodes(bytes);
			return nodes;
		} finally {
			// Runs on success and on every exception, so each request releases its connection.
			conn.disconnect();
		}
	}

	private void postCheckUpdate(final boolean hasUpdate, final CharSequence info) {
		// All helpers post to the same handler, so progress updates reach the callback before the
		// completion that follows them.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.checkUpdateCompleted(hasUpdate, info);
			}
		});
	}

	private void postProgress(final int percent) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.downloadProgressChanged(percent);
			}
		});
	}

	private void postDownloadCompleted(final boolean success, final CharSequence msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.downloadCompleted(success, msg);
			}
		});
	}
}
