/*
 * Stand-in for the push server (push.example).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class PushHandler implements StandInServer.Handler {
    @Override
    public void handle(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws IOException {
        StandInServer.send(exchange, 404, "text/plain", "not found");
    }
}
