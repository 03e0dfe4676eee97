package com.garrivik.stubserver;

/**
 * Part of the stub app server (see StubServer): users and score. registerUser, loginUser,
 * scoreInfo, scoreAdd, and the multipart thirdLoginUser and editUserInfo.
 */
final class UserArea extends Area {
	UserArea(StubServer server) {
		super(server);
	}

	@Override
	void register() {
		server.action("registerUser", this::registerUser, "loginEmail", "password", "uName", "imei");
		server.action("loginUser", this::loginUser, "loginEmail", "password");
		server.action("scoreInfo", this::scoreInfo, "uId", "imei");
		server.action("scoreAdd", this::scoreAdd, "uId", "imei", "scoreAdd", "sourceType", "postId");
		// multipart POSTs: their fields come from the body
		server.action("thirdLoginUser", this::thirdLoginUser);
		server.action("editUserInfo", this::editUserInfo);
	}

	/** 9003 when the e-mail is taken; the new user's uId, loginEmail, uName. */
	private Reply registerUser(Request r) {
		String email = r.get("loginEmail").trim();
		String password = r.get("password");
		String name = r.get("uName").trim();
		if (email.isEmpty() || password.isEmpty() || name.isEmpty()) {
			return Reply.result(2);
		}
		if (store.userByEmail(email) != null) {
			return Reply.result(9003);
		}
		Store.User u = new Store.User();
		u.id = store.nextUserId();
		u.email = email;
		u.password = password;
		u.name = name;
		u.imei = r.get("imei");
		u.flag = 0;
		store.users.add(u);
		store.lastSignedIn = u;
		return Reply.xml(Xml.result(0).open("userInfo")
				.el("uId", u.id)
				.el("loginEmail", u.email)
				.el("uName", u.name)
				.end());
	}

	/** 9003 for an unknown e-mail or a wrong password; the user as login names its fields. */
	private Reply loginUser(Request r) {
		Store.User u = store.userByEmail(r.get("loginEmail"));
		if (u == null || !u.password.equals(r.get("password"))) {
			return Reply.result(9003);
		}
		store.lastSignedIn = u;
		return Reply.xml(Xml.result(0).open("userInfo")
				.el("Uid", u.id)
				.el("Login_email", u.email)
				.el("Uname", u.name)
				.el("Photo", store.avatar(r.base, u.id))
				.el("UserFlag", u.flag)
				.el("Fixnumber", u.fixnumber)
				.el("Sex", u.sex)
				.el("Location", u.location)
				.end());
	}

	/** Grade and points of the user, or of the device when uId is 0. */
	private Reply scoreInfo(Request r) {
		String owner = Store.owner(r.get("uId"), r.get("imei"));
		if (owner.startsWith("u:") && store.user(r.getInt("uId", -1)) == null) {
			return Reply.result(2);
		}
		int score = store.score(owner);
		Store.Grade g = store.grade(score);
		return Reply.xml(Xml.result(0).open("scoreInfo")
				.el("GradeName", g.name)
				.el("GradeLevel", g.level)
				.el("Score", score)
				.el("MaxScore", g.max)
				.end());
	}

	/** Adds the points of a share to the user (or device) and records it; the answer is the result only. */
	private Reply scoreAdd(Request r) {
		String owner = Store.owner(r.get("uId"), r.get("imei"));
		int points = r.getInt("scoreAdd", 0);
		if (points <= 0 || !store.addScore(owner, points)) {
			return Reply.result(2);
		}
		Store.ScoreEvent e = new Store.ScoreEvent();
		e.owner = owner;
		e.points = points;
		e.sourceType = r.get("sourceType");
		e.postId = r.get("postId");
		e.time = store.now();
		store.scoreEvents.add(e);
		return Reply.result(0);
	}

	/** Finds or creates the user of (loginType, openId); a sent avatar replaces the old one. */
	private Reply thirdLoginUser(Request r) {
		String openId = r.get("openId").trim();
		int type = r.getInt("loginType", 0);
		if (openId.isEmpty() || (type != 1 && type != 2)) {
			return Reply.result(2);
		}
		Store.User u = store.userByOpenId(type, openId);
		if (u == null) {
			u = new Store.User();
			u.id = store.nextUserId();
			u.flag = type;
			u.openId = openId;
			u.name = r.get("screen_name").trim().isEmpty() ? "用户" + u.id : r.get("screen_name").trim();
			store.users.add(u);
		}
		u.gender = r.get("gender");
		if (!u.gender.trim().isEmpty()) {
			String g = u.gender.trim().toLowerCase();
			u.sex = g.equals("女") || g.equals("f") || g.equals("female") ? "1" : "0";
		}
		u.accessToken = r.get("access_token");
		u.imei = r.get("imei");
		Request.Part photo = r.file("photo");
		if (photo != null) {
			u.photo = store.saveUpload("u", photo.fileName, photo.data);
		}
		store.lastSignedIn = u;
		return Reply.xml(Xml.result(0).open("userInfo")
				.el("uId", u.id)
				.el("uName", u.name)
				.el("photo", store.avatar(r.base, u.id))
				.el("userFlag", u.flag)
				.end());
	}

	/**
	 * Updates the profile. The app sends no user id: the user is the one who signed in last when
	 * the e-mail is theirs or nobody's (9003 when it is someone else's), else the owner of the
	 * e-mail; a {@code uId} field wins when sent. Photo is the new avatar's URL, "" when none came.
	 */
	private Reply editUserInfo(Request r) {
		String email = r.get("loginEmail").trim();
		if (email.isEmpty()) {
			return Reply.result(2);
		}
		Store.User byMail = store.userByEmail(email);
		Store.User u = r.getInt("uId", 0) > 0 ? store.user(r.getInt("uId", 0)) : null;
		if (u == null && store.lastSignedIn != null && store.users.contains(store.lastSignedIn)) {
			u = store.lastSignedIn;
		}
		if (u == null) {
			u = byMail;
		}
		if (u == null) {
			return Reply.result(2);
		}
		if (byMail != null && byMail != u) {
			return Reply.result(9003);
		}
		u.email = email;
		if (r.has("uName") && !r.get("uName").trim().isEmpty()) {
			u.name = r.get("uName").trim();
		}
		if (r.has("sex")) {
			u.sex = r.get("sex").trim().equals("1") ? "1" : "0";
		}
		if (r.has("location")) {
			u.location = r.get("location");
		}
		if (r.has("fixnumber")) {
			u.fixnumber = r.get("fixnumber");
		}
		String photoUrl = "";
		Request.Part photo = r.file("photo");
		if (photo != null) {
			u.photo = store.saveUpload("u", photo.fileName, photo.data);
			photoUrl = Store.url(r.base, u.photo);
		}
		return Reply.xml(Xml.result(0)
				.el("Uid", u.id)
				.el("Login_email", u.email)
				.el("Uname", u.name)
				.el("Sex", u.sex)
				.el("Location", u.location)
				.el("UserFlag", u.flag)
				.el("Photo", photoUrl)
				.el("Fixnumber", u.fixnumber));
	}
}
