// Stand-in for the JuAd ad server (ads.example): ads from a small inventory, landing pages, a tiny APK and recorded reports, on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JuAdServer {
    /** The ADID for which the server has no ad. */
    public static final String NO_AD_KEY = "noad";

    /** The APK's package (juad_demo.apk, an empty app). */
    public static final String APK_PACKAGE = "com.juad.demo.one";

    /** Inventory, served in turn: name, colour, app package, ad_can_be_closed, extra landing query. */
    private static final String[][] ADS = {
            { "JuAd One", "#1565c0", APK_PACKAGE, "Y", "" },
            { "JuAd Two", "#2e7d32", "com.juad.demo.two", "N", "" },
            { "JuAd Three", "#c62828", "com.juad.demo.three", "Y", "?hiad2ext=1" } };

    /** Query strings of the ad requests and of the reports received. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private static String base;
    private static int next;

    public static synchronized String start() throws Exception {
        if (base == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) {
                    answer(exchange);
                }
            });
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return base;
    }

    /** Serves the inventory from ad firstAd (1-based) on and forgets requests and reports. */
    public static synchronized void reset(int firstAd) {
        next = firstAd - 1;
        requests.clear();
        reports.clear();
    }

    /** The address of ad n (1-based) that the banner's link and the landing page's link lead to. */
    public static String landingUrl(int n) {
        return base + "/page/" + n + ADS[n - 1][4];
    }

    public static String actionUrl(int n) {
        return n == 1 ? base + "/apk/juad_demo.apk" : base + "/page/" + n + "/go";
    }

    private static synchronized String nextAd(String query) throws Exception {
        requests.add(query);
        // In this stub only an ADID equal to NO_AD_KEY gets the empty no-ad answer; any other ADID
        // gets the next ad of the fixed three-ad cycle, so ads never run out here as they can on a
        // live ad server.
        if (query != null && query.contains("ADID=" + NO_AD_KEY + "&")) {
            return "";
        }
        int n = next % ADS.length + 1;
        next++;
        String[] ad = ADS[n - 1];
        return "document.write(\"<a href='" + landingUrl(n) + "'><div style='background:" + ad[1]
                + ";color:#fff;font:bold 20px sans-serif;text-align:center'>" + ad[0] + "</div></a>\");\n"
                + "//HIAD.action_url=" + URLEncoder.encode(actionUrl(n), "UTF-8") + ";HIAD.action_report_url=" + base
                + "/report?ad=" + n + "&type=@actionType;HIAD.app_package_name=" + ad[2] + ";HIAD.ad_can_be_closed="
                + ad[3] + ";\n";
    }

    private static void answer(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String type = "text/html; charset=UTF-8";
            byte[] body;
            if (path.endsWith("/result.ad")) {
                body = nextAd(query).getBytes("UTF-8");
                type = "text/javascript; charset=UTF-8";
            } else if (path.equals("/report")) {
                reports.add(query);
                body = "ok".getBytes("UTF-8");
            } else if (path.equals("/apk/juad_demo.apk")) {
                body = apk();
                type = "application/vnd.android.package-archive";
            } else if (path.startsWith("/page/")) {
                int n = Integer.parseInt(path.split("/")[2]);
                body = ("<html><body><h3>" + ADS[n - 1][0] + "</h3><a href='" + actionUrl(n) + "'>Get it</a></body></html>")
                        .getBytes("UTF-8");
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    /** The APK's bytes. */
    public static byte[] apk() throws Exception {
        InputStream in = JuAdServer.class.getResourceAsStream("juad_demo.apk");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        in.close();
        return out.toByteArray();
    }
}
