package com.oblazo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the platform's servers (device, customer, inbox and in-app APIs): an in-memory
 * HTTP server on 127.0.0.1 that answers the SDK's calls from the seed data file (stubs/seed.json)
 * and from what the SDK sent. Each API registers its routes from its own class in this folder.
 * Run alone with: mvn -B -q compile exec:java -Dexec.args=8080
 */
public class StubServer {

    /**
     * One call as the SDK made it.
     */
    public static class Call {
        public String method;
        public String path;
        public Map<String, String> pathParams = new HashMap<>();
        public Map<String, String> query = new HashMap<>();
        public JSONObject body;
        public String appKey;
    }

    /**
     * An answer: status and body text (JSON unless contentType says otherwise).
     */
    public static class Answer {
        public final int status;
        public final String text;
        public final String contentType;

        public Answer(int status, Object json) {
            this(status, String.valueOf(json), "application/json; charset=utf-8");
        }

        public Answer(int status, String text, String contentType) {
            this.status = status;
            this.text = text;
            this.contentType = contentType;
        }

        public static Answer error(int status, String message) {
            return new Answer(status, "{\"message\":" + JSONObject.quote(message) + "}", "application/json; charset=utf-8");
        }
    }

    public interface Route {
        Answer handle(Call call) throws Exception;
    }

    private static class Entry {
        String method;
        String[] parts;
        boolean open;
        Route route;
    }

    public final JSONObject seed;
    /** Devices by id, shared by the APIs. */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** Every event received, with its "endpoint" added. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    /** Every call received, as "METHOD /path". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private final List<Entry> routes = new ArrayList<>();
    private final HttpServer server;

    public StubServer(int port, String seedFile) throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        DeviceApi.register(this);
        CustomerApi.register(this);
        InboxApi.register(this);
        InAppApi.register(this);
    }

    /**
     * Starts a server on a free port of 127.0.0.1 with stubs/seed.json.
     */
    public static StubServer start() throws Exception {
        StubServer stub = new StubServer(0, System.getProperty("stub.seed", "stubs/seed.json"));
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = new StubServer(port, args.length > 1 ? args[1] : "stubs/seed.json");
        stub.server.start();
        System.out.println("stub server on " + stub.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Registers a route; "{name}" parts of the pattern are path parameters. An open route takes
     * no app key.
     */
    public void route(String method, String pattern, boolean open, Route route) {
        Entry entry = new Entry();
        entry.method = method;
        entry.parts = pattern.split("/");
        entry.open = open;
        entry.route = route;
        routes.add(entry);
    }

    public void route(String method, String pattern, Route route) {
        route(method, pattern, false, route);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            call.path = exchange.getRequestURI().getPath();
            call.appKey = exchange.getRequestHeaders().getFirst("appKey");
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    call.query.put(key, value);
                }
            }
            String text = read(exchange.getRequestBody());
            call.body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            calls.add(call.method + " " + call.path);
            answer = find(call);
        } catch (Exception e) {
            answer = Answer.error(400, "bad request: " + e.getMessage());
        }
        byte[] bytes = answer.text == null ? new byte[0] : answer.text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer find(Call call) throws Exception {
        String[] parts = call.path.split("/");
        for (Entry entry : routes) {
            if (!entry.method.equals(call.method) || entry.parts.length != parts.length) continue;
            Map<String, String> params = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                if (entry.parts[i].startsWith("{")) {
                    params.put(entry.parts[i].substring(1, entry.parts[i].length() - 1), parts[i]);
                } else {
                    match = entry.parts[i].equals(parts[i]);
                }
            }
            if (!match) continue;
            if (!entry.open && !seed.getString("appKey").equals(call.appKey)) {
                return Answer.error(401, "appKey not valid");
            }
            call.pathParams = params;
            return entry.route.handle(call);
        }
        return Answer.error(404, "no route for " + call.method + " " + call.path);
    }

    /**
     * The device of a call's deviceId (path, query or body), or null when unknown.
     */
    public JSONObject device(Call call) {
        String id = call.pathParams.get("deviceId");
        if (id == null) id = call.query.get("deviceId");
        if (id == null) id = call.body.optString("deviceId", null);
        return id == null ? null : devices.get(id);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString(StandardCharsets.UTF_8.name());
    }
}
