package analytics.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the analytics server, which cannot be had: it listens on this machine at
 * /analytics, un-gzips and parses each batch that AnalyticsDataSenderService posts, keeps its
 * events, and answers SUCCESS for a well-formed batch (400 otherwise).
 * Started by tests, or by hand as the README says (port 8099 unless given).
 */
public class AnalyticsServer {
    /** One received event: the batch's uuid and channel, and the event's array. */
    public static class Event {
        public final String uuid, channel;
        public final JSONArray event;

        Event(String uuid, String channel, JSONArray event) {
            this.uuid = uuid;
            this.channel = channel;
            this.event = event;
        }
    }

    public final List<Event> events = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public AnalyticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/analytics", this::handle);
        server.start();
    }

    /** The address to list under Analytics-Servers in the bootstrap data. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/analytics";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        String answer = "BAD BATCH";
        try (InputStream in = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
            JSONObject batch = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String uuid = batch.getString("uuid"), channel = batch.getString("channel");
            JSONArray batchEvents = batch.getJSONArray("events");
            for (int i = 0; i < batchEvents.length(); i++)
                events.add(new Event(uuid, channel, batchEvents.getJSONArray(i)));
            System.out.println("analytics server: " + batchEvents.length() + " events from " + uuid + " (" + channel + ")");
            status = 200;
            answer = "SUCCESS";
        } catch (Exception e) {
            // not gzip, not JSON, or a field missing: a malformed batch
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AnalyticsServer server = new AnalyticsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("analytics server at " + server.url());
    }
}
