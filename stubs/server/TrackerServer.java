// Stand-in for the tracking platform's servers (HTTP API and /wss push socket), which can't be had here:
// a small loopback server whose answers are computed from state read from a plain data file (data.json).
// Run: java -cp <app class path> server.TrackerServer [port=8090] [dataFile=stubs/server/data.json]
// HTTP on 127.0.0.1:port, the websocket over TLS on 127.0.0.1:port+1 (key store made by keytool at start).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TrackerServer {
	public static final String STORE_PASS = "changeit";
	public final int port, wsPort;
	/** PKCS12 files: the server's key, and a trust store with only its certificate (for javax.net.ssl.trustStore). */
	public final String keyStore, trustStore;
	final HttpServer http;
	final Push ws;
	final Api api;
	final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();
	final ExecutorService workers = Executors.newCachedThreadPool();

	public static void main(String[] args) throws Exception {
		TrackerServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? args[1] : "stubs/server/data.json");
		System.out.println("tracker stand-in: base " + s.baseUrl() + "  websocket " + s.wsUrl() + "\nclients trust it with -Djavax.net.ssl.trustStore="
				+ s.trustStore + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASS + "  (key store " + s.keyStore + ")");
	}

	/** Starts both listeners; port 0 picks free ports for both, else the websocket takes port + 1. */
	public static TrackerServer start(int port, String dataFile) throws Exception {
		return new TrackerServer(port, dataFile);
	}

	private TrackerServer(int port, String dataFile) throws Exception {
		api = new Api(dataFile, this);
		Path dir = Files.createTempDirectory("tracker-tls");
		keyStore = dir.resolve("server.p12").toString();
		trustStore = dir.resolve("trust.p12").toString();
		String cer = dir.resolve("server.cer").toString(), kt = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		for (String f : new String[]{dir.toString(), keyStore, trustStore, cer}) new File(f).deleteOnExit();
		run(kt, "-genkeypair", "-alias", "tracker", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", keyStore, "-storetype", "PKCS12", "-storepass", STORE_PASS);
		run(kt, "-exportcert", "-alias", "tracker", "-keystore", keyStore, "-storepass", STORE_PASS, "-file", cer);
		run(kt, "-importcert", "-noprompt", "-alias", "tracker", "-file", cer, "-keystore", trustStore, "-storetype", "PKCS12", "-storepass", STORE_PASS);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStore)) {
			ks.load(in, STORE_PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		ws = new Push(port == 0 ? 0 : port + 1);
		ws.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
		ws.start();
		ws.started.await(10, TimeUnit.SECONDS);
		wsPort = ws.getPort();

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			byte[] out;
			String type = "application/json; charset=utf-8";
			try {
				// GET/DELETE: query; POST/PUT: form body, or the JSON body of HttpRequest.sendCmd
				Map<String, String> p = new LinkedHashMap<>();
				form(ex.getRequestURI().getRawQuery(), p);
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				if (body.trim().startsWith("{")) {
					for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
						JsonElement v = e.getValue().isJsonArray() ? e.getValue().getAsJsonArray().get(0) : e.getValue();
						p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
					}
				} else form(body, p);
				String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
				System.out.println(ex.getRequestMethod() + " /" + path + " " + p.keySet());
				Object r = api.handle(ex.getRequestMethod(), path, p);
				if (r instanceof byte[] b) {
					out = b;
					type = "image/png";
				} else out = r.toString().getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				e.printStackTrace();
				out = Api.err(Api.PARAM).toString().getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		http.setExecutor(workers);
		http.start();
		this.port = http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port + "/";
	}

	public String wsUrl() {
		return "wss://127.0.0.1:" + wsPort + "/wss";
	}

	/** The code last "sent" for a key: "img" (picture code) or "sms:<phone or uid>" (text code). */
	public String code(String key) {
		synchronized (api) {
			return api.codes.get(key);
		}
	}

	public void stop() throws InterruptedException {
		http.stop(0);
		workers.shutdownNow();
		later.shutdownNow();
		ws.stop(1000);
	}

	/** Binds a websocket client id (from its init message) to the user of a token. */
	boolean bind(String clientId, String uid) {
		if (!ws.clients.containsKey(clientId)) return false;
		ws.bound.put(clientId, uid);
		return true;
	}

	/** Sends {type, data} to every socket bound to uid, a moment after the HTTP reply. */
	void push(String uid, String type, String data) {
		later.schedule(() -> ws.bound.forEach((id, u) -> {
			WebSocket c = ws.clients.get(id);
			if (u.equals(uid) && c != null && c.isOpen()) c.send(msg(type, data));
		}), 300, TimeUnit.MILLISECONDS);
	}

	static String msg(String type, String data) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("data", data);
		return o.toString();
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			String[] x = kv.split("=", 2);
			try {
				p.put(x[0], x.length < 2 ? "" : URLDecoder.decode(x[1], StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				p.put(x[0], x[1]); // a raw '%' in an unencoded value: keep the text as sent
			}
		}
	}

	static void run(String... cmd) throws IOException, InterruptedException {
		Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(pr.getInputStream().readAllBytes());
		if (pr.waitFor() != 0) throw new IOException(String.join(" ", cmd) + ": " + out);
	}

	/** The push socket at /wss: an init message with a fresh client id on open, pong for ping. */
	static class Push extends WebSocketServer {
		final Map<String, WebSocket> clients = new ConcurrentHashMap<>();
		final Map<String, String> bound = new ConcurrentHashMap<>();
		final CountDownLatch started = new CountDownLatch(1);

		Push(int port) {
			super(new InetSocketAddress("127.0.0.1", port));
			setReuseAddr(true);
		}

		public void onOpen(WebSocket c, ClientHandshake h) {
			if (!h.getResourceDescriptor().startsWith("/wss")) {
				c.close(1008, "no such path");
				return;
			}
			String id = Api.id(16);
			c.setAttachment(id);
			clients.put(id, c);
			c.send(msg("init", id));
		}

		public void onClose(WebSocket c, int code, String reason, boolean remote) {
			if (c.getAttachment() != null) {
				clients.remove(c.<String>getAttachment());
				bound.remove(c.<String>getAttachment());
			}
		}

		public void onMessage(WebSocket c, String m) {
			try {
				if (JsonParser.parseString(m).getAsJsonObject().get("type").getAsString().equals("ping")) c.send(msg("pong", Api.now().format(Api.F)));
			} catch (RuntimeException ignored) {
				// not a {type} object: nothing to answer
			}
		}

		public void onError(WebSocket c, Exception e) {
			System.out.println("websocket: " + e);
		}

		public void onStart() {
			started.countDown();
		}
	}
}
