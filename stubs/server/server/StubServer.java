/*
 * Stand-in for the app's recognition and catalogue server, which can't be had here: a small
 * in-process HTTP server (com.sun.net.httpserver) on a free loopback port. start() points the
 * JVM's http.proxyHost/http.proxyPort at it, so the app's own hosts (service.example,
 * www.service.example, www.cloth-search.example, api.t.sina.com.cn, open.t.qq.com) reach it
 * unchanged; requests then come in absolute form and are routed by host and path. For https
 * addresses, https.proxyHost/https.proxyPort point at a tunnel that ends TLS with a certificate
 * made at start (the JVM's trust store) and passes the requests on to the http proxy.
 * Every reply is built with Gson from stubs/server/data (catalogue.json, images/, the apk) and
 * from the request: paging by "p" at 20 a page, filtering by Type and keyword, lookups by id.
 * Recognition itself is not rebuilt: an upload is answered with the catalogue's products of the
 * requested Type, those carrying the first Addition first.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class StubServer {

	/** Rows per page, as the app counts its pages. */
	public static final int PAGE_SIZE = 20;

	static final String[] PRODUCT = { "ClothId", "Type", "Title", "Logo", "Country", "Province", "City", "Area" };
	static final String[] SEARCH_PRODUCT = { "ClothId", "Type", "Title", "Logo", "Country", "Province", "City", "Area", "Date" };
	static final String[] DETAIL = { "ClothId", "Type", "Title", "Logo", "Country", "Province", "City", "Area", "Detail",
			"Score", "photos", "bigphotos" };

	private static StubServer running;

	interface Route {
		void answer(Request r) throws IOException;
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Path dir;
	private final JsonObject data;
	private final List<JsonObject> products = new ArrayList<JsonObject>();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	/** Pictures sent for a manual query (clothclient.aspx): file name -> requested Type. */
	private final Map<String, String> pictures = new ConcurrentHashMap<String, String>();
	private final List<String> log = new CopyOnWriteArrayList<String>();
	private final AtomicInteger counter = new AtomicInteger();
	private volatile int versionCode;
	private final HttpServer http;
	private final SSLContext tls;
	private final ServerSocket tunnel;

	/** Starts the server once per JVM (later calls return the running one) and sets the proxy. */
	public static synchronized StubServer start() {
		if (running == null) {
			try {
				running = new StubServer();
			} catch (IOException | InterruptedException | GeneralSecurityException e) {
				throw new IllegalStateException("server stand-in did not start", e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(running.port()));
		System.clearProperty("http.nonProxyHosts");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(running.tunnel.getLocalPort()));
		return running;
	}

	/** The version code clothupdate.aspx answers (the data file says 2; the app is 1). */
	public static void setVersionCode(int code) {
		start().versionCode = code;
	}

	/** Back to the data file's version, no remembered pictures, empty request log. */
	public static void reset() {
		StubServer s = start();
		s.versionCode = s.data.getAsJsonObject("update").get("versionCode").getAsInt();
		s.pictures.clear();
		s.log.clear();
	}

	/** "METHOD host/path" of each request so far, oldest first. */
	public static List<String> requests() {
		return new ArrayList<String>(start().log);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	private StubServer() throws IOException, InterruptedException, GeneralSecurityException {
		dir = Paths.get(System.getProperty("stubserver.data", "stubs/server/data")).toAbsolutePath();
		data = JsonParser.parseString(Files.readString(dir.resolve("catalogue.json"))).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("products"))
			products.add(e.getAsJsonObject());
		versionCode = data.getAsJsonObject("update").get("versionCode").getAsInt();

		routes.put("service.example/app/clothupdate.aspx", this::update);
		URI apk = URI.create(data.getAsJsonObject("update").get("apkUrl").getAsString());
		routes.put(apk.getHost() + apk.getPath(), this::apk);
		routes.put("service.example/app/clothclientquery.aspx", this::clientQuery);
		routes.put("www.service.example/torlenor/clothquery10.aspx", this::recognise);
		routes.put("www.cloth-search.example/torlenor/clothquery10.aspx", this::recognise);
		routes.put("www.service.example/app/clothquery10.aspx", this::recognise);
		routes.put("www.service.example/app/clothclient.aspx", this::clientUpload);
		routes.put("www.service.example/app/clothdetail.aspx", this::detail);
		routes.put("www.service.example/app/clothhot.aspx", this::hot);
		routes.put("www.service.example/app/clothcomment.aspx", this::comments);
		routes.put("www.service.example/app/clothsearch.aspx", this::search);
		routes.put("www.service.example/app/clothshops.aspx", this::shops);
		routes.put("api.t.sina.com.cn/oauth/request_token", this::requestToken);
		routes.put("open.t.qq.com/cgi-bin/request_token", this::requestToken);
		routes.put("api.t.sina.com.cn/statuses/update.json", this::sinaPost);
		routes.put("open.t.qq.com/api/t/add", this::tencentPost);
		routes.put("open.t.qq.com/api/t/add_pic", this::tencentPost);

		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		// the dispatcher thread takes its daemon flag from the thread that starts it
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
		// https addresses: the JVM's https proxy is a tunnel that ends TLS with a key made here,
		// whose certificate names service.example, and passes the plain requests on to the
		// current http proxy (this server, or a test's relay)
		tls = tls();
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		pool.execute(() -> {
			while (true) {
				try {
					Socket client = tunnel.accept();
					pool.execute(() -> connect(client));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	/** The server's TLS context; the JVM's trust store is set to its certificate. */
	private static SSLContext tls() throws IOException, InterruptedException, GeneralSecurityException {
		String pass = "stubserver";
		Path store = Files.createTempFile("stubserver", ".p12");
		Files.delete(store);
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "service.example", "-keyalg", "RSA", "-dname", "CN=service.example",
				"-ext", "SAN=dns:service.example", "-validity", "7", "-storetype", "PKCS12", "-keystore",
				store.toString(), "-storepass", pass).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store)) {
			keys.load(in, pass.toCharArray());
		}
		KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		km.init(keys, pass.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(km.getKeyManagers(), null, null);
		System.setProperty("javax.net.ssl.trustStore", store.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", pass);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		return context;
	}

	/** One CONNECT: logged and answered 200, then TLS is ended and the bytes go both ways. */
	private void connect(Socket client) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0;)
				head.append((char) b);
			log.add(head.toString().replaceFirst(" HTTP/[\\s\\S]*", ""));
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			SSLSocket inner = (SSLSocket) tls.getSocketFactory().createSocket(client, "127.0.0.1", client.getPort(), true);
			inner.setUseClientMode(false);
			Socket plain = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(System.getProperty("http.proxyPort")));
			Thread up = new Thread(() -> pipe(inner, plain), "stub-tunnel");
			up.setDaemon(true);
			up.start();
			pipe(plain, inner);
		} catch (IOException e) {
			try {
				client.close();
			} catch (IOException closed) {
				// already gone
			}
		}
	}

	/** Copies from one socket to the other until either side ends, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try (Socket a = from; Socket b = to) {
			a.getInputStream().transferTo(b.getOutputStream());
		} catch (IOException e) {
			// the other side closed: nothing more to pass on
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		// one request a connection, so a tunnel is never kept past a change of proxy
		ex.getResponseHeaders().set("Connection", "close");
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			Request r = new Request(ex, host, uri.getPath());
			log.add(ex.getRequestMethod() + " " + host + r.path);
			Route route = routes.get(host + r.path);
			if (route == null && "www.service.example".equals(host) && r.path.startsWith("/images/"))
				route = this::image;
			if (route == null)
				r.send(404, "text/plain; charset=utf-8", ("no such page: " + host + r.path).getBytes(StandardCharsets.UTF_8));
			else
				route.answer(r);
		} catch (RuntimeException | IOException e) {
			byte[] b = e.toString().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, b.length);
			ex.getResponseBody().write(b);
		} finally {
			ex.close();
		}
	}

	// ---- version check and download

	private void update(Request r) throws IOException {
		JsonObject bean = data.getAsJsonObject("update").deepCopy();
		bean.addProperty("versionCode", versionCode);
		r.json(gson.toJson(bean));
	}

	private void apk(Request r) throws IOException {
		String name = data.getAsJsonObject("update").get("apkName").getAsString();
		r.send(200, "application/vnd.android.package-archive", Files.readAllBytes(dir.resolve(name)));
	}

	private void image(Request r) throws IOException {
		String[] parts = r.path.split("/"); // "", "images", size, logo
		Path file = parts.length == 4 && parts[2].matches("[123]") && !parts[3].startsWith(".")
				? dir.resolve("images").resolve(parts[3]) : null;
		if (file == null || !Files.isRegularFile(file)) {
			r.send(404, "text/plain; charset=utf-8", ("no image " + r.path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		r.send(200, parts[3].endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
	}

	// ---- recognition, manual query, search

	private void recognise(Request r) throws IOException {
		String type = r.get("Type");
		List<JsonObject> found = select(p -> type == null || type.equals(text(p, "Type")));
		String addition = r.get("Addition");
		if (addition != null) {
			String first = addition.split("\\|")[0];
			found.sort(Comparator.comparingInt(p -> carries(p, first) ? 0 : 1)); // stable: keeps data order
		}
		JsonObject bean = searchBean(found, r.page());
		bean.addProperty("addition", additions(type));
		r.json(gson.toJson(bean));
	}

	private void clientUpload(Request r) throws IOException {
		String name = r.get("Filename");
		if (name == null && !r.files.isEmpty())
			name = r.files.values().iterator().next().filename;
		if (name == null) {
			r.text("Failure: no picture");
			return;
		}
		pictures.put(baseName(name), r.get("Type") == null ? "" : r.get("Type"));
		r.text("Success");
	}

	private void clientQuery(Request r) throws IOException {
		String name = r.get("Picture") == null ? null : baseName(r.get("Picture"));
		String type = name == null ? null : pictures.get(name);
		List<JsonObject> found = type == null ? new ArrayList<JsonObject>()
				: select(p -> type.isEmpty() || type.equals(text(p, "Type")));
		if (found.isEmpty()) {
			r.text("null");
			return;
		}
		// the product the staff "found" for this picture leads the list
		JsonObject match = found.remove(Math.floorMod(name.hashCode(), found.size()));
		found.add(0, match);
		JsonObject bean = searchBean(found, 1);
		bean.addProperty("addition", additions(text(match, "Type")));
		// the app splits "image|json" at '|': inside the JSON it is written as \u007c
		r.text(text(match, "Logo") + "|" + ascii(gson.toJson(bean)).replace("|", "\\u007c"));
	}

	private void search(Request r) throws IOException {
		String keyword = r.get("keyword") == null ? "" : r.get("keyword").toLowerCase();
		// the title or the description (which names the type, e.g. "女装上衣") holds the keyword
		r.json(gson.toJson(searchBean(select(p -> (text(p, "Title") + " " + text(p, "Detail")).toLowerCase().contains(keyword)),
				r.page())));
	}

	// ---- product pages

	private void detail(Request r) throws IOException {
		JsonObject p = product(r.get("product_id"));
		JsonObject bean = p == null ? new JsonObject() : pick(p, DETAIL);
		if (p != null) {
			bean.add("fileList", p.getAsJsonArray("shops").deepCopy());
			bean.addProperty("size", p.getAsJsonArray("shops").size());
		}
		bean.addProperty("result", String.valueOf(p != null));
		r.json(gson.toJson(bean));
	}

	private void hot(Request r) throws IOException {
		JsonObject bean = new JsonObject();
		bean.addProperty("result", "true");
		JsonArray pop = new JsonArray();
		for (JsonElement id : data.getAsJsonArray("hot"))
			pop.add(pick(product(id.getAsString()), PRODUCT));
		bean.add("popFileList", pop);
		bean.add("promFileList", data.getAsJsonArray("sales").deepCopy());
		r.json(gson.toJson(bean));
	}

	private void comments(Request r) throws IOException {
		r.json(gson.toJson(pageOf(product(r.get("ClothId")), "reviews", "total", r.page())));
	}

	private void shops(Request r) throws IOException {
		r.json(gson.toJson(pageOf(product(r.get("product_id")), "shops", "shops", r.page())));
	}

	// ---- weibo sign-in and posting

	private void requestToken(Request r) throws IOException {
		// Only the consumer key's presence is checked here: oauth_signature, oauth_timestamp and
		// oauth_nonce are never read. An OAuth 1.0 provider, by contrast, rejects a request whose
		// signature does not verify against the consumer secret.
		String key = r.get("oauth_consumer_key");
		if (key == null) {
			r.send(401, "text/plain; charset=utf-8", "error=oauth_consumer_key missing".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String token = hex(r.host + "|" + key + "|" + counter.incrementAndGet());
		r.text("oauth_token=" + token + "&oauth_token_secret=" + hex(token + "|" + r.get("oauth_callback")));
	}

	private void sinaPost(Request r) throws IOException {
		String status = r.get("status");
		JsonObject reply = new JsonObject();
		// Any non-empty oauth_token passes and no signature is verified. An OAuth 1.0 protected
		// resource, by contrast, checks the request's signature against the consumer and token
		// secrets before it acts.
		if (status != null && r.get("oauth_token") != null) {
			reply.addProperty("id", counter.incrementAndGet());
			reply.addProperty("text", status);
			reply.addProperty("count", 0);
		} else {
			reply.addProperty("error", status == null ? "status is empty" : "oauth_token missing");
			reply.addProperty("error_code", 400);
			reply.addProperty("count", 1);
		}
		r.send(reply.has("id") ? 200 : 400, "application/json; charset=utf-8",
				ascii(gson.toJson(reply)).getBytes(StandardCharsets.UTF_8));
	}

	private void tencentPost(Request r) throws IOException {
		boolean pic = r.path.endsWith("_pic");
		// As in sinaPost, a token is only required to be present and the request's OAuth signature
		// goes unchecked, whereas an OAuth 1.0 service refuses a request that is not properly
		// signed.
		String error = r.get("content") == null ? "content is empty"
				: r.get("oauth_token") == null ? "oauth_token missing"
				: pic && !r.files.containsKey("pic") ? "pic missing" : null;
		JsonObject reply = new JsonObject();
		reply.addProperty("ret", error == null ? 0 : 1);
		reply.addProperty("msg", error == null ? "ok" : error);
		reply.addProperty("count", error == null ? 0 : 1);
		if (error == null) {
			JsonObject d = new JsonObject();
			d.addProperty("id", String.valueOf(counter.incrementAndGet()));
			d.addProperty("time", System.currentTimeMillis() / 1000);
			if (pic)
				d.addProperty("pic", r.files.get("pic").filename);
			reply.add("data", d);
		}
		r.json(gson.toJson(reply));
	}

	// ---- data helpers

	private List<JsonObject> select(Predicate<JsonObject> test) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject p : products)
			if (test.test(p))
				out.add(p);
		return out;
	}

	private JsonObject product(String id) {
		List<JsonObject> found = select(p -> text(p, "ClothId").equals(id));
		return found.isEmpty() ? null : found.get(0);
	}

	private String additions(String type) {
		JsonArray a = type == null ? null : data.getAsJsonObject("additions").getAsJsonArray(type);
		List<String> names = new ArrayList<String>();
		if (a != null)
			for (JsonElement e : a)
				names.add(e.getAsString());
		return String.join("|", names);
	}

	private static boolean carries(JsonObject p, String addition) {
		for (JsonElement e : p.getAsJsonArray("Additions"))
			if (e.getAsString().equals(addition))
				return true;
		return false;
	}

	private static JsonObject searchBean(List<JsonObject> found, int page) {
		JsonObject bean = new JsonObject();
		bean.addProperty("result", "true");
		bean.addProperty("total", found.size());
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++)
			list.add(pick(found.get(i), SEARCH_PRODUCT));
		bean.add("filelist", list);
		return bean;
	}

	/** {result, countField: all rows, fileList: the page} over a product's array, or result false. */
	private static JsonObject pageOf(JsonObject p, String array, String countField, int page) {
		JsonObject bean = new JsonObject();
		bean.addProperty("result", String.valueOf(p != null));
		if (p != null) {
			JsonArray all = p.getAsJsonArray(array), list = new JsonArray();
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++)
				list.add(all.get(i).deepCopy());
			bean.addProperty(countField, all.size());
			bean.add("fileList", list);
		}
		return bean;
	}

	private static JsonObject pick(JsonObject p, String[] fields) {
		JsonObject out = new JsonObject();
		for (String f : fields)
			if (p.has(f))
				out.add(f, p.get(f).deepCopy());
		return out;
	}

	private static String text(JsonObject p, String field) {
		return p.has(field) ? p.get(field).getAsString() : "";
	}

	/** A picture is known by its file name, with any folders left off. */
	private static String baseName(String name) {
		return name.replaceFirst(".*[/\\\\]", "");
	}

	private static String hex(String seed) {
		return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
	}

	/** JSON text with every non-ASCII character as \\uXXXX, so the reply reads the same in any charset. */
	static String ascii(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (char c : json.toCharArray())
			sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return sb.toString();
	}

	/** One request: its fields from the query string, a urlencoded (UTF-8) or a multipart body. */
	final class Request {
		final HttpExchange ex;
		final String host, path;
		final Map<String, String> fields = new HashMap<String, String>();
		final Map<String, Multipart.Part> files = new HashMap<String, Multipart.Part>();

		Request(HttpExchange ex, String host, String path) throws IOException {
			this.ex = ex;
			this.host = host;
			this.path = path;
			form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
				Multipart.parse(body, type, fields, files);
			else if (body.length > 0)
				form(new String(body, StandardCharsets.ISO_8859_1));
		}

		private void form(String raw) {
			if (raw == null)
				return;
			for (String pair : raw.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				fields.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}

		/** The field's value; null when it is missing, empty or the text "null". */
		String get(String name) {
			String v = fields.get(name);
			return v == null || v.isEmpty() || "null".equals(v) ? null : v;
		}

		/** "p", 1-based; 1 when missing or not a number. */
		int page() {
			try {
				return Math.max(1, Integer.parseInt(get("p")));
			} catch (NumberFormatException e) {
				return 1;
			}
		}

		void json(String json) throws IOException {
			send(200, "application/json; charset=utf-8", ascii(json).getBytes(StandardCharsets.UTF_8));
		}

		void text(String text) throws IOException {
			send(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		void send(int code, String contentType, byte[] body) throws IOException {
			ex.getResponseHeaders().set("Content-Type", contentType);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		}
	}
}
