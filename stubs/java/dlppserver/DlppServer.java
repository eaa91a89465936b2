/*
 * Stand-in for the real dlppserver (the app's server, which cannot be had): a small HTTP server on
 * 127.0.0.1 that keeps its data in memory (Store, seeded by Seed) and answers the app's requests.
 * Each area's actions sit in their own file; TABLE below registers every one of them.
 */
package dlppserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DlppServer {
	/** the port of the app's setting server_address (res/values/settings.xml) */
	public static final int DEFAULT_PORT = 18080;

	/** one handler of a request: GET action, form Action or page */
	public interface Action {
		Reply run(Request req, Store store) throws Exception;
	}

	/**
	 * Every request the server answers. Keys: the "action" parameter of GETs to mainprocess /
	 * mainprocessAndroidServlet, the "Action" field of POSTs to MainProcessForm, else the last
	 * path segment (pages *.jsp; "upload" for photos).
	 */
	static final Map<String, Action> TABLE = new HashMap<String, Action>();
	static {
		TABLE.put("checkversion", AppArea::checkversion);
		TABLE.put("getpublichotline", AppArea::getpublichotline);
		TABLE.put("feedBack", AppArea::feedBack);
		TABLE.put("RulesPreview.jsp", AppArea::rulesPreview);

		TABLE.put("login", UserArea::login);
		TABLE.put("getVerifycode", UserArea::getVerifycode);
		TABLE.put("User_registered", UserArea::registered);
		TABLE.put("setPassword", UserArea::setPassword);
		TABLE.put("passwordModify", UserArea::passwordModify);
		TABLE.put("userInfo", UserArea::userInfo);

		TABLE.put("getUserIncome", MoneyArea::getUserIncome);
		TABLE.put("cashout", MoneyArea::cashout);
		TABLE.put("cashoutlist", MoneyArea::cashoutlist);
		TABLE.put("getUserReward", MoneyArea::getUserReward);

		TABLE.put("getUserEmail", MailArea::getUserEmail);
		TABLE.put("setUserEmailState", MailArea::setUserEmailState);
		TABLE.put("deleteUserEmail", MailArea::deleteUserEmail);
		TABLE.put("emailDetail.jsp", MailArea::emailDetail);

		TABLE.put("getPPDamage", DamageArea::getPPDamage);
		TABLE.put("getUserDamage", DamageArea::getUserDamage);
		TABLE.put("Damage_CJ", DamageArea::damageCJ);
		TABLE.put("Damage_CXCJ", DamageArea::damageCXCJ);
		TABLE.put("C_Damage_CJ", DamageArea::cDamageCJ);
		TABLE.put("Damage_HS", DamageArea::damageHS);
		TABLE.put("Damage_SS", DamageArea::damageSS);
		TABLE.put("checkHS", DamageArea::checkHS);
		TABLE.put("setRecognizedDegree", DamageArea::setRecognizedDegree);
		TABLE.put("getHSType", DamageArea::getHSType);
		TABLE.put("timelineinfo", DamageArea::timelineinfo);
		TABLE.put("damageunit", DamageArea::damageunit);
		TABLE.put("allDetail.jsp", DamageArea::detailPage);
		TABLE.put("jgDetail.jsp", DamageArea::detailPage);
		TABLE.put("SS_allDetail.jsp", DamageArea::detailPage);
		TABLE.put("upload", DamageArea::photo);

		TABLE.put("nearinfo", RoadArea::nearinfo);
		TABLE.put("damagetype", RoadArea::damagetype);
		TABLE.put("getJGOfficeList", RoadArea::getJGOfficeList);
		TABLE.put("RoadAccount_CJ", RoadArea::roadAccount);
	}

	private final ServerSocket socket;
	private final ExecutorService executor;
	private final Store store = new Store();

	private DlppServer(int port) throws Exception {
		Seed.fill(store);
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "dlppserver");
			t.setDaemon(true);
			return t;
		});
		executor.execute(this::accept);
	}

	/** starts a server with a freshly seeded store on 127.0.0.1:port */
	public static DlppServer start(int port) throws Exception {
		return new DlppServer(port);
	}

	public void stop() {
		try {
			socket.close();
		} catch (Exception e) {
		}
		executor.shutdownNow();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** the data, for tests that check what a request stored */
	public Store store() {
		return store;
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				executor.execute(() -> serve(client));
			} catch (Exception e) {
				// closed by stop()
			}
		}
	}

	/** one HTTP/1.1 exchange per connection (the app's query strings may hold raw braces) */
	private void serve(Socket client) {
		try (Socket c = client) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String[] line = readLine(in).split(" ");
			if (line.length < 2) {
				return;
			}
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				if (colon > 0) {
					headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
				}
			}
			byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
			for (int off = 0, n; off < body.length && (n = in.read(body, off, body.length - off)) > 0; off += n) {
			}
			Reply reply = handle(line[0], line[1], headers.get("host"), body);
			OutputStream out = c.getOutputStream();
			out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
					+ reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n")
					.getBytes("UTF-8"));
			out.write(reply.body);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Reply handle(String method, String uri, String host, byte[] body) {
		Reply reply;
		try {
			int q = uri.indexOf('?');
			String path = q < 0 ? uri : uri.substring(0, q);
			Map<String, String> params = new HashMap<String, String>();
			Request.parse(q < 0 ? "" : uri.substring(q + 1), params);
			if ("POST".equals(method)) {
				Request.parse(new String(body, "UTF-8"), params);
			}
			String page = path.substring(path.lastIndexOf('/') + 1);
			Request req = new Request(path, page, host == null ? "127.0.0.1:" + getPort() : host, params);
			String key = page;
			if (page.equals("mainprocess") || page.equals("mainprocessAndroidServlet")) {
				key = req.get("action");
			} else if (page.equals("MainProcessForm")) {
				key = req.get("Action");
			} else if (path.contains("/upload/")) {
				key = "upload";
			}
			Action action = TABLE.get(key);
			if (action == null) {
				reply = Reply.notFound("未知请求：" + key);
			} else {
				synchronized (store) {
					reply = action.run(req, store);
				}
			}
			System.out.println("dlppserver: " + method + " " + path + " " + key + " -> " + reply.status);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.error(e.toString());
		}
		return reply;
	}

	private static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString("UTF-8");
	}

	/** standalone: java dlppserver.DlppServer [port] (or -Ddlpp.port=..), default the setting's port */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0])
				: Integer.getInteger("dlpp.port", DEFAULT_PORT);
		DlppServer s = start(port);
		System.out.println("dlppserver stand-in on http://127.0.0.1:" + s.getPort() + "/dlppserver/");
		Thread.currentThread().join();
	}
}
