// Stand-in for the app's feed servers: a small HTTP/1.1 server that the JVM's http(s).proxyHost/proxyPort point every feed host at.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Requests arrive in absolute form through the proxy settings ("GET http://host/path HTTP/1.1")
 * or in origin form when a client connects directly to this machine's address. CONNECT is
 * refused with 403, so no https request leaves the machine.
 */
public class FeedServer {

	public static final int PORT = 8012;

	/** Handlers written elsewhere, used when they are on the class path. */
	private static final String[] OPTIONAL_HANDLERS = { "standin.TwitterApi", "standin.InstagramApi" };

	private final ServerSocket mServerSocket;
	private final List<Handler> mHandlers = new ArrayList<Handler>();
	private final Set<Socket> mOpen = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
	private volatile boolean mRunning = true;
	private Thread mAcceptThread;

	private FeedServer(ServerSocket serverSocket) {
		mServerSocket = serverSocket;
		mHandlers.add(new Feeds(serverSocket.getLocalPort()));
		for (String name : OPTIONAL_HANDLERS) {
			try {
				mHandlers.add((Handler) Class.forName(name).getDeclaredConstructor().newInstance());
			} catch (ClassNotFoundException e) {
				// not written yet: skipped
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create " + name, e);
			}
		}
	}

	public static FeedServer start(int port) {
		try {
			ServerSocket ss = new ServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			final FeedServer server = new FeedServer(ss);
			server.mAcceptThread = new Thread(new Runnable() {
				@Override
				public void run() {
					server.acceptLoop();
				}
			}, "standin-accept-" + ss.getLocalPort());
			server.mAcceptThread.setDaemon(true);
			server.mAcceptThread.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot start the stand-in on port " + port, e);
		}
	}

	public int port() {
		return mServerSocket.getLocalPort();
	}

	public void stop() {
		mRunning = false;
		try {
			mServerSocket.close();
		} catch (IOException e) {
			// already closed
		}
		for (Socket s : mOpen) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
		// The port is free only once the accept loop has left accept().
		try {
			mAcceptThread.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		FeedServer server = start(PORT);
		System.out.println("Stand-in feed server on 127.0.0.1:" + server.port() + ", data in " + Feeds.dataDir().getAbsolutePath());
		server.mAcceptThread.join();
	}

	private void acceptLoop() {
		while (mRunning) {
			final Socket socket;
			try {
				socket = mServerSocket.accept();
			} catch (IOException e) {
				return;
			}
			mOpen.add(socket);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						serve(socket);
					} catch (IOException e) {
						// client went away
					} finally {
						mOpen.remove(socket);
						try {
							socket.close();
						} catch (IOException e) {
							// already closed
						}
					}
				}
			}, "standin-conn");
			t.setDaemon(true);
			t.start();
		}
	}

	/** Serves requests on one connection until either side closes it. */
	private void serve(Socket socket) throws IOException {
		socket.setSoTimeout(30000);
		InputStream in = new BufferedInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		while (mRunning) {
			String requestLine = readLine(in);
			if (requestLine == null) {
				return;
			}
			if (requestLine.isEmpty()) {
				continue;
			}
			// The target may hold raw spaces (some URLs are built from typed text), so the method is
			// the first word, the version the last and the target everything between.
			int first = requestLine.indexOf(' ');
			int last = requestLine.lastIndexOf(' ');
			if (first < 0 || last <= first) {
				write(out, 400, "text/plain", "Bad request line".getBytes(StandardCharsets.UTF_8), true);
				return;
			}
			String method = requestLine.substring(0, first).toUpperCase(Locale.US);
			String target = requestLine.substring(first + 1, last).trim();
			String version = requestLine.substring(last + 1);

			Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			String line;
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					// A header sent more than once keeps only its last value, where HTTP lets a
					// server combine the repeated values into one.
					headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
			if (line == null) {
				return;
			}
			// An HTTP/1.0 request always ends the connection after its reply, even when it carries
			// a keep-alive header.
			boolean close = "close".equalsIgnoreCase(headers.get("Connection")) || version.equals("HTTP/1.0");

			if (method.equals("CONNECT")) {
				write(out, 403, "text/plain", "The stand-in does not tunnel https".getBytes(StandardCharsets.UTF_8), true);
				return;
			}
			if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
			byte[] body = readBody(in, headers);

			String host;
			String pathAndQuery;
			if (target.startsWith("http://") || target.startsWith("https://")) {
				String rest = target.substring(target.indexOf("://") + 3);
				int slash = rest.indexOf('/');
				host = slash < 0 ? rest : rest.substring(0, slash);
				pathAndQuery = slash < 0 ? "/" : rest.substring(slash);
			} else {
				host = headers.containsKey("Host") ? headers.get("Host") : "localhost";
				// A request in origin form with no Host header is served as localhost rather than
				// refused with 400, as HTTP/1.1 asks of servers.
				pathAndQuery = target;
			}
			int colon = host.lastIndexOf(':');
			if (colon > 0 && host.indexOf(']') < colon) {
				host = host.substring(0, colon);
			}
			host = host.toLowerCase(Locale.US);
			int q = pathAndQuery.indexOf('?');
			String path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
			Map<String, String> query = parseQuery(q < 0 ? "" : pathAndQuery.substring(q + 1));

			Handler.Reply reply = null;
			try {
				for (Handler h : mHandlers) {
					reply = h.handle(method, host, path, query, headers, body);
					if (reply != null) {
						break;
					}
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = new Handler.Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			if (reply == null) {
				reply = new Handler.Reply(404, "text/plain", ("No stand-in answer for " + host + pathAndQuery).getBytes(StandardCharsets.UTF_8));
			}
			// For HEAD no body goes out, and Content-Length then gives 0, not the length the same
			// GET would have had.
			write(out, reply.status, reply.contentType, method.equals("HEAD") ? null : reply.body, close);
			if (close) {
				return;
			}
		}
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
			while (true) {
				String sizeLine = readLine(in);
				if (sizeLine == null) {
					break;
				}
				int semi = sizeLine.indexOf(';');
				int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
				if (size == 0) {
					String trailer;
					while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
						// trailers are dropped
					}
					break;
				}
				copy(in, body, size);
				readLine(in);
			}
		} else if (headers.containsKey("Content-Length")) {
			copy(in, body, Long.parseLong(headers.get("Content-Length")));
		}
		return body.toByteArray();
	}

	private static void copy(InputStream in, ByteArrayOutputStream to, long count) throws IOException {
		byte[] buffer = new byte[8192];
		while (count > 0) {
			int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
			if (n < 0) {
				throw new IOException("Body ended early");
			}
			to.write(buffer, 0, n);
			count -= n;
		}
	}

	/** Reads one CRLF (or LF) terminated line as ISO-8859-1; null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				int len = sb.length();
				if (len > 0 && sb.charAt(len - 1) == '\r') {
					sb.setLength(len - 1);
				}
				return sb.toString();
			}
			sb.append((char) c);
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(decode(key), decode(value));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void write(OutputStream out, int status, String contentType, byte[] body, boolean close) throws IOException {
		SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		date.setTimeZone(TimeZone.getTimeZone("GMT"));
		int length = body == null ? 0 : body.length;
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
		head.append("Date: ").append(date.format(new Date())).append("\r\n");
		head.append("Server: standin\r\n");
		if (contentType != null) {
			head.append("Content-Type: ").append(contentType).append("\r\n");
		}
		head.append("Content-Length: ").append(length).append("\r\n");
		head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
		if (body != null) {
			out.write(body);
		}
		out.flush();
	}

	private static String reason(int status) {
		switch (status) {
		case 200:
			return "OK";
		case 400:
			return "Bad Request";
		case 401:
			return "Unauthorized";
		case 403:
			return "Forbidden";
		case 404:
			return "Not Found";
		case 405:
			return "Method Not Allowed";
		case 500:
			return "Internal Server Error";
		default:
			// A status not listed above gets the reason phrase Status rather than its standard
			// phrase.
			return "Status";
		}
	}
}
