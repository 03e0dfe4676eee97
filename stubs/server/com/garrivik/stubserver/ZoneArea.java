package com.garrivik.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Part of the stub app server (see StubServer): circles. zoneCategory, zonePostList,
 * zoneMyPostList, zonePost, zonePostDetail, zoneReplyList, zoneReply, zoneChildReply,
 * zoneChildReplyList and the multipart zonePicUpload.
 */
final class ZoneArea extends Area {
	/** Children shown under a reply in lists; the rest come with zoneChildReplyList. */
	private static final int CHILDREN_SHOWN = 3;

	ZoneArea(StubServer server) {
		super(server);
	}

	@Override
	void register() {
		server.action("zoneCategory", this::zoneCategory, "uId");
		server.action("zonePostList", this::zonePostList, "uId", "cateId", "operaType", "replyTime", "postId");
		server.action("zoneMyPostList", this::zoneMyPostList, "uId", "cateId", "operaType", "replyTime", "imei");
		server.action("zonePost", this::zonePost, "uId", "cateId", "title", "content", "picPosition", "picList",
				"location", "imei");
		server.action("zonePostDetail", this::zonePostDetail, "uId", "postId");
		server.action("zoneReplyList", this::zoneReplyList, "postId", "replyId");
		server.action("zoneReply", this::zoneReply, "uId", "postId", "replyContent", "location", "imei");
		server.action("zoneChildReply", this::zoneChildReply, "uId", "replyId", "location", "imei", "contentType",
				"replyContent", "voiceContent", "voiceTimespan");
		server.action("zoneChildReplyList", this::zoneChildReplyList, "replyId");
		// multipart POST: the file comes in the body
		server.action("zonePicUpload", this::zonePicUpload);
	}

	/** The circles with their post counts. */
	private Reply zoneCategory(Request r) {
		Xml x = Xml.result(0).open("cateList");
		for (Store.Category c : store.categories(Store.CateKind.ZONE)) {
			long count = store.items(Store.Kind.POST).stream().filter(p -> p.cateId == c.id).count();
			x.open("cate")
					.el("cateId", c.id)
					.el("cateName", c.name)
					.el("intro", c.intro)
					.el("logo", Store.url(r.base, c.logo))
					.el("postCount", count)
					.end();
		}
		return Reply.xml(x);
	}

	/** Posts of a circle (0 = all) by last activity; with a postId just that post. */
	private Reply zonePostList(Request r) {
		int postId = r.getInt("postId", 0);
		if (postId > 0) {
			Store.Item p = store.item(Store.Kind.POST, postId);
			Xml x = Xml.result(0).open("postList");
			if (p != null) {
				postRow(x, r.base, p);
			}
			return Reply.xml(x);
		}
		int cateId = r.getInt("cateId", 0);
		return postPage(r, store.posts().stream().filter(p -> cateId == 0 || p.cateId == cateId)
				.collect(Collectors.toList()));
	}

	/** Posts of a circle (0 = all) that the user (the device when uId is 0) wrote or replied to. */
	private Reply zoneMyPostList(Request r) {
		int cateId = r.getInt("cateId", 0);
		int uId = r.getInt("uId", 0);
		String imei = r.get("imei");
		List<Store.Item> mine = new ArrayList<>();
		for (Store.Item p : store.posts()) {
			if (cateId != 0 && p.cateId != cateId) {
				continue;
			}
			boolean own = uId > 0 ? p.authorId == uId : p.authorId == 0 && p.imei.equals(imei);
			for (Store.Comment c : store.comments(Store.Kind.POST, p.id)) {
				own |= uId > 0 ? c.userId == uId : c.userId == 0 && c.imei.equals(imei);
				for (Store.Child ch : store.children(c.id)) {
					own |= uId > 0 ? ch.userId == uId : ch.userId == 0 && ch.imei.equals(imei);
				}
			}
			if (own) {
				mine.add(p);
			}
		}
		return postPage(r, mine);
	}

	private Reply postPage(Request r, List<Store.Item> posts) {
		String cursor = r.get("replyTime");
		Xml x = Xml.result(0).open("postList");
		for (Store.Item p : page(posts, next(r), p -> p.replyTime.compareTo(cursor) < 0)) {
			postRow(x, r.base, p);
		}
		return Reply.xml(x);
	}

	/** A post row P. */
	private void postRow(Xml x, String base, Store.Item p) {
		x.open("post")
				.el("postId", p.id)
				.el("cateId", p.cateId)
				.el("uId", p.authorId)
				.el("uName", store.userName(p.authorId))
				.el("headPhoto", store.avatar(base, p.authorId))
				.el("gradeName", store.gradeName(p.authorId))
				.el("title", p.title)
				.el("contentHint", p.hint)
				.el("logo", Store.smallUrl(base, p.logo))
				.el("proveCount", p.proveCount)
				.el("readCount", p.readCount)
				.el("replyCount", store.replyCount(Store.Kind.POST, p.id))
				.el("location", p.location)
				.el("postTime", p.time)
				.el("replyTime", p.replyTime)
				.el("picCount", p.pics.size())
				.end();
	}

	/** Stores a post with the uploaded photos named in picList ("a;b;"). */
	private Reply zonePost(Request r) {
		String title = r.get("title").trim();
		String content = r.get("content");
		if (title.isEmpty() && content.trim().isEmpty()) {
			return Reply.result(2);
		}
		Store.Item p = new Store.Item();
		p.kind = Store.Kind.POST;
		p.id = store.nextItemId(Store.Kind.POST);
		p.cateId = r.getInt("cateId", 0);
		p.authorId = r.getInt("uId", 0);
		p.title = title;
		p.body = content;
		p.hint = Seed.hint(content);
		for (String name : r.get("picList").split(";")) {
			String n = name.trim();
			if (store.uploads.containsKey(n)) {
				p.pics.add("upload/" + n);
			} else if (store.pictures.containsKey(n)) {
				p.pics.add("img/" + n);
			}
		}
		p.logo = p.pics.isEmpty() ? "" : p.pics.get(0);
		p.location = r.get("location");
		p.imei = r.get("imei");
		p.time = store.now();
		p.replyTime = p.time;
		store.items.add(p);
		return Reply.xml(Xml.result(0).el("postId", p.id));
	}

	/** A post with its pictures (small and full size) and the first page of replies; counts the read. */
	private Reply zonePostDetail(Request r) {
		Store.Item p = store.item(Store.Kind.POST, r.getInt("postId", 0));
		if (p == null) {
			return Reply.result(2);
		}
		p.readCount++;
		Xml x = Xml.result(0).open("post")
				.el("postId", p.id)
				.el("title", p.title)
				.el("postTime", p.time)
				.el("replyTime", p.replyTime)
				.el("replyCount", store.replyCount(Store.Kind.POST, p.id))
				.el("readCount", p.readCount)
				.el("proveCount", p.proveCount)
				.el("content", p.body)
				.el("uId", p.authorId)
				.el("uName", store.userName(p.authorId))
				.el("headPhoto", store.avatar(r.base, p.authorId))
				.el("gradeName", store.gradeName(p.authorId))
				.el("location", p.location)
				.open("picSmallList");
		for (String pic : p.pics) {
			x.el("pic", Store.smallUrl(r.base, pic));
		}
		x.end().open("picList");
		for (String pic : p.pics) {
			x.el("pic", Store.url(r.base, pic));
		}
		x.end().open("replyList");
		for (Store.Comment c : page(store.comments(Store.Kind.POST, p.id), false, c -> true)) {
			r3(x, r.base, c);
		}
		return Reply.xml(x);
	}

	/** Replies of a post with reId below the cursor, newest first. */
	private Reply zoneReplyList(Request r) {
		int cursor = r.getInt("replyId", Integer.MAX_VALUE);
		Xml x = Xml.result(0).open("replyList");
		for (Store.Comment c : page(store.comments(Store.Kind.POST, r.getInt("postId", 0)), true, c -> c.id < cursor)) {
			r3(x, r.base, c);
		}
		return Reply.xml(x);
	}

	/** A reply row R3 with its first children. */
	private void r3(Xml x, String base, Store.Comment c) {
		List<Store.Child> kids = store.children(c.id);
		x.open("reply")
				.el("reId", c.id)
				.el("reuId", c.userId)
				.el("reuName", store.userName(c.userId))
				.el("rephoto", store.avatar(base, c.userId))
				.el("reTime", c.time)
				.el("reContent", c.content)
				.el("reLocation", c.location)
				.el("proveCount", c.proveCount)
				.el("floor", c.floor)
				.el("gradeName", store.gradeName(c.userId))
				.el("childReplyListSize", kids.size())
				.open("childReplyList");
		for (Store.Child ch : kids.subList(0, Math.min(CHILDREN_SHOWN, kids.size()))) {
			child(x, ch);
		}
		x.end().end();
	}

	/** A child reply row C. */
	private void child(Xml x, Store.Child ch) {
		x.open("child")
				.el("childId", ch.id)
				.el("uid", ch.userId)
				.el("uName", store.userName(ch.userId))
				.el("childreply_time", ch.time)
				.el("content", ch.content)
				.el("childlocation", ch.location)
				.end();
	}

	/** Stores a reply on the next floor; the post moves to the top of its circle. */
	private Reply zoneReply(Request r) {
		int postId = r.getInt("postId", 0);
		int floor = store.replyCount(Store.Kind.POST, postId) + 1;
		Store.Comment c = addComment(Store.Kind.POST, postId, r);
		if (c == null) {
			return Reply.result(2);
		}
		c.floor = floor;
		store.item(Store.Kind.POST, postId).replyTime = c.time;
		return Reply.xml(Xml.result(0).el("reId", c.id));
	}

	/** Stores a reply to a reply; the post moves to the top of its circle. */
	private Reply zoneChildReply(Request r) {
		Store.Comment parent = store.comment(Store.Kind.POST, r.getInt("replyId", 0));
		String text = r.get("replyContent");
		if (parent == null || text.trim().isEmpty()) {
			return Reply.result(2);
		}
		Store.Child ch = new Store.Child();
		ch.id = store.nextChildId();
		ch.parentId = parent.id;
		ch.userId = r.getInt("uId", 0);
		ch.content = text;
		ch.location = r.get("location");
		ch.imei = r.get("imei");
		ch.time = store.now();
		store.children.add(ch);
		Store.Item post = store.item(Store.Kind.POST, parent.targetId);
		if (post != null) {
			post.replyTime = ch.time;
		}
		return Reply.xml(Xml.result(0).el("childId", ch.id));
	}

	/** Every reply to a reply, oldest first. */
	private Reply zoneChildReplyList(Request r) {
		Store.Comment parent = store.comment(Store.Kind.POST, r.getInt("replyId", 0));
		if (parent == null) {
			return Reply.result(2);
		}
		Xml x = Xml.result(0).open("childReplyList");
		for (Store.Child ch : store.children(parent.id)) {
			child(x, ch);
		}
		return Reply.xml(x);
	}

	/** Stores an uploaded photo and answers its photoName (the token zonePost's picList sends back). */
	private Reply zonePicUpload(Request r) {
		Request.Part photo = r.file("photo");
		if (photo == null) {
			return Reply.result(2);
		}
		String ref = store.saveUpload("p", photo.fileName, photo.data);
		return Reply.xml(Xml.result(0).el("photoName", ref.substring("upload/".length())));
	}
}
