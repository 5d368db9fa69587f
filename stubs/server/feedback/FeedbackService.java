package feedback;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the feedback service that MessageManager talks to (its address is the prefs
 * setting MessageManager.KEY_URL). Serves on 127.0.0.1 at an ephemeral port. Every request names
 * the app (?app=); apps and their auto-replies, question replies and questions come from a data
 * file (feedback_data.json), and an app not in it gets 404. It keeps one conversation per app:
 * POST /messages stores the posted messages, numbering them, and answers their ids; GET
 * /history?msgId= answers the page of up to PAGE messages before that id (0: the newest page);
 * POST /solved?msgId= records that the conversation up to that message solved the question.
 */
public class FeedbackService {
    public static final int PAGE = 10;

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;
    private final Map<String, List<ObjectNode>> conversations = new HashMap<>();
    private final Map<String, List<Long>> solved = new HashMap<>();
    private long lastId;
    private HttpServer server;

    public FeedbackService(File dataFile) throws IOException {
        data = mapper.readTree(dataFile);
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores one message in the app's conversation and gives it the next id. */
    public synchronized long store(String app, ObjectNode message) {
        message.put("msgId", ++lastId);
        conversations.computeIfAbsent(app, k -> new ArrayList<>()).add(message);
        return lastId;
    }

    public synchronized List<ObjectNode> conversation(String app) {
        return new ArrayList<>(conversations.getOrDefault(app, new ArrayList<>()));
    }

    public synchronized List<Long> solved(String app) {
        return new ArrayList<>(solved.getOrDefault(app, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String app = query.get("app");
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String answer = null;
        if (app != null && data.has(app)) {
            synchronized (this) {
                answer = answer(app, path, query, body);
            }
        }
        byte[] out = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private String answer(String app, String path, Map<String, String> query, byte[] body) throws IOException {
        switch (path) {
            case "/autoReplies":
                return data.get(app).toString();
            case "/messages": {
                ArrayNode ids = mapper.createArrayNode();
                for (JsonNode message : mapper.readTree(body)) {
                    ids.add(store(app, (ObjectNode) message));
                }
                return ids.toString();
            }
            case "/history": {
                long before = Long.parseLong(query.get("msgId"));
                List<ObjectNode> older = new ArrayList<>();
                for (ObjectNode message : conversations.getOrDefault(app, new ArrayList<>())) {
                    if (before == 0 || message.get("msgId").asLong() < before) {
                        older.add(message);
                    }
                }
                ObjectNode page = mapper.createObjectNode();
                page.put("noMoreHistory", older.size() <= PAGE);
                page.putArray("messages").addAll(older.subList(Math.max(0, older.size() - PAGE), older.size()));
                return page.toString();
            }
            case "/solved":
                solved.computeIfAbsent(app, k -> new ArrayList<>()).add(Long.parseLong(query.get("msgId")));
                return "{}";
            default:
                return null;
        }
    }
}
