package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the app's API server, which cannot be had. {@code /api} takes the app's reports by
 * {@code source} (start_task, time_task, video_watched, share_app, check_update), each checked against
 * its {@code sign}; {@code /dting/monitor/appActivate} takes BXM activations; {@code /files/NAME}
 * serves the files in the data folder. check_update compares the sent version with the one in the
 * data folder's {@code update.properties} (version, update_content, force_update, apk).
 * Answers are BaseResponse JSON: {"code":200,"msg":"ok","data":...}.
 */
class ApiStub {
    /** Every accepted /api and activation request's parameters, in order. */
    static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final Map<String, Long> durations = new HashMap<String, Long>();

    static void register(HttpServer server, final File dataDir) {
        server.createContext("/api", exchange -> {
            Map<String, String> params = params(exchange);
            String sign = params.remove("sign");
            if (sign == null || !sign.equals(md5(query(params) + "&key=" + params.get("time")))) {
                reply(exchange, 200, json(401, "sign error", null));
                return;
            }
            received.add(params);
            String source = String.valueOf(params.get("source"));
            switch (source) {
                case "start_task":
                    reply(exchange, 200, json(200, "ok", quote("task " + params.get("task_id") + " started")));
                    break;
                case "time_task":
                    long total;
                    synchronized (durations) {
                        String key = params.get("uid") + "/" + params.get("task_id");
                        total = durations.getOrDefault(key, 0L) + Long.parseLong(params.get("duration"));
                        durations.put(key, total);
                    }
                    reply(exchange, 200, json(200, "ok", quote("task " + params.get("task_id") + ": " + total + " s")));
                    break;
                case "video_watched":
                    reply(exchange, 200, json(200, "ok", quote("video " + params.get("video_id") + " credited")));
                    break;
                case "share_app":
                    reply(exchange, 200, json(200, "ok", quote("share by " + params.get("channel") + " credited")));
                    break;
                case "check_update":
                    reply(exchange, 200, checkUpdate(exchange, dataDir, params.get("version")));
                    break;
                default:
                    reply(exchange, 200, json(400, "unknown source " + source, null));
            }
        });
        server.createContext("/dting/monitor/appActivate", exchange -> {
            Map<String, String> params = params(exchange);
            if (isEmpty(params.get("imei")) || isEmpty(params.get("bxmId"))) {
                reply(exchange, 200, json(400, "imei and bxmId wanted", null));
                return;
            }
            received.add(params);
            reply(exchange, 200, json(200, "ok", quote("activated " + params.get("bxmId"))));
        });
        server.createContext("/files/", exchange -> {
            File file = new File(dataDir, exchange.getRequestURI().getPath().substring("/files/".length()));
            if (!file.isFile() || !file.getParentFile().getCanonicalFile().equals(dataDir.getCanonicalFile())) {
                reply(exchange, 404, "not found");
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                in.transferTo(out);
            }
        });
    }

    private static String checkUpdate(HttpExchange exchange, File dataDir, String version) throws IOException {
        Properties latest = new Properties();
        File props = new File(dataDir, "update.properties");
        if (!props.isFile()) {
            return json(200, "ok", "{\"need_update\":false,\"version\":" + quote(version) + "}");
        }
        try (InputStream in = new FileInputStream(props)) {
            latest.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String newest = latest.getProperty("version");
        File apk = new File(dataDir, latest.getProperty("apk", ""));
        boolean need = compareVersions(newest, version) > 0;
        String host = exchange.getRequestHeaders().getFirst("Host");
        return json(200, "ok", "{\"need_update\":" + need
                + ",\"version\":" + quote(newest)
                + ",\"download_url\":" + quote("http://" + host + "/files/" + apk.getName())
                + ",\"update_content\":" + quote(latest.getProperty("update_content", ""))
                + ",\"force_update\":" + Boolean.parseBoolean(latest.getProperty("force_update"))
                + ",\"release_time\":" + quote(new java.util.Date(props.lastModified()).toString())
                + ",\"pkg_md5\":" + quote(apk.isFile() ? md5(Files.readAllBytes(apk.toPath())) : "") + "}");
    }

    /** Compares dotted versions part by part as numbers: 1.10.0 is newer than 1.9.2. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            return decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        return decode(exchange.getRequestURI().getRawQuery());
    }

    /** The parameters of a query string or form body, sorted by name. */
    static Map<String, String> decode(String raw) {
        Map<String, String> params = new TreeMap<String, String>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String query(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String json(int code, String msg, String data) {
        return "{\"code\":" + code + ",\"msg\":" + quote(msg) + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    static String quote(String s) {
        if (s == null) return "null";
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
