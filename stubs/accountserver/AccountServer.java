/*
 * A plain stand-in for the account server, written for this project so the SDK's Request* classes
 * have something to talk to on this machine: a small HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) answering the paths the SDK posts to (with or without the "/api" prefix
 * of the SDK's URLs): guest, password and third-party login, register, bind, reset password, user
 * info, token check, logout, verification codes (printed to System.out as an SMS would carry them),
 * pay orders, the Google Play pay notice, event tracking (printed), and the announcements and ad
 * handed to it in a JSON data file, plus a small PNG made in code for the ad's picture. Every
 * answer is computed from the request; users, codes, tokens and orders are kept in memory only.
 *
 * Answers (HTTP 200): {"result":"ok","data":{...}} or {"result":"<code>","message":"<text>"}.
 * Refusal codes: 1000 missing parameter or bad body, 1001 unknown user, 1002 wrong password,
 * 1003 wrong verification code, 1004 invalid or expired token, 1005 username already registered,
 * 1006 unknown order, 1050 account already bound (the name or third-party account belongs to
 * another user, or the bearer's user is no longer a guest). Unknown paths: HTTP 404.
 *
 * Data file: {"announcements":[{"id":1,"title":"..","start_time":"yyyy-MM-dd HH:mm:ss",
 * "end_time":"..","content":"..","app_id":".."}], "ad":{"url":"..","package_str":"..",
 * "button_color":"#RRGGBB","pic_url":".."}}. A missing pic_url becomes
 * <server url>/extension/image.png; one starting with "/" gets the server url in front.
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class AccountServer {
    private static final class User {
        String openId, username, password, nickname, sex, header, deviceId;
        final Set<String> thirds = new HashSet<>();
    }
    private record Token(User user, long expires) {}

    private final HttpServer http;
    private final List<User> users = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, Object>> orders = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final List<Object> announcements;
    private final Map<String, Object> ad;
    private final byte[] png = solidPng(64, 64, 0x3388DD);
    private int tokenSeconds = 7 * 24 * 3600, nextUser = 10001, nextOrder = 1;

    @SuppressWarnings("unchecked")
    private AccountServer(int port, String dataFile) throws IOException {
        Map<String, Object> data = dataFile == null ? Map.of()
                : (Map<String, Object>) Json.parse(Files.readString(Path.of(dataFile)));
        announcements = data.get("announcements") instanceof List ? (List<Object>) data.get("announcements") : List.of();
        ad = data.get("ad") instanceof Map ? new LinkedHashMap<>((Map<String, Object>) data.get("ad")) : null;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        if (ad != null && ad.get("pic_url") == null) ad.put("pic_url", url() + "/extension/image.png");
        else if (ad != null && ad.get("pic_url").toString().startsWith("/")) ad.put("pic_url", url() + ad.get("pic_url"));
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port); dataFile may be null (no announcements, no ad). */
    public static AccountServer start(int port, String dataFile) {
        try { return new AccountServer(port, dataFile); }
        catch (IOException e) { throw new UncheckedIOException("account server stand-in", e); }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }
    public void stop() { http.stop(0); }

    /** The last verification code made for a username (what the printed SMS carries), or null. */
    public synchronized String codeFor(String username) { return codes.get(username); }

    /** Lifetime in seconds of the tokens issued from now on (default 7 days; negative: born expired). */
    public synchronized AccountServer tokenLifetime(int seconds) { tokenSeconds = seconds; return this; }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null).url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/api(?=/)", "");
        if (path.equals("/extension/image.png")) { send(ex, 200, "image/png", png); return; }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        Object answer;
        try {
            Map<String, Object> p = params(ex);
            synchronized (this) { answer = route(path, p, bearer); }
        } catch (RuntimeException e) {
            answer = refuse("1000", "bad request: " + e.getMessage());
        }
        byte[] body = Json.write(answer != null ? answer : refuse("404", "no such path: " + path)).getBytes(StandardCharsets.UTF_8);
        send(ex, answer != null ? 200 : 404, "application/json; charset=utf-8", body);
    }

    private Object route(String path, Map<String, Object> p, String bearer) {
        Token t = bearer == null ? null : tokens.get(bearer);
        User me = t != null && t.expires() >= now() ? t.user() : null, u;
        String name = str(p, "username"), pw = str(p, "password"), key = thirdKey(p), device = str(p, "device_id"), id;
        switch (path) {
            case "/users/sendVerification":
                if (name == null) return refuse("1000", "username is required");
                codes.put(name, String.format("%06d", random.nextInt(1_000_000)));
                System.out.println((name.contains("@") ? "Email to " : "SMS to ") + name + ": verification code " + codes.get(name));
                return ok(map("username", name));
            case "/users/implicitLogin":
                if (device == null) return refuse("1000", "device_id is required");
                u = find(x -> device.equals(x.deviceId));
                if (u == null) { u = newUser("Guest"); u.deviceId = device; }
                return ok(userData(u, issue(u)));
            case "/users/login":
                if (name == null || pw == null) return refuse("1000", "username and password are required");
                u = byName(name);
                if (u == null) return refuse("1001", "unknown user");
                if (!pw.equals(u.password)) return refuse("1002", "wrong password");
                return ok(userData(u, issue(u)));
            case "/users/thirdLogin":
                if (key == null) return refuse("1000", "login_channel and partner_uid are required");
                u = find(x -> x.thirds.contains(key));
                if (u == null) { u = newUser("Player"); u.thirds.add(key); }
                return ok(userData(u, issue(u)));
            case "/users/register":
                if (name == null || pw == null) return refuse("1000", "username and password are required");
                if (!codeOk(name, p)) return refuse("1003", "wrong verification code");
                if (byName(name) != null) return refuse("1005", "username already registered");
                codes.remove(name);
                u = newUser(null);
                u.username = u.nickname = name; u.password = pw;
                return ok(userData(u, issue(u)));
            case "/users/bindAccount":
                if (me == null) return refuse("1004", "invalid or expired token");
                if (name == null || pw == null) return refuse("1000", "username and password are required");
                if (!codeOk(name, p)) return refuse("1003", "wrong verification code");
                if (me.deviceId == null || byName(name) != null) return refuse("1050", "account already bound");
                codes.remove(name);
                me.username = name; me.password = pw; me.deviceId = null;
                return ok(userData(me, bearer));
            case "/users/bindThirdAccount":
                if (me == null) return refuse("1004", "invalid or expired token");
                if (key == null) return refuse("1000", "login_channel and partner_uid are required");
                u = find(x -> x.thirds.contains(key));
                if (u != me && (u != null || me.deviceId == null)) return refuse("1050", "account already bound");
                me.thirds.add(key); me.deviceId = null;
                return ok(userData(me, bearer));
            case "/users/resetPassword":
                pw = str(p, "new_password");
                if (name == null || pw == null) return refuse("1000", "username and new_password are required");
                u = byName(name);
                if (u == null) return refuse("1001", "unknown user");
                if (!codeOk(name, p)) return refuse("1003", "wrong verification code");
                codes.remove(name);
                u.password = pw;
                return ok(map("username", name));
            case "/users/modifyUserInfo":
                if (me == null) return refuse("1004", "invalid or expired token");
                if (str(p, "nickname") != null) me.nickname = str(p, "nickname");
                if (str(p, "sex") != null) me.sex = str(p, "sex");
                if (str(p, "header") != null) me.header = str(p, "header");
                return ok(userData(me, bearer));
            case "/users/checkLogin":
                return me != null ? ok(userData(me, bearer)) : refuse("1004", "invalid or expired token");
            case "/users/logout":
                if (tokens.remove(bearer == null ? "" : bearer) == null) return refuse("1004", "invalid or expired token");
                return ok(map());
            case "/pays/createPayOrder":
                if (me == null) return refuse("1004", "invalid or expired token");
                id = "ORD" + System.currentTimeMillis() + "-" + nextOrder++;
                orders.put(id, new LinkedHashMap<>(p));
                orders.get(id).put("open_id", me.openId);
                return ok(map("order_id", id, "order_info", "order_id=" + id + "&product_id=" + p.get("product_id")
                        + "&amount=" + p.get("amount") + "&open_id=" + me.openId));
            case "/pays/payNotice/googleplay":
                id = str(p, "order_id");
                if (id == null || str(p, "purchase_data") == null || str(p, "signature") == null)
                    return refuse("1000", "order_id, purchase_data and signature are required");
                if (!orders.containsKey(id)) return refuse("1006", "unknown order");
                orders.get(id).put("state", "paid");
                return ok(map("order_id", id, "state", "paid"));
            case "/gameapps/trackEvent":
                System.out.println("Event: " + Json.write(p));
                return ok(map());
            case "/game/getAnnouncement":
                return ok(announcements);
            case "/extension/getExtensionGame":
                return ok(ad == null ? map() : ad);
            default:
                return null;
        }
    }

    private User find(Predicate<User> test) { return users.stream().filter(test).findFirst().orElse(null); }
    private User byName(String name) { return find(x -> name.equals(x.username)); }

    private User newUser(String nickPrefix) {
        User u = new User();
        u.openId = String.valueOf(nextUser++);
        if (nickPrefix != null) u.nickname = nickPrefix + u.openId;
        users.add(u);
        return u;
    }

    private String issue(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, new Token(u, now() + tokenSeconds));
        return token;
    }

    /** The keys UserInfo.loadMap reads; null values are left out when written, and device_id is empty for a non-guest. */
    private Map<String, Object> userData(User u, String token) {
        boolean email = u.username != null && u.username.contains("@");
        return map("open_id", u.openId, "access_token", token, "expires", (int) tokens.get(token).expires(),
                "username", u.username, "password", u.password, "nickname", u.nickname, "sex", u.sex, "header", u.header,
                email ? "email" : "phone_num", u.username, "device_id", u.deviceId == null ? "" : u.deviceId);
    }

    /** The SDK's email forms send no code: an email without one passes; a code sent must match. */
    private boolean codeOk(String name, Map<String, Object> p) {
        if (name.contains("@") && str(p, "verification_code") == null) return true;
        return codes.containsKey(name) && codes.get(name).equals(str(p, "verification_code"));
    }

    private static String thirdKey(Map<String, Object> p) {
        String ch = str(p, "login_channel"), uid = str(p, "partner_uid");
        return ch == null || uid == null ? null : ch + ":" + uid;
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object data) { return map("result", "ok", "data", data); }
    private static Map<String, Object> refuse(String code, String message) { return map("result", code, "message", message); }

    private static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v == null || v.toString().isEmpty() ? null : v.toString();
    }

    /** Query string parameters, then the body: a JSON object, or form fields. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> params(HttpExchange ex) throws IOException {
        Map<String, Object> p = form(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.putAll(body.startsWith("{") ? (Map<String, Object>) Json.parse(body) : form(body));
        return p;
    }

    private static Map<String, Object> form(String s) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** A small solid-colour RGB PNG: signature, IHDR, one deflated IDAT, IEND. */
    private static byte[] solidPng(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream(), png = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) { z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb); }
                }
            }
            DataOutputStream d = new DataOutputStream(png);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(d, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** A tiny JSON reader (objects as Map, arrays as List, whole numbers as Integer or Long) and writer. */
    static final class Json {
        private final String s;
        private int i;
        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw j.error();
            return v;
        }

        private RuntimeException error() { return new IllegalArgumentException("bad JSON at " + i); }
        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        private boolean eat(char c) { ws(); return i < s.length() && s.charAt(i) == c && ++i > 0; }
        private void expect(char c) { if (!eat(c)) throw error(); }

        private Object value() {
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do { expect('"'); String k = string(); expect(':'); m.put(k, value()); } while (eat(','));
                expect('}');
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            if (eat('"')) return string();
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw error();
            if (!n.matches("-?\\d+")) return Double.parseDouble(n);
            long l = Long.parseLong(n);
            return l == (int) l ? Integer.valueOf((int) l) : (Object) l;
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                int k = "nrtbf".indexOf(e);
                if (k >= 0) b.append("\n\r\t\b\f".charAt(k));
                else if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append(e);
            }
            throw error();
        }

        /** Writes Map, List, String, Number, Boolean and null; map entries whose value is null are left out. */
        static String write(Object v) { StringBuilder b = new StringBuilder(); write(v, b); return b.toString(); }

        private static void write(Object v, StringBuilder b) {
            String sep = "";
            if (v == null || v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else if (v instanceof Map) {
                b.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (e.getValue() == null) continue;
                    write(String.valueOf(e.getKey()), b.append(sep));
                    write(e.getValue(), b.append(':'));
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                for (Object o : (List<?>) v) { write(o, b.append(sep)); sep = ","; }
                b.append(']');
            } else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
