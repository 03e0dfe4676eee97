package com.garrivik.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stub app server (see StubServer). One request as the app sends it.
 * <p>
 * Parameters of the app's commands come from the query string only. The app encodes only its free
 * text (titles, contents, replies, names) value by value; other values go as typed: '+' is a
 * literal plus, a '%' not followed by two hex digits is kept as it is, and a value such as a
 * password may hold raw '&' and '='. So when a command declares its keys in the order the app
 * writes them, the query is cut at each known next key ({@code &key=}) instead of at every '&'.
 * One pair of single quotes around {@code replyTime} and {@code proveTime0..4} is removed.
 * Multipart bodies (the app's uploads) add their text fields to the parameters and keep their
 * files.
 */
public final class Request {
	/** A file part of a multipart body. */
	public static final class Part {
		public final String field;
		public final String fileName;
		public final byte[] data;

		Part(String field, String fileName, byte[] data) {
			this.field = field;
			this.fileName = fileName;
			this.data = data;
		}
	}

	public final String method;
	/** The path without the query, still %-encoded as sent. */
	public final String path;
	public final String rawQuery;
	/** Base URL of the server that got the request, "http://127.0.0.1:port". */
	public final String base;
	private final Map<String, String> params = new LinkedHashMap<>();
	private final List<Part> files = new ArrayList<>();

	Request(String method, String path, String rawQuery, String base, String[] keys) {
		this.method = method;
		this.path = path;
		this.rawQuery = rawQuery == null ? "" : rawQuery;
		this.base = base;
		if (keys != null && keys.length > 0) {
			parseByKeys(this.rawQuery, keys);
		} else {
			parseAll(this.rawQuery);
		}
	}

	/** The parameter, or "" when it was not sent. */
	public String get(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	/** True when the parameter was sent (even empty). */
	public boolean has(String key) {
		return params.containsKey(key);
	}

	/** The parameter as an int; {@code def} when missing or not a number (e.g. the text "null"). */
	public int getInt(String key, int def) {
		try {
			return Integer.parseInt(get(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The parameter, or "" when it is missing, blank, "null" or "-1" (all mean "not given"). */
	public String opt(String key) {
		String v = get(key).trim();
		if (v.equals("null") || v.equals("-1")) {
			return "";
		}
		return v;
	}

	public Map<String, String> params() {
		return params;
	}

	/** The first non-empty file part named {@code field}, else the first non-empty file part, or null. */
	public Part file(String field) {
		Part any = null;
		for (Part p : files) {
			if (p.data.length == 0) {
				continue;
			}
			if (p.field.equals(field)) {
				return p;
			}
			if (any == null) {
				any = p;
			}
		}
		return any;
	}

	// ---- query parsing ----

	private void parseByKeys(String q, String[] keys) {
		String s = q.startsWith("&") ? q : "&" + q;
		String current = null;
		int valueStart = -1;
		int from = 0;
		for (String k : keys) {
			String marker = "&" + k + "=";
			int idx = s.indexOf(marker, from);
			if (idx < 0) {
				continue;
			}
			if (current != null) {
				put(current, s.substring(valueStart, idx));
			}
			current = k;
			valueStart = idx + marker.length();
			from = valueStart;
		}
		if (current != null) {
			put(current, s.substring(valueStart));
		} else {
			parseAll(q);
		}
	}

	private void parseAll(String q) {
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				put(pair, "");
			} else {
				put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
	}

	private void put(String rawKey, String rawValue) {
		String key = decode(rawKey);
		String value = decode(rawValue);
		if (key.equals("replyTime") || key.matches("proveTime[0-4]")) {
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1);
			}
		}
		params.put(key, value);
	}

	/** %xx decoding that keeps a '%' not followed by two hex digits and keeps '+' as a plus; UTF-8. */
	public static String decode(String s) {
		if (s.indexOf('%') < 0) {
			return s;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
				out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
				i += 2;
			} else {
				out.write(b[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		return -1;
	}

	// ---- multipart bodies ----

	void parseBody(String contentType, byte[] body) {
		if (contentType == null || body.length == 0) {
			return;
		}
		String ct = contentType.toLowerCase(Locale.ROOT);
		if (!ct.startsWith("multipart/")) {
			return;
		}
		String boundary = null;
		for (String piece : contentType.split(";")) {
			String p = piece.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				boundary = p.substring(9).trim();
				if (boundary.length() >= 2 && boundary.startsWith("\"") && boundary.endsWith("\"")) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null || boundary.isEmpty()) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start = skipLineEnd(body, start);
			int next = indexOf(body, delim, start);
			int end = next < 0 ? body.length : next;
			// the CRLF before a delimiter belongs to the delimiter
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			if (end > start) {
				part(body, start, end);
			}
			pos = next;
		}
	}

	private void part(byte[] body, int start, int end) {
		int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		int dataStart;
		if (headerEnd >= 0 && headerEnd < end) {
			dataStart = headerEnd + 4;
		} else {
			headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd >= end) {
				return;
			}
			dataStart = headerEnd + 2;
		}
		String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
		String name = null;
		String fileName = null;
		for (String line : headers.split("\r?\n")) {
			if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
				continue;
			}
			name = attr(line, "name");
			fileName = attr(line, "filename");
		}
		if (name == null) {
			return;
		}
		byte[] data = new byte[Math.max(0, end - dataStart)];
		System.arraycopy(body, dataStart, data, 0, data.length);
		if (fileName != null) {
			files.add(new Part(name, fileName, data));
		} else {
			params.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	/** Value of {@code key="v"} or {@code key=v} in a Content-Disposition line ("name" does not match "filename"). */
	private static String attr(String line, String key) {
		for (String piece : line.split(";")) {
			String p = piece.trim();
			int eq = p.indexOf('=');
			if (eq < 0 || !p.substring(0, eq).trim().equalsIgnoreCase(key)) {
				continue;
			}
			String v = p.substring(eq + 1).trim();
			if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
				v = v.substring(1, v.length() - 1);
			}
			return v;
		}
		return null;
	}

	private static int skipLineEnd(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (b[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
