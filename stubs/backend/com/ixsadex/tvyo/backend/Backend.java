// Stands in for the app's backend servers (not rebuilt): API over HTTPS, tweets, images and media over HTTP, and the remote-control relay, for running and testing the app here.
package com.ixsadex.tvyo.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Backend {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Pattern MASTER = Pattern.compile("/(hls|live|radio)/(\\d+)/master\\.m3u8");
	private static final Pattern VARIANT = Pattern.compile("/(hls|live|radio)/(\\d+)/(\\d+)/index\\.m3u8");
	private static final Pattern SEGMENT = Pattern.compile("/(hls|live|radio)/(\\d+)/(\\d+)/seg(\\d+)\\.(ts|aac)");

	private static boolean started;
	private static boolean verbose;
	static volatile Catalog catalog;
	private static volatile Api api;
	private static final List<String[]> received = new ArrayList<String[]>();
	private static final List<Map<String, String>> receivedParams = new ArrayList<Map<String, String>>();

	/** Starts the servers and the relay, once per JVM; a port already taken (e.g. by a separately started instance) is skipped. */
	public static synchronized void startOnce() {
		if (started)
			return;
		started = true;
		reset();
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		try {
			HttpsServer https = HttpsServer.create();
			https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			bind(https, Settings.HTTPS_PORT, Backend::api, pool);
			bind(HttpServer.create(), Settings.HTTP_PORT, Backend::http, pool);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Relay.start();
		warmUp();
	}

	/** One request through the JDK's TLS, so that the app's first call (made with a short read timeout) finds both sides ready. */
	private static void warmUp() {
		try {
			HttpsURLConnection connection = (HttpsURLConnection) new URL("https://" + Settings.API_HOST + "/api_v2/config?alias=version").openConnection();
			connection.getInputStream().readAllBytes();
			connection.disconnect();
		} catch (IOException e) {
			System.out.println("[backend] warm-up request failed: " + e);
		}
		synchronized (received) {
			received.clear();
			receivedParams.clear();
		}
	}

	private static void bind(HttpServer server, int port, HttpHandler handler, ExecutorService pool) throws IOException {
		try {
			server.bind(new InetSocketAddress(InetAddress.getByName(Settings.API_HOST), port), 0);
		} catch (BindException e) {
			if (verbose)
				System.out.println("[backend] port " + port + " is taken; skipped");
			return;
		}
		server.createContext("/", handler);
		server.setExecutor(pool);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		verbose = true;
		startOnce();
		System.out.println("[backend] https://" + Settings.API_HOST + "/api_v2/ on " + InetAddress.getByName(Settings.API_HOST).getHostAddress() + ":" + Settings.HTTPS_PORT
				+ ", http (tweets, images, media) on port " + Settings.HTTP_PORT + ", catalogue " + Settings.CATALOG);
		Thread.currentThread().join();
	}

	/** Sets a config value (loading-timeout, longer-loading-timeout, version "min|latest", visitor-video-limit). */
	public static void setConfig(String alias, String value) {
		Api current = api;
		synchronized (current) {
			current.config.put(alias, value);
		}
	}

	/** Back to the catalogue's state: its users and config, no sessions, lists, positions, devices, received requests or relay state. */
	public static synchronized void reset() {
		try {
			catalog = new Catalog(Settings.CATALOG);
		} catch (Exception e) {
			throw new IllegalStateException("catalogue " + Settings.CATALOG, e);
		}
		api = new Api(catalog);
		synchronized (received) {
			received.clear();
			receivedParams.clear();
		}
		Relay.reset();
	}

	/** Every request received so far (API, tweets, media playlists, relay lines), one line each, oldest first. */
	public static List<String> received() {
		List<String> lines = new ArrayList<String>();
		synchronized (received) {
			for (String[] r : received)
				lines.add(r[1]);
		}
		return lines;
	}

	/** The parameters of each request to one endpoint, e.g. "seen", "debug", "playback", "registerDevice", "getTweets", "relay". */
	public static List<Map<String, String>> received(String endpoint) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		synchronized (received) {
			for (int i = 0; i < received.size(); i++)
				if (received.get(i)[0].equals(endpoint))
					list.add(new LinkedHashMap<String, String>(receivedParams.get(i)));
		}
		return list;
	}

	/** The web player's state as the relay last left it. */
	public static String relayState() {
		return Relay.state();
	}

	static void record(String endpoint, String line, Map<String, String> params) {
		synchronized (received) {
			received.add(new String[] { endpoint, line });
			receivedParams.add(params);
		}
		if (verbose && !endpoint.equals("relay"))
			System.out.println("[backend] " + line);
	}

	/*
	 * HANDLERS
	 */

	private static void api(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange);
		// a GET's api session travels in a header; it is kept with the parameters
		if (exchange.getRequestHeaders().containsKey("api_session"))
			params.put("api_session", exchange.getRequestHeaders().getFirst("api_session"));
		if (!path.startsWith("/api_v2/")) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String endpoint = path.substring("/api_v2/".length()).replaceAll("/+$", "");
		record(endpoint, exchange.getRequestMethod() + " " + Settings.API_HOST + path + " " + params, params);
		JsonElement reply = api.call(endpoint, exchange.getRequestMethod(), params);
		send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void http(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange);
		if (Settings.TWEETS_HOST.equals(host) || path.equals("/api_v2/getTweets")) {
			record("getTweets", exchange.getRequestMethod() + " " + Settings.TWEETS_HOST + path + " " + params, params);
			send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(api.call("getTweets", "POST", params)).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/img/")) {
			send(exchange, 200, "image/png", image(path));
		} else if (Settings.ADS_HOST.equals(host)) {
			record("ads", exchange.getRequestMethod() + " " + host + exchange.getRequestURI(), params);
			send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"></VAST>".getBytes(StandardCharsets.UTF_8));
		} else {
			media(exchange, host, path);
		}
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		try (InputStream in = exchange.getRequestBody()) {
			parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	/** Form or query text into params; a repeated name keeps its last value. */
	private static void parse(String text, Map<String, String> params) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A solid-colour PNG placeholder; the colour comes from the path, so different images differ. */
	private static byte[] image(String path) throws IOException {
		boolean wide = path.startsWith("/img/general");
		BufferedImage image = new BufferedImage(wide ? 160 : 64, wide ? 90 : 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** HLS master playlists from a record's flavors, their variant playlists and segments, and progressive mp4 files. */
	private static void media(HttpExchange exchange, String host, String path) throws IOException {
		Matcher master = MASTER.matcher(path);
		Matcher variant = VARIANT.matcher(path);
		Matcher segment = SEGMENT.matcher(path);
		StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
		if (master.matches() && !catalog.bitrates(master.group(2)).isEmpty()) {
			record("media", "GET " + host + path, new LinkedHashMap<String, String>());
			for (int kbps : catalog.bitrates(master.group(2))) {
				m3u8.append("#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=").append(kbps * 1000)
						.append(master.group(1).equals("radio") ? ",CODECS=\"mp4a.40.2\"" : ",RESOLUTION=" + (kbps * 16 / 25) + "x" + (kbps * 9 / 25)).append('\n');
				m3u8.append("http://").append(host).append('/').append(master.group(1)).append('/').append(master.group(2)).append('/').append(kbps).append("/index.m3u8\n");
			}
			send(exchange, 200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
		} else if (variant.matches() && catalog.bitrates(variant.group(2)).contains(Integer.valueOf(variant.group(3)))) {
			record("media", "GET " + host + path, new LinkedHashMap<String, String>());
			boolean vod = variant.group(1).equals("hls");
			long first = vod ? 0 : Api.now() / 10;
			long count = vod ? Math.max(1, (Catalog.num(catalog.item(variant.group(2)), "duration", 10) + 9) / 10) : 3;
			m3u8.append("#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
			for (long i = first; i < first + count; i++)
				m3u8.append("#EXTINF:10.0,\nseg").append(i).append(variant.group(1).equals("radio") ? ".aac\n" : ".ts\n");
			if (vod)
				m3u8.append("#EXT-X-ENDLIST\n");
			send(exchange, 200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
		} else if (segment.matches() && !catalog.bitrates(segment.group(2)).isEmpty()) {
			boolean audio = segment.group(5).equals("aac");
			byte[] body = new byte[audio ? 7 * 20 : 188 * 8];
			for (int i = 0; i < body.length; i += audio ? 7 : 188) {
				// silent ADTS frame headers for audio, null packets for MPEG-TS
				byte[] head = audio ? new byte[] { (byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x00, (byte) 0xFF, (byte) 0xFC }
						: new byte[] { 0x47, 0x1F, (byte) 0xFF, 0x10 };
				System.arraycopy(head, 0, body, i, head.length);
			}
			send(exchange, 200, audio ? "audio/aac" : "video/mp2t", body);
		} else if (path.matches("/mp4/\\d+_\\d+\\.mp4") && catalog.item(path.replaceAll("/mp4/(\\d+)_.*", "$1")) != null) {
			record("media", "GET " + host + path, new LinkedHashMap<String, String>());
			byte[] ftyp = { 0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 0, 0, 0, 8, 'm', 'd', 'a', 't' };
			send(exchange, 200, "video/mp4", ftyp);
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}
}
