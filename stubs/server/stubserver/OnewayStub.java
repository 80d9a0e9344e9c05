package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the OneWay ad server (point the SDK at it with -Doneway.server=<baseUrl>oneway/):
 * GET /oneway/config?productId= gives the product's SDK config (its placements and the ad page's address),
 * 404 for a product it does not know; /oneway/page is the ad page's address (a bare page: the ad service's
 * JavaScript is not rebuilt); /oneway/report?placement= counts the reports posted for a placement;
 * /oneway/echo answers the request's method, headers and body as JSON (for the page's own HTTP calls).
 */
class OnewayStub {
    /** productId, appKey, channel, then per placement: id, adType, default. */
    private static final String[][] PRODUCTS = {
            {"zhuanqian", "zq-key-01", "zhuanqian-web",
                    "zq-rewarded", "rewarded", "true", "zq-rewarded-bonus", "rewarded", "false",
                    "zq-interstitial", "interstitial", "true", "zq-image", "interstitialimage", "true"},
            {"video-only", "vo-key-02", "test",
                    "vo-rewarded", "rewarded", "true"},
    };
    private static final Map<String, Integer> reports = new HashMap<>();

    static void register(HttpServer server, File dataDir) {
        context(server, "/oneway/config", ex -> {
            Map<String, String> query = ApiStub.decode(ex.getRequestURI().getRawQuery());
            String[] product = product(query.get("productId"));
            if (product == null) {
                send(ex, 404, new JSONObject().put("error", "unknown product " + query.get("productId")).toString(), "application/json");
                return;
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/oneway/";
            JSONArray placements = new JSONArray();
            for (int i = 3; i + 2 < product.length; i += 3) {
                boolean video = product[i + 1].equals("rewarded");
                placements.put(new JSONObject().put("id", product[i]).put("adType", product[i + 1])
                        .put("default", Boolean.parseBoolean(product[i + 2]))
                        .put("reportUrl", base + "report?placement=" + product[i])
                        .put("config", new JSONObject().put("orientation", "portrait")
                                .put(video ? "skipAfterSeconds" : "closeAfterSeconds", video ? 15 : 3)));
            }
            send(ex, 200, new JSONObject().put("appKey", product[1]).put("channel", product[2])
                    .put("webviewUrl", base + "page?productId=" + product[0])
                    .put("placements", placements).toString(), "application/json");
        });
        context(server, "/oneway/page", ex -> send(ex, 200, "<!DOCTYPE html><html><head><title>OneWay "
                + ApiStub.decode(ex.getRequestURI().getRawQuery()).get("productId") + "</title></head><body></body></html>", "text/html"));
        context(server, "/oneway/report", ex -> {
            String placement = ApiStub.decode(ex.getRequestURI().getRawQuery()).get("placement");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int count;
            synchronized (reports) {
                count = reports.merge(String.valueOf(placement), "POST".equals(ex.getRequestMethod()) ? 1 : 0, Integer::sum);
            }
            send(ex, 200, new JSONObject().put("placement", placement).put("reports", count)
                    .put("received", body).toString(), "application/json");
        });
        context(server, "/oneway/echo", ex -> {
            JSONObject headers = new JSONObject();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey(), String.join(", ", h.getValue()));
            }
            send(ex, 200, new JSONObject().put("method", ex.getRequestMethod()).put("headers", headers)
                    .put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).toString(), "application/json");
        });
    }

    interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    private static void context(HttpServer server, String path, Handler handler) {
        server.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                send(ex, 500, String.valueOf(e), "text/plain");
            }
        });
    }

    private static String[] product(String productId) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(productId)) return product;
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }
}
