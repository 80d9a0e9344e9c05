/*
 * Tests HttpBridge's getRequest, postRequest and headRequest through bridges(), against the
 * StubServer's echo endpoint, whose body reports the method, headers and body it received. Each
 * call answers OK with its request id at once. The result comes later as an HTTP event: COMPLETE
 * with url, body, status and header list, or FAILED with an error text. Each test instance starts
 * its own server, and tearDown clears any interceptor and stops that server.
 */
package mobi.oneway.sdk.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.nio.file.Files;

import mobi.oneway.sdk.OnewayPage;
import mobi.oneway.sdk.http.RequestInterceptors;
import stubserver.StubServer;

/** The page's HTTP calls, against the stand-in server's echo. */
@RunWith(RobolectricTestRunner.class)
public class HttpBridgeTest {
    private final StubServer server;
    private final String echo;

    public HttpBridgeTest() throws Exception {
        server = StubServer.start(0, Files.createTempDirectory("stub").toFile());
        echo = server.baseUrl() + "oneway/echo?from=page";
    }

    @After
    public void tearDown() {
        RequestInterceptors.setInterceptor(null);
        server.stop();
    }

    /**
     * Turns name, value pairs into [[name,value],...], so an odd count throws on the missing
     * value.
     */
    private static JSONArray headers(String... nameValues) {
        JSONArray headers = new JSONArray();
        for (int i = 0; i < nameValues.length; i += 2) headers.put(new JSONArray().put(nameValues[i]).put(nameValues[i + 1]));
        return headers;
    }

    @Test
    public void getPostHeadCompleteWithBodyStatusAndHeaders() throws Exception {
        OnewayPage page = OnewayPage.bridges();
        assertEquals("[\"g1\"]", page.ok("HttpBridge", "getRequest", "g1", echo, headers("X-Ad", "a", "X-Ad", "b"), 5000, 5000).toString());
        JSONArray got = page.event("HTTP", "COMPLETE", "g1");
        assertEquals(echo, got.get(1));
        JSONObject body = new JSONObject(got.getString(2));
        assertEquals("GET", body.get("method"));
        // The echo reports both X-Ad values joined with "; " under the key "X-ad".
        assertEquals("a; b", body.getJSONObject("headers").get("X-ad"));
        assertEquals(200, got.get(3));
        // The header list is JSON text in which "/" is escaped, hence the backslash in the match.
        assertTrue(got.getJSONArray(4).toString(), got.getJSONArray(4).toString().contains("application\\/json"));

        page.ok("HttpBridge", "postRequest", "p1", echo, "{\"ad\":7}", headers("Content-Type", "text/plain"), 5000, 5000);
        body = new JSONObject(page.event("HTTP", "COMPLETE", "p1").getString(2));
        assertEquals("POST", body.get("method"));
        assertEquals("{\"ad\":7}", body.get("body"));
        assertEquals("text/plain", body.getJSONObject("headers").get("Content-type"));

        page.ok("HttpBridge", "headRequest", "h1", echo, new JSONArray(), 5000, 5000);
        got = page.event("HTTP", "COMPLETE", "h1");
        // A HEAD response has an empty body but still status 200.
        assertEquals("", got.get(2));
        assertEquals(200, got.get(3));
    }

    @Test
    public void failuresAndInterceptor() throws Exception {
        OnewayPage page = OnewayPage.bridges();
        int closed;
        // Binding port 0 picks a free port, and closing the socket right away leaves it refusing
        // connections, so each request fails with ConnectException.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String dead = "http://127.0.0.1:" + closed + "/";
        page.ok("HttpBridge", "getRequest", "g2", dead, new JSONArray(), 2000, 2000);
        assertTrue(page.event("HTTP", "FAILED", "g2").getString(2).contains("ConnectException"));
        page.ok("HttpBridge", "postRequest", "p2", dead, "x", new JSONArray(), 2000, 2000);
        page.event("HTTP", "FAILED", "p2");
        page.ok("HttpBridge", "headRequest", "h2", dead, new JSONArray(), 2000, 2000);
        page.event("HTTP", "FAILED", "h2");

        // A header entry with a name and no value makes every method answer ERROR, as checked
        // below.
        JSONArray bad = new JSONArray().put(new JSONArray().put("X-Only-Name"));
        for (String method : new String[] {"getRequest", "headRequest"}) {
            assertEquals("MAPPING_HEADERS_FAILED", page.error("HttpBridge", method, "b1", echo, bad, 2000, 2000));
        }
        assertEquals("MAPPING_HEADERS_FAILED", page.error("HttpBridge", "postRequest", "b1", echo, "", bad, 2000, 2000));

        // The interceptor returns a body for URLs containing "cached" and null otherwise; a
        // returned body completes as status 200 even though the port is dead.
        RequestInterceptors.setInterceptor(request -> request.getUrl().contains("cached") ? "kept " + request.getUrl() : null);
        page.ok("HttpBridge", "getRequest", "i1", dead + "cached", new JSONArray(), 2000, 2000);
        JSONArray got = page.event("HTTP", "COMPLETE", "i1");
        assertEquals("kept " + dead + "cached", got.get(2));
        assertEquals(200, got.get(3));
        // Interception applies to POST as well.
        page.ok("HttpBridge", "postRequest", "i2", dead + "cached", "x", new JSONArray(), 2000, 2000);
        assertEquals("kept " + dead + "cached", page.event("HTTP", "COMPLETE", "i2").get(2));
    }
}
