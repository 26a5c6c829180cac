/*
 * Stand-in for the push server (push.example): sign-in, messages, usage reports, the current
 * version of a package, and file downloads, answered from stubs/push/ and from what is sent.
 *   /AndAppUsageV2/a_signApp.html      signedRequest.appId (known in apps.properties), deviceId, phoneNum,
 *                                      market, appVersion, appCode -> {status, signedKey (MD5 hex of the
 *                                      sent values and the time), signedTime "yyyy-MM-dd HH:mm:ss"}
 *   /AndAppUsageV2/a_getNotice.html    noticeRequest.appId, deviceId, signedKey -> {status, messages: the
 *                                      entries of messages.json for this app (and device, when one is named)}
 *   /AndAppUsageV2/a_sendUsage.html    usageRequest.* -> recorded in USAGE -> {status}
 *   /AndAppUsageV2/a_updateVersion.html versionRequest.packageName, appCode -> {status, update, versionCode,
 *                                      versionName, url, des} from versions.properties (code|name|file|des)
 *   /files/NAME                        stubs/push/files/NAME with Content-Length, Range (206), HEAD; paced
 *                                      (8 KB per 20 ms) so that a run can interrupt a download.
 * A refused call answers {status: 0, error}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class PushHandler implements StandInServer.Handler {
    private static final Path DIR = Paths.get("stubs/push");
    /** Usage reports received, in order (parameter names without their "usageRequest." prefix). */
    public static final List<Map<String, String>> USAGE = Collections.synchronizedList(new ArrayList<>());
    /** The Range header of each file download (null: the whole file), in order. */
    public static final List<String> RANGES = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws IOException {
        if (path.startsWith("/files/")) {
            file(exchange, DIR.resolve("files").resolve(path.substring(7)).normalize());
            return;
        }
        JSONObject answer;
        try {
            switch (path) {
                case "/AndAppUsageV2/a_signApp.html": answer = sign(query); break;
                case "/AndAppUsageV2/a_getNotice.html": answer = notices(query); break;
                case "/AndAppUsageV2/a_sendUsage.html": answer = usage(query); break;
                case "/AndAppUsageV2/a_updateVersion.html": answer = version(query); break;
                default: StandInServer.send(exchange, 404, "text/plain", "not found"); return;
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        StandInServer.send(exchange, 200, "application/json", answer.toString());
    }

    private static JSONObject refuse(String error) throws Exception {
        return new JSONObject().put("status", 0).put("error", error);
    }

    private static Properties properties(String name) throws IOException {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(DIR.resolve(name))) {
            p.load(in);
        }
        return p;
    }

    private static JSONObject sign(Map<String, String> q) throws Exception {
        String appId = q.getOrDefault("signedRequest.appId", ""), deviceId = q.getOrDefault("signedRequest.deviceId", "");
        if (!properties("apps.properties").containsKey(appId)) return refuse("unknown app " + appId);
        if (deviceId.isEmpty()) return refuse("no device id");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String sent = String.join("|", appId, deviceId, q.get("signedRequest.phoneNum"), q.get("signedRequest.market"),
                q.get("signedRequest.appVersion"), q.get("signedRequest.appCode"), time);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sent.getBytes(StandardCharsets.UTF_8));
        String key = String.format("%032x", new BigInteger(1, md5));
        KEYS.put(appId + "/" + deviceId, key);
        return new JSONObject().put("status", 1).put("signedKey", key).put("signedTime", time);
    }

    private static JSONObject notices(Map<String, String> q) throws Exception {
        String appId = q.get("noticeRequest.appId"), deviceId = q.get("noticeRequest.deviceId");
        String key = KEYS.get(appId + "/" + deviceId);
        if (key == null || !key.equals(q.get("noticeRequest.signedKey"))) return refuse("not signed");
        JSONArray all = new JSONArray(new String(Files.readAllBytes(DIR.resolve("messages.json")), StandardCharsets.UTF_8));
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.optString("appId").equals(appId) && m.optString("deviceId", deviceId).equals(deviceId)) mine.put(m);
        }
        return new JSONObject().put("status", 1).put("messages", mine);
    }

    private static JSONObject usage(Map<String, String> q) throws Exception {
        Map<String, String> report = new LinkedHashMap<>();
        q.forEach((k, v) -> report.put(k.replaceFirst("^usageRequest\\.", ""), v));
        USAGE.add(report);
        return new JSONObject().put("status", 1);
    }

    private static JSONObject version(Map<String, String> q) throws Exception {
        String current = properties("versions.properties").getProperty(q.getOrDefault("versionRequest.packageName", ""));
        if (current == null) return refuse("unknown package");
        String[] v = current.split("\\|");
        int code = Integer.parseInt(v[0]);
        if (code <= Integer.parseInt(q.getOrDefault("versionRequest.appCode", "0"))) {
            return new JSONObject().put("status", 1).put("update", false);
        }
        return new JSONObject().put("status", 1).put("update", true).put("versionCode", code).put("versionName", v[1])
                .put("url", "http://push.example/files/" + v[2]).put("des", v[3]);
    }

    private static void file(HttpExchange exchange, Path file) throws IOException {
        if (!file.startsWith(DIR.resolve("files")) || !Files.isRegularFile(file)) {
            StandInServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        byte[] data = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        RANGES.add(range);
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            exchange.sendResponseHeaders(206, data.length - from);
        } else {
            exchange.sendResponseHeaders(200, data.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; at < data.length; at += 8192) {
                out.write(data, at, Math.min(8192, data.length - at));
                out.flush();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
