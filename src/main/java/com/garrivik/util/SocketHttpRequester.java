/*
 * Builds the whole multipart body in memory first so its byte length is known. It then writes the
 * request head and body over a socket and parses the reply by hand. uploadInfoChangePic is the
 * same call with every exception turned into "".
 */
package com.garrivik.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

/**
 * Multipart form upload over a plain socket (profile edit, third-party login, circle picture).
 * Sends one HTTP/1.1 POST with multipart/form-data: one part per map entry, then the file part
 * named by fileField when filePath is not empty. Returns the reply body as UTF-8 text ("" unless
 * the status is 2xx), which the callers parse as XML.
 */
public class SocketHttpRequester {

	/**
	 * Every part opens with "--" plus this value, and the body closes with "--" plus this value
	 * plus "--". The value must not occur inside any field or file bytes.
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612";
	private static final String CRLF = "\r\n";
	private static final int TIMEOUT = 20 * 1000;

	/** Throws when the server cannot be reached or the file cannot be read. */
	public static String uploadPicParams(String url, String fileField, String filePath,
			Map<String, String> params) throws Exception {
		URL u = new URL(url);
		String host = u.getHost();
		// A URL with no port gives -1, so 80 is used; "host:8080/up" keeps 8080.
		int port = u.getPort() == -1 ? 80 : u.getPort();
		// getFile keeps any query string, so "/up.do?a=1" is sent as the request target.
		String path = u.getFile().length() == 0 ? "/" : u.getFile();

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				StringBuilder part = new StringBuilder();
				part.append("--").append(BOUNDARY).append(CRLF);
				part.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(CRLF);
				part.append(CRLF);
				// A null value is sent as an empty field rather than the text "null".
				part.append(entry.getValue() == null ? "" : entry.getValue()).append(CRLF);
				body.write(part.toString().getBytes("UTF-8"));
			}
		}
		// A blank filePath sends only the text fields; a path that cannot be opened throws from
		// FileInputStream.
		if (!Common.isBlank(filePath)) {
			File file = new File(filePath);
			StringBuilder part = new StringBuilder();
			part.append("--").append(BOUNDARY).append(CRLF);
			part.append("Content-Disposition: form-data; name=\"").append(fileField)
					.append("\"; filename=\"").append(file.getName()).append("\"").append(CRLF);
			part.append("Content-Type: ").append(contentType(file.getName())).append(CRLF);
			part.append(CRLF);
			body.write(part.toString().getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			// The CRLF after the file bytes ends that part before the closing boundary line.
			body.write(CRLF.getBytes("UTF-8"));
		}
		body.write(("--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8"));

		StringBuilder head = new StringBuilder();
		head.append("POST ").append(path).append(" HTTP/1.1").append(CRLF);
		head.append("Host: ").append(host).append(":").append(port).append(CRLF);
		head.append("Accept: */*").append(CRLF);
		head.append("Accept-Charset: UTF-8").append(CRLF);
		head.append("Content-Type: multipart/form-data; boundary=").append(BOUNDARY).append(CRLF);
		// Counts bytes of the UTF-8 body, so Chinese field values are measured correctly.
		head.append("Content-Length: ").append(body.size()).append(CRLF);
		// Asks the server to close the connection, which ends the stream for the read-to-end case
		// in readResponse.
		head.append("Connection: close").append(CRLF);
		head.append(CRLF);

		Socket socket = new Socket();
		try {
			// Both the connect and each later read wait at most 20 seconds.
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			OutputStream out = socket.getOutputStream();
			out.write(head.toString().getBytes("UTF-8"));
			body.writeTo(out);
			out.flush();
			return readResponse(socket.getInputStream());
		} finally {
			socket.close();
		}
	}

	/** Same upload; "" on any failure. */
	public static String uploadInfoChangePic(String url, String fileField, String filePath,
			Map<String, String> params) {
		try {
			return uploadPicParams(url, fileField, filePath, params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Reads status line and headers, then the body by Content-Length, chunks, or to the end. */
	private static String readResponse(InputStream in) throws IOException {
		String status = readLine(in);
		if (status == null) {
			throw new IOException("no response");
		}
		String[] statusParts = status.split(" ");
		// "HTTP/1.1 200 OK" splits to "200". A status word that is not a number throws
		// NumberFormatException.
		int code = statusParts.length > 1 ? Integer.parseInt(statusParts[1].trim()) : 0;
		int length = -1;
		boolean chunked = false;
		String line;
		// Headers end at the first empty line, or at end of stream.
		while ((line = readLine(in)) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			if (colon <= 0) {
				continue;
			}
			String name = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			if (name.equalsIgnoreCase("Content-Length")) {
				length = Integer.parseInt(value);
			} else if (name.equalsIgnoreCase("Transfer-Encoding") && value.equalsIgnoreCase("chunked")) {
				chunked = true;
			}
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		if (chunked) {
			while (true) {
				String sizeLine = readLine(in);
				if (sizeLine == null) {
					break;
				}
				int semi = sizeLine.indexOf(';');
				// Chunk sizes are hex and may carry extensions: "1a;x=1" gives 26 bytes.
				int size = Integer.parseInt((semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim(), 16);
				if (size == 0) {
					break;
				}
				readFully(in, data, size);
				// Consumes the CRLF that follows each chunk's data.
				readLine(in);
			}
		} else if (length >= 0) {
			readFully(in, data, length);
		} else {
			copy(in, data);
		}
		// The body is read in full before a non-2xx status turns the result into "".
		if (code < 200 || code >= 300) {
			return "";
		}
		return new String(data.toByteArray(), "UTF-8");
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			// Dropping CR lets both CRLF and bare LF end a line.
			if (c != '\r') {
				line.write(c);
			}
		}
		// Null only when the stream ends before any byte; a last line without a newline is still
		// returned.
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), "UTF-8");
	}

	private static void readFully(InputStream in, OutputStream out, int length) throws IOException {
		byte[] buffer = new byte[4096];
		int left = length;
		while (left > 0) {
			int n = in.read(buffer, 0, Math.min(buffer.length, left));
			if (n < 0) {
				throw new IOException("reply ended early");
			}
			out.write(buffer, 0, n);
			left -= n;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	private static String contentType(String fileName) {
		// Without a dot, lastIndexOf gives -1 and the whole name is taken as the extension.
		// "photo.JPG" lower-cases to "jpg" and maps to image/jpeg.
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("jpg") || ext.equals("jpeg")) {
			return "image/jpeg";
		}
		if (ext.equals("png")) {
			return "image/png";
		}
		if (ext.equals("gif")) {
			return "image/gif";
		}
		return "application/octet-stream";
	}
}
