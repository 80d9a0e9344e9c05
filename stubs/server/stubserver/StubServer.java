package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the servers the app and its SDKs talk to, which cannot be had here: the app's API
 * ({@link ApiStub}), the Velvilia offer wall ({@link VelviliaStub}) and the OneWay ad server
 * ({@link OnewayStub}). It listens on 127.0.0.1 only and answers from its own data and the request.
 *
 * <p>By hand: {@code mvn -q test-compile exec:java} (see README); tests start it in-process with
 * {@link #start(int, File)}.
 */
public class StubServer {
    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1:port (0 picks a free one); dataDir holds the files it serves for downloads. */
    public static StubServer start(int port, File dataDir) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer stub = new StubServer(server);
        ApiStub.register(server, dataDir);
        VelviliaStub.register(server, dataDir);
        OnewayStub.register(server, dataDir);
        server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        StubServer stub = start(port, dataDir);
        System.out.println("stand-in server on " + stub.baseUrl() + " serving files from " + dataDir.getAbsolutePath());
    }
}
