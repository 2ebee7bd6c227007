/*
 * Stand-in for PostHog's event endpoint (https://eu.posthog.com), which can't be reached here.
 * A small HTTP server on 127.0.0.1 that speaks the part of the API the PostHog Android client 2.x
 * uses: POST /batch (gzip'ed JSON {"api_key", "batch": [events], "sent_at"}) is answered
 * {"status":1} and each event is kept; POST /decide answers with no feature flags.
 * start() also sets the system property "posthog.host", the setting PostHogTracker reads, so the
 * app sends here instead of to the given host. With the system property "posthog.events.file"
 * set, each event is also appended to that file as one JSON line.
 */
package posthogstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PostHogReplacementServer {
    public static final String HOST_PROPERTY = "posthog.host";
    public static final String EVENTS_FILE_PROPERTY = "posthog.events.file";

    private final HttpServer server;
    private final List<JSONObject> events = new ArrayList<>();
    private int batchCount;

    private PostHogReplacementServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on the given port (0 picks a free one) and points the app at it. */
    public static PostHogReplacementServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PostHogReplacementServer stub = new PostHogReplacementServer(http);
        http.createContext("/batch", stub::handleBatch);
        http.createContext("/decide", exchange -> respond(exchange, "{\"featureFlags\":{}}"));
        http.start();
        System.setProperty(HOST_PROPERTY, stub.getUrl());
        return stub;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (getUrl().equals(System.getProperty(HOST_PROPERTY))) {
            System.clearProperty(HOST_PROPERTY);
        }
    }

    /** The events received so far, oldest first. */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    /** The names ("event") of the events received so far, oldest first. */
    public synchronized List<String> getEventNames() {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events) {
            names.add(event.optString("event"));
        }
        return names;
    }

    public synchronized int getBatchCount() {
        return batchCount;
    }

    private void handleBatch(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if (encoding != null && encoding.contains("gzip")) {
            body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
        }
        try {
            JSONObject payload = new JSONObject(new String(body, StandardCharsets.UTF_8));
            JSONArray batch = payload.optJSONArray("batch");
            keep(batch);
            respond(exchange, "{\"status\":1}");
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private synchronized void keep(JSONArray batch) throws IOException, JSONException {
        batchCount++;
        if (batch == null) {
            return;
        }
        String file = System.getProperty(EVENTS_FILE_PROPERTY);
        try (Writer out = file != null ? new FileWriter(file, true) : null) {
            for (int i = 0; i < batch.length(); i++) {
                JSONObject event = batch.getJSONObject(i);
                events.add(event);
                if (out != null) {
                    out.write(event.toString());
                    out.write('\n');
                }
            }
        }
    }

    private static void respond(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
