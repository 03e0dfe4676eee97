package com.garrivik.stubserver;

import java.nio.charset.StandardCharsets;

/** Part of the stub app server (see StubServer): the status, type and body of one answer. */
public final class Reply {
	public final int status;
	public final String contentType;
	public final byte[] body;
	/** True for the app's XML replies, which carry the "statuscode: 0000" header. */
	public final boolean xml;

	private Reply(int status, String contentType, byte[] body, boolean xml) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
		this.xml = xml;
	}

	public static Reply xml(Xml x) {
		return new Reply(200, "text/xml; charset=UTF-8", x.toString().getBytes(StandardCharsets.UTF_8), true);
	}

	/** A reply that holds only {@code <result>code</result>}. */
	public static Reply result(Object code) {
		return xml(Xml.result(code));
	}

	public static Reply html(String page) {
		return new Reply(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8), false);
	}

	public static Reply bytes(String contentType, byte[] body) {
		return new Reply(200, contentType, body, false);
	}

	public static Reply notFound() {
		return new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8), false);
	}
}
