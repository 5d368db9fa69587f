package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the cutout service, for the tests and the start: an HTTP server on 127.0.0.1 with
 * an ephemeral port. {@code POST /token} takes {appid, authKey} and issues a token;
 * {@code POST /cutout} takes an image with a valid {@code token} header and answers
 * {resultCode: 100, data: Base64 PNG}: the same image at the same size, its background made
 * transparent (the pixels joined to the border whose colour is near the border's mean colour).
 * Other result codes as the app's ResponseBase: 102 not an image, 103 empty upload, 104 bad token.
 */
public class CutoutServer {
    private static final int TOLERANCE = 48;
    private final HttpServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Uploads received so far. */
    public final AtomicInteger uploads = new AtomicInteger();
    /** When set, answers to uploads wait for it. */
    public volatile CountDownLatch gate;

    public CutoutServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/token", this::token);
        server.createContext("/cutout", this::cutout);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        JsonNode bean = mapper.readTree(readAll(exchange.getRequestBody()));
        if (bean == null || bean.path("appid").asText("").isEmpty() || bean.path("authKey").asText("").isEmpty()) {
            answer(exchange, 102, null);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        answer(exchange, 100, token);
    }

    private void cutout(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null || !tokens.contains(token)) {
            answer(exchange, 104, null);
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length == 0) {
            answer(exchange, 103, null);
            return;
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(body));
        if (image == null) {
            answer(exchange, 102, null);
            return;
        }
        uploads.incrementAndGet();
        CountDownLatch wait = gate;
        if (wait != null) {
            try {
                wait.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(cut(image), "png", png);
        answer(exchange, 100, Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    /** The image with every background pixel (reached from the border through near colours) cleared. */
    static BufferedImage cut(BufferedImage src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] rgb = src.getRGB(0, 0, w, h, null, 0, w);
        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                    int p = rgb[y * w + x];
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
            }
        }
        int border = (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
        boolean[] background = new boolean[w * h];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((x == 0 || y == 0 || x == w - 1 || y == h - 1) && near(rgb[y * w + x], border)) {
                    background[y * w + x] = true;
                    queue.add(y * w + x);
                }
            }
        }
        while (!queue.isEmpty()) {
            int i = queue.poll();
            int x = i % w;
            int y = i / w;
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int j : next) {
                if (j >= 0 && !background[j] && near(rgb[j], border)) {
                    background[j] = true;
                    queue.add(j);
                }
            }
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = background[i] ? 0 : 0xFF000000 | (rgb[i] & 0xFFFFFF);
        }
        out.setRGB(0, 0, w, h, rgb, 0, w);
        return out;
    }

    private static boolean near(int p, int q) {
        int dr = ((p >> 16) & 0xFF) - ((q >> 16) & 0xFF);
        int dg = ((p >> 8) & 0xFF) - ((q >> 8) & 0xFF);
        int db = (p & 0xFF) - (q & 0xFF);
        return dr * dr + dg * dg + db * db <= TOLERANCE * TOLERANCE;
    }

    private void answer(HttpExchange exchange, int code, String data) throws IOException {
        String json = mapper.writeValueAsString(mapper.createObjectNode().put("resultCode", code).put("data", data));
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int k; (k = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, k);
        }
        return out.toByteArray();
    }
}
