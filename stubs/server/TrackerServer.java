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
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
	/** How far the stand-in's clock runs ahead of this machine's: time passing for its devices (their run times, t_run). */
	public static volatile java.time.Duration ahead = java.time.Duration.ZERO;
	public final int port, wsPort;
	/** PKCS12 files: the server's key, and a trust store with only its certificate (for javax.net.ssl.trustStore). */
	public final String keyStore, trustStore;
	final HttpServer http;
	final ServerSocket front;
	final Push ws;
	final String dataFile;
	volatile Api api;
	final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();
	final ExecutorService workers = Executors.newCachedThreadPool();

	public static void main(String[] args) throws Exception {
		TrackerServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? args[1] : "stubs/server/data.json");
		System.out.println("tracker stand-in: base " + s.baseUrl() + "  websocket " + s.wsUrl() + "\nclients trust it with -Djavax.net.ssl.trustStore="
				+ s.trustStore + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASS + "  (key store " + s.keyStore + ")");
	}

	/** Starts both listeners; the websocket takes port + 1 (port 0: a free pair of ports). */
	public static TrackerServer start(int port, String dataFile) throws Exception {
		return new TrackerServer(port, dataFile);
	}

	private TrackerServer(int port, String dataFile) throws Exception {
		this.dataFile = dataFile;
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

		// the app finds the websocket at the HTTP port + 1 (AppContext.GetWebSocketURL)
		front = port != 0 ? new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")) : pair();
		ws = new Push(front.getLocalPort() + 1);
		ws.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
		ws.start();
		ws.started.await(10, TimeUnit.SECONDS);
		wsPort = ws.getPort();

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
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
					type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
				} else out = r.toString().getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				e.printStackTrace();
				out = Api.err(Api.PARAM).toString().getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.getResponseHeaders().set("Connection", "close"); // one request per connection (see relay)
			// a session cookie for a client that has none (the app's cookie jar holds the login cookies next to it)
			String ck = ex.getRequestHeaders().getFirst("Cookie");
			if (ck == null || !ck.contains("EL_session=")) ex.getResponseHeaders().add("Set-Cookie", "EL_session=" + Api.id(32) + "; Path=/; HttpOnly");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		http.setExecutor(workers);
		http.start();
		this.port = front.getLocalPort();
		workers.execute(() -> {
			while (!front.isClosed())
				try {
					Socket c = front.accept();
					workers.execute(() -> relay(c, http.getAddress().getPort()));
				} catch (IOException e) {
					return;
				}
		});
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port + "/";
	}

	public String wsUrl() {
		return "wss://127.0.0.1:" + wsPort + "/wss";
	}

	/** Reads the data file again: the state of a fresh start, its sessions and codes included. */
	public void reset() throws IOException {
		api = new Api(dataFile, this);
	}

	/** The code last "sent" for a key: "img" (picture code) or "sms:<phone or uid>" (text code). */
	public String code(String key) {
		synchronized (api) {
			return api.codes.get(key);
		}
	}

	public void stop() throws InterruptedException {
		try {
			front.close();
		} catch (IOException ignored) {
			// already closed
		}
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

	/** A free port whose next port is free too. */
	static ServerSocket pair() throws IOException {
		while (true) {
			ServerSocket s = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			try (ServerSocket next = new ServerSocket(s.getLocalPort() + 1, 50, InetAddress.getByName("127.0.0.1"))) {
				return s;
			} catch (IOException e) {
				s.close();
			}
		}
	}

	/**
	 * The front of the HTTP server: the JDK server refuses request lines holding characters a URI may not
	 * (the app sends JSON values unencoded in queries, as the platform takes them), so each connection is
	 * passed on with those characters percent-encoded, one request per connection.
	 */
	static void relay(Socket c, int to) {
		try (c; Socket s = new Socket("127.0.0.1", to)) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int b; !head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n") && (b = in.read()) != -1; ) head.write(b);
			String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n"), rl = lines[0].split(" ", 3);
			StringBuilder h = new StringBuilder(rl[0] + " ");
			for (char ch : rl[1].toCharArray()) h.append(ch > ' ' && ch < 127 && "\"{}|\\^`<>".indexOf(ch) < 0 ? "" + ch : String.format("%%%02X", (int) ch));
			h.append(" ").append(rl[2]).append("\r\n");
			for (int k = 1; k < lines.length; k++) if (!lines[k].toLowerCase().startsWith("connection:")) h.append(lines[k]).append("\r\n");
			OutputStream out = s.getOutputStream();
			out.write(h.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(out);
				} catch (IOException ignored) {
					// the reply is done and the sockets closed
				}
			});
			up.start();
			s.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException | RuntimeException ignored) {
			// a client gone, or not speaking HTTP: nothing to pass on
		}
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
