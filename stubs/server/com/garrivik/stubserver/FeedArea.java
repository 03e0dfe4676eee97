package com.garrivik.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the stub app server (see StubServer): the activity feed, likes and favourites.
 * userDynList, proveSubmit, collectSubmit, collectQuery, collectCancel.
 */
final class FeedArea extends Area {
	/** Feed item types 0..4: circle, notice, document, video and equipment replies. */
	private static final Store.Kind[] FEED_KINDS = { Store.Kind.POST, Store.Kind.NOTICE, Store.Kind.DOCU,
			Store.Kind.VIDEO, Store.Kind.EQUI };
	/** Favourite types 1..4: notice, document, video, equipment. */
	private static final Store.Kind[] FAVOURITE_KINDS = { null, Store.Kind.NOTICE, Store.Kind.DOCU, Store.Kind.VIDEO,
			Store.Kind.EQUI };

	FeedArea(StubServer server) {
		super(server);
	}

	@Override
	void register() {
		server.action("userDynList", this::userDynList, "uId", "operaType", "proveTime0", "proveTime1", "proveTime2",
				"proveTime3", "proveTime4", "type");
		server.action("proveSubmit", this::proveSubmit, "type", "linkId", "imei");
		server.action("collectSubmit", this::collectSubmit, "uId", "imei", "type", "linkId");
		server.action("collectQuery", this::collectQuery, "uId", "imei", "collectId", "operaType");
		server.action("collectCancel", this::collectCancel, "uId", "imei", "type", "linkId");
	}

	/**
	 * Replies of the five kinds, newest first: type 1 = those the user wrote, type 0 = everyone's.
	 * The next page takes, for each kind N, the replies older than proveTimeN (all when empty).
	 */
	private Reply userDynList(Request r) {
		boolean own = r.get("type").trim().equals("1");
		int uId = r.getInt("uId", 0);
		boolean next = next(r);
		List<Store.Comment> all = new ArrayList<>();
		for (Store.Comment c : store.comments) {
			int type = feedType(c.kind);
			if (type < 0 || (own && c.userId != uId)) {
				continue;
			}
			String cursor = r.get("proveTime" + type);
			if (next && !cursor.isEmpty() && c.time.compareTo(cursor) >= 0) {
				continue;
			}
			all.add(c);
		}
		all.sort(Comparator.comparing((Store.Comment c) -> c.time).thenComparingInt(c -> c.id).reversed());
		Xml x = Xml.result(0).open("dynList");
		for (Store.Comment c : page(all, false, c -> true)) {
			Store.Item source = store.item(c.kind, c.targetId);
			String logo = source == null ? "" : c.kind == Store.Kind.POST ? Store.smallUrl(r.base, source.logo)
					: Store.url(r.base, source.logo);
			x.open("dyn")
					.el("replyId", c.id)
					.el("type", feedType(c.kind))
					.el("uId", c.userId)
					.el("uName", store.userName(c.userId))
					.el("headPhoto", store.avatar(r.base, c.userId))
					.el("gradeName", store.gradeName(c.userId))
					.el("replyContent", c.content)
					.el("location", c.location)
					.el("proveCount", c.proveCount)
					.el("proveTime", c.time)
					.el("replyTime", c.time)
					.el("sourcePostId", c.targetId)
					.el("sourceTitle", source == null ? "" : source.title)
					.el("sourceLogo", logo)
					.el("videoUrl", source != null && c.kind == Store.Kind.VIDEO ? videoUrl(r.base, source) : "")
					.end();
		}
		return Reply.xml(x);
	}

	private static int feedType(Store.Kind kind) {
		for (int i = 0; i < FEED_KINDS.length; i++) {
			if (FEED_KINDS[i] == kind) {
				return i;
			}
		}
		return -1;
	}

	/** One like per (type, linkId, device): 0 and the new count, 1 when already liked, 2 for nothing to like. */
	private Reply proveSubmit(Request r) {
		int type = r.getInt("type", 0);
		int linkId = r.getInt("linkId", 0);
		String imei = r.get("imei");
		Store.Item item = null;
		Store.Comment comment = null;
		switch (type) {
		case 1: item = store.item(Store.Kind.NOTICE, linkId); break;
		case 2: comment = store.comment(Store.Kind.NOTICE, linkId); break;
		case 3: item = store.item(Store.Kind.DOCU, linkId); break;
		case 4: comment = store.comment(Store.Kind.DOCU, linkId); break;
		case 5: comment = store.comment(Store.Kind.POST, linkId); break;
		case 6: item = store.item(Store.Kind.POST, linkId); break;
		case 7: item = store.item(Store.Kind.VIDEO, linkId); break;
		case 8: comment = store.comment(Store.Kind.VIDEO, linkId); break;
		case 9: item = store.item(Store.Kind.EQUI, linkId); break;
		case 10: comment = store.comment(Store.Kind.EQUI, linkId); break;
		default: break;
		}
		if (item == null && comment == null) {
			return Reply.result(2);
		}
		boolean liked = false;
		for (Store.Like l : store.likes) {
			liked |= l.type == type && l.linkId == linkId && l.imei.equals(imei);
		}
		if (!liked) {
			Store.Like l = new Store.Like();
			l.type = type;
			l.linkId = linkId;
			l.imei = imei;
			store.likes.add(l);
			if (item != null) {
				item.proveCount++;
			} else {
				comment.proveCount++;
			}
		}
		int count = item != null ? item.proveCount : comment.proveCount;
		return Reply.xml(Xml.result(liked ? 1 : 0).el("linkId", linkId).el("proveCount", count));
	}

	/** Favourites of the user (the device when uId is 0): 0 stored, 1 already there, 2 nothing to keep. */
	private Reply collectSubmit(Request r) {
		int type = r.getInt("type", 0);
		int linkId = r.getInt("linkId", 0);
		if (type < 1 || type > 4 || store.item(FAVOURITE_KINDS[type], linkId) == null) {
			return Reply.result(2);
		}
		String owner = Store.owner(r.get("uId"), r.get("imei"));
		boolean there = find(owner, type, linkId) != null;
		if (!there) {
			Store.Favourite f = new Store.Favourite();
			f.id = store.nextFavouriteId();
			f.owner = owner;
			f.type = type;
			f.linkId = linkId;
			f.time = store.now();
			store.favourites.add(f);
		}
		long count = store.favourites.stream().filter(f -> f.type == type && f.linkId == linkId).count();
		return Reply.xml(Xml.result(there ? 1 : 0).el("linkId", linkId).el("collectCount", count));
	}

	private Store.Favourite find(String owner, int type, int linkId) {
		for (Store.Favourite f : store.favourites) {
			if (f.owner.equals(owner) && f.type == type && f.linkId == linkId) {
				return f;
			}
		}
		return null;
	}

	/** The owner's favourites by collectId, newest first; next page = collectId below the cursor. */
	private Reply collectQuery(Request r) {
		String owner = Store.owner(r.get("uId"), r.get("imei"));
		int cursor = r.getInt("collectId", 0);
		List<Store.Favourite> mine = new ArrayList<>();
		for (Store.Favourite f : store.favourites) {
			if (f.owner.equals(owner)) {
				mine.add(f);
			}
		}
		mine.sort(Comparator.comparingInt((Store.Favourite f) -> f.id).reversed());
		Xml x = Xml.result(0).open("collectList");
		for (Store.Favourite f : page(mine, next(r), f -> f.id < cursor)) {
			Store.Item item = store.item(FAVOURITE_KINDS[f.type], f.linkId);
			if (item == null) {
				continue;
			}
			x.open("collect")
					.el("collectId", f.id)
					.el("type", f.type)
					.el("linkId", f.linkId)
					.el("title", item.title)
					.el("contentHint", NoticeArea.itemHint(item))
					.el("logo", Store.url(r.base, item.logo))
					.el("createTime", f.time)
					.el("videoUrl", item.kind == Store.Kind.VIDEO ? videoUrl(r.base, item) : "")
					.el("proveCount", item.proveCount)
					.el("readCount", item.readCount)
					.el("replyCount", store.replyCount(item.kind, item.id))
					.end();
		}
		return Reply.xml(x);
	}

	/** Removes a favourite; 2 when there was none. */
	private Reply collectCancel(Request r) {
		String owner = Store.owner(r.get("uId"), r.get("imei"));
		Store.Favourite f = find(owner, r.getInt("type", 0), r.getInt("linkId", 0));
		if (f == null) {
			return Reply.result(2);
		}
		store.favourites.remove(f);
		return Reply.result(0);
	}
}
