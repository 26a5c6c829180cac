/*
 * Stand-in for the promo configuration server (ads-config.example).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class PromoHandler implements StandInServer.Handler {
    @Override
    public void handle(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws IOException {
        StandInServer.send(exchange, 404, "text/plain", "not found");
    }
}
