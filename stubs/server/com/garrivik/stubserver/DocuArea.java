package com.garrivik.stubserver;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Part of the stub app server (see StubServer): documents and knowledge. docuCategory,
 * docuPostList, docuDetail, docuReplyList, docuReply, locationCategory (also as the multipart form
 * ToolsActivity posts), the documentDetailM page and the pages of the video sources (/source/ID.html,
 * the linkURL of docuCategory type 1).
 */
final class DocuArea extends Area {
	DocuArea(StubServer server) {
		super(server);
	}

	@Override
	void register() {
		server.action("docuCategory", this::docuCategory, "uId", "type", "videoType");
		server.action("docuPostList", this::docuPostList, "uId", "cateId", "operaType", "docuId");
		server.action("docuDetail", this::docuDetail, "uId", "docuId");
		server.action("docuReplyList", this::docuReplyList, "docuId", "replyId");
		server.action("docuReply", this::docuReply, "uId", "docuId", "replyContent", "location");
		server.action("documentDetailM", this::documentDetailM, "postId", "hideFlag");
		server.action("locationCategory", this::locationCategory, "uId", "type");
		server.path("/source/", this::sourcePage);
	}

	/** Categories of a type (0 knowledge, 1 video sources of a videoType, 2 other documents). */
	private Reply docuCategory(Request r) {
		String type = r.opt("type");
		String videoType = r.opt("videoType");
		Xml x = Xml.result(0).open("cateList");
		for (Store.Category c : store.categories(Store.CateKind.DOCU)) {
			if (!type.isEmpty() && !type.equals(c.type)) {
				continue;
			}
			if (c.type.equals("1") && !videoType.isEmpty() && !videoType.equals(c.videoType)) {
				continue;
			}
			boolean source = c.type.equals("1");
			long count = source
					? EquiArea.inCategory(store, Store.CateKind.VIDEO, Store.Kind.VIDEO, c.videoCateId).size()
					: store.items(Store.Kind.DOCU).stream().filter(d -> d.cateId == c.id).count();
			x.open("cate")
					.el("cateId", c.id)
					.el("cateName", c.name)
					.el("intro", c.intro)
					.el("logo", Store.url(r.base, c.logo))
					.el("docuCount", count)
					.el("linkURL", source ? r.base + "/source/" + c.id + ".html" : "")
					.el("type", c.type)
					.el("videoType", c.videoType)
					.end();
		}
		return Reply.xml(x);
	}

	/** Documents of a category (0 = all) by docuId, newest first; next page = docuId below the cursor. */
	private Reply docuPostList(Request r) {
		int cateId = r.getInt("cateId", 0);
		int cursor = r.getInt("docuId", 0);
		List<Store.Item> all = store.items(Store.Kind.DOCU).stream()
				.filter(d -> cateId == 0 || d.cateId == cateId)
				.sorted(Comparator.comparingInt((Store.Item d) -> d.id).reversed())
				.collect(Collectors.toList());
		Xml x = Xml.result(0).open("docuList");
		for (Store.Item d : page(all, next(r), d -> d.id < cursor)) {
			x.open("docu")
					.el("docuId", d.id)
					.el("title", d.title)
					.el("contentHint", NoticeArea.itemHint(d))
					.el("logo", Store.url(r.base, d.logo))
					.el("postTime", d.time)
					.el("replyCount", store.replyCount(Store.Kind.DOCU, d.id))
					.el("readCount", d.readCount)
					.el("proveCount", d.proveCount)
					.el("picCount", d.pics.size())
					.end();
		}
		return Reply.xml(x);
	}

	/** A document with its pictures and the first page of replies; counts the read. */
	private Reply docuDetail(Request r) {
		Store.Item d = store.item(Store.Kind.DOCU, r.getInt("docuId", 0));
		if (d == null) {
			return Reply.result(2);
		}
		d.readCount++;
		Xml x = Xml.result(0).open("docu")
				.el("docuId", d.id)
				.el("title", d.title)
				.el("postTime", d.time)
				.el("replyCount", store.replyCount(Store.Kind.DOCU, d.id))
				.el("readCount", d.readCount)
				.el("proveCount", d.proveCount)
				.el("uId", d.authorId)
				.el("uName", d.authorId > 0 ? store.userName(d.authorId) : "")
				.el("uLogo", d.authorId > 0 ? store.avatar(r.base, d.authorId) : "")
				.el("logo", Store.url(r.base, d.logo))
				.el("content", absoluteImages(d.body, r.base))
				.open("picList");
		for (String p : d.pics) {
			x.open("pic").el("url", Store.url(r.base, p)).end();
		}
		x.end().open("replyList");
		for (Store.Comment c : page(store.comments(Store.Kind.DOCU, d.id), false, c -> true)) {
			r2(x, r.base, c);
		}
		return Reply.xml(x);
	}

	/** Replies of a document with reId below the cursor, newest first. */
	private Reply docuReplyList(Request r) {
		int cursor = r.getInt("replyId", Integer.MAX_VALUE);
		Xml x = Xml.result(0).open("replyList");
		List<Store.Comment> all = store.comments(Store.Kind.DOCU, r.getInt("docuId", 0));
		for (Store.Comment c : page(all, true, c -> c.id < cursor)) {
			r2(x, r.base, c);
		}
		return Reply.xml(x);
	}

	/** A reply row R2. */
	private void r2(Xml x, String base, Store.Comment c) {
		x.open("reply")
				.el("reId", c.id)
				.el("reuId", c.userId)
				.el("reuName", store.userName(c.userId))
				.el("rephoto", store.avatar(base, c.userId))
				.el("reTime", c.time)
				.el("reContent", c.content)
				.el("reLocation", c.location)
				.el("proveCount", c.proveCount)
				.end();
	}

	/** Stores a reply to a document (uId may be 0). */
	private Reply docuReply(Request r) {
		Store.Comment c = addComment(Store.Kind.DOCU, r.getInt("docuId", 0), r);
		return c == null ? Reply.result(2) : Reply.xml(Xml.result(0).el("reId", c.id));
	}

	/** The document page with its pictures; hideFlag=1 leaves out the title. */
	private Reply documentDetailM(Request r) {
		Store.Item d = store.item(Store.Kind.DOCU, r.getInt("postId", 0));
		if (d == null) {
			return Reply.html(page("没有找到", null, "<p>没有找到这篇文档。</p>"));
		}
		StringBuilder body = new StringBuilder(absoluteImages(d.body, r.base));
		for (String p : d.pics) {
			body.append(img(Store.url(r.base, p)));
		}
		String header = r.get("hideFlag").equals("1") ? null : header(d.title, d.time, d.authorId);
		return Reply.html(page(d.title, header, body.toString()));
	}

	/** Seed bodies name pictures as src="img/name": the app opens them with new URL(src), so they become absolute. */
	private static String absoluteImages(String html, String base) {
		return html.replace("src=\"img/", "src=\"" + base + "/img/");
	}

	/**
	 * Experience topics of a type (none = all), by serial. The one-line reply also suits
	 * ToolsActivity, which posts uId as a multipart form and reads locationCate items.
	 */
	private Reply locationCategory(Request r) {
		String type = r.opt("type");
		List<Store.Category> all = store.categories(Store.CateKind.LOC).stream()
				.filter(c -> type.isEmpty() || type.equals(c.type))
				.sorted(Comparator.comparingInt((Store.Category c) -> c.serial))
				.collect(Collectors.toList());
		Xml x = Xml.result(0).open("cateList");
		for (Store.Category c : all) {
			x.open("locationCate")
					.el("cateId", c.id)
					.el("cateName", c.name)
					.el("serial", c.serial)
					.el("searchKey", c.searchKey)
					.el("type", c.type)
					.end();
		}
		return Reply.xml(x);
	}

	/** The page of a video source: its videos, each linking to where it plays. */
	private Reply sourcePage(Request r) {
		String name = r.path.substring("/source/".length());
		Store.Category c = store.category(Store.CateKind.DOCU, Store.parseInt(name.replace(".html", ""), 0));
		if (c == null || !name.endsWith(".html")) {
			return Reply.notFound();
		}
		StringBuilder body = new StringBuilder("<p>" + esc(c.intro) + "</p><ul>");
		for (Store.Item v : EquiArea.inCategory(store, Store.CateKind.VIDEO, Store.Kind.VIDEO, c.videoCateId)) {
			body.append("<li><a href=\"").append(esc(videoUrl(r.base, v))).append("\">")
					.append(esc(v.title)).append("</a></li>");
		}
		body.append("</ul>");
		return Reply.html(page(c.name, "<h1>" + esc(c.name) + "</h1>", body.toString()));
	}
}
