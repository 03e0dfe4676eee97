package com.garrivik.stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stub app server (see StubServer): fills the Store from seed.txt, the plain data file
 * beside this class.
 * <p>
 * Format: one record a line, {@code kind: key=value | key=value | ...}; blank lines and lines
 * starting with '#' are skipped; values are trimmed, may hold anything but '|', and a backslash-n in
 * them is a line break. A record may only name what earlier lines define. Picture fields name a
 * {@code picture} record (served as /img/name and /img/s/name). Kinds and their keys:
 * <pre>
 * config:    commShare, weixShare (share links; empty = the server's /down/download.html), avatar
 *            (default avatar picture), versionCode, versionName, updateInfo (newest app version)
 * picture:   name (file name ending in .png), color (#rrggbb), size (WxH)
 * grade:     level, name, max (score where the next grade starts)
 * user:      id, email, password, name, sex (0/1), location, phone, photo, score, flag (0 mail, 1 QQ, 2 Sina)
 * notice:    id, type, title, time, logo, hot, author (user id), read, prove, body (HTML)
 * topline:   id, type (0 notice, 1 document, 2 post, 3 video, 4 live room, 5 equipment), link, time,
 *            and optional title, hint, logo (taken from the linked item when left out)
 * hot:       id, type, link (for type 3 a video category), title, logo, time
 * equicate:  id, parent (0 = top level), type, name, logo
 * equi:      id, cate, name, hint, logo, time, author, read, prove, body (HTML)
 * videocate: id, parent, type, name, logo
 * video:     id, cate, name, intro, logo, time, author, read, prove, native (1 = native player)
 * doccate:   id, type (0 knowledge, 1 video source, 2 other), videotype, name, intro, logo, videocate
 * docu:      id, cate, title, hint, logo, pics (comma separated), time, author, read, prove, body (HTML)
 * live:      id, title, time, status, channel, logo, body (HTML)
 * zonecate:  id, name, intro, logo
 * post:      id, cate, user, title, content, pics, location, time, read, prove
 * reply:     id, on (notice:N, equi:N, video:N, docu:N, live:N or post:N), user, time, content, location, prove
 * child:     id, reply (a reply to a post), user, time, content, location
 * loccate:   id, type, name, serial, key
 * </pre>
 */
final class Seed {
	private final Store s;
	private int lineNo;

	private Seed(Store s) {
		this.s = s;
	}

	static void load(Store store, InputStream in) throws IOException {
		Seed seed = new Seed(store);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				seed.lineNo++;
				String t = line.trim();
				if (t.isEmpty() || t.startsWith("#")) {
					continue;
				}
				seed.record(t);
			}
		}
		seed.finish();
	}

	/** The fields of one record; every key must be read, so a misspelt key is an error. */
	private final class F {
		final Map<String, String> m = new LinkedHashMap<>();
		final Set<String> used = new HashSet<>();

		String s(String k) {
			used.add(k);
			String v = m.get(k);
			return v == null ? "" : v;
		}

		int i(String k) {
			String v = s(k);
			if (v.isEmpty()) {
				return 0;
			}
			try {
				return Integer.parseInt(v);
			} catch (NumberFormatException e) {
				throw fail("not a number: " + k + "=" + v);
			}
		}

		String pic(String k) {
			return picRef(s(k));
		}

		String time(String k) {
			String v = s(k);
			if (!v.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
				throw fail("time must be yyyy-MM-dd HH:mm:ss: " + k + "=" + v);
			}
			Seed.this.s.seenTime(v);
			return v;
		}

		void check() {
			for (String k : m.keySet()) {
				if (!used.contains(k)) {
					throw fail("unknown key " + k);
				}
			}
		}
	}

	private IllegalArgumentException fail(String why) {
		return new IllegalArgumentException("seed.txt line " + lineNo + ": " + why);
	}

	private String picRef(String name) {
		if (name.isEmpty()) {
			return "";
		}
		if (!s.pictures.containsKey(name)) {
			throw fail("no picture named " + name);
		}
		return "img/" + name;
	}

	private void record(String line) {
		int colon = line.indexOf(':');
		if (colon < 0) {
			throw fail("expected kind: fields");
		}
		String kind = line.substring(0, colon).trim();
		F f = new F();
		for (String piece : line.substring(colon + 1).split("\\|")) {
			String p = piece.trim();
			if (p.isEmpty()) {
				continue;
			}
			int eq = p.indexOf('=');
			if (eq < 0) {
				throw fail("expected key=value: " + p);
			}
			f.m.put(p.substring(0, eq).trim(), p.substring(eq + 1).trim().replace("\\n", "\n"));
		}
		switch (kind) {
		case "config": {
			s.config.commShareURL = f.s("commShare");
			s.config.weixShareURL = f.s("weixShare");
			s.config.defaultAvatar = f.pic("avatar");
			s.config.versionCode = f.i("versionCode");
			s.config.versionName = f.s("versionName");
			s.config.updateInfo = f.s("updateInfo");
			break;
		}
		case "picture": {
			Store.Picture p = new Store.Picture();
			p.name = f.s("name");
			String c = f.s("color");
			if (!c.matches("#[0-9a-fA-F]{6}")) {
				throw fail("color must be #rrggbb");
			}
			p.rgb = Integer.parseInt(c.substring(1), 16);
			String size = f.s("size");
			if (!size.isEmpty()) {
				String[] wh = size.split("x");
				p.width = Integer.parseInt(wh[0].trim());
				p.height = Integer.parseInt(wh[1].trim());
			}
			s.pictures.put(p.name, p);
			break;
		}
		case "grade": {
			Store.Grade g = new Store.Grade();
			g.level = f.i("level");
			g.name = f.s("name");
			g.max = f.i("max");
			s.grades.add(g);
			break;
		}
		case "user": {
			Store.User u = new Store.User();
			u.id = f.i("id");
			u.email = f.s("email");
			u.password = f.s("password");
			u.name = f.s("name");
			u.sex = f.s("sex").isEmpty() ? "0" : f.s("sex");
			u.location = f.s("location");
			u.fixnumber = f.s("phone");
			u.photo = f.pic("photo");
			u.score = f.i("score");
			u.flag = f.i("flag");
			s.users.add(u);
			break;
		}
		case "notice": {
			Store.Item i = item(Store.Kind.NOTICE, f);
			i.type = f.s("type");
			i.title = f.s("title");
			i.time = f.time("time");
			i.logo = f.pic("logo");
			i.hot = f.i("hot");
			i.authorId = f.i("author");
			i.readCount = f.i("read");
			i.proveCount = f.i("prove");
			i.body = f.s("body");
			break;
		}
		case "topline": {
			Store.Topline t = new Store.Topline();
			t.id = f.i("id");
			t.type = f.i("type");
			t.linkId = f.i("link");
			t.time = f.time("time");
			t.title = f.s("title");
			t.hint = f.s("hint");
			t.logo = f.pic("logo");
			s.toplines.add(t);
			break;
		}
		case "hot": {
			Store.Hot h = new Store.Hot();
			h.id = f.i("id");
			h.type = f.i("type");
			h.linkId = f.i("link");
			h.title = f.s("title");
			h.logo = f.pic("logo");
			h.time = f.time("time");
			s.hots.add(h);
			break;
		}
		case "equicate":
		case "videocate": {
			Store.Category c = category(kind.equals("equicate") ? Store.CateKind.EQUI : Store.CateKind.VIDEO, f);
			c.parentId = f.i("parent");
			c.type = f.s("type");
			c.name = f.s("name");
			c.logo = f.pic("logo");
			break;
		}
		case "equi": {
			Store.Item i = item(Store.Kind.EQUI, f);
			i.cateId = f.i("cate");
			i.title = f.s("name");
			i.hint = f.s("hint");
			i.logo = f.pic("logo");
			i.time = f.time("time");
			i.authorId = f.i("author");
			i.readCount = f.i("read");
			i.proveCount = f.i("prove");
			i.body = f.s("body");
			break;
		}
		case "video": {
			Store.Item i = item(Store.Kind.VIDEO, f);
			i.cateId = f.i("cate");
			i.title = f.s("name");
			i.body = f.s("intro");
			i.hint = i.body;
			i.logo = f.pic("logo");
			i.time = f.time("time");
			i.authorId = f.i("author");
			i.readCount = f.i("read");
			i.proveCount = f.i("prove");
			i.type = f.i("native") == 1 ? "0" : "1";
			break;
		}
		case "doccate": {
			Store.Category c = category(Store.CateKind.DOCU, f);
			c.type = f.s("type");
			c.videoType = f.s("videotype");
			c.name = f.s("name");
			c.intro = f.s("intro");
			c.logo = f.pic("logo");
			c.videoCateId = f.i("videocate");
			break;
		}
		case "docu": {
			Store.Item i = item(Store.Kind.DOCU, f);
			i.cateId = f.i("cate");
			i.title = f.s("title");
			i.hint = f.s("hint");
			i.logo = f.pic("logo");
			i.pics = pics(f.s("pics"));
			i.time = f.time("time");
			i.authorId = f.i("author");
			i.readCount = f.i("read");
			i.proveCount = f.i("prove");
			i.body = f.s("body");
			break;
		}
		case "live": {
			Store.Item i = item(Store.Kind.LIVE, f);
			i.title = f.s("title");
			i.time = f.time("time");
			i.status = f.i("status");
			i.channel = f.i("channel");
			i.logo = f.pic("logo");
			i.body = f.s("body");
			break;
		}
		case "zonecate": {
			Store.Category c = category(Store.CateKind.ZONE, f);
			c.name = f.s("name");
			c.intro = f.s("intro");
			c.logo = f.pic("logo");
			break;
		}
		case "post": {
			Store.Item i = item(Store.Kind.POST, f);
			i.cateId = f.i("cate");
			i.authorId = f.i("user");
			i.title = f.s("title");
			i.body = f.s("content");
			i.hint = hint(i.body);
			i.pics = pics(f.s("pics"));
			i.logo = i.pics.isEmpty() ? "" : i.pics.get(0);
			i.location = f.s("location");
			i.time = f.time("time");
			i.replyTime = i.time;
			i.readCount = f.i("read");
			i.proveCount = f.i("prove");
			break;
		}
		case "reply": {
			Store.Comment c = new Store.Comment();
			c.id = f.i("id");
			String[] on = f.s("on").split(":");
			try {
				c.kind = Store.Kind.valueOf(on[0].trim().toUpperCase());
				c.targetId = Integer.parseInt(on[1].trim());
			} catch (RuntimeException e) {
				throw fail("on must be kind:id");
			}
			if (s.item(c.kind, c.targetId) == null) {
				throw fail("no " + f.s("on"));
			}
			c.userId = f.i("user");
			c.time = f.time("time");
			c.content = f.s("content");
			c.location = f.s("location");
			c.proveCount = f.i("prove");
			s.comments.add(c);
			break;
		}
		case "child": {
			Store.Child c = new Store.Child();
			c.id = f.i("id");
			c.parentId = f.i("reply");
			if (s.comment(Store.Kind.POST, c.parentId) == null) {
				throw fail("no reply to a post with id " + c.parentId);
			}
			c.userId = f.i("user");
			c.time = f.time("time");
			c.content = f.s("content");
			c.location = f.s("location");
			s.children.add(c);
			break;
		}
		case "loccate": {
			Store.Category c = category(Store.CateKind.LOC, f);
			c.type = f.s("type");
			c.name = f.s("name");
			c.serial = f.i("serial");
			c.searchKey = f.s("key");
			break;
		}
		default:
			throw fail("unknown kind " + kind);
		}
		f.check();
	}

	private Store.Item item(Store.Kind kind, F f) {
		Store.Item i = new Store.Item();
		i.kind = kind;
		i.id = f.i("id");
		if (i.id <= 0 || s.item(kind, i.id) != null) {
			throw fail("id missing or used twice");
		}
		s.items.add(i);
		return i;
	}

	private Store.Category category(Store.CateKind kind, F f) {
		Store.Category c = new Store.Category();
		c.kind = kind;
		c.id = f.i("id");
		if (c.id <= 0 || s.category(kind, c.id) != null) {
			throw fail("id missing or used twice");
		}
		s.categories.add(c);
		return c;
	}

	private List<String> pics(String list) {
		List<String> l = new ArrayList<>();
		for (String n : list.split(",")) {
			if (!n.trim().isEmpty()) {
				l.add(picRef(n.trim()));
			}
		}
		return l;
	}

	/** The start of a text, as list rows show it. */
	static String hint(String text) {
		String t = text.replaceAll("\\s+", " ").trim();
		return t.length() > 30 ? t.substring(0, 30) : t;
	}

	/** Post order and floors follow the replies loaded. */
	private void finish() {
		for (Store.Item post : s.items(Store.Kind.POST)) {
			List<Store.Comment> l = s.comments(Store.Kind.POST, post.id);
			for (int k = 0; k < l.size(); k++) {
				Store.Comment c = l.get(l.size() - 1 - k);
				c.floor = k + 1;
				if (c.time.compareTo(post.replyTime) > 0) {
					post.replyTime = c.time;
				}
				for (Store.Child ch : s.children(c.id)) {
					if (ch.time.compareTo(post.replyTime) > 0) {
						post.replyTime = ch.time;
					}
				}
			}
		}
		for (Store.Topline t : s.toplines) {
			Store.Kind k = Area.toplineKind(t.type);
			if (k != null && s.item(k, t.linkId) == null) {
				throw new IllegalArgumentException("seed.txt: topline " + t.id + " links to a missing item");
			}
		}
	}
}
