// Small working replacement of the quiz-bank server for local runs and tests:
// HTTP plumbing (JDK HttpServer), form parsing, session checks, routing and the static AppConfig files.
package quizserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class QuizServer {

    /** One tk/* endpoint: returns the JSON body (a Map), or throws Reply. */
    interface Handler {
        Map<String, Object> handle(Req r);
    }

    /** Ends a handler early with the given JSON body (still HTTP 200). */
    static class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Map<String, Object> body;

        Reply(Map<String, Object> body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    static Reply fail(int ret, String desc) {
        return new Reply(Json.obj("ret", ret, "desc", desc));
    }

    /** A request's parameters: form body and query string; missing, blank and "null" are alike. */
    static class Req {
        final Map<String, String> params = new HashMap<String, String>();
        final String host;

        Req(String host) {
            this.host = host;
        }

        String get(String key) {
            return any(key);
        }

        /** The first of the keys that has a value. */
        String any(String... keys) {
            for (String k : keys) {
                String v = params.get(k);
                if (v != null && !v.trim().isEmpty() && !v.trim().equals("null")) return v.trim();
            }
            return null;
        }

        String get(String key, String def) {
            String v = get(key);
            return v == null ? def : v;
        }

        int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key, String.valueOf(def)));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** Absolute URL on the host the client used, e.g. for image links. */
        String url(String path) {
            return "http://" + host + "/" + path;
        }
    }

    Store store;
    private final String seedPath;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();

    private QuizServer(String seedPath, HttpServer server) {
        this.seedPath = seedPath;
        this.server = server;
        reset();
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::serve);
    }

    /** Starts on host:port (port 0 = a free port) with state seeded from the JSON file seedPath. */
    public static QuizServer start(String host, int port, String seedPath) {
        try {
            QuizServer s = new QuizServer(seedPath == null ? "stubs/server/seed.json" : seedPath, HttpServer.create(new InetSocketAddress(host, port), 0));
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        QuizServer s = start("127.0.0.1", port, args.length > 1 ? args[1] : "stubs/server/seed.json");
        System.out.println("quiz server listening on " + s.baseUrl());
    }

    /** Sets all state back to the seed file (tests call it before each test). */
    public void reset() {
        store = Store.load(seedPath);
        new AccountApi(this).register(routes);
        new CatalogApi(this).register(routes);
        new PaperApi(this).register(routes);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ------------------------------------------------------------------ state accessors for tests

    public Store store() {
        return store;
    }

    /** The SMS code most recently sent to that phone (null if none). */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSmsCode(phone);
        }
    }

    /** The account with that phone (public fields userId, uid, nickname, phone, email, password, validUntil). */
    public Store.Account account(String phone) {
        synchronized (store) {
            return store.accountByPhone(phone);
        }
    }

    /** Question ids in the error book of the student with that phone (empty for an unknown phone). */
    public Set<String> errorBook(String phone) {
        synchronized (store) {
            Store.Account a = store.accountByPhone(phone);
            return new TreeSet<String>(a == null ? new TreeSet<String>() : store.errorBookOf(a.userId));
        }
    }

    /** Question ids the student with that phone has collected. */
    public Set<String> favorites(String phone) {
        synchronized (store) {
            Store.Account a = store.accountByPhone(phone);
            return new TreeSet<String>(a == null ? new TreeSet<String>() : store.favoritesOf(a.userId));
        }
    }

    /** Handed-in papers of the student with that phone, in hand-in order. */
    public List<Store.Paper> handedIn(String phone) {
        synchronized (store) {
            Store.Account a = store.accountByPhone(phone);
            return a == null ? new ArrayList<Store.Paper>() : store.handedIn(a.userId);
        }
    }

    // ------------------------------------------------------------------ session check

    /**
     * The account of a session-carrying request: (studentId, sessionId) must name a live session
     * (else 105), and the account must be within its validity (else 108).
     */
    Store.Account auth(Req r) {
        String sid = r.get("sessionId");
        String student = r.any("studentId", "studenId", "userId");
        Store.Account a = sid == null ? null : store.sessions.get(sid);
        if (a == null || (student != null && !student.equals(String.valueOf(a.userId)))) {
            throw fail(105, "登录已过期，请重新登录");
        }
        if (a.expired()) throw fail(108, "您的题库使用期已到期，请致电客服续费：" + store.servicePhone);
        return a;
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) path = path.substring(1);
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if (path.equals("tk/getPhone")) {
                send(ex, 200, "text/plain; charset=UTF-8", ("\"" + store.servicePhone + "\"").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("tk/")) {
                Req r = new Req(host(ex));
                parseForm(ex.getRequestURI().getRawQuery(), r.params);
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.params);
                Handler h = routes.get(path.substring(3));
                Map<String, Object> body;
                synchronized (store) {
                    try {
                        body = h == null ? Json.obj("ret", 104, "desc", "未知接口") : h.handle(r);
                    } catch (Reply reply) {
                        body = reply.body;
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        body = Json.obj("ret", 104, "desc", "服务器内部错误");
                    }
                }
                send(ex, 200, "application/json; charset=UTF-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
            } else {
                serveStatic(ex, path);
            }
        } finally {
            ex.close();
        }
    }

    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            String old = into.get(k);
            if (old == null || old.trim().isEmpty() || old.equals("null")) into.put(k, v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    // ------------------------------------------------------------------ static files under AppConfig/

    private void serveStatic(HttpExchange ex, String path) throws IOException {
        String host = host(ex);
        Map<String, Object> app;
        synchronized (store) {
            if (path.equals("AppConfig/tikus_version.xml") || path.equals("AppConfig/Version.xml")) {
                app = path.endsWith("tikus_version.xml") ? store.app : store.partnerApp;
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n"
                        + "  <versionCode>" + app.get("versionCode") + "</versionCode>\n"
                        + "  <versionName>" + app.get("versionName") + "</versionName>\n"
                        + "  <url>http://" + host + "/AppConfig/" + app.get("apk") + "</url>\n"
                        + "  <note>" + app.get("note") + "</note>\n"
                        + "  <desc>" + app.get("note") + "</desc>\n</update>\n";
                send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("") || path.equals("index.html") || path.equals("AppConfig/recommend.html")) {
                send(ex, 200, "text/html; charset=UTF-8", page(host).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        if (path.startsWith("AppConfig/") && path.endsWith(".apk")) {
            // An empty but valid zip archive (end-of-central-directory record only).
            byte[] zip = new byte[22];
            zip[0] = 0x50; zip[1] = 0x4b; zip[2] = 0x05; zip[3] = 0x06;
            send(ex, 200, "application/vnd.android.package-archive", zip);
        } else if (path.equals("AppConfig/androidQBImg.jpg")) {
            send(ex, 200, "image/jpeg", image(0x2e7d32, "jpg"));
        } else if (path.matches("AppConfig/course/\\d+\\.png")) {
            int id = Integer.parseInt(path.replaceAll("\\D", ""));
            send(ex, 200, "image/png", image(0x1565c0 + id * 0x302010, "png"));
        } else {
            send(ex, 404, "text/plain; charset=UTF-8", ("not found: /" + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] image(int rgb, String format) throws IOException {
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb & 0xffffff));
        g.fillRect(0, 0, 96, 64);
        g.setColor(Color.WHITE);
        g.fillRect(12, 24, 72, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private String page(String host) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>")
                .append(store.projectName).append("</title></head><body><h2>").append(store.projectName)
                .append(" · 推荐课程</h2><ul>");
        for (Store.Course c : store.courses) {
            Store.Subject s = store.subjects.get(c.subjectId);
            sb.append("<li><img src=\"http://").append(host).append("/AppConfig/course/").append(c.id)
                    .append(".png\" width=\"48\"/> ").append(c.name).append("（").append(s == null ? "" : s.name)
                    .append("，").append(c.teacher).append("）</li>");
        }
        return sb.append("</ul><p>客服电话：").append(store.servicePhone).append("</p></body></html>").toString();
    }
}
