package com.garrivik.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Part of the stub app server (see StubServer): live sessions. liveList, liveDetail,
 * liveReplyMore, liveReply, and each session's stream URL /live/ID.m3u8 (a placeholder HLS
 * playlist without segments).
 */
final class LiveArea extends Area {
	LiveArea(StubServer server) {
		super(server);
	}

	@Override
	void register() {
		server.action("liveList", this::liveList, "uId");
		server.action("liveDetail", this::liveDetail, "liveId");
		server.action("liveReplyMore", this::liveReplyMore, "liveId", "replyId");
		server.action("liveReply", this::liveReply, "liveId", "uId", "replyContent", "location");
		server.path("/live/", this::stream);
	}

	/** Every session and channel by time (so the days group), with stream URLs. */
	private Reply liveList(Request r) {
		List<Store.Item> all = store.items(Store.Kind.LIVE).stream()
				.sorted(Comparator.comparing((Store.Item l) -> l.time).thenComparingInt(l -> l.id))
				.collect(Collectors.toList());
		Xml x = Xml.result(0).open("liveList");
		for (Store.Item l : all) {
			x.open("live")
					.el("liveId", l.id)
					.el("title", l.title)
					.el("liveTime", l.time)
					.el("status", l.status)
					.el("channelFlag", l.channel)
					.el("logo", Store.url(r.base, l.logo))
					.el("channelURL", r.base + "/live/" + l.id + ".m3u8")
					.el("replyCount", store.replyCount(Store.Kind.LIVE, l.id))
					.end();
		}
		return Reply.xml(x);
	}

	/** A session with its HTML body and the first page of replies. */
	private Reply liveDetail(Request r) {
		Store.Item l = store.item(Store.Kind.LIVE, r.getInt("liveId", 0));
		if (l == null) {
			return Reply.result(2);
		}
		l.readCount++;
		Xml x = Xml.result(0).open("live")
				.el("liveId", l.id)
				.el("title", l.title)
				.el("liveTime", l.time)
				.el("status", l.status)
				.el("replyCount", store.replyCount(Store.Kind.LIVE, l.id))
				.el("channelURL", r.base + "/live/" + l.id + ".m3u8")
				.el("textContent", l.body.replace("src=\"img/", "src=\"" + r.base + "/img/"))
				.open("replyList");
		for (Store.Comment c : page(store.comments(Store.Kind.LIVE, l.id), false, c -> true)) {
			r4(x, r.base, c);
		}
		return Reply.xml(x);
	}

	/** Replies with reId below the cursor, newest first (under action.replyList). */
	private Reply liveReplyMore(Request r) {
		int cursor = r.getInt("replyId", Integer.MAX_VALUE);
		Xml x = Xml.result(0).open("replyList");
		for (Store.Comment c : page(store.comments(Store.Kind.LIVE, r.getInt("liveId", 0)), true, c -> c.id < cursor)) {
			r4(x, r.base, c);
		}
		return Reply.xml(x);
	}

	/** A reply row R4. */
	private void r4(Xml x, String base, Store.Comment c) {
		x.open("reply")
				.el("reId", c.id)
				.el("uId", c.userId)
				.el("uName", store.userName(c.userId))
				.el("photo", store.avatar(base, c.userId))
				.el("reTime", c.time)
				.el("reContent", c.content)
				.el("reLocation", c.location)
				.end();
	}

	/** Stores a reply to a session (uId may be 0). */
	private Reply liveReply(Request r) {
		Store.Comment c = addComment(Store.Kind.LIVE, r.getInt("liveId", 0), r);
		return c == null ? Reply.result(2) : Reply.xml(Xml.result(0).el("reId", c.id));
	}

	private Reply stream(Request r) {
		String name = r.path.substring("/live/".length());
		if (!name.endsWith(".m3u8") || store.item(Store.Kind.LIVE, Store.parseInt(name.replace(".m3u8", ""), 0)) == null) {
			return Reply.notFound();
		}
		String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-ENDLIST\n";
		return Reply.bytes("application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
	}
}
