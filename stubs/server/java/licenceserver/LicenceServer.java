package licenceserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server that the call layer's Licensee asks, which can't be had. It
 * listens on this machine only and refuses every licence request: HTTP 401 with the reason that
 * the app shows to the user.
 * <p>
 * Run: {@code java stubs/server/java/licenceserver/LicenceServer.java [port]} (default 8465), and
 * point the app's setting {@code jp.co.brarara.licence.server} at
 * {@code http://127.0.0.1:PORT/licence}.
 */
public final class LicenceServer {

    /** The reason given with every refusal. */
    public static final String REASON = "No licence is granted: this licence server refuses every request.";

    private LicenceServer() {
    }

    /**
     * Starts the server on the loopback address; port 0 takes a free port.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (InputStream request = exchange.getRequestBody()) {
                request.readAllBytes();
            }
            byte[] body = REASON.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(401, body.length);
            try (OutputStream response = exchange.getResponseBody()) {
                response.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8465);
        System.out.println("Licence server stand-in on " + server.getAddress() + " refuses every request.");
    }
}
