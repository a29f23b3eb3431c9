// Stand-in for the selrafen points service (203.0.113.6:8014): balances per cid, the offers page and an APK file, on SelrafenServer (127.0.0.1).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SelrafenPoints {
	/** The one offer of the wall: an app to download and install. */
	public static final int OFFER_ID = 7;
	public static final String OFFER_PACKAGE = "com.example.offer";
	/** The offer's APK: a few KB of plain bytes. */
	public static final byte[] APK = new byte[6000];

	/** Balance per cid. */
	public static final Map<String, Long> balances = new ConcurrentHashMap<String, Long>();
	/** Package names uploaded per cid (UpPkgName: the installed list, or one newly installed package). */
	public static final Map<String, String> packages = new ConcurrentHashMap<String, String>();
	/** Every points service call and offers page, as "path?query body", in the order received. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	static {
		for (int i = 0; i < APK.length; i++) {
			APK[i] = (byte) i;
		}
	}

	public static void reset() {
		balances.clear();
		packages.clear();
		requests.clear();
	}

	public static long balance(String cid) {
		Long b = balances.get(String.valueOf(cid));
		return b == null ? 0 : b;
	}

	/** Adds the points service's contexts to the stand-in server. */
	public static void register(HttpServer server) {
		server.createContext("/IntegralService.asmx/", SelrafenPoints::service);
		server.createContext("/GetPoints.aspx", SelrafenPoints::offers);
		server.createContext("/apk/", SelrafenPoints::apk);
	}

	private static void service(HttpExchange ex) throws IOException {
		Map<String, String> form = SelrafenServer.form(read(ex));
		String cid = String.valueOf(form.get("cid"));
		String method = ex.getRequestURI().getPath().substring("/IntegralService.asmx/".length());
		String answer;
		synchronized (balances) {
			if (method.equals("QueryPoints")) {
				answer = "<long xmlns=\"http://tempuri.org/\">" + balance(cid) + "</long>";
			} else if (method.equals("ChangePoints")) {
				long after = balance(cid) + Long.parseLong(form.get("point"));
				if (after >= 0) {
					balances.put(cid, after);
				}
				answer = "<int xmlns=\"http://tempuri.org/\">" + (after >= 0 ? after : -1) + "</int>";
			} else if (method.equals("UpPkgName")) {
				packages.put(cid, String.valueOf(form.get("pkgname")));
				answer = "<int xmlns=\"http://tempuri.org/\">1</int>";
			} else {
				SelrafenServer.send(ex, 404, "text/plain", new byte[0]);
				return;
			}
		}
		SelrafenServer.send(ex, 200, "text/xml; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + answer).getBytes(StandardCharsets.UTF_8));
	}

	/** The offers wall: the app offer (flag 2) and the page's close link. */
	private static void offers(HttpExchange ex) throws IOException {
		read(ex);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		String page = "<html><body><h3>Offers</h3>"
				+ "<a href=\"http://127.0.0.1/sdkaction?adid=" + OFFER_ID + "&action=app&actdata=" + base
				+ "/apk/offer.apk&pkgname=" + OFFER_PACKAGE + "&feeuri=" + base + "/report?adid=" + OFFER_ID
				+ "&flag=2\">Install the offer</a><br>"
				+ "<a href=\"http://127.0.0.1/close\">close</a></body></html>";
		SelrafenServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void apk(HttpExchange ex) throws IOException {
		ex.getRequestBody().close();
		SelrafenServer.send(ex, 200, "application/vnd.android.package-archive", APK);
	}

	private static String read(HttpExchange ex) throws IOException {
		String body = SelrafenServer.read(ex);
		requests.add(ex.getRequestURI() + " " + body);
		return body;
	}
}
