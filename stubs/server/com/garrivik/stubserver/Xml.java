package com.garrivik.stubserver;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Part of the stub app server (see StubServer). Writes one reply of the app's protocol: root element
 * {@code <action>}, everything on one line with no whitespace between tags, '&', '<' and '>' of a
 * text sent as entity references. The declaration is written without a byte order mark.
 */
public final class Xml {
	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><action>");
	private final Deque<String> open = new ArrayDeque<>();
	private boolean done;

	/** A reply that starts with {@code <result>code</result>}. */
	public static Xml result(Object code) {
		return new Xml().el("result", code);
	}

	/** Opens a container element; close it with {@link #end()}. */
	public Xml open(String tag) {
		sb.append('<').append(tag).append('>');
		open.push(tag);
		return this;
	}

	/** Closes the innermost open container. */
	public Xml end() {
		String tag = open.pop();
		sb.append("</").append(tag).append('>');
		return this;
	}

	/** A leaf element; null is written as an empty element. */
	public Xml el(String tag, Object value) {
		sb.append('<').append(tag).append('>');
		text(sb, value == null ? "" : String.valueOf(value));
		sb.append("</").append(tag).append('>');
		return this;
	}

	/** The whole reply; closes whatever is still open. */
	public String toString() {
		if (!done) {
			while (!open.isEmpty()) {
				end();
			}
			sb.append("</action>");
			done = true;
		}
		return sb.toString();
	}

	private static void text(StringBuilder out, String s) {
		StringBuilder t = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// characters XML 1.0 does not allow are left out
			if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
				t.append(c);
			}
		}
		out.append(t.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
	}
}
