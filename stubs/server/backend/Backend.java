package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement of the app's servers, which can't be had here: one HTTP server on this machine (port 80, and 443 for https) that
 * every host name the app uses points at (stubs/hosts, through -Djdk.net.hosts.file). It routes by
 * path (and by the "action" parameter of the old .jsp API), never by Host, keeps what the app posts
 * in memory (Store) and answers from it in the shapes the app's parsers read.
 */
public final class Backend {

	/** A route's handler: the answer is a String, a JSONObject, a JSONArray or the bytes of an image. */
	public interface Route {
		Object handle(Req req) throws Exception;
	}

	/** One request: its path, its query and form parameters together, and its headers. */
	public static final class Req {
		public final String method;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, List<String>> headers;
		/** The files of a multipart body by part name. */
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		/** The raw body and its Content-Type, for the routes that read other bodies than a form (multipart). */
		public byte[] body;
		public String contentType;

		Req(String method, String path, Map<String, List<String>> headers) {
			this.method = method;
			this.path = path;
			this.headers = headers;
		}

		public String get(String name) {
			return params.get(name);
		}

		public String get(String name, String fallback) {
			String value = params.get(name);
			return value == null ? fallback : value;
		}
	}

	static final Map<String, Route> routes = new HashMap<>();
	/** The paths asked over plain http, in order (the tests read which requests went without TLS). */
	public static final List<String> cleartext = new java.util.concurrent.CopyOnWriteArrayList<>();
	private static final AtomicInteger inFlight = new AtomicInteger();
	private static volatile long lastDone;
	private static HttpServer server;
	private static HttpsServer httpsServer;

	private Backend() {
	}

	/** Starts the server once per process, with every area's routes. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		AccountRoutes.register();
		HomeRoutes.register();
		FamilyRoutes.register();
		DeviceRoutes.register();
		DoctorRoutes.register();
		HealthOverviewRoutes.register();
		HealthRoutes.register();
		OrderRoutes.register();
		ProfileRoutes.register();
		OldRoutes.register();
		OldrecordsRoutes.register();
		OldhostRoutes.register();
		OldindexRoutes.register();
		OldecgRoutes.register();
		CircleMembersRoutes.register();
		CirclesRoutes.register();
		ServicesRoutes.register();
		OldchatRoutes.register();
		// Listens where the hosts file points the app's host names: this machine.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.healthapp.example"), 80), 64);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.createContext("/", Backend::serve);
		server.start();
		// The https URLs reach the same routes on port 443, with the certificate in
		// stubs/server/backend.p12; the JVM trusts it through -Djavax.net.ssl.trustStore=stubs/truststore.jks.
		try (InputStream in = new java.io.FileInputStream("stubs/server/backend.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "backend".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "backend".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			httpsServer = HttpsServer.create(new InetSocketAddress(server.getAddress().getAddress(), 443), 64);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		} catch (Exception e) {
			throw new IOException(e);
		}
		httpsServer.setExecutor(Executors.newFixedThreadPool(4));
		httpsServer.createContext("/", Backend::serve);
		httpsServer.start();
		pointFixedAddress();
	}

	/** The fixed address TA/ui/HealthService names (no host name for the hosts file to point). */
	static final String FIXED_ADDRESS = "203.0.113.10";

	/**
	 * The JVM's proxy setting points the one fixed address the app names at this machine: a request to
	 * it goes to this server as to an HTTP proxy (which routes it by its path like any other), and
	 * every other request goes direct, as before.
	 */
	private static void pointFixedAddress() {
		final ProxySelector direct = ProxySelector.getDefault();
		final Proxy here = new Proxy(Proxy.Type.HTTP, server.getAddress());
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (FIXED_ADDRESS.equals(uri.getHost()))
					return java.util.Collections.singletonList(here);
				return direct != null ? direct.select(uri) : java.util.Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
				if (direct != null)
					direct.connectFailed(uri, sa, ioe);
			}
		});
	}

	/** A route for a path, for one action of an old .jsp path ("/x/login.jsp?action=reg"), or for every file of a directory ("/upload/*"). */
	static void route(String path, Route route) {
		routes.put(path, route);
	}

	/** Serves a path with the route already registered for another (an older version's path of the same request). */
	static void alias(String path, String samePath) {
		routes.put(path, routes.get(samePath));
	}

	/** True while a request is being answered or one ended less than quietMillis ago. */
	public static boolean busy(long quietMillis) {
		return inFlight.get() > 0 || System.currentTimeMillis() - lastDone < quietMillis;
	}

	private static void serve(HttpExchange exchange) throws IOException {
		inFlight.incrementAndGet();
		try {
			String rawPath = exchange.getRequestURI().getRawPath();
			Req req = new Req(exchange.getRequestMethod(), rawPath, exchange.getRequestHeaders());
			boolean plain = !(exchange instanceof com.sun.net.httpserver.HttpsExchange);
			if (plain)
				cleartext.add(rawPath);
			parse(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, req.params);
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			req.body = body;
			req.contentType = type;
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				parse(new String(body, StandardCharsets.ISO_8859_1), charset(type), req.params);
			// A multipart body is read by its leading boundary line, whatever Content-Type says
			// (the old API's uploads are sent under a form Content-Type).
			if (body.length > 2 && body[0] == '-' && body[1] == '-') {
				req.params.clear();
				parse(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, req.params);
				multipart(body, req);
				String boundary = new String(body, StandardCharsets.ISO_8859_1).split("\r\n", 2)[0].substring(2);
				req.contentType = "multipart/form-data; boundary=" + boundary;
			}
			Route route = routes.get(rawPath + "?action=" + req.get("action"));
			if (route == null)
				route = routes.get(rawPath);
			if (route == null)
				route = routes.get(rawPath.substring(0, rawPath.lastIndexOf('/') + 1) + "*");
			int status = 200;
			Object answer;
			if (route == null) {
				status = 404;
				answer = "not found";
			} else {
				try {
					answer = route.handle(req);
				} catch (Exception e) {
					e.printStackTrace();
					status = 500;
					answer = String.valueOf(e);
				}
			}
			byte[] out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
			String fileType = rawPath.endsWith(".png") ? "image/png" : rawPath.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
			exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? fileType
					: (answer instanceof JSONObject || answer instanceof JSONArray ? "application/json" : "text/plain") + ";charset=utf-8");
			// Bytes (a file) are served whole or, for a "Range: bytes=FIRST-LAST" request, in part.
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (answer instanceof byte[] && status == 200 && range != null && range.matches("bytes=\\d+-\\d*")) {
				int first = Integer.parseInt(range.substring(6, range.indexOf('-')));
				String last = range.substring(range.indexOf('-') + 1);
				int end = Math.min(out.length - 1, last.isEmpty() ? out.length - 1 : Integer.parseInt(last));
				exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + end + "/" + out.length);
				out = java.util.Arrays.copyOfRange(out, first, end + 1);
				status = 206;
			}
			System.out.println("[backend] " + req.method + (plain ? " http " : " https ") + rawPath + " " + req.params + " -> " + status + " "
					+ (answer instanceof byte[] ? ((byte[]) answer).length + " bytes" : answer));
			exchange.sendResponseHeaders(status, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		} finally {
			lastDone = System.currentTimeMillis();
			inFlight.decrementAndGet();
		}
	}

	private static Charset charset(String contentType) {
		int at = contentType.toLowerCase().indexOf("charset=");
		return at < 0 ? StandardCharsets.UTF_8 : Charset.forName(contentType.substring(at + 8).trim());
	}

	/** Decodes a query or form; bytes that are not %-escaped are read as UTF-8, as they were sent. */
	private static void parse(String raw, Charset charset, Map<String, String> into) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(name, charset), decode(value, charset));
		}
	}

	static String decode(String value, Charset charset) {
		try {
			String utf8 = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			return URLDecoder.decode(utf8, charset.name());
		} catch (Exception e) {
			return value;
		}
	}

	/** Splits a multipart body at its boundary: text parts go to the parameters, file parts to the files. */
	private static void multipart(byte[] body, Req req) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = all.substring(0, all.indexOf("\r\n"));
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0)
				continue;
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find())
				continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename="))
				req.files.put(name.group(1), bytes);
			else
				req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** The new API's answer: {"code":0,"data":...} or an error code. */
	static JSONObject code(int code, Object data) throws Exception {
		JSONObject answer = new JSONObject().put("code", code);
		if (data != null)
			answer.put("data", data);
		return answer;
	}

	/** The old .jsp API's answer read by Result: {"type":"true"|"false","msg":...}. */
	static JSONObject type(boolean ok, String msg) throws Exception {
		return new JSONObject().put("type", String.valueOf(ok)).put("msg", msg);
	}
}
