package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the calling service's servers: a plain loopback HTTP API (api/login, api/getServer,
 * v3/ping.html) and TCP message port (login, ping, kick-out, call notice) that let the SDK's code
 * run. Members and keys are given by the run.
 */
public class ServiceStandIn {

	/** member id -> {key, sip number, sip password} */
	private final Map<String, String[]> members = new ConcurrentHashMap<String, String[]>();
	/** login token -> member id */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** member id -> its logged-in TCP connection */
	private final Map<String, Conn> online = new ConcurrentHashMap<String, Conn>();
	private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
	private final SecureRandom random = new SecureRandom();
	private volatile boolean answerPings = true;
	private HttpServer http;
	private ServerSocket tcp;

	public ServiceStandIn() {
	}

	/**
	 * 添加成员
	 */
	public void addMember(String memberId, String memberKey, String sipNumber, String sipPassword) {
		members.put(memberId, new String[] { memberKey, sipNumber, sipPassword });
	}

	/**
	 * Binds the HTTP and TCP ports on 127.0.0.1 (0 picks a free port).
	 */
	public void start(int httpPort, int tcpPort) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		tcp = new ServerSocket(tcpPort, 50, lo);
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.createContext("/api/login", new Api());
		http.createContext("/api/getServer", new Api());
		http.createContext("/v3/ping.html", new Api());
		http.start();
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Conn c = new Conn(tcp.accept());
						conns.add(c);
						Thread t = new Thread(c, "standin-tcp");
						t.setDaemon(true);
						t.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "standin-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		try {
			if (tcp != null) {
				tcp.close();
			}
		} catch (IOException e) {
		}
		for (Conn c : conns) {
			c.close();
		}
	}

	/**
	 * @return "http://127.0.0.1:<httpPort>/"
	 */
	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public int getTcpPort() {
		return tcp.getLocalPort();
	}

	/**
	 * false: TCP pings get no answer (a dead server).
	 */
	public void answerPings(boolean on) {
		answerPings = on;
	}

	/**
	 * Sends a call notice to the member's logged-in TCP connection.
	 * 
	 * @return true if one got it
	 */
	public boolean pushCall(String memberId, String caller) {
		Conn c = online.get(memberId);
		if (c == null) {
			return false;
		}
		return c.send(json("cmd", "callin", "caller", caller, "callee", members.get(memberId)[1],
				"callti", String.valueOf(System.currentTimeMillis() / 1000)));
	}

	/** The HTTP answers. */
	private class Api implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			byte[] out = answer(ex.getHttpContext().getPath(), form).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		}

		private String answer(String path, Map<String, String> form) {
			if (path.equals("/api/login")) {
				String id = form.get("memberid");
				String[] m = id == null ? null : members.get(id);
				if (m == null) {
					return json("code", "1", "msg", "unknown member");
				}
				// Independent of the SDK: sorted name=value joined by "&", then "&key=" + key.
				TreeMap<String, String> signed = new TreeMap<String, String>(form);
				String sign = signed.remove("sign");
				StringBuilder text = new StringBuilder();
				for (Map.Entry<String, String> e : signed.entrySet()) {
					text.append(e.getKey()).append('=').append(e.getValue()).append('&');
				}
				if (sign == null || !md5(text + "key=" + m[0]).equals(sign)) {
					return json("code", "1", "msg", "sign error");
				}
				String token = newToken();
				tokens.put(token, id);
				return json("code", "0", "data", new JSONObject(jsonMap("sipphone", m[1], "sippw", m[2], "logintoken", token)));
			}
			String token = form.get("logintoken");
			if (token == null || !tokens.containsKey(token)) {
				return json("code", "1", "msg", "bad token");
			}
			if (path.equals("/api/getServer")) {
				return json("code", "0", "data", new JSONObject(jsonMap("tcpserver", "127.0.0.1:" + getTcpPort(), "sipserver", "127.0.0.1")));
			}
			return json("code", "0", "msg", "ok");
		}
	}

	/** One TCP connection: JSON lines ending in "\r\n". */
	private class Conn implements Runnable {
		private final Socket socket;
		private String member;

		Conn(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (String line; (line = in.readLine()) != null;) {
					if (line.trim().length() > 0 && !onLine(new JSONObject(line))) {
						break;
					}
				}
			} catch (IOException | JSONException e) {
				// a closed connection or a line that is no JSON: close it
			}
			close();
		}

		/** @return false to close the connection */
		private boolean onLine(JSONObject msg) {
			String cmd = msg.optString("cmd");
			if (cmd.equals("login")) {
				String id = tokens.get(msg.optString("logintoken"));
				if (id == null) {
					send(json("cmd", "login", "code", "1", "msg", "bad token"));
					return true;
				}
				if (member != null) {
					online.remove(member, this);
				}
				member = id;
				Conn old = online.put(id, this);
				send(json("cmd", "login", "code", "0", "v", "1"));
				if (old != null && old != this) {
					old.send(json("cmd", "kickout", "msg", 1));
					old.close();
				}
				return true;
			}
			if (cmd.equals("ping")) {
				if (answerPings) {
					send(json("cmd", "ping", "code", member != null ? 0 : 1, "msg", member != null ? "ok" : "not logged in"));
				}
				return true;
			}
			return false;
		}

		synchronized boolean send(String line) {
			try {
				socket.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			if (member != null) {
				online.remove(member, this);
			}
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Keys and values in turn, kept in order. */
	private static Map<String, Object> jsonMap(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	private static String json(Object... kv) {
		return new JSONObject(jsonMap(kv)).toString();
	}

	private String newToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		return hex(b);
	}

	private static String md5(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}
}
