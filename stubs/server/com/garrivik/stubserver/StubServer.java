package com.garrivik.stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement of the app's server, for tests and the start command (the real
 * server cannot be had). Plain Java on the JDK's com.sun.net.httpserver, run in-process on a
 * loopback port.
 * <p>
 * It keeps an in-memory {@link Store} seeded from seed.txt beside this class and computes every
 * reply from it; what the app sends (users, posts, replies, likes, favourites, uploaded files,
 * scores) is stored. The protocol is the app's (see shared/notes/protocol.md): commands at
 * {@code /action/mod-android/<command>.action}, GET or POST, parameters from the query string
 * (multipart bodies add theirs), one-line XML replies under {@code <action>} with a
 * {@code statuscode: 0000} header and always HTTP 200, errors in {@code <result>}. It also serves
 * the pictures the replies name, uploaded files, HTML pages, video pages, the APK and the start-up
 * address and version checks of the app's UpdateManager. The app connects to a small relay on the
 * given port that mends one thing the JDK server would refuse (see {@link #relay}).
 * <p>
 * The core is this class (HTTP), Request (parsing), Xml (replies), Store and Seed (data), Images
 * (pictures); each area of the app has its own class of commands (UserArea, NoticeArea, EquiArea,
 * VideoArea, DocuArea, ZoneArea, FeedArea, LiveArea, FileArea).
 */
public final class StubServer {
	/** One command or page. */
	interface Action {
		Reply run(Request r) throws Exception;
	}

	private static final String ACTION_PREFIX = "/action/mod-android/";

	private final Store store = new Store();
	final Images images = new Images();
	private final Map<String, Action> actions = new HashMap<>();
	private final Map<String, String[]> actionKeys = new HashMap<>();
	/** Path prefixes of files and pages, longest first when looked up. */
	private final Map<String, Action> paths = new LinkedHashMap<>();
	private HttpServer http;
	/** The port the app talks to; see {@link #relay}. */
	private ServerSocket front;
	private ExecutorService pool;
	private String base;

	private StubServer() {
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port), seeded from seed.txt. */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		try (InputStream in = StubServer.class.getResourceAsStream("seed.txt")) {
			if (in == null) {
				throw new IOException("seed.txt not found beside StubServer");
			}
			Seed.load(s.store, in);
		}
		new UserArea(s).register();
		new NoticeArea(s).register();
		new EquiArea(s).register();
		new VideoArea(s).register();
		new DocuArea(s).register();
		new ZoneArea(s).register();
		new FeedArea(s).register();
		new LiveArea(s).register();
		new FileArea(s).register();

		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		s.front = new ServerSocket(port, 50, loopback);
		s.base = "http://127.0.0.1:" + s.port();
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		try {
			s.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		} catch (IOException e) {
			s.front.close();
			s.pool.shutdownNow();
			throw e;
		}
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::exchange);
		s.http.start();
		s.pool.execute(s::accept);
		return s;
	}

	public int port() {
		return front.getLocalPort();
	}

	/** "http://127.0.0.1:port". */
	public String base() {
		return base;
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		pool.shutdownNow();
	}

	public Store store() {
		return store;
	}

	/** Registers a command; {@code keys} are its parameters in the order the app writes them. */
	void action(String name, Action a, String... keys) {
		actions.put(name, a);
		actionKeys.put(name, keys);
	}

	/** Registers the files or pages under a path prefix (e.g. "/img/"). */
	void path(String prefix, Action a) {
		paths.put(prefix, a);
	}

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				pool.execute(() -> relay(client));
			} catch (IOException | RuntimeException e) {
				// closed by stop(), or the pool is shut down
			}
		}
	}

	/**
	 * Hands one connection on to the JDK server. The app leaves a '%' of user text unencoded,
	 * which the JDK server refuses (HTTP 400) before any handler runs; so the request line's lone
	 * '%' becomes %25 here and the rest of the bytes pass unchanged both ways.
	 */
	private void relay(Socket client) {
		try (Socket c = client; Socket s = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream up = s.getOutputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				line.write(b);
				if (b == '\n') {
					break;
				}
			}
			up.write(mendRequestLine(line.toByteArray()));
			up.flush();
			pool.execute(() -> {
				try {
					in.transferTo(up);
					s.shutdownOutput();
				} catch (IOException e) {
					// the exchange ended
				}
			});
			s.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException | RuntimeException e) {
			// the app closed the connection
		}
	}

	/** "%" not followed by two hex digits becomes "%25". */
	static byte[] mendRequestLine(byte[] line) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < line.length; i++) {
			out.write(line[i]);
			if (line[i] == '%' && !(i + 2 < line.length && isHex(line[i + 1]) && isHex(line[i + 2]))) {
				out.write('2');
				out.write('5');
			}
		}
		return out.toByteArray();
	}

	private static boolean isHex(byte c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			String rawPath = ex.getRequestURI().getRawPath();
			String rawQuery = ex.getRequestURI().getRawQuery();
			Reply reply;
			if (rawPath.startsWith(ACTION_PREFIX) && rawPath.endsWith(".action")) {
				String name = rawPath.substring(ACTION_PREFIX.length(), rawPath.length() - ".action".length());
				Request r = new Request(ex.getRequestMethod(), rawPath, rawQuery, base, actionKeys.get(name));
				r.parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body);
				reply = run(actions.get(name), r, true);
			} else {
				Request r = new Request(ex.getRequestMethod(), rawPath, rawQuery, base, null);
				String match = null;
				for (String prefix : paths.keySet()) {
					if (rawPath.startsWith(prefix) && (match == null || prefix.length() > match.length())) {
						match = prefix;
					}
				}
				reply = run(match == null ? null : paths.get(match), r, false);
			}
			send(ex, reply);
		} finally {
			ex.close();
		}
	}

	private Reply run(Action a, Request r, boolean isAction) {
		if (a == null) {
			return isAction ? Reply.result(1) : Reply.notFound();
		}
		try {
			synchronized (store) {
				Reply reply = a.run(r);
				return reply != null ? reply : Reply.notFound();
			}
		} catch (Exception e) {
			System.err.println("stub server: " + r.path + "?" + r.rawQuery + ": " + e);
			e.printStackTrace();
			return isAction ? Reply.result(1) : Reply.notFound();
		}
	}

	private static void send(HttpExchange ex, Reply reply) throws IOException {
		Headers h = ex.getResponseHeaders();
		if (reply.xml) {
			h.set("statuscode", "0000");
		}
		h.set("Content-Type", reply.contentType);
		h.set("Connection", "close");
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
		if (!head && reply.body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.body);
			}
		}
	}
}
