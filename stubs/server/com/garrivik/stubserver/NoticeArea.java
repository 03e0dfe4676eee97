package com.garrivik.stubserver;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Part of the stub app server (see StubServer): notices and headlines. noticeList, noticeDetail,
 * noticeReply, toplineData and the noticeDetailM page.
 */
final class NoticeArea extends Area {
	NoticeArea(StubServer server) {
		super(server);
	}

	@Override
	void register() {
		server.action("noticeList", this::noticeList, "uId", "postId", "operaType", "type");
		server.action("noticeDetail", this::noticeDetail, "postId");
		server.action("noticeReply", this::noticeReply, "postId", "uId", "replyContent", "location");
		server.action("toplineData", this::toplineData, "uId", "topId", "operaType");
		server.action("noticeDetailM", this::noticeDetailM, "postId", "hideFlag");
	}

	/** Notices by postId, newest first; type -1 (or none) = every type; next page = postId below the cursor. */
	private Reply noticeList(Request r) {
		String type = r.opt("type");
		int cursor = r.getInt("postId", 0);
		List<Store.Item> all = store.items(Store.Kind.NOTICE).stream()
				.filter(n -> type.isEmpty() || type.equals(n.type))
				.sorted(Comparator.comparingInt((Store.Item n) -> n.id).reversed())
				.collect(Collectors.toList());
		Xml x = Xml.result(0).open("noticeList");
		for (Store.Item n : page(all, next(r), n -> n.id < cursor)) {
			x.open("notice")
					.el("postId", n.id)
					.el("title", n.title)
					.el("postTime", n.time)
					.el("replyCount", store.replyCount(Store.Kind.NOTICE, n.id))
					.el("readCount", n.readCount)
					.el("proveCount", n.proveCount)
					.el("logo", Store.url(r.base, n.logo))
					.el("hot", n.hot)
					.el("type", n.type)
					.end();
		}
		return Reply.xml(x);
	}

	/** A notice with all its replies, newest first; counts the read. */
	private Reply noticeDetail(Request r) {
		Store.Item n = store.item(Store.Kind.NOTICE, r.getInt("postId", 0));
		if (n == null) {
			return Reply.result(2);
		}
		n.readCount++;
		Xml x = Xml.result(0).open("notice")
				.el("postId", n.id)
				.el("title", n.title)
				.el("postTime", n.time)
				.el("proveCount", n.proveCount)
				.el("readCount", n.readCount)
				.el("replyCount", store.replyCount(Store.Kind.NOTICE, n.id))
				.el("uId", n.authorId)
				.el("uName", n.authorId > 0 ? store.userName(n.authorId) : "")
				.el("uLogo", n.authorId > 0 ? store.avatar(r.base, n.authorId) : "")
				.el("logo", Store.url(r.base, n.logo))
				.el("textContent", n.body)
				.open("replyList");
		for (Store.Comment c : store.comments(Store.Kind.NOTICE, n.id)) {
			r1(x, r.base, c);
		}
		return Reply.xml(x);
	}

	/** Stores a reply to a notice; the answer holds no reply list. */
	private Reply noticeReply(Request r) {
		Store.Comment c = addComment(Store.Kind.NOTICE, r.getInt("postId", 0), r);
		return c == null ? Reply.result(2) : Reply.xml(Xml.result(0).el("reId", c.id));
	}

	/** Headlines by topId, newest first, with the counters of the item each links to; the carousel only on the first page. */
	private Reply toplineData(Request r) {
		int cursor = r.getInt("topId", 0);
		boolean next = next(r);
		List<Store.Topline> all = store.toplines.stream()
				.sorted(Comparator.comparingInt((Store.Topline t) -> t.id).reversed())
				.collect(Collectors.toList());
		Xml x = Xml.result(0).open("dataList");
		for (Store.Topline t : page(all, next, t -> t.id < cursor)) {
			Store.Kind kind = toplineKind(t.type);
			Store.Item item = kind == null ? store.item(Store.Kind.LIVE, t.linkId) : store.item(kind, t.linkId);
			String title = t.title;
			String hint = t.hint;
			String logo = t.logo;
			String extra1 = "";
			String extra2 = "";
			int prove = 0;
			int read = 0;
			int replies = 0;
			if (item != null) {
				title = title.isEmpty() ? item.title : title;
				hint = hint.isEmpty() ? itemHint(item) : hint;
				logo = logo.isEmpty() ? item.logo : logo;
				prove = item.proveCount;
				read = item.readCount;
				replies = store.replyCount(item.kind, item.id);
				if (item.kind == Store.Kind.VIDEO) {
					extra1 = videoUrl(r.base, item);
					extra2 = item.type;
				}
			}
			x.open("data")
					.el("topId", t.id)
					.el("title", title)
					.el("contentHint", hint)
					.el("logo", Store.url(r.base, logo))
					.el("type", t.type)
					.el("linkId", t.linkId)
					.el("createTime", t.time)
					.el("extra1", extra1)
					.el("extra2", extra2)
					.el("proveCount", prove)
					.el("readCount", read)
					.el("replyCount", replies)
					.end();
		}
		x.end();
		if (!next) {
			x.open("hotList");
			List<Store.Hot> hots = store.hots.stream()
					.sorted(Comparator.comparingInt((Store.Hot h) -> h.id).reversed())
					.collect(Collectors.toList());
			for (Store.Hot h : hots) {
				x.open("hot")
						.el("topId", h.id)
						.el("title", h.title)
						.el("hotLogo", Store.url(r.base, h.logo))
						.el("type", h.type)
						.el("linkId", h.linkId)
						.el("createTime", h.time)
						.end();
			}
			x.end();
		}
		return Reply.xml(x);
	}

	/** The short text of an item in a headline row. */
	static String itemHint(Store.Item item) {
		if (!item.hint.isEmpty()) {
			return item.hint;
		}
		return Seed.hint(item.body.replaceAll("<[^>]*>", " "));
	}

	/** The notice body page; hideFlag=1 leaves out the title and time the app shows itself. */
	private Reply noticeDetailM(Request r) {
		Store.Item n = store.item(Store.Kind.NOTICE, r.getInt("postId", 0));
		if (n == null) {
			return Reply.html(page("没有找到", null, "<p>没有找到这条资讯。</p>"));
		}
		String header = r.get("hideFlag").equals("1") ? null : header(n.title, n.time, n.authorId);
		return Reply.html(page(n.title, header, img(Store.url(r.base, n.logo)) + n.body));
	}
}
