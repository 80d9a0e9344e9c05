package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the Velvilia offer wall (velvilia.plat.util.VelviliaUtil): GET /velvilia/list and
 * /velvilia/detail?id=, each with app=the asking package. Answers {"code":0,"msg":"ok","data":..}
 * from the ads below, or code 1 and a message for a missing app or an unknown id.
 */
class VelviliaStub {
    /** id -> the list entry; DETAILS holds what the detail adds (steps, table, deep tasks). */
    private static final Map<String, String> ADS = new LinkedHashMap<>();
    private static final Map<String, String> DETAILS = new HashMap<>();

    static {
        ADS.put("101", "\"id\":101,\"ad_name\":\"Pocket Notes\",\"package_name\":\"com.example.notes\",\"award\":1.5,\"a_status\":0,\"size\":\"4.2M\"");
        ADS.put("102", "\"id\":102,\"ad_name\":\"Quick Calc\",\"package_name\":\"com.example.calc\",\"award\":0.8,\"a_status\":20,\"size\":\"1.9M\"");
        DETAILS.put("101", ",\"description\":\"Write notes offline\",\"guide\":\"Install, open, make one note\",\"detail\":1"
                + ",\"table\":[{\"column\":{\"title\":\"install\",\"award\":\"1.0\"}},{\"column\":{\"title\":\"note\",\"award\":\"0.5\"}}]"
                + ",\"cks\":[{\"ad_step\":{\"step\":1,\"text\":\"open the app\"}}],\"dps\":[{\"deep\":{\"day\":2,\"award\":\"0.3\"}}]");
        DETAILS.put("102", ",\"description\":\"A calculator\",\"detail\":1,\"table\":[],\"cks\":[],\"dps\":[]");
    }

    static void register(HttpServer server, File dataDir) {
        server.createContext("/velvilia/list", ex -> {
            Map<String, String> q = ApiStub.decode(ex.getRequestURI().getRawQuery());
            if (q.get("app") == null) {
                ApiStub.reply(ex, 200, "{\"code\":1,\"msg\":\"missing app\"}");
                return;
            }
            ApiStub.reply(ex, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":[{" + String.join("},{", ADS.values()) + "}]}");
        });
        server.createContext("/velvilia/detail", ex -> {
            Map<String, String> q = ApiStub.decode(ex.getRequestURI().getRawQuery());
            String id = q.get("id");
            if (q.get("app") == null)
                ApiStub.reply(ex, 200, "{\"code\":1,\"msg\":\"missing app\"}");
            else if (!ADS.containsKey(id))
                ApiStub.reply(ex, 200, "{\"code\":1,\"msg\":\"no ad with id " + id + "\"}");
            else
                ApiStub.reply(ex, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{" + ADS.get(id) + DETAILS.get(id) + "}}");
        });
    }

}
