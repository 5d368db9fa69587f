package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app's resource CDN (the hosts that CdnProvider, the cdn_sp_file prefs and the
 * provider lists name): an HTTP server on 127.0.0.1, on a free port, that answers a GET with the
 * file at that path under one folder (the query, such as ?v=3, is ignored) and 404 otherwise,
 * e.g. SERVICE_APP_ID/gzy/v.json, SERVICE_APP_ID/config/config.json,
 * SERVICE_APP_ID/source/res/image/bg_1.webp. It keeps the request lines it was sent.
 */
public final class CdnServer {
    /** The files this project serves (kept out of the filtered test resources; Maven runs in the project root). */
    public static final File FILES = new File("src/test/cdn").getAbsoluteFile();

    private final File root;
    private final HttpServer server;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public CdnServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The base URL, e.g. http://127.0.0.1:40123/, to put in the cdn_sp_file prefs. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        File file = new File(root, exchange.getRequestURI().getPath());
        // A HEAD for an existing file gets 404 here, unlike an HTTP file server, which answers
        // HEAD as it would GET, without a body.
        byte[] body = "GET".equals(exchange.getRequestMethod()) && file.isFile()
                ? Files.readAllBytes(file.toPath()) : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
