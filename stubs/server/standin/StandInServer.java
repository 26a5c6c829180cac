/*
 * Stand-in for every server the libraries reach (the online check, the promo configuration
 * server and the push server): one HTTP server on 127.0.0.1:80 that answers by Host header,
 * from data files under stubs/ and from what it is sent. Tests and examples start and stop it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** Answers the requests sent to one host. */
    public interface Handler {
        void handle(HttpExchange exchange, String path, Map<String, String> query, byte[] body)
                throws IOException;
    }

    private static final Map<String, Handler> HANDLERS = new HashMap<>();
    private static HttpServer server;
    /** How many requests each host got, e.g. to see that the online check was made. */
    public static final Map<String, Integer> HITS = new HashMap<>();

    static {
        HANDLERS.put("www.google.com", (exchange, path, query, body) -> send(exchange, 200, "text/html", "online"));
        HANDLERS.put("ads-config.example", new PromoHandler());
        HANDLERS.put("push.example", new PushHandler());
    }

    private StandInServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                String host = exchange.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
                synchronized (HITS) {
                    HITS.merge(host, 1, Integer::sum);
                }
                byte[] body = exchange.getRequestBody().readAllBytes();
                Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
                if ("application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                    query.putAll(parse(new String(body, StandardCharsets.UTF_8)));
                }
                Handler handler = HANDLERS.get(host);
                if (handler == null) {
                    send(exchange, 404, "text/plain", "unknown host " + host);
                } else {
                    handler.handle(exchange, exchange.getRequestURI().getPath(), query, body);
                }
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static int hits(String host) {
        synchronized (HITS) {
            return HITS.getOrDefault(host, 0);
        }
    }

    public static Map<String, String> parse(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
