// Stand-in for the app's backend service: one small HTTP server for every *.example host the app calls
// (stubs/hosts points them at this machine), on 127.0.0.1 port 80 and, for the https URLs, port 443 with the
// certificate in stubs/backend/backend.p12, which the test JVM trusts by -Djavax.net.ssl.trustStore. It keeps
// its data in memory, seeded from stubs/backend/seed.json, and answers each endpoint from what it holds and what
// the request says. Started in-process by the tests and by the start command.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.avos.avoscloud.AVFile;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Backend {
	public static final String COOKIE = "_bkmy_m_l_u_";
	private static Backend instance;

	/** What the service holds: the seed file's collections, changed by the requests. */
	public final JsonObject data;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	/** The pictures the service stores (record pictures), by URL path. */
	public final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

	public interface Route {
		/** The reply body: a String (sent as UTF-8 text) or a byte[]; null answers 404. */
		Object answer(Request request) throws Exception;
	}

	public static class Request {
		public String method;
		public String path;
		public final Map<String, String> params = new HashMap<String, String>();
		/** The file parts of a multipart form, by part name. */
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** The account whose session cookie came with the request, or null. */
		public JsonObject account;
		String setCookie;

		public String param(String name) {
			return params.get(name);
		}
	}

	/**
	 * Starts the service once per JVM and returns it. Call it from inside a test, not a class-level set-up: its TLS
	 * context must come from the provider Robolectric installs for each test.
	 */
	public static synchronized Backend start() throws Exception {
		if (instance == null) {
			instance = new Backend();
		}
		return instance;
	}

	private Backend() throws Exception {
		data = JsonParser.parseReader(new FileReader("stubs/backend/seed.json", StandardCharsets.UTF_8)).getAsJsonObject();
		Accounts.register(this);
		Me.register(this);
		Pictures.register(this);
		Chat.register(this);
		Settings.register(this);
		Forum.register(this);
		Profile.register(this);
		Contacts.register(this);
		Records.register(this);
		Main.register(this);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", this::handle);
			server.start();
		}
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		parseForm(exchange.getRequestURI().getRawQuery(), request.params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), request.params);
		} else if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.replaceAll(".*boundary=([^;]+).*", "$1"), request);
		}
		request.account = sessionAccount(exchange.getRequestHeaders().get("cookie"));
		Object reply;
		try {
			reply = answer(request);
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		if (request.setCookie != null) {
			exchange.getResponseHeaders().add("Set-Cookie", request.setCookie + "; Path=/");
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", reply instanceof byte[] ? "application/octet-stream"
				: reply.toString().startsWith("<!DOCTYPE html>") ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private Object answer(Request request) throws Exception {
		if (request.path.startsWith("/avfile/")) {
			return AVFile.dataAt("http://files.example" + request.path);
		}
		Route route = routes.get(request.path);
		// a route registered with a trailing '/' answers every path below it, the longest such route first
		for (int i = request.path.length(); route == null && (i = request.path.lastIndexOf('/', i - 1)) > 0;) {
			route = routes.get(request.path.substring(0, i + 1));
		}
		return route == null ? null : route.answer(request);
	}

	/**
	 * Starts a session for the account and answers with its cookie: token$uid$certified, where certified is "2" for an
	 * account whose review passed (status 3) and "1" for any other, the code the app reads there.
	 */
	public void logIn(Request request, JsonObject account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		account.addProperty("token", token);
		request.setCookie = COOKIE + "=" + token + "$" + account.get("uid").getAsString() + "$"
				+ (account.get("status").getAsInt() == 3 ? "2" : "1");
	}

	private JsonObject sessionAccount(List<String> cookies) {
		if (cookies == null) {
			return null;
		}
		for (String cookie : cookies) {
			for (String part : cookie.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(COOKIE)) {
					return findAccount("token", pair[1].split("\\$")[0]);
				}
			}
		}
		return null;
	}

	public JsonObject findAccount(String field, String value) {
		for (JsonElement account : data.getAsJsonArray("accounts")) {
			JsonElement held = account.getAsJsonObject().get(field);
			if (held != null && held.getAsString().equals(value)) {
				return account.getAsJsonObject();
			}
		}
		return null;
	}

	/** {"status":<ok>,"message":<message>}, in the compact form the app's status check reads. */
	public static String status(boolean ok, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", ok);
		reply.addProperty("message", message);
		return reply.toString();
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	/** A multipart/form-data body as httpmime writes it: text parts go to params, file parts to files. */
	private static void parseMultipart(byte[] body, String boundary, Request request) {
		String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part.substring(0, Math.max(split, 0)));
			if (split < 0 || !name.find()) {
				continue;
			}
			byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			String key = new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			if (part.substring(0, split).contains("filename=")) {
				request.files.put(key, value);
			} else {
				request.params.put(key, new String(value, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "standin".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/backend/backend.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}
}
