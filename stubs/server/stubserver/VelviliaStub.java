package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

class VelviliaStub {
    static void register(HttpServer server, File dataDir) {
    }
}
