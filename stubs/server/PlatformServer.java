// Stands in for the SDK's platform server: the paths the SDK uses, with accounts, tokens and orders in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs an HTTP server on the loopback address that answers the SDK's form POSTs with JSON holding
 * code, msg and data. Each POST body is decoded into a key-sorted map and kept as the last
 * parameters for its path. It is then checked: app_id must match, and sign must equal the MD5 of
 * every other value in key order followed by the app key. Login creates an account on first use
 * and issues a random token. Creating an order stores it unpaid until markPaid flips it. GET
 * requests get a small HTML page, and handle is synchronized, so the in-memory maps are used under
 * the server's lock.
 */
public class PlatformServer {
    public final Map<String, Object> initData = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final String appId;
    private final String appKey;
    private final String base;
    private final Map<String, String[]> accounts = new HashMap<>(); // account -> {password, uid}
    private final Map<String, String> tokens = new HashMap<>(); // token -> account
    private final Map<String, Boolean> orders = new HashMap<>(); // order id -> paid
    private final Map<String, Map<String, String>> last = new HashMap<>();
    private int nextId = 1;

    private PlatformServer(HttpServer http, String appId, String appKey) {
        this.http = http;
        this.appId = appId;
        this.appKey = appKey;
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        initData.put("api_url", base);
        initData.put("debug", false);
        initData.put("channel_restricted", false);
        initData.put("sms_code_disabled", false);
        initData.put("floating", true);
        initData.put("user_center_url", base + "/user_center");
        initData.put("notice", "");
        initData.put("active_ui", false);
        initData.put("box_package", "");
        initData.put("box_url", "");
    }

    public static PlatformServer start(int port, String appId, String appKey) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            PlatformServer server = new PlatformServer(http, appId, appKey);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        PlatformServer server = args.length > 2 ? start(port, args[1], args[2]) : start(port, "10001", "demo_app_key");
        System.out.println("PlatformServer on " + server.base);
    }

    public synchronized void markPaid(String orderId) {
        orders.put(orderId, true);
    }

    public synchronized Map<String, String> last(String path) {
        return last.get(path);
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        String type = "application/json; charset=utf-8";
        if ("GET".equals(exchange.getRequestMethod())) {
            type = "text/html; charset=utf-8";
            String title = "/pay".equals(path) ? "支付" : "/user_center".equals(path) ? "用户中心" : "页面不存在";
            body = "<html><body><h3>" + title + "</h3></body></html>";
        } else {
            Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            last.put(path, params);
            body = answer(path, params);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> params) {
        if (!appId.equals(params.get("app_id"))) {
            return error("应用ID错误");
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                text.append(entry.getValue());
            }
        }
        if (!md5(text.append(appKey).toString()).equals(params.get("sign"))) {
            return error("签名错误");
        }
        String account = tokens.get(params.get("token"));
        switch (path) {
            case "/init":
                return ok(initData);
            case "/language/sms_code":
                return ok(Map.of("area_codes", List.of(Map.of("code", "+852", "name", "中国香港"))));
            case "/login/user":
                return login(params.get("account"), params.get("password"));
            case "/game_role":
            case "/info/identify_set":
                return account == null ? error("请先登录") : ok(Map.of());
            case "/game/init":
                if (account == null) {
                    return error("请先登录");
                }
                String orderId = "O" + nextId++;
                orders.put(orderId, false);
                return ok(Map.of("order_id", orderId, "pay_url", base + "/pay?order_id=" + orderId));
            case "/game/check_pay_status":
                Boolean paid = orders.get(params.get("order_id"));
                return paid == null ? error("订单不存在") : ok(Map.of("paid", paid));
            case "/logout":
                if (account == null) {
                    return error("请先登录");
                }
                tokens.remove(params.get("token"));
                return ok(Map.of());
            case "/crash":
                return ok(Map.of());
            default:
                return error("未知接口");
        }
    }

    private String login(String account, String password) {
        if (account == null || password == null) {
            return error("账号或密码为空");
        }
        String[] known = accounts.get(account);
        if (known == null) {
            known = new String[]{password, String.valueOf(nextId++)};
            accounts.put(account, known);
        } else if (!known[0].equals(password)) {
            return error("密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return ok(Map.of("uid", known[1], "token", token, "user_name", account));
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new TreeMap<>();
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        return params;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ok(Object data) {
        return "{\"code\":1,\"msg\":\"成功\",\"data\":" + json(data) + "}";
    }

    private static String error(String msg) {
        return "{\"code\":0,\"msg\":" + json(msg) + ",\"data\":{}}";
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(String.valueOf(entry.getKey())))
                        .append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
        }
        return String.valueOf(value);
    }
}
