package com.garrivik.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Part of the stub app server (see StubServer): videos. videoCategory, videoElement, videoDetail,
 * videoReply, the videoDetailM page, and where each video plays: /video/ID.html (an HTML5 page) or,
 * for the native player, /video/ID.mp4 (a placeholder MP4 file: a valid container with an empty movie).
 */
final class VideoArea extends Area {
	VideoArea(StubServer server) {
		super(server);
	}

	@Override
	void register() {
		server.action("videoCategory", this::videoCategory, "type");
		server.action("videoElement", this::videoElement, "cateId", "postTime", "operaType");
		server.action("videoDetail", this::videoDetail, "videoId");
		server.action("videoReply", this::videoReply, "videoId", "uId", "replyContent", "location");
		server.action("videoDetailM", this::videoDetailM, "videoId");
		server.path("/video/", this::videoFile);
	}

	/** Top categories of the type (1 or 2; null = all) with their sub-categories and video counts. */
	private Reply videoCategory(Request r) {
		return Reply.xml(EquiArea.categoryTree(store, Store.CateKind.VIDEO, Store.Kind.VIDEO, r.opt("type"), r.base, "videoCount"));
	}

	/** Videos of a category by post_time, newest first; next page = post_time before the cursor. */
	private Reply videoElement(Request r) {
		String cursor = r.get("postTime");
		List<Store.Item> all = EquiArea.inCategory(store, Store.CateKind.VIDEO, Store.Kind.VIDEO, r.getInt("cateId", 0));
		Xml x = Xml.result(0).open("VideoList");
		for (Store.Item v : page(all, next(r), v -> v.time.compareTo(cursor) < 0)) {
			x.open("video")
					.el("videoId", v.id)
					.el("name", v.title)
					.el("content", v.body)
					.el("url", videoUrl(r.base, v))
					.el("logo", Store.url(r.base, v.logo))
					.el("post_time", v.time)
					.el("replyCount", store.replyCount(Store.Kind.VIDEO, v.id))
					.el("readCount", v.readCount)
					.el("proveCount", v.proveCount)
					.el("type", v.type)
					.end();
		}
		return Reply.xml(x);
	}

	/** A video with all its replies, newest first; counts the view. */
	private Reply videoDetail(Request r) {
		Store.Item v = store.item(Store.Kind.VIDEO, r.getInt("videoId", 0));
		if (v == null) {
			return Reply.result(2);
		}
		v.readCount++;
		Xml x = Xml.result(0).open("video")
				.el("videoId", v.id)
				.el("title", v.title)
				.el("postTime", v.time)
				.el("proveCount", v.proveCount)
				.el("readCount", v.readCount)
				.el("replyCount", store.replyCount(Store.Kind.VIDEO, v.id))
				.el("uId", v.authorId)
				.el("uName", v.authorId > 0 ? store.userName(v.authorId) : "")
				.el("uLogo", v.authorId > 0 ? store.avatar(r.base, v.authorId) : "")
				.el("url", videoUrl(r.base, v))
				.el("textContent", v.body)
				.open("replyList");
		for (Store.Comment c : store.comments(Store.Kind.VIDEO, v.id)) {
			r1(x, r.base, c);
		}
		return Reply.xml(x);
	}

	private Reply videoReply(Request r) {
		Store.Comment c = addComment(Store.Kind.VIDEO, r.getInt("videoId", 0), r);
		return c == null ? Reply.result(2) : Reply.xml(Xml.result(0).el("reId", c.id));
	}

	/** The share page of a video. */
	private Reply videoDetailM(Request r) {
		Store.Item v = store.item(Store.Kind.VIDEO, r.getInt("videoId", 0));
		if (v == null) {
			return Reply.html(page("没有找到", null, "<p>没有找到这个视频。</p>"));
		}
		return Reply.html(page(v.title, header(v.title, v.time, v.authorId), player(r.base, v) + "<p>" + esc(v.body) + "</p>"));
	}

	private static String player(String base, Store.Item v) {
		return "<video controls style=\"width:100%\" poster=\"" + esc(Store.url(base, v.logo)) + "\" src=\""
				+ esc(base + "/video/" + v.id + ".mp4") + "\"></video>";
	}

	/** /video/ID.html plays the video in a page; /video/ID.mp4 is the media file. */
	private Reply videoFile(Request r) throws IOException {
		String name = r.path.substring("/video/".length());
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return Reply.notFound();
		}
		Store.Item v = store.item(Store.Kind.VIDEO, Store.parseInt(name.substring(0, dot), 0));
		if (v == null) {
			return Reply.notFound();
		}
		String ext = name.substring(dot + 1);
		if (ext.equals("html")) {
			return Reply.html(page(v.title, "<h1>" + esc(v.title) + "</h1>", player(r.base, v) + "<p>" + esc(v.body) + "</p>"));
		}
		if (ext.equals("mp4")) {
			return Reply.bytes("video/mp4", emptyMp4());
		}
		return Reply.notFound();
	}

	/** An MP4 file holding an empty movie: ftyp and moov with its movie header. */
	static byte[] emptyMp4() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(24);
		d.writeBytes("ftyp");
		d.writeBytes("isom");
		d.writeInt(512);
		d.writeBytes("isom");
		d.writeBytes("mp41");
		d.writeInt(8 + 108);
		d.writeBytes("moov");
		d.writeInt(108);
		d.writeBytes("mvhd");
		d.writeInt(0); // version, flags
		d.writeInt(0); // creation time
		d.writeInt(0); // modification time
		d.writeInt(1000); // time scale
		d.writeInt(0); // duration
		d.writeInt(0x00010000); // rate 1.0
		d.writeShort(0x0100); // volume 1.0
		d.write(new byte[10]);
		int[] matrix = { 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000 };
		for (int m : matrix) {
			d.writeInt(m);
		}
		d.write(new byte[24]);
		d.writeInt(1); // next track id
		d.flush();
		return out.toByteArray();
	}
}
