package com.garrivik.stubserver;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Part of the stub app server (see StubServer): equipment. equiCategory, equiElement, equiDetail,
 * equiReply and the equiDetailM page.
 */
final class EquiArea extends Area {
	EquiArea(StubServer server) {
		super(server);
	}

	@Override
	void register() {
		server.action("equiCategory", this::equiCategory, "type");
		server.action("equiElement", this::equiElement, "cateId", "postTime", "operaType");
		server.action("equiDetail", this::equiDetail, "equiId");
		server.action("equiReply", this::equiReply, "equiId", "uId", "replyContent", "location");
		server.action("equiDetailM", this::equiDetailM, "postId", "hideFlag");
	}

	/** Top categories of the type (null, "" or -1 = all) with their sub-categories and item counts. */
	private Reply equiCategory(Request r) {
		return Reply.xml(categoryTree(store, Store.CateKind.EQUI, Store.Kind.EQUI, r.opt("type"), r.base, "equiCount"));
	}

	/** The category tree shared by equipment and videos. */
	static Xml categoryTree(Store store, Store.CateKind cateKind, Store.Kind kind, String type, String base, String countTag) {
		Xml x = Xml.result(0).open("cateList");
		for (Store.Category top : store.categories(cateKind)) {
			if (top.parentId != 0 || !(type.isEmpty() || type.equals(top.type))) {
				continue;
			}
			x.open("cate").el("cateId", top.id).el("cateName", top.name).el("logo", Store.url(base, top.logo)).open("childList");
			for (Store.Category child : store.categories(cateKind)) {
				if (child.parentId != top.id) {
					continue;
				}
				long count = store.items(kind).stream().filter(i -> i.cateId == child.id).count();
				x.open("child")
						.el("cateId", child.id)
						.el("cateName", child.name)
						.el("logo", Store.url(base, child.logo))
						.el(countTag, count)
						.end();
			}
			x.end().end();
		}
		return x;
	}

	/** Items of a category (and of its sub-categories), newest first, in pages. */
	static List<Store.Item> inCategory(Store store, Store.CateKind cateKind, Store.Kind kind, int cateId) {
		return store.items(kind).stream()
				.filter(i -> {
					if (i.cateId == cateId) {
						return true;
					}
					Store.Category c = store.category(cateKind, i.cateId);
					return c != null && c.parentId == cateId;
				})
				.sorted(Comparator.comparing((Store.Item i) -> i.time).reversed())
				.collect(Collectors.toList());
	}

	/** Items by post_time, newest first; next page = post_time before the cursor. */
	private Reply equiElement(Request r) {
		String cursor = r.get("postTime");
		List<Store.Item> all = inCategory(store, Store.CateKind.EQUI, Store.Kind.EQUI, r.getInt("cateId", 0));
		Xml x = Xml.result(0).open("EquiList");
		for (Store.Item e : page(all, next(r), e -> e.time.compareTo(cursor) < 0)) {
			x.open("equi")
					.el("equiId", e.id)
					.el("name", e.title)
					.el("contentHint", e.hint)
					.el("logo", Store.url(r.base, e.logo))
					.el("post_time", e.time)
					.el("replyCount", store.replyCount(Store.Kind.EQUI, e.id))
					.el("readCount", e.readCount)
					.el("proveCount", e.proveCount)
					.el("type", e.type)
					.end();
		}
		return Reply.xml(x);
	}

	/** An item with all its replies, newest first; counts the read. */
	private Reply equiDetail(Request r) {
		Store.Item e = store.item(Store.Kind.EQUI, r.getInt("equiId", 0));
		if (e == null) {
			return Reply.result(2);
		}
		e.readCount++;
		Xml x = Xml.result(0).open("equi")
				.el("equiId", e.id)
				.el("title", e.title)
				.el("postTime", e.time)
				.el("proveCount", e.proveCount)
				.el("readCount", e.readCount)
				.el("replyCount", store.replyCount(Store.Kind.EQUI, e.id))
				.el("uId", e.authorId)
				.el("uName", e.authorId > 0 ? store.userName(e.authorId) : "")
				.el("uLogo", e.authorId > 0 ? store.avatar(r.base, e.authorId) : "")
				.el("logo", Store.url(r.base, e.logo))
				.el("textContent", e.body)
				.open("replyList");
		for (Store.Comment c : store.comments(Store.Kind.EQUI, e.id)) {
			r1(x, r.base, c);
		}
		return Reply.xml(x);
	}

	private Reply equiReply(Request r) {
		Store.Comment c = addComment(Store.Kind.EQUI, r.getInt("equiId", 0), r);
		return c == null ? Reply.result(2) : Reply.xml(Xml.result(0).el("reId", c.id));
	}

	/** The item's page (its id comes as postId); hideFlag=1 leaves out the title. */
	private Reply equiDetailM(Request r) {
		Store.Item e = store.item(Store.Kind.EQUI, r.getInt("postId", 0));
		if (e == null) {
			return Reply.html(page("没有找到", null, "<p>没有找到这件装备。</p>"));
		}
		String header = r.get("hideFlag").equals("1") ? null : header(e.title, e.time, e.authorId);
		return Reply.html(page(e.title, header, img(Store.url(r.base, e.logo)) + "<p>" + esc(e.hint) + "</p>" + e.body));
	}
}
