// Stand-in for the selrafen ad server (show.exampleads.example, GetAd3): a small inventory, the ads' pages and the recorded reports, on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SelrafenServer {
	/** One ad of the inventory; link is the action's target (a path is served here). */
	public static final class Ad {
		public final int id, showTime, turns, width, height;
		public final String action, link, color;

		public Ad(int id, int showTime, int turns, int width, int height, String action, String link, String color) {
			this.id = id;
			this.showTime = showTime;
			this.turns = turns;
			this.width = width;
			this.height = height;
			this.action = action;
			this.link = link;
			this.color = color;
		}
	}

	public static HttpServer server;
	public static String base;
	/** Served in turn: the next one after the request's lastPosition (positions 1..n). */
	public static final List<Ad> inventory = Collections.synchronizedList(new ArrayList<Ad>());
	/** A GetAd3 sooner than this after the last ad served is answered -2 with the seconds left. */
	public static volatile long minIntervalMillis;
	/** GetAd3 forms, and the reports (impressions, clicks) as "query body", in the order received. */
	public static final List<String> adRequests = Collections.synchronizedList(new ArrayList<String>());
	public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	private static long lastServed;

	static {
		reset();
	}

	public static synchronized String start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			server.createContext("/AdShowService.asmx/GetAd3", SelrafenServer::getAd);
			server.createContext("/ad/", SelrafenServer::page);
			server.createContext("/landing/", SelrafenServer::page);
			server.createContext("/report", SelrafenServer::report);
			SelrafenPoints.register(server);
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		return base;
	}

	/** The default inventory (an http, an app and a tel ad), no interval, nothing recorded. */
	public static synchronized void reset() {
		inventory.clear();
		inventory.add(new Ad(1, 10, 2, 320, 50, "http", "/landing/1", "#1565c0"));
		inventory.add(new Ad(2, 15, 1, 320, 50, "app", "/apk/selrafen_demo.apk", "#2e7d32"));
		inventory.add(new Ad(3, 10, 1, 320, 50, "tel", "10086", "#c62828"));
		minIntervalMillis = 0;
		lastServed = 0;
		adRequests.clear();
		reports.clear();
	}

	private static void getAd(HttpExchange ex) throws IOException {
		String body = read(ex);
		adRequests.add(body);
		Map<String, String> form = form(body);
		int last = Math.max(0, Integer.parseInt(form.getOrDefault("lastPosition", "0")));
		String answer;
		synchronized (SelrafenServer.class) {
			// Only an empty inventory or a nonzero minIntervalMillis keep this stub from serving
			// an ad, and reset sets minIntervalMillis to 0; apart from that the answer depends on
			// lastPosition alone, so no other GetAd3 field changes which ad comes back.
			long wait = lastServed + minIntervalMillis - System.currentTimeMillis();
			if (inventory.isEmpty()) {
				answer = "<AdId>-1</AdId><LastPosition>" + last + "</LastPosition><ShowTime>0</ShowTime>";
			} else if (wait > 0) {
				answer = "<AdId>-2</AdId><LastPosition>" + last + "</LastPosition><ShowTime>" + ((wait + 999) / 1000)
						+ "</ShowTime>";
			} else {
				int position = last % inventory.size() + 1;
				Ad ad = inventory.get(position - 1);
				lastServed = System.currentTimeMillis();
				answer = "<AdId>" + ad.id + "</AdId><LastPosition>" + position + "</LastPosition><ShowTime>"
						+ ad.showTime + "</ShowTime><Turns>" + ad.turns + "</Turns><AdType>1</AdType><Width>"
						+ ad.width + "</Width><Height>" + ad.height + "</Height><Uri>" + base + "/ad/" + ad.id
						+ ".html</Uri><Link>" + (ad.link.startsWith("/") ? base + ad.link : ad.link)
						+ "</Link><Content>" + base + "/report?adid=" + ad.id + "</Content><Image></Image>";
			}
		}
		send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<AdHead xmlns=\"http://tempuri.org/\">" + answer + "</AdHead>").getBytes(StandardCharsets.UTF_8));
	}

	/** An ad's page (a coloured box with its action link) or a landing page. */
	private static void page(HttpExchange ex) throws IOException {
		read(ex);
		String path = ex.getRequestURI().getPath();
		String page = "<html><body><h3>Selrafen landing page</h3></body></html>";
		if (path.startsWith("/ad/")) {
			for (Ad ad : new ArrayList<Ad>(inventory)) {
				if (path.equals("/ad/" + ad.id + ".html")) {
					page = "<html><body style=\"margin:0\"><a href=\"http://127.0.0.1/action?adid=" + ad.id
							+ "&action=" + ad.action + "&flag=1\"><div style=\"background:" + ad.color
							+ ";color:#fff;height:50px\">Selrafen ad " + ad.id + "</div></a></body></html>";
				}
			}
		}
		send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void report(HttpExchange ex) throws IOException {
		reports.add(ex.getRequestURI().getQuery() + " " + read(ex));
		send(ex, 200, "text/plain", "1".getBytes(StandardCharsets.UTF_8));
	}

	static String read(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static Map<String, String> form(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
