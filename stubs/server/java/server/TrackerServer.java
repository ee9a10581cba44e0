// Stand-in for the tracker platform (test classpath, not app code): the platform commands other
// machines and is not rebuilt; this plain JDK HTTP server on 127.0.0.1 answers what the app asks of it.
// - "/api" (POST form or GET query): the API methods of Api, and the camelCase methods of the app's own
//   DynamicUrl GETs; "api/reg?method=validCodeImg" the captcha PNG; other "api/..." and "static/..."
//   paths plain H5 pages; "img/<key>" media and uploads; "icon/..." vehicle icons; "share/..." shared tracks;
//   "download..." the app download; "shop/..." the web shop; "ad/list" the ads.
// - Fixed hosts the app or a served package reach by name (the JVM's -Djdk.net.hosts.file points them at
//   127.0.0.1): down.vendor.example ("appLanguage", "language/<file>", port 80), the live-video service
//   srs.jimicloud.com ("srs-os/api?method=sendInstruction", port 80), Qiniu's uc.qbox.me
//   ("v2/query") and uplog.qbox.me ("log/3") over HTTPS on port 443 with the certificate in server-tls.p12,
//   and Qiniu form uploads (POST "/") on the port the zone answer names.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TrackerServer {

    private static final String TLS_PASSWORD = "fennovel";
    private static TrackerServer sInstance;

    private final Store store = new Store();
    private final Api api = new Api(this);
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<HttpServer> servers = new ArrayList<>();
    private String base;
    private int port;

    private TrackerServer() {
    }

    /** Starts the stand-in once per JVM (ephemeral port) and points the app at it (system property fennovel.host). */
    public static synchronized TrackerServer ensureStarted() {
        if (sInstance == null) {
            TrackerServer s = new TrackerServer();
            s.start(0);
            sInstance = s;
        }
        return sInstance;
    }

    /** Runs the stand-in alone on port args[0] (default 8123) until killed. */
    public static void main(String[] args) {
        TrackerServer s = new TrackerServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        sInstance = s;
        System.out.println("Tracker server stand-in: " + s.baseUrl());
    }

    public String baseUrl() {
        return base;
    }

    public Store store() {
        return store;
    }

    /** The last SMS code "sent" to the phone (also printed to stdout), or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** Reseeds the store from server-seed.json (times relative to now). */
    public synchronized void reset() {
        String text = new String(resourceBytes("server-seed.json"), StandardCharsets.UTF_8).replace("{base}", base);
        Store fresh = gson.fromJson(text, Store.class);
        fresh.settle(System.currentTimeMillis());
        synchronized (store) {
            try {
                for (java.lang.reflect.Field f : Store.class.getFields()) {
                    f.set(store, f.get(fresh));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void start(int wanted) {
        try {
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            HttpServer main = HttpServer.create(new InetSocketAddress(lo, wanted), 0);
            servers.add(main);
            port = main.getAddress().getPort();
            base = "http://127.0.0.1:" + port + "/";
            System.setProperty("fennovel.host", base);
            reset();
            if (port != 80) {
                try {
                    servers.add(HttpServer.create(new InetSocketAddress(lo, 80), 0));
                } catch (IOException e) {
                    System.out.println("[tracker-server] port 80 not available (" + e.getMessage() + "): hosts reached by name without a port are not answered");
                }
            }
            try {
                servers.add(https(lo));
            } catch (Exception e) {
                System.out.println("[tracker-server] port 443 not available (" + e + "): Qiniu uploads will fail");
            }
            for (HttpServer s : servers) {
                s.createContext("/", this::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "tracker-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException("tracker server stand-in cannot start", e);
        }
    }

    /** HTTPS on 127.0.0.1:443 for Qiniu's hosts; the JVM is told to trust its certificate unless a trust store is set. */
    private HttpsServer https(InetAddress lo) throws Exception {
        byte[] p12 = resourceBytes("server-tls.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new java.io.ByteArrayInputStream(p12), TLS_PASSWORD.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, TLS_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            File f = File.createTempFile("fennovel-trust", ".p12");
            f.deleteOnExit();
            try (OutputStream out = new FileOutputStream(f)) {
                out.write(p12);
            }
            System.setProperty("javax.net.ssl.trustStore", f.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", TLS_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        return s;
    }

    // ------------------------------------------------------------------ resources

    /** A file of stubs/server/data: from the classpath (tests, the start) or the working directory (run alone). */
    private static byte[] resourceBytes(String name) {
        try (InputStream in = TrackerServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in != null) {
                return in.readAllBytes();
            }
            return Files.readAllBytes(new File("stubs/server/data", name).toPath());
        } catch (IOException e) {
            throw new IllegalStateException("missing server data file " + name, e);
        }
    }

    /** The app's built-in language pack (assets/language/zh_ALL*), served as the downloadable pack. */
    private static byte[] languagePack() {
        File dir = new File(System.getProperty("fennovel.assets", "src/main/assets"), "language");
        File[] files = dir.listFiles((d, n) -> n.startsWith("zh_ALL"));
        try {
            return files == null || files.length == 0 ? null : Files.readAllBytes(files[0].toPath());
        } catch (IOException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ HTTP

    /** One request: path (slashes collapsed), host, query and form parameters, body. */
    static final class Req {
        String verb, path, host, type;
        final Map<String, String> params = new LinkedHashMap<>();
        byte[] body;

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(k, v);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json;charset=utf-8";
        Map<String, String> headers = new LinkedHashMap<>();
        try {
            Req r = new Req();
            r.verb = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            r.host = ex.getRequestHeaders().getFirst("Host");
            r.type = ex.getRequestHeaders().getFirst("Content-Type");
            r.body = ex.getRequestBody().readAllBytes();
            parse(ex.getRequestURI().getRawQuery(), r.params);
            if (r.type != null && r.type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(r.body, StandardCharsets.UTF_8), r.params);
            }
            Object[] res = route(r, headers);
            status = (Integer) res[0];
            type = (String) res[1];
            out = res[2] instanceof byte[] ? (byte[]) res[2] : String.valueOf(res[2]).getBytes(StandardCharsets.UTF_8);
            String range = ex.getRequestHeaders().getFirst("Range");
            if (status == 200 && range != null && range.matches("bytes=\\d+-")) {
                // a resumed download: the rest from the offset asked for
                int from = (int) Math.min(Long.parseLong(range.substring(6, range.length() - 1)), out.length);
                if (from > 0) {
                    status = from < out.length ? 206 : 416;
                    headers.put("Content-Range", from < out.length ? "bytes " + from + "-" + (out.length - 1) + "/" + out.length : "bytes */" + out.length);
                    out = java.util.Arrays.copyOfRange(out, from, out.length);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            status = 500;
            out = gson.toJson(Util.obj("code", 500, "msg", "服务器错误：" + t)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object[] json(Object o) {
        return new Object[]{200, "application/json;charset=utf-8", gson.toJson(o)};
    }

    private static Object[] page(String title, String body) {
        return new Object[]{200, "text/html;charset=utf-8", Util.html(title, body)};
    }

    private static Object[] bytes(String type, byte[] b) {
        return new Object[]{200, type, b};
    }

    private static Object[] notFound(String path) {
        return new Object[]{404, "text/plain;charset=utf-8", "not found: " + path};
    }

    private Object[] route(Req r, Map<String, String> headers) {
        String p = r.path;
        String method = r.p("method");
        if (p.equals("/api") || p.equals("/api/")) {
            return json(apiCall(r, method));
        }
        if (p.equals("/srs-os/api") && method.equals("sendInstruction")) {
            return json(api.liveVideo(r.p("devKey"), r.p("uuid"), r.p("cmd")));
        }
        if (p.equals("/api/reg") && method.equals("validCodeImg")) {
            String code = String.format("%04d", (int) (Math.random() * 10000));
            synchronized (store) {
                store.captchas.put(r.p("UUID"), code);
            }
            return bytes("image/png", Util.captchaPng(code));
        }
        if (p.equals("/api/interface") && method.equals("getFileResponseNew")) {
            return recordFile(Util.desDecrypt(Util.DES_KEY_FILES, r.p("fileInfo")));
        }
        if (p.startsWith("/img/")) {
            return mediaFile(p.substring(5));
        }
        if (p.startsWith("/icon/")) {
            return bytes("image/png", Util.plainPng(p));
        }
        if (p.startsWith("/share/")) {
            return sharePage(r.p("ciphertext"));
        }
        if (p.startsWith("/download/")) {
            return bytes("application/vnd.android.package-archive", apk(p.substring(10)));
        }
        if (p.equals("/ad/list")) {
            synchronized (store) {
                return json(Util.obj("code", 0, "msg", "操作成功", "data", store.ads.deepCopy()));
            }
        }
        if (p.equals("/appLanguage")) {
            return languageInfo(r);
        }
        if (p.startsWith("/language/")) {
            byte[] pack = languagePack();
            return pack == null ? notFound(p) : bytes("text/xml;charset=utf-8", pack);
        }
        if (p.equals("/v2/query")) {
            return zone();
        }
        if (p.startsWith("/log/")) {
            return json(Util.obj());
        }
        if (p.equals("/") && "POST".equals(r.verb)) {
            return upload(r, headers);
        }
        if (p.startsWith("/api/") || p.startsWith("/static/") || p.startsWith("/shop") || p.startsWith("/share-track")
                || p.equals("/download") || p.equals("/")) {
            StringBuilder b = new StringBuilder("<p>").append(Util.esc(p)).append("</p><ul>");
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (!e.getKey().equals("accessToken") && !e.getKey().equals("token") && !e.getKey().equals("sign")) {
                    b.append("<li>").append(Util.esc(e.getKey())).append(": ").append(Util.esc(e.getValue())).append("</li>");
                }
            }
            return page(p.equals("/download") ? "下载 App" : "Fennovel", b.append("</ul>").toString());
        }
        return notFound(p);
    }

    private Map<String, Object> apiCall(Req r, String method) {
        List<String> args = new ArrayList<>();
        for (int i = 0; r.params.containsKey("arg" + i); i++) {
            args.add(r.params.get("arg" + i));
        }
        switch (method) {
            // the app's own DynamicUrl GETs: named parameters, no accessToken
            case "getFailureList":
                return api.call("GetFailureList", List.of(r.p("imei"), r.p("pageNo"), r.p("pageSize")), null, true);
            case "sendCustomInstruct": {
                // this older interface answers 0 for a delivered command (send_Custom_Instruct: 255)
                Map<String, Object> m = api.call("send_Custom_Instruct", List.of(r.p("imei"), r.p("instruct")), null, true);
                if (Integer.valueOf(255).equals(m.get("code"))) {
                    m.put("code", 0);
                }
                return m;
            }
            default:
                return api.call(method, args, r.params.get("accessToken"), false);
        }
    }

    private Object[] recordFile(String id) {
        synchronized (store) {
            for (Store.Record rec : store.records) {
                if (rec.id.equals(id)) {
                    return bytes("audio/wav", Util.silenceWav(rec.duration));
                }
            }
        }
        return notFound("record " + id);
    }

    private Object[] mediaFile(String key) {
        synchronized (store) {
            byte[] up = store.files.get(key);
            if (up != null) {
                return bytes(key.endsWith(".png") ? "image/png" : "application/octet-stream", up);
            }
            for (Store.Record rec : store.records) {
                if (rec.key.equals(key)) {
                    return bytes("audio/wav", Util.silenceWav(rec.duration));
                }
            }
        }
        if (key.matches("(?i).*\\.(mp4|3gp|avi)$")) {
            // a placeholder clip: the app's player is a stand-in that does not decode it
            return bytes("video/mp4", ("stand-in video " + key).getBytes(StandardCharsets.UTF_8));
        }
        return bytes("image/png", Util.plainPng(key));
    }

    private Object[] sharePage(String cipher) {
        synchronized (store) {
            Store.ShareLink l = store.shareLinks.get(cipher);
            Store.Vehicle v = l == null ? null : store.vehicles.get(l.imei);
            if (v == null || l.expires < System.currentTimeMillis()) {
                return page("分享的位置", "<p>链接已失效</p>");
            }
            Store.Point p = store.lastPoint(v.imei);
            return page("分享的位置", "<p>" + Util.esc(v.vehicleName.isEmpty() ? v.imei : v.vehicleName) + "</p>"
                    + (p == null ? "<p>暂无定位</p>" : "<p>" + p.lat + "," + p.lng + " " + Util.time(p.time) + "</p>")
                    + "<p>有效期至 " + Util.time(l.expires) + "</p>");
        }
    }

    /** A placeholder package for the update download (a zip; not an installable app). */
    private static byte[] apk(String name) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(b)) {
                z.putNextEntry(new ZipEntry("README.txt"));
                z.write(("Stand-in download " + name + "\n").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return b.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET appLanguage?language=fengkong_<lang>&region=..: {code, data: the pack's URL, hash: its Qiniu Etag}. */
    private Object[] languageInfo(Req r) {
        byte[] pack = languagePack();
        String lang = r.p("language").replaceAll("[^A-Za-z0-9_]", "");
        if (pack == null || lang.isEmpty()) {
            return json(Util.obj("code", 1001, "msg", "没有该语言包"));
        }
        CRC32 crc = new CRC32();
        crc.update(pack);
        String file = lang + "_" + Long.toHexString(crc.getValue()) + ".xml";
        String host = r.host == null ? "127.0.0.1:" + port : r.host;
        return json(Util.obj("code", 0, "msg", "操作成功", "data", "http://" + host + "/language/" + file,
                "hash", Util.etag(pack)));
    }

    /** Qiniu's zone query: every upload host is this server's own port. */
    private Object[] zone() {
        Map<String, Object> hosts = Util.obj("main", List.of("127.0.0.1:" + port));
        return json(Util.obj("ttl", 86400, "up", Util.obj("acc", hosts, "src", hosts, "old_acc", hosts, "old_src", hosts)));
    }

    /** A Qiniu form upload (multipart: token, key, crc32, file): kept under img/<key>, key defaulting to the Etag. */
    private Object[] upload(Req r, Map<String, String> headers) {
        Map<String, byte[]> parts = multipart(r);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        byte[] file = parts.get("file");
        headers.put("X-Reqid", "standin" + System.nanoTime());
        synchronized (store) {
            if (!store.uploadTokens.contains(token)) {
                return new Object[]{401, "application/json", gson.toJson(Util.obj("error", "bad token"))};
            }
            if (file == null) {
                return new Object[]{400, "application/json", gson.toJson(Util.obj("error", "file is empty"))};
            }
            String hash = Util.etag(file);
            String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
            store.files.put(key, file);
            return json(Util.obj("key", key, "hash", hash));
        }
    }

    private static Map<String, byte[]> multipart(Req r) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int bi = r.type == null ? -1 : r.type.indexOf("boundary=");
        if (bi < 0) {
            return parts;
        }
        String boundary = "--" + r.type.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (int at = body.indexOf(boundary); at >= 0; ) {
            int next = body.indexOf(boundary, at + boundary.length());
            if (next < 0) {
                break;
            }
            String part = body.substring(at + boundary.length(), next);
            int split = part.indexOf("\r\n\r\n");
            if (split > 0) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
                if (m.find()) {
                    String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                    parts.put(m.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            at = next;
        }
        return parts;
    }
}
