/*
 * Stand-in for the promo configuration server (ads-config.example): answers
 * /androidms/master.php?package=..&countryCode=.. with stubs/promo/<package>.xml (404 for a package
 * with no file), serves the images under /androidms/img/ from stubs/promo/img/, and counts the
 * tracking pixels (/androidms/pixel.php?id=..) it is sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromoHandler implements StandInServer.Handler {

    static final Path DIR = Paths.get("stubs", "promo");
    /** Each configuration asked for, as "package countryCode", in order. */
    public static final List<String> ASKED = new ArrayList<>();
    /** How many times each tracking pixel id was sent. */
    public static final Map<String, Integer> PIXELS = new HashMap<>();

    static {
        // On Android, URLConnection.getContent() of an image is the body's InputStream, which the
        // promo screens read; the JVM's own handlers give an AWT image source instead.
        try {
            URLConnection.setContentHandlerFactory(mime -> !mime.startsWith("image/") ? null : new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier class loader in this JVM
        }
    }

    @Override
    public void handle(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws IOException {
        Path file = null;
        String type = "text/xml";
        if (path.equals("/androidms/master.php")) {
            synchronized (ASKED) {
                ASKED.add(query.get("package") + " " + query.get("countryCode"));
            }
            file = DIR.resolve(query.getOrDefault("package", "") + ".xml");
        } else if (path.startsWith("/androidms/img/")) {
            file = DIR.resolve("img").resolve(path.substring("/androidms/img/".length()));
            type = "image/png";
        } else if (path.equals("/androidms/pixel.php")) {
            synchronized (PIXELS) {
                PIXELS.merge(query.get("id"), 1, Integer::sum);
            }
            StandInServer.send(exchange, 200, "text/plain", new byte[0]);
            return;
        }
        if (file != null && file.normalize().startsWith(DIR) && Files.isRegularFile(file)) {
            StandInServer.send(exchange, 200, type, Files.readAllBytes(file));
        } else {
            StandInServer.send(exchange, 404, "text/plain", "not found");
        }
    }

    public static int pixels(String id) {
        synchronized (PIXELS) {
            return PIXELS.getOrDefault(id, 0);
        }
    }
}
