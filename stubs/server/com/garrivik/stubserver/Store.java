package com.garrivik.stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Part of the stub app server (see StubServer): the in-memory store every reply is computed from.
 * It is filled from seed.txt (see Seed) and then holds everything the app sends: users, posts,
 * replies, likes, favourites, uploaded files, scores. The server runs each request while holding
 * this object's lock; a test that reads it while the app is running can do the same.
 * <p>
 * Pictures are kept as references relative to the server root: "img/name.png" for a seed picture,
 * "upload/name.jpg" for an uploaded file; {@link #url} makes the absolute URL.
 */
public final class Store {
	public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** The things that have a detail, replies, likes and favourites. */
	public enum Kind { NOTICE, EQUI, VIDEO, DOCU, LIVE, POST }

	/** The category trees. */
	public enum CateKind { EQUI, VIDEO, DOCU, ZONE, LOC }

	public static final class User {
		public int id;
		public String email = "";
		public String password = "";
		public String name = "";
		/** "0" male, "1" female. */
		public String sex = "0";
		public String location = "";
		public String fixnumber = "";
		/** Avatar reference ("" = none: the default avatar is shown). */
		public String photo = "";
		/** 0 e-mail account, 1 QQ, 2 Sina. */
		public int flag;
		public String openId = "";
		public String gender = "";
		public String accessToken = "";
		public String imei = "";
		public int score;
	}

	public static final class Grade {
		public int level;
		public String name = "";
		/** The score at which the next grade starts. */
		public int max;
	}

	/** A notice, equipment item, video, document, live session or circle post. */
	public static final class Item {
		public Kind kind;
		public int id;
		/** Category (equipment, video, document and circle categories); 0 for notices and live sessions. */
		public int cateId;
		/** Notice: its type; video: "0" plays in the native player, "1" in the web page; equipment: free. */
		public String type = "1";
		public String title = "";
		public String hint = "";
		/** Notice, equipment, document, live: HTML body; video and post: plain text. */
		public String body = "";
		public String logo = "";
		public String time = "";
		public int authorId;
		public int readCount;
		public int proveCount;
		/** Notice: the hot flag. */
		public int hot;
		/** Documents and posts: pictures in order. */
		public List<String> pics = new ArrayList<>();
		/** Post: where it was written and the device. */
		public String location = "";
		public String imei = "";
		/** Post: time of the last activity (the list order). */
		public String replyTime = "";
		/** Live: 1 running, 0 not; channelFlag 1 = a channel tile. */
		public int status;
		public int channel;
	}

	public static final class Category {
		public CateKind kind;
		public int id;
		public int parentId;
		/** The {@code type} parameter the category is listed under. */
		public String type = "";
		/** Documents of type 1 (video sources): their sub-kind. */
		public String videoType = "";
		public String name = "";
		public String intro = "";
		public String logo = "";
		/** Experience topics: order and search key. */
		public int serial;
		public String searchKey = "";
		/** Video sources: the video category their page lists. */
		public int videoCateId;
	}

	/** A headline row. type: 0 notice, 1 document, 2 post, 3 video, 4 live room, 5 equipment. */
	public static final class Topline {
		public int id;
		public int type;
		public int linkId;
		public String title = "";
		public String hint = "";
		public String logo = "";
		public String time = "";
		public String extra1 = "";
		public String extra2 = "";
	}

	/** A carousel entry (hotList). For type 3 linkId is a video category. */
	public static final class Hot {
		public int id;
		public int type;
		public int linkId;
		public String title = "";
		public String logo = "";
		public String time = "";
	}

	/** A reply to an item (of any kind). */
	public static final class Comment {
		public Kind kind;
		public int id;
		public int targetId;
		public int userId;
		public String content = "";
		public String location = "";
		public String time = "";
		public String imei = "";
		public int proveCount;
		/** Circle replies: 1-based position under the post. */
		public int floor;
	}

	/** A reply to a circle reply. */
	public static final class Child {
		public int id;
		public int parentId;
		public int userId;
		public String content = "";
		public String location = "";
		public String time = "";
		public String imei = "";
	}

	public static final class Like {
		public int type;
		public int linkId;
		public String imei = "";
	}

	/** type: 1 notice, 2 document, 3 video, 4 equipment. owner: "u:id", or "i:imei" when logged out. */
	public static final class Favourite {
		public int id;
		public String owner = "";
		public int type;
		public int linkId;
		public String time = "";
	}

	public static final class ScoreEvent {
		public String owner = "";
		public int points;
		public String sourceType = "";
		public String postId = "";
		public String time = "";
	}

	/** A seed picture: drawn as a solid colour. */
	public static final class Picture {
		public String name = "";
		public int rgb;
		public int width = 120;
		public int height = 90;
	}

	/** An uploaded file. */
	public static final class Upload {
		public String name = "";
		public String contentType = "image/jpeg";
		public byte[] data = new byte[0];
	}

	/** Share links, the default avatar and the newest app version. */
	public static final class Config {
		public String commShareURL = "";
		public String weixShareURL = "";
		public String defaultAvatar = "";
		public int versionCode = 1;
		public String versionName = "1.0";
		public String updateInfo = "";
	}

	/** Rows per page of every list. */
	public int pageSize = 10;
	public final Config config = new Config();
	public final List<User> users = new ArrayList<>();
	public final List<Grade> grades = new ArrayList<>();
	public final List<Item> items = new ArrayList<>();
	public final List<Category> categories = new ArrayList<>();
	public final List<Topline> toplines = new ArrayList<>();
	public final List<Hot> hots = new ArrayList<>();
	public final List<Comment> comments = new ArrayList<>();
	public final List<Child> children = new ArrayList<>();
	public final List<Like> likes = new ArrayList<>();
	public final List<Favourite> favourites = new ArrayList<>();
	public final List<ScoreEvent> scoreEvents = new ArrayList<>();
	/** Points of devices whose user is not logged in, by imei. */
	public final Map<String, Integer> deviceScores = new HashMap<>();
	public final Map<String, Picture> pictures = new LinkedHashMap<>();
	public final Map<String, Upload> uploads = new LinkedHashMap<>();
	/** The user who last registered or logged in (editUserInfo carries no user id). */
	public User lastSignedIn;

	private String lastTime = "";
	private final Map<String, Integer> lastIds = new HashMap<>();
	private int uploadSeq;

	// ---- time and ids ----

	/** Now as "yyyy-MM-dd HH:mm:ss", always later than any time handed out before (lists page by time). */
	public synchronized String now() {
		LocalDateTime t = LocalDateTime.now().withNano(0);
		String s = TIME.format(t);
		while (s.compareTo(lastTime) <= 0) {
			t = t.plusSeconds(1);
			s = TIME.format(t);
		}
		lastTime = s;
		return s;
	}

	/** Makes {@link #now()} stay after {@code time} (used for seed times). */
	void seenTime(String time) {
		if (time.compareTo(lastTime) > 0) {
			lastTime = time;
		}
	}

	public int nextUserId() {
		return nextId("user", users.stream().mapToInt(u -> u.id).max().orElse(0));
	}

	public int nextItemId(Kind kind) {
		return nextId(kind.name(), items(kind).stream().mapToInt(i -> i.id).max().orElse(0));
	}

	public int nextCommentId() {
		return nextId("comment", comments.stream().mapToInt(c -> c.id).max().orElse(0));
	}

	public int nextChildId() {
		return nextId("child", children.stream().mapToInt(c -> c.id).max().orElse(0));
	}

	public int nextFavouriteId() {
		return nextId("favourite", favourites.stream().mapToInt(f -> f.id).max().orElse(0));
	}

	/** Ids only grow: one removed is never handed out again (lists page by id). */
	private int nextId(String kind, int maxInUse) {
		int id = Math.max(maxInUse, lastIds.getOrDefault(kind, 0)) + 1;
		lastIds.put(kind, id);
		return id;
	}

	// ---- look-ups ----

	public User user(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	public User userByEmail(String email) {
		for (User u : users) {
			if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	public User userByOpenId(int flag, String openId) {
		for (User u : users) {
			if (u.flag == flag && u.openId.equals(openId)) {
				return u;
			}
		}
		return null;
	}

	public List<Item> items(Kind kind) {
		return items.stream().filter(i -> i.kind == kind).collect(Collectors.toList());
	}

	public Item item(Kind kind, int id) {
		for (Item i : items) {
			if (i.kind == kind && i.id == id) {
				return i;
			}
		}
		return null;
	}

	/** The posts, newest activity first. */
	public List<Item> posts() {
		List<Item> l = items(Kind.POST);
		l.sort(Comparator.comparing((Item i) -> i.replyTime).reversed());
		return l;
	}

	public List<Category> categories(CateKind kind) {
		return categories.stream().filter(c -> c.kind == kind).collect(Collectors.toList());
	}

	public Category category(CateKind kind, int id) {
		for (Category c : categories) {
			if (c.kind == kind && c.id == id) {
				return c;
			}
		}
		return null;
	}

	/** The replies to an item, newest first. */
	public List<Comment> comments(Kind kind, int targetId) {
		return comments.stream().filter(c -> c.kind == kind && c.targetId == targetId)
				.sorted(Comparator.comparingInt((Comment c) -> c.id).reversed()).collect(Collectors.toList());
	}

	public Comment comment(Kind kind, int id) {
		for (Comment c : comments) {
			if (c.kind == kind && c.id == id) {
				return c;
			}
		}
		return null;
	}

	/** The replies to a circle reply, oldest first. */
	public List<Child> children(int parentId) {
		return children.stream().filter(c -> c.parentId == parentId)
				.sorted(Comparator.comparingInt((Child c) -> c.id)).collect(Collectors.toList());
	}

	public int replyCount(Kind kind, int targetId) {
		int n = 0;
		for (Comment c : comments) {
			if (c.kind == kind && c.targetId == targetId) {
				n++;
			}
		}
		return n;
	}

	// ---- users, grades, scores ----

	/** The owner key of favourites and scores: the user, or the device when uId is 0. */
	public static String owner(String uId, String imei) {
		String u = uId == null ? "" : uId.trim();
		if (u.isEmpty() || u.equals("0") || u.equals("null")) {
			return "i:" + (imei == null ? "" : imei.trim());
		}
		return "u:" + u;
	}

	/** Score of an owner key. */
	public int score(String owner) {
		if (owner.startsWith("u:")) {
			User u = user(parseInt(owner.substring(2), -1));
			return u == null ? 0 : u.score;
		}
		return deviceScores.getOrDefault(owner.substring(2), 0);
	}

	/** Adds points to an owner key; false when the user does not exist. */
	public boolean addScore(String owner, int points) {
		if (owner.startsWith("u:")) {
			User u = user(parseInt(owner.substring(2), -1));
			if (u == null) {
				return false;
			}
			u.score += points;
			return true;
		}
		deviceScores.merge(owner.substring(2), points, Integer::sum);
		return true;
	}

	/** The grade of a score: the first grade whose max is above it (the last grade past all). */
	public Grade grade(int score) {
		Grade last = null;
		for (Grade g : grades) {
			last = g;
			if (score < g.max) {
				return g;
			}
		}
		if (last == null) {
			last = new Grade();
			last.level = 1;
			last.max = Math.max(score, 1);
		}
		return last;
	}

	public String userName(int id) {
		User u = user(id);
		return u == null ? "游客" : u.name;
	}

	public String gradeName(int userId) {
		User u = user(userId);
		return grade(u == null ? 0 : u.score).name;
	}

	/** The avatar URL of a user (the default avatar when none). */
	public String avatar(String base, int userId) {
		User u = user(userId);
		String ref = u == null || u.photo.isEmpty() ? config.defaultAvatar : u.photo;
		return url(base, ref);
	}

	// ---- pictures and uploads ----

	/** Absolute URL of a picture reference; "" stays "". */
	public static String url(String base, String ref) {
		if (ref == null || ref.isEmpty()) {
			return "";
		}
		if (ref.startsWith("http://") || ref.startsWith("https://")) {
			return ref;
		}
		return base + "/" + ref;
	}

	/** Absolute URL of the small form of a picture reference ("img/a.png" → base/img/s/a.png). */
	public static String smallUrl(String base, String ref) {
		if (ref == null || ref.isEmpty()) {
			return "";
		}
		int slash = ref.indexOf('/');
		if (slash < 0) {
			return url(base, ref);
		}
		return base + "/" + ref.substring(0, slash) + "/s" + ref.substring(slash);
	}

	/** Stores an uploaded file under a new plain name ("p20140501123000_7.jpg"); returns its reference. */
	public String saveUpload(String prefix, String fileName, byte[] data) {
		String ext = "jpg";
		String type = "image/jpeg";
		if (data.length > 4 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			ext = "png";
			type = "image/png";
		} else if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
			ext = "gif";
			type = "image/gif";
		} else if (!(data.length > 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) && fileName != null
				&& fileName.lastIndexOf('.') > 0) {
			String e = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase().replaceAll("[^a-z0-9]", "");
			if (!e.isEmpty()) {
				ext = e;
				type = "application/octet-stream";
			}
		}
		uploadSeq++;
		String stamp = now().replaceAll("[^0-9]", "");
		Upload u = new Upload();
		u.name = prefix + stamp + "_" + uploadSeq + "." + ext;
		u.contentType = type;
		u.data = data;
		uploads.put(u.name, u);
		return "upload/" + u.name;
	}

	static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}
}
