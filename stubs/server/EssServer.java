/*
 * EssServer: a stand-in for the app's backend (the single sign-on / HR self-service server).
 * It is NOT the real server. It serves only what the app calls, from small editable data
 * files next to this source (users.tsv, update.properties, faq.json, files/), keeps its state
 * (passwords, pending SMS codes, tokens) in memory, and listens on 127.0.0.1 only.
 * The SMS messages the real server would send are printed to stdout instead.
 *
 * Run (JDK 17+, no other dependency):  java stubs/server/EssServer.java PORT [DATA_DIR]
 * DATA_DIR defaults to stubs/server (relative to the working dir), else the working dir itself.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class EssServer {
    static final class User {
        final String login, name, photo, mobile;
        final List<String> permissions;
        volatile String password;
        User(String login, String password, String name, String photo, List<String> permissions, String mobile) {
            this.login = login; this.password = password; this.name = name; this.photo = photo;
            this.permissions = permissions; this.mobile = mobile;
        }
    }

    static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, User> users = new ConcurrentHashMap<>();
    static final Map<String, String> loginCodes = new ConcurrentHashMap<>();   // loginName -> pending SMS login code
    static final Map<String, String> forgotCodes = new ConcurrentHashMap<>();  // loginName -> pending forgot-password code
    static final Map<String, String> tokens = new ConcurrentHashMap<>();       // x-auth-token -> loginName
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();        // files/ contents, by name
    static final byte[] SECRET = new byte[32];
    static Properties update = new Properties();
    static byte[] faq;
    static int port;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/EssServer.java PORT [DATA_DIR]");
            System.exit(2);
        }
        Path dir = args.length > 1 ? Paths.get(args[1])
                : Files.exists(Paths.get("stubs/server/users.tsv")) ? Paths.get("stubs/server") : Paths.get(".");
        loadData(dir);
        RANDOM.nextBytes(SECRET);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", EssServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        port = server.getAddress().getPort();
        OUT.println("EssServer listening on http://127.0.0.1:" + port + "/");
        OUT.flush();
    }

    static void loadData(Path dir) throws IOException {
        for (String line : Files.readAllLines(dir.resolve("users.tsv"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            if (f.length < 5) throw new IOException("users.tsv: need at least 5 tab-separated fields: " + line);
            List<String> perms = new ArrayList<>();
            for (String p : f[4].split(",")) if (!p.isBlank()) perms.add(p.trim());
            String mobile = f.length > 5 ? f[5].trim() : "";
            users.put(f[0].trim(), new User(f[0].trim(), f[1], f[2], f[3].trim(), perms, mobile));
        }
        try (Reader r = Files.newBufferedReader(dir.resolve("update.properties"), StandardCharsets.UTF_8)) {
            update.load(r);
        }
        faq = Files.readAllBytes(dir.resolve("faq.json"));
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("files"))) {
            for (Path p : ds) if (Files.isRegularFile(p)) files.put(p.getFileName().toString(), Files.readAllBytes(p));
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            OUT.println(method + " " + ex.getRequestURI() + " " + ex.getProtocol());
            if (method.equals("POST") && path.equals("/auth/mobile-login")) login(ex);
            else if (method.equals("GET") && path.equals("/auth/home")) home(ex);
            else if (method.equals("GET") && path.equals("/ess/android/update.json")) updateInfo(ex);
            else if (method.equals("GET") && path.startsWith("/files/")) file(ex, path.substring("/files/".length()));
            else if (method.equals("POST") && path.equals("/auth/forgot/sendVerifyCode")) forgotSend(ex);
            else if (method.equals("POST") && path.equals("/auth/forgot/change")) forgotChange(ex);
            else if (method.equals("GET") && path.equals("/ess/faq/faq.json")) send(ex, 200, "application/json; charset=utf-8", faq);
            else if (method.equals("GET") && path.equals("/hr/pingan/sign")) pinganSign(ex);
            else json(ex, 404, "{\"success\":false,\"message\":\"not found\"}");
        } catch (Exception e) {
            OUT.println("error: " + e);
            try { json(ex, 500, "{\"success\":false,\"message\":" + q(String.valueOf(e.getMessage())) + "}"); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    // POST /auth/mobile-login
    static void login(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        User u = users.get(form.getOrDefault("username", ""));
        if (u == null || !u.password.equals(form.getOrDefault("password", ""))) {
            json(ex, 401, "{\"success\":false,\"status\":\"401\",\"message\":\"用户名或密码错误\"}");
            return;
        }
        if (!u.mobile.isEmpty()) {
            String given = form.getOrDefault("verifyCode", "");
            if (given.isEmpty()) {
                String code = newCode();
                loginCodes.put(u.login, code);
                OUT.println("SMS to " + u.mobile + ": 验证码 " + code);
                json(ex, 200, "{\"success\":false,\"status\":\"200\",\"mobile\":" + q(mask(u.mobile)) + "}");
                return;
            }
            // consume the pending code only when it matches
            String pending = loginCodes.get(u.login);
            if (pending == null || !pending.equals(given) || !loginCodes.remove(u.login, pending)) {
                json(ex, 200, "{\"success\":false,\"status\":\"200\",\"message\":\"验证码错误\"}");
                return;
            }
        }
        String token = newToken();
        tokens.put(token, u.login);
        StringBuilder perms = new StringBuilder("[");
        for (String p : u.permissions) perms.append(perms.length() > 1 ? "," : "").append(q(p));
        perms.append(']');
        ex.getResponseHeaders().set("x-auth-token", token);
        json(ex, 200, "{\"success\":true,\"status\":\"200\",\"message\":\"登录成功\",\"username\":" + q(u.name)
                + ",\"photo\":" + q(u.photo) + ",\"permissions\":" + perms + ",\"bpmtoken\":" + q(newToken()) + "}");
    }

    // GET /auth/home
    static void home(HttpExchange ex) throws IOException {
        if (currentUser(ex) == null) json(ex, 401, "{\"success\":false,\"message\":\"未登录\"}");
        else json(ex, 200, "{\"success\":true}");
    }

    // GET /ess/android/update.json
    static void updateInfo(HttpExchange ex) throws IOException {
        int versionCode = Integer.parseInt(update.getProperty("versionCode", "1").trim());
        String url = base(ex) + "files/" + URLEncoder.encode(update.getProperty("file", "ess.apk").trim(), StandardCharsets.UTF_8);
        json(ex, 200, "{\"versionCode\":" + versionCode + ",\"url\":" + q(url)
                + ",\"updateMessage\":" + q(update.getProperty("updateMessage", "")) + "}");
    }

    // GET /files/<name>
    static void file(HttpExchange ex, String name) throws IOException {
        byte[] body = name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\") ? null : files.get(name);
        if (body == null) {
            json(ex, 404, "{\"success\":false,\"message\":\"not found\"}");
            return;
        }
        // the partner placeholder page is meant to be shown in a WebView, everything else is a download
        send(ex, 200, name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", body);
    }

    // POST /auth/forgot/sendVerifyCode
    static void forgotSend(HttpExchange ex) throws IOException {
        User u = users.get(form(ex).getOrDefault("username", ""));
        if (u == null) {
            json(ex, 200, "{\"success\":false,\"message\":\"用户不存在\"}");
            return;
        }
        String code = newCode();
        forgotCodes.put(u.login, code);
        OUT.println("SMS to " + (u.mobile.isEmpty() ? u.login : u.mobile) + ": 验证码 " + code);
        json(ex, 200, "{\"success\":true,\"message\":\"验证码已发送\"}");
    }

    // POST /auth/forgot/change
    static void forgotChange(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        User u = users.get(form.getOrDefault("username", ""));
        if (u == null) {
            json(ex, 200, "{\"success\":false,\"message\":\"用户不存在\"}");
            return;
        }
        String pending = forgotCodes.get(u.login), given = form.getOrDefault("verifyCode", "");
        if (pending == null || !pending.equals(given)) {
            json(ex, 200, "{\"success\":false,\"message\":\"验证码错误\"}");
            return;
        }
        String password = form.getOrDefault("password", "");
        if (password.isEmpty()) {
            json(ex, 200, "{\"success\":false,\"message\":\"新密码不能为空\"}");
            return;
        }
        if (!forgotCodes.remove(u.login, pending)) {  // raced with another change using the same code
            json(ex, 200, "{\"success\":false,\"message\":\"验证码错误\"}");
            return;
        }
        u.password = password;
        json(ex, 200, "{\"success\":true,\"message\":\"密码修改成功\"}");
    }

    // GET /hr/pingan/sign
    static void pinganSign(HttpExchange ex) throws Exception {
        String login = currentUser(ex);
        if (login == null) {
            json(ex, 401, "{\"success\":false,\"message\":\"未登录\"}");
            return;
        }
        long ts = System.currentTimeMillis();
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
        String sign = hex(mac.doFinal(("user=" + login + "&ts=" + ts).getBytes(StandardCharsets.UTF_8)));
        String url = base(ex) + "files/pingan.html?user=" + URLEncoder.encode(login, StandardCharsets.UTF_8) + "&ts=" + ts + "&sign=" + sign;
        json(ex, 200, "{\"pinganUrl\":" + q(url) + "}");
    }

    // ---- helpers ----

    static String currentUser(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("x-auth-token");
        return token == null ? null : tokens.get(token.trim());
    }

    /** Base URL for links: the Host the client used (if it looks like host[:port]), else 127.0.0.1:port. */
    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || !host.matches("[A-Za-z0-9.\\-]+(:[0-9]{1,5})?|\\[[0-9A-Fa-f:]+\\](:[0-9]{1,5})?")) host = "127.0.0.1:" + port;
        return "http://" + host + "/";
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    static String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** 13800005678 -> 138****5678 */
    static String mask(String mobile) {
        return mobile.length() < 8 ? "****" : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** JSON string literal with escaping. */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
