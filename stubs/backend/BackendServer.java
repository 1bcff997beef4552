/* Stand-in for the app's backend, which cannot be reached: a small server on this machine answering each ApiService call from the data files beside it. */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {
    private final File dataDir;
    private final HttpServer server;

    private BackendServer(File dataDir, HttpServer server) {
        this.dataDir = dataDir;
        this.server = server;
    }

    /** Starts on a free port of this machine. */
    public static BackendServer start(File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        BackendServer backend = new BackendServer(dataDir, http);
        http.createContext("/", backend::handle);
        http.start();
        return backend;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        if (path.equals("/app/version/check")) {
            send(exchange, 200, ok(versionCheck(query.get("version"))), null);
        } else if (path.equals("/app/vpn/config")) {
            send(exchange, 200, ok(JSON.parseObject(read("vpn.json"))), null);
        } else if (path.equals("/app/splash/list") || path.equals("/user/settings") || path.equals("/user/online")) {
            JSONObject user = JSON.parseObject(read("users.json")).getJSONObject(subject(token));
            if (user == null) {
                send(exchange, 200, result(401, "登录已失效", null), null);
            } else if (path.equals("/user/online")) {
                JSONArray sessions = new JSONArray();
                for (Object session : user.getJSONArray("sessions")) {
                    if (((JSONObject) session).getString("type").equals(query.get("type"))) {
                        sessions.add(session);
                    }
                }
                send(exchange, 200, ok(sessions), null);
            } else {
                send(exchange, 200, ok(user.get(path.equals("/user/settings") ? "settings" : "splash")), null);
            }
        } else if (path.startsWith("/resource/") && new File(dataDir, path).isFile()) {
            byte[] content = Files.readAllBytes(new File(dataDir, path).toPath());
            String etag = etag(content);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                send(exchange, 304, null, etag);
            } else {
                send(exchange, 200, content, etag);
            }
        } else {
            send(exchange, 404, result(404, "not found", null), null);
        }
    }

    /** Compares the asked version with the newest in versions.json. */
    private JSONObject versionCheck(String asked) throws IOException {
        JSONObject newest = null;
        for (Object item : JSON.parseArray(read("versions.json"))) {
            JSONObject version = (JSONObject) item;
            if (newest == null || compare(version.getString("version"), newest.getString("version")) > 0) {
                newest = version;
            }
        }
        JSONObject info = new JSONObject();
        info.put("updateStatus", 0);
        if (newest != null && compare(newest.getString("version"), asked) > 0) {
            info.put("updateStatus", newest.getBooleanValue("force") ? 2 : 1);
            info.put("appUpdateDescriptionDTO", newest);
        }
        return info;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /** The user that a JWT names in its "sub" claim; "" when it cannot be read. */
    private static String subject(String token) {
        try {
            String payload = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
            return JSON.parseObject(payload).getString("sub");
        } catch (Exception e) {
            return "";
        }
    }

    private static String etag(byte[] content) throws IOException {
        try {
            return "\"" + new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(content)).toString(16) + "\"";
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static byte[] ok(Object data) {
        return result(0, "查询成功", data);
    }

    private static byte[] result(int code, String message, Object data) {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("message", message);
        body.put("data", data);
        return body.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String etag) throws IOException {
        if (etag != null) {
            exchange.getResponseHeaders().set("ETag", etag);
        }
        exchange.getResponseHeaders().set("Content-Type", etag != null ? "application/octet-stream" : "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
