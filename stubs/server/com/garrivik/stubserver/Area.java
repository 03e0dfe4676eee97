package com.garrivik.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Part of the stub app server (see StubServer): what the area classes share. Each area registers
 * its commands and pages in {@link #register()} and computes its replies from the store.
 */
abstract class Area {
	final StubServer server;
	final Store store;

	Area(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	/** Registers this area's commands and pages with the server. */
	abstract void register();

	/** The first page of rows after which {@code keep} holds (all rows when operaType is 0). */
	<T> List<T> page(List<T> sorted, boolean next, Predicate<T> after) {
		List<T> out = new ArrayList<>();
		for (T t : sorted) {
			if (next && !after.test(t)) {
				continue;
			}
			out.add(t);
			if (out.size() >= store.pageSize) {
				break;
			}
		}
		return out;
	}

	/** operaType=1 asks for the next page; anything else for the newest page (the cursor is ignored). */
	static boolean next(Request r) {
		return r.get("operaType").trim().equals("1");
	}

	/** A reply row R1 (notice, equipment and video replies). */
	void r1(Xml x, String base, Store.Comment c) {
		x.open("reply")
				.el("reId", c.id)
				.el("uId", c.userId)
				.el("uName", store.userName(c.userId))
				.el("photo", store.avatar(base, c.userId))
				.el("reTime", c.time)
				.el("reContent", c.content)
				.el("reLocation", c.location)
				.el("proveCount", c.proveCount)
				.end();
	}

	/** Stores a reply to an item; null when the item does not exist or the text is empty. */
	Store.Comment addComment(Store.Kind kind, int targetId, Request r) {
		Store.Item item = store.item(kind, targetId);
		String text = r.get("replyContent");
		if (item == null || text.trim().isEmpty()) {
			return null;
		}
		Store.Comment c = new Store.Comment();
		c.kind = kind;
		c.id = store.nextCommentId();
		c.targetId = targetId;
		c.userId = r.getInt("uId", 0);
		c.content = text;
		c.location = r.get("location");
		c.imei = r.get("imei");
		c.time = store.now();
		store.comments.add(c);
		return c;
	}

	/** The Store kind behind a headline type (null for the live room list). */
	static Store.Kind toplineKind(int type) {
		switch (type) {
		case 0:
			return Store.Kind.NOTICE;
		case 1:
			return Store.Kind.DOCU;
		case 2:
			return Store.Kind.POST;
		case 3:
			return Store.Kind.VIDEO;
		case 5:
			return Store.Kind.EQUI;
		default:
			return null;
		}
	}

	/** Where a video plays: its web page, or the media file when it uses the native player. */
	static String videoUrl(String base, Store.Item v) {
		return base + "/video/" + v.id + ("0".equals(v.type) ? ".mp4" : ".html");
	}

	// ---- HTML pages ----

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A whole UTF-8 page; {@code header} is left out when null (the app's in-app variant). */
	static String page(String title, String header, String body) {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">")
				.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">")
				.append("<title>").append(esc(title)).append("</title></head><body>");
		if (header != null) {
			sb.append(header);
		}
		sb.append(body).append("</body></html>");
		return sb.toString();
	}

	/** The page header of a detail: title, time, author. */
	String header(String title, String time, int authorId) {
		String by = authorId > 0 ? " " + esc(store.userName(authorId)) : "";
		return "<h1>" + esc(title) + "</h1><p class=\"meta\">" + esc(time) + by + "</p>";
	}

	static String img(String url) {
		return url.isEmpty() ? "" : "<p><img src=\"" + esc(url) + "\" style=\"max-width:100%\"></p>";
	}
}
