/* Stand-in for the app's server, which can't be had; see the class comment below. */
package backend;

import backend.State.Article;
import backend.State.Body;
import backend.State.Publication;
import backend.State.Read;
import backend.State.Template;
import backend.State.Topic;
import backend.State.User;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server, which can't be had. It listens on 127.0.0.1; the app reaches it
 * when the system property zilihj.api holds baseUrl(). POST paths answer JSON (see Api); GET serves
 * what the app loads by URL: article, draft, topic and template pages, images, template zips,
 * fonts, release packages and the splash image.
 */
public class BackendServer {

    /** The splash image LaunchActivity downloads, by its path. */
    static final String SPLASH = "/15384ef00cd9e8b1a71885b05daa3972.jpg";

    private final HttpServer http;
    private final ExecutorService pool;
    private final State state = new State();
    private final Api api = new Api(state);

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        state.base = "http://127.0.0.1:" + http.getAddress().getPort();
        Seed.load(state);
    }

    /** Starts on the port, 0 for any free one, with the seed data loaded. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return state.base;
    }

    /** Everything the server keeps, for tests: users, articles, SMS codes sent, orders to pay… */
    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend at " + server.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = readAll(ex.getRequestBody());
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                JsonObject answer;
                if (path.equals("/zi/picture/upload") && type.startsWith("multipart/form-data")) {
                    answer = upload(type, body);
                } else {
                    String text = new String(body, StandardCharsets.UTF_8).trim();
                    JsonObject params;
                    try {
                        params = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                    } catch (RuntimeException e) {
                        send(ex, 400, "text/plain", "bad json".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    answer = api.handle(path, params);
                }
                if (answer == null) send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", State.G.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                get(ex, path, query(ex.getRequestURI().getRawQuery()));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    /** Splits multipart/form-data; the part with a filename is the file. */
    private JsonObject upload(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] file = null;
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = attr(headers, "name");
            if (attr(headers, "filename") != null) {
                fileName = attr(headers, "filename");
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name != null) {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return api.upload(fields, fileName, file);
    }

    static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- GET: pages and files

    private void get(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        byte[] file = null;
        String type = "image/png";
        String page = null;
        synchronized (state) {
            User viewer = state.byToken(q.get("token"));
            if (path.equals(SPLASH)) {
                file = Seed.image(path, 360, 640);
                type = "image/jpeg";
            } else if (path.startsWith("/img/")) {
                file = state.images.containsKey(path) ? state.images.get(path) : Seed.image(path, 320, 200);
                type = path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : path.endsWith(".gif") ? "image/gif" : "image/png";
            } else if (path.startsWith("/font/") && path.endsWith(".ttf")) {
                file = Seed.font(path.substring(6, path.length() - 4));
                type = "font/ttf";
            } else if (path.startsWith("/apk/")) {
                file = state.apks.get(path);
                type = "application/vnd.android.package-archive";
            } else if (path.startsWith("/zip/")) {
                for (Template t : state.templates.values()) if (path.equals("/zip/" + t.zip + ".zip")) file = Seed.zip(t);
                type = "application/zip";
            } else if (path.startsWith("/a/")) {
                page = articlePage(path.substring(3), viewer, q);
            } else if (path.equals("/draft")) {
                Article a = state.article(q.get("id"));
                if (a != null && viewer != null && viewer.customerId.equals(a.customerId)) {
                    page = html(a.work.title, a.work.templateId, bodyOf(a.work.content), null);
                }
            } else if (path.startsWith("/template/")) {
                Template t = state.templates.get(path.substring(10));
                if (t != null) {
                    page = html(t.name, t.templateId, "<header></header>\n<h1>" + esc(t.name) + "</h1>\n<p>" + esc(t.designer == null ? "" : t.designer)
                            + "</p>\n<h2>小标题</h2>\n<p>正文段落的样子。</p>\n<blockquote>引用</blockquote>", null);
                }
            } else if (path.startsWith("/w/sp/")) {
                Topic t = state.topics.get(path.substring(6));
                if (t != null) {
                    StringBuilder list = new StringBuilder("<h1>" + esc(t.title) + "</h1>\n<p>" + esc(t.desc) + "</p>\n");
                    for (String id : t.articleIds) {
                        Article a = state.article(id);
                        if (state.visible(a, viewer)) list.append("<p><a href=\"").append(state.articleUrl(id)).append("\">").append(esc(a.pub.title)).append("</a></p>\n");
                    }
                    page = html(t.title, null, list.toString(), State.G.toJson(state.topicPage(t)));
                }
            } else if (path.startsWith("/w/per/") && state.users.containsKey(path.substring(7))) {
                User u = state.users.get(path.substring(7));
                page = html(u.nickname, null, "<h1>" + esc(u.nickname) + "</h1>\n<p>" + esc(u.sign == null ? "" : u.sign) + "</p>", null);
            } else if (path.startsWith("/pub/") && state.publication(path.substring(5)) != null) {
                Publication p = state.publication(path.substring(5));
                page = html(p.title, null, "<h1>" + esc(p.title) + "</h1>\n<p>" + esc(p.desc == null ? "" : p.desc) + "</p>", null);
            }
        }
        if (page != null) send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        else if (file != null) send(ex, 200, type, file);
        else send(ex, 404, "text/html; charset=utf-8", html("404", null, "<p>页面不存在</p>", null).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The reader's page: the article in its template, and in #template the ArticleResponse JSON
     * the app's reader takes its header and footer from. Each serving is a read; it goes into the
     * reader's history when the app added customerId and token.
     */
    private String articlePage(String id, User viewer, Map<String, String> q) {
        Article a = state.article(id);
        if (!state.visible(a, viewer)) return null;
        Read r = new Read();
        r.id = Long.parseLong(state.nextId(""));
        r.articleId = a.articleId;
        r.readerId = viewer == null ? null : viewer.customerId;
        r.time = System.currentTimeMillis();
        String from = q.get("from");
        r.source = "native".equals(q.get("av")) ? "app" : "weixin".equals(from) || "weibo".equals(from) ? from : "other";
        state.reads.add(r);
        Body b = a.pub;
        JsonObject json = State.o("code", 0, "desc", "", "data", state.article(a, viewer, false, false));
        return html(b.title, b.templateId, bodyOf(b.content), State.G.toJson(json));
    }

    static String bodyOf(String content) {
        if (content == null) return "";
        int from = content.indexOf("<body>"), to = content.indexOf("</body>");
        return from >= 0 && to > from ? content.substring(from + 6, to) : content;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A page in a template's css; json (Gson escapes < and >) goes into the #template element. */
    private String html(String title, String templateId, String body, String json) {
        Template t = templateId == null ? null : state.templates.get(templateId);
        return "<!doctype html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\">\n"
                + "<title>" + esc(title) + "</title>\n<style>" + (t == null ? "" : t.css) + "</style>\n</head>\n<body>\n"
                + body + "\n"
                + (json == null ? "" : "<script id=\"template\" type=\"application/json\">" + json + "</script>\n")
                + "<script>window.PicBoxShow = function () { return false; }; window.PicBoxClose = function () {};</script>\n"
                + "</body>\n</html>\n";
    }
}
