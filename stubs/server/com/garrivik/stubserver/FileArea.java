package com.garrivik.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the stub app server (see StubServer): files and the app's start-up and update checks.
 * <ul>
 * <li>{@code /action/mod-android/getConnectURL.action}: the address check of UpdateManager.checkConnectURL;
 * {@code URL} (host only), {@code port}, {@code commShareURL}, {@code weixShareURL}, {@code infoShareBase}
 * ("http://host:port", the base of the HTML pages).</li>
 * <li>{@code /action/mod-android/checkVersion.action?versionCode=N}: the newest version for
 * UpdateManager.checkUpdate; {@code versionCode}, {@code versionName}, {@code updateInfo}, {@code apkUrl}
 * (the app compares versionCode with its own).</li>
 * <li>{@code /apk/wangxing-CODE.apk}: the APK of the newest version (a stand-in archive, sent with its length).</li>
 * <li>{@code /down/download.html}: the app's download page (the share link).</li>
 * <li>{@code /img/NAME} and {@code /img/s/NAME}: seed pictures, solid colour PNGs, full and small;
 * {@code /upload/NAME} and {@code /upload/s/NAME}: uploaded files and their small form.</li>
 * </ul>
 */
final class FileArea extends Area {
	FileArea(StubServer server) {
		super(server);
	}

	@Override
	void register() {
		server.action("getConnectURL", this::getConnectURL);
		server.action("checkVersion", this::checkVersion, "versionCode");
		server.path("/apk/", this::apk);
		server.path("/down/", this::downloadPage);
		server.path("/img/", this::picture);
		server.path("/upload/", this::upload);
	}

	private Reply getConnectURL(Request r) {
		String host = r.base.substring("http://".length(), r.base.lastIndexOf(':'));
		String port = r.base.substring(r.base.lastIndexOf(':') + 1);
		return Reply.xml(Xml.result(0)
				.el("URL", host)
				.el("port", port)
				.el("commShareURL", shareUrl(r, store.config.commShareURL))
				.el("weixShareURL", shareUrl(r, store.config.weixShareURL))
				.el("infoShareBase", r.base));
	}

	private static String shareUrl(Request r, String configured) {
		return configured.isEmpty() ? r.base + "/down/download.html" : configured;
	}

	private Reply checkVersion(Request r) {
		Store.Config c = store.config;
		return Reply.xml(Xml.result(0)
				.el("versionCode", c.versionCode)
				.el("versionName", c.versionName)
				.el("updateInfo", c.updateInfo)
				.el("apkUrl", apkUrl(r)));
	}

	private String apkUrl(Request r) {
		return r.base + "/apk/wangxing-" + store.config.versionCode + ".apk";
	}

	/** The newest version's APK: a zip archive naming the version, large enough to show download progress. */
	private Reply apk(Request r) throws IOException {
		if (!r.path.equals("/apk/wangxing-" + store.config.versionCode + ".apk")) {
			return Reply.notFound();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.setLevel(0);
			zip.putNextEntry(new ZipEntry("version.txt"));
			StringBuilder sb = new StringBuilder();
			while (sb.length() < 64 * 1024) {
				sb.append("com.garrivik.wangxing ").append(store.config.versionName).append(' ')
						.append(store.config.versionCode).append('\n');
			}
			zip.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return Reply.bytes("application/vnd.android.package-archive", out.toByteArray());
	}

	private Reply downloadPage(Request r) {
		if (!r.path.equals("/down/download.html")) {
			return Reply.notFound();
		}
		Store.Config c = store.config;
		String body = "<p>版本 " + esc(c.versionName) + "</p><p>" + esc(c.updateInfo) + "</p><p><a href=\""
				+ esc(apkUrl(r)) + "\">下载安装包</a></p>";
		return Reply.html(page("下载", "<h1>下载</h1>", body));
	}

	private Reply picture(Request r) throws IOException {
		String name = r.path.substring("/img/".length());
		boolean small = name.startsWith("s/");
		Store.Picture p = store.pictures.get(Request.decode(small ? name.substring(2) : name));
		if (p == null) {
			return Reply.notFound();
		}
		return Reply.bytes("image/png", server.images.picture(p, small));
	}

	private Reply upload(Request r) {
		String name = r.path.substring("/upload/".length());
		boolean small = name.startsWith("s/");
		Store.Upload u = store.uploads.get(Request.decode(small ? name.substring(2) : name));
		if (u == null) {
			return Reply.notFound();
		}
		return Reply.bytes(u.contentType, small ? server.images.thumbnail(u) : u.data);
	}
}
