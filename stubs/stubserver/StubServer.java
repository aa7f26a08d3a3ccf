// Stands in for the app's backend, its static config/version host and the APK download host.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One HTTP server on a free loopback port. Point the app at it with
 * {@code ServerHost.host = server.url()} (com.zenrefen.tomatotimetracker.server.ServerHost; or the
 * system property "tomato.server"): every base URL keeps its path and goes to this server.
 *
 * Backend answers are JSON {code, msg, data}, code 200 = success. Form fields or query parameters:
 * <pre>
 * POST user/login        id, password, time, device  -> User | 4001 wrong id/password | 4009 clock skew
 * GET  user/info         token                       -> User | 4003 not logged in
 * POST user/password     token, password             -> User
 * POST user/logout       token                       -> null
 * POST user/delete       token                       -> null
 * GET  user/devices      userId                      -> [LoginDevice {id, name, loginTime}]
 * GET  time                                          -> server time in ms (plain text)
 * GET  vip/subscribe     token                       -> expiry ms | 4004 not subscribed
 * POST pay/order         token, type, payType        -> {orderInfo, tradeNo} (Alipay) or the WeChat
 *                                                       order {appid, partnerid, prepayid, ...}
 * POST sns/oauth2/access_token (WeChat's token host)  -> {errcode: 40029}: no WeChat account here
 * </pre>
 * Static files (any directory, so both config hosts work):
 * <pre>
 * GET  .../version.json  the Upgrade {show, versioncode, text, downloadUrl} set by {@link #setVersion}
 *                        (VersionApi.checkVersion() is {@code @GET("version.json")})
 * GET  .../purchase.json the Purchase {enable, price, text} set by {@link #setPurchase}
 * POST .../createOrder   amount -> plain-text Alipay order (legacy purchase screen)
 * GET|HEAD files/app.apk bytes set by {@link #setApk}; {@link #apkUrl()}
 * </pre>
 * Paying never succeeds here: subscriptions change only through {@link #setSubscription}.
 */
public final class StubServer {

    static final long MAX_CLOCK_SKEW = 5 * 60 * 1000L;
    /** The backend paths that need a logged-in token; any other path is not served. */
    static final Set<String> TOKEN_PATHS = Set.of("/user/info", "/user/password", "/user/logout", "/user/delete", "/vip/subscribe", "/pay/order");

    static final class Account {
        long id;
        String password;
        String nickName;
        String phoneNumber = "";
        long subscribeExpireTime = -1;
    }

    static final class Device {
        long id;
        String name;
        long loginTime;
        String token;
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<Long, List<Device>> devices = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1);

    /** Added to the server's clock, so a test can put the client out of step with it. */
    public volatile long clockOffset;
    private volatile String versionJson = "{}";
    private volatile String purchaseJson = "{}";
    private volatile byte[] apk = new byte[0];

    public StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Base URL, for example http://127.0.0.1:41234/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String apkUrl() {
        return url() + "files/app.apk";
    }

    public void stop() {
        http.stop(0);
    }

    public void addUser(long id, String password, String nickName) {
        Account a = new Account();
        a.id = id;
        a.password = password;
        a.nickName = nickName;
        accounts.put(id, a);
        devices.put(id, new ArrayList<>());
    }

    public boolean hasUser(long id) {
        return accounts.containsKey(id);
    }

    public void setSubscription(long userId, long expireTime) {
        accounts.get(userId).subscribeExpireTime = expireTime;
    }

    public int deviceCount(long userId) {
        List<Device> list = devices.get(userId);
        return list == null ? 0 : list.size();
    }

    public void setVersion(boolean show, int versioncode, String text, String downloadUrl) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("show", show);
        m.put("versioncode", versioncode);
        m.put("text", text);
        m.put("downloadUrl", downloadUrl);
        versionJson = gson.toJson(m);
    }

    public void setPurchase(boolean enable, float price, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("enable", enable);
        m.put("price", price);
        m.put("text", text);
        purchaseJson = gson.toJson(m);
    }

    public void setApk(byte[] bytes) {
        apk = bytes;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/version.json")) {
                send(ex, 200, "application/json", versionJson.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/purchase.json")) {
                send(ex, 200, "application/json", purchaseJson.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/createOrder")) {
                text(ex, "app_id=stub&total_amount=" + p.get("amount") + "&out_trade_no=" + UUID.randomUUID());
            } else if (path.equals("/files/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (path.equals("/time")) {
                text(ex, String.valueOf(now()));
            } else if (path.equals("/sns/oauth2/access_token")) {
                // Every code is refused here, whereas WeChat's real endpoint returns an
                // access_token and openid for a valid code.
                send(ex, 200, "application/json", "{\"errcode\":40029,\"errmsg\":\"invalid code\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                backend(ex, path, p);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void backend(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.equals("/user/login")) {
            long time = Long.parseLong(p.getOrDefault("time", "0"));
            if (Math.abs(now() - time) > MAX_CLOCK_SKEW) {
                result(ex, 4009, "time differs from server time", null);
                return;
            }
            Account a = accounts.get(parseId(p.get("id")));
            if (a == null || !a.password.equals(p.get("password"))) {
                result(ex, 4001, "wrong id or password", null);
                return;
            }
            Device d = new Device();
            d.id = ids.getAndIncrement();
            d.name = p.getOrDefault("device", "");
            d.loginTime = now();
            d.token = UUID.randomUUID().toString();
            devices.get(a.id).add(d);
            tokens.put(d.token, a.id);
            result(ex, 200, "ok", user(a, d.token));
            return;
        }
        if (path.equals("/user/devices")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Device d : devices.getOrDefault(parseId(p.get("userId")), new ArrayList<>())) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", d.id);
                m.put("name", d.name);
                m.put("loginTime", d.loginTime);
                list.add(m);
            }
            result(ex, 200, "ok", list);
            return;
        }
        if (!TOKEN_PATHS.contains(path)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = p.get("token");
        Long userId = token == null ? null : tokens.get(token);
        Account a = userId == null ? null : accounts.get(userId);
        if (a == null) {
            result(ex, 4003, "not logged in", null);
            return;
        }
        switch (path) {
            case "/user/info":
                result(ex, 200, "ok", user(a, token));
                break;
            case "/user/password":
                a.password = p.get("password");
                result(ex, 200, "ok", user(a, token));
                break;
            case "/user/logout":
                tokens.remove(token);
                devices.get(a.id).removeIf(d -> d.token.equals(token));
                result(ex, 200, "ok", null);
                break;
            case "/user/delete":
                accounts.remove(a.id);
                devices.remove(a.id);
                tokens.values().removeIf(id -> id == a.id);
                result(ex, 200, "ok", null);
                break;
            case "/vip/subscribe":
                if (a.subscribeExpireTime > now()) {
                    result(ex, 200, "ok", a.subscribeExpireTime);
                } else {
                    result(ex, 4004, "not subscribed", null);
                }
                break;
            case "/pay/order":
                String tradeNo = UUID.randomUUID().toString().replace("-", "");
                Map<String, Object> order = new LinkedHashMap<>();
                if ("1".equals(p.get("payType"))) {
                    order.put("appid", "YOUR_WX_APP_ID");
                    order.put("partnerid", "stub");
                    order.put("prepayid", tradeNo);
                    order.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                    order.put("timestamp", String.valueOf(now() / 1000));
                    order.put("package", "Sign=WXPay");
                    order.put("sign", "stub");
                } else {
                    order.put("orderInfo", "app_id=stub&biz_content=vip" + p.get("type") + "&out_trade_no=" + tradeNo);
                    order.put("tradeNo", tradeNo);
                }
                result(ex, 200, "ok", order);
                break;
        }
    }

    private Map<String, Object> user(Account a, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("token", token);
        m.put("nickName", a.nickName);
        m.put("phoneNumber", a.phoneNumber);
        m.put("password", a.password == null || a.password.isEmpty() ? "" : sha256(a.password));
        m.put("subscribeExpireTime", a.subscribeExpireTime);
        return m;
    }

    private static long parseId(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), m);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), m);
        return m;
    }

    private static void parse(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private void result(HttpExchange ex, int code, String msg, Object data) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        send(ex, 200, "application/json", gson.toJson(m).getBytes(StandardCharsets.UTF_8));
    }

    private void text(HttpExchange ex, String s) throws IOException {
        send(ex, 200, "text/plain", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
