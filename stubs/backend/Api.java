/* Stand-in for the app's server, which can't be had; see the class comment below. */
package backend;

import backend.State.Article;
import backend.State.Body;
import backend.State.Category;
import backend.State.Comment;
import backend.State.Notice;
import backend.State.Order;
import backend.State.Publication;
import backend.State.Read;
import backend.State.SmsCode;
import backend.State.Template;
import backend.State.Topic;
import backend.State.User;
import backend.State.Withdraw;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static backend.State.o;
import static backend.State.page;

/**
 * Stand-in for the app's server, which can't be had: the paths the app posts JSON to, one method
 * per group of paths. Every answer carries code (0 = ok, > 0 = error with desc) as IBaseRequest
 * reads it; 40030 means a missing or wrong token.
 */
public class Api {

    static final int BAD = 40000, FORBIDDEN = 40001, WRONG_CODE = 40010, NOT_LOGGED_IN = 40030,
            NEED_REAL_NAME = 40065, NEED_WECHAT = 40072;
    /** Withdrawals above this total need a real-name check (WalletPageFragment's dialog says 800). */
    static final int REAL_NAME_LIMIT = 800;
    static final long SMS_VALID_MS = 5 * 60 * 1000L;

    private final State s;
    private final SecureRandom random = new SecureRandom();

    Api(State s) {
        this.s = s;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** The whole answer for a path, or null when the path is unknown. */
    JsonObject handle(String path, JsonObject p) {
        synchronized (s) {
            try {
                String token = str(p, "token");
                User me = s.byToken(token);
                boolean login = path.equals("/zi/user/send_code") || path.equals("/zi/user/login_mobile")
                        || path.equals("/zi/user/register_wechat_full") || path.equals("/zi/user/register_sina");
                if (me == null && token != null && !token.isEmpty() && !login) {
                    throw new Fail(NOT_LOGGED_IN, "登录已失效，请重新登录");
                }
                if (path.startsWith("/zi/user/")) return user(path, p, me);
                if (path.startsWith("/zi/article/") || path.startsWith("/zi/read/") || path.startsWith("/zi/v/")
                        || path.startsWith("/zi/selection/")) return article(path, p, me);
                if (path.startsWith("/zi/comment/")) return comment(path, p, me);
                if (path.startsWith("/zi/favorites_") || path.startsWith("/zi/hot_user/") || path.startsWith("/zi/good_user/")) return follow(path, p, me);
                if (path.startsWith("/zi/search")) return search(path, p, me);
                if (path.startsWith("/zi/recommend/") || path.startsWith("/zi/special/") || path.startsWith("/zi/contribution/")
                        || path.startsWith("/zi/category/")) return topic(path, p, me);
                if (path.startsWith("/zi/publication/")) return publication(path, p, me);
                if (path.startsWith("/zi/pingpay/") || path.startsWith("/zi/ping_transfer/")) return pay(path, p, me);
                if (path.startsWith("/zi/statistics/")) return statistics(path, p, me);
                if (path.startsWith("/zi/template/")) return template(path, p, me);
                return settings(path, p, me);
            } catch (Fail f) {
                return o("code", f.code, "desc", f.getMessage());
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static String str(JsonObject p, String k) {
        JsonElement e = p.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Scalars come as strings or numbers; both are read. */
    static int num(JsonObject p, String k, int def) {
        String v = str(p, k);
        try {
            return v == null || v.trim().isEmpty() ? def : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String req(JsonObject p, String k) {
        String v = str(p, k);
        if (v == null || v.trim().isEmpty()) throw new Fail(BAD, "缺少参数 " + k);
        return v.trim();
    }

    static User need(User me) {
        if (me == null) throw new Fail(NOT_LOGGED_IN, "请先登录");
        return me;
    }

    static JsonObject ok(Object data) {
        return o("code", 0, "desc", "", "data", data);
    }

    static <T> T found(T t, String what) {
        if (t == null) throw new Fail(BAD, what + "不存在");
        return t;
    }

    static int pageNum(JsonObject p) {
        return num(p, "pageNum", 0);
    }

    static int pageSize(JsonObject p) {
        return num(p, "pageSize", 20);
    }

    Article mine(User me, String articleId) {
        Article a = found(s.article(articleId), "文章");
        if (!a.customerId.equals(me.customerId)) throw new Fail(FORBIDDEN, "没有权限");
        return a;
    }

    Publication myPublication(User me, String id) {
        Publication pub = found(s.publication(id), "字刊");
        if (!pub.userId.equals(me.customerId)) throw new Fail(FORBIDDEN, "没有权限");
        return pub;
    }

    List<JsonObject> views(List<Article> list, User me) {
        List<JsonObject> rows = new ArrayList<>();
        for (Article a : list) rows.add(s.article(a, me, false, false));
        return rows;
    }

    static final Comparator<Article> NEWEST = new Comparator<Article>() {
        public int compare(Article x, Article y) {
            return Long.compare(y.firstPublicTime, x.firstPublicTime);
        }
    };

    Comparator<Article> hottest() {
        return new Comparator<Article>() {
            public int compare(Article x, Article y) {
                int c = Integer.compare(s.readCount(y), s.readCount(x));
                return c != 0 ? c : Integer.compare(y.likes.size(), x.likes.size());
            }
        };
    }

    List<Article> byAuthor(String customerId, User viewer) {
        List<Article> list = new ArrayList<>();
        for (Article a : s.published(viewer)) if (a.customerId.equals(customerId)) list.add(a);
        Collections.sort(list, NEWEST);
        return list;
    }

    /** Authors with something published, most followed first. */
    List<User> authors(User viewer) {
        List<User> list = new ArrayList<>();
        for (User u : s.users.values()) if (!byAuthor(u.customerId, viewer).isEmpty()) list.add(u);
        Collections.sort(list, new Comparator<User>() {
            public int compare(User x, User y) {
                return Integer.compare(s.followers(y.customerId).size(), s.followers(x.customerId).size());
            }
        });
        return list;
    }

    JsonObject users(List<User> list, User me, JsonObject p) {
        List<JsonObject> rows = new ArrayList<>();
        for (User u : list) rows.add(s.simpleUser(u, me));
        return ok(page(rows, pageNum(p), pageSize(p)));
    }

    User newUser(String nickname) {
        User u = new User();
        u.customerId = s.nextId("u");
        u.nickname = nickname;
        u.isNew = 1;
        u.createTime = System.currentTimeMillis();
        s.users.put(u.customerId, u);
        return u;
    }

    /** A new token for each login; the login answer is the only one that carries it. */
    JsonObject login(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject answer = ok(s.user(u, true));
        u.isNew = 0;
        return answer;
    }

    static boolean has(String text, String key) {
        return text != null && text.toLowerCase().contains(key.toLowerCase());
    }

    // ---------------------------------------------------------------- user / login / profile

    JsonObject user(String path, JsonObject p, User me) {
        switch (path) {
            case "/zi/user/send_code": {
                SmsCode c = new SmsCode();
                c.code = String.format("%06d", random.nextInt(1000000));
                c.expires = System.currentTimeMillis() + SMS_VALID_MS;
                s.smsCodes.put(req(p, "mobile"), c);
                return ok(null);
            }
            case "/zi/user/login_mobile": {
                String mobile = req(p, "mobile");
                SmsCode c = s.smsCodes.get(mobile);
                if (c == null || c.expires < System.currentTimeMillis() || !c.code.equals(str(p, "code"))) {
                    throw new Fail(WRONG_CODE, "验证码错误");
                }
                s.smsCodes.remove(mobile);
                for (User u : s.users.values()) if (mobile.equals(u.phone)) return login(u);
                User u = newUser("用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
                u.phone = mobile;
                return login(u);
            }
            case "/zi/user/register_wechat_full": {
                String code = req(p, "wxcode");
                for (User u : s.users.values()) if (openId(code).equals(u.wxOpenId)) return login(u);
                String account = account(code);
                User u = newUser("微信用户" + account.substring(Math.max(0, account.length() - 4)));
                u.headImgUrl = "/img/wx-" + u.customerId + ".png"; // the WeChat avatar
                bindWeChat(u, code);
                return login(u);
            }
            case "/zi/user/register_sina": {
                String uid = req(p, "userID");
                for (User u : s.users.values()) if (uid.equals(u.weiboUid)) return login(u);
                User u = newUser(str(p, "name") != null ? str(p, "name") : "微博用户" + uid);
                u.weiboUid = uid;
                u.weibo = str(p, "name");
                u.sex = "m".equals(str(p, "gender")) ? 1 : "f".equals(str(p, "gender")) ? 2 : 0;
                String location = str(p, "location");
                if (location != null) {
                    String[] place = location.split(" ");
                    u.province = place[0];
                    u.city = place.length > 1 ? place[1] : null;
                }
                return login(u);
            }
            case "/zi/user/bind_wechat": {
                need(me);
                String code = req(p, "wxcode");
                for (User u : s.users.values()) {
                    if (u != me && openId(code).equals(u.wxOpenId)) throw new Fail(BAD, "该微信已绑定其他账号");
                }
                bindWeChat(me, code);
                return ok(s.user(me, false));
            }
            case "/zi/user/bind_sina": {
                need(me);
                String uid = req(p, "userID");
                for (User u : s.users.values()) {
                    if (u != me && uid.equals(u.weiboUid)) throw new Fail(BAD, "该微博已绑定其他账号");
                }
                me.weiboUid = uid;
                me.weibo = str(p, "name");
                return ok(s.user(me, false));
            }
            case "/zi/user/transfer": {
                need(me);
                String code = req(p, "wxcode");
                return ok(o("openId", openId(code), "unionId", "unionid-" + account(code)));
            }
            case "/zi/user/get_user_info":
                return ok(s.user(need(me), false));
            case "/zi/user/edit_user": {
                need(me);
                if (p.has("nickname")) {
                    if (str(p, "nickname") == null || str(p, "nickname").trim().isEmpty()) throw new Fail(BAD, "昵称不能为空");
                    me.nickname = str(p, "nickname").trim();
                }
                if (p.has("headImgUrl")) me.headImgUrl = str(p, "headImgUrl");
                if (p.has("sex")) me.sex = num(p, "sex", me.sex);
                if (p.has("sign")) me.sign = str(p, "sign");
                if (p.has("province")) me.province = str(p, "province");
                if (p.has("city")) me.city = str(p, "city");
                return ok(s.user(me, false));
            }
            case "/zi/user/edit_user_real":
                need(me);
                me.cardNum = req(p, "cardNum");
                me.personalName = req(p, "personalName");
                me.isReal = 1;
                return ok(null);
            case "/zi/user/personal_user": {
                User u = found(s.users.get(str(p, "otherId")), "用户");
                int liked = 0, pubs = 0;
                for (Article a : s.published(me)) if (a.likes.containsKey(u.customerId)) liked++;
                // The publications the user subscribes to, which the count's button lists (my_subscribe_pub).
                for (Publication pub : s.publications.values()) if (!pub.deleted && pub.subscribers.containsKey(u.customerId)) pubs++;
                String url = s.base + "/w/per/" + u.customerId;
                return ok(o("personal", o("customerId", u.customerId, "nickname", u.nickname, "headImgUrl", s.abs(u.headImgUrl), "sign", u.sign),
                        "isFavorite", s.follows(me, u.customerId) ? 1 : 0, "articleCount", byAuthor(u.customerId, me).size(),
                        "collectionCount", u.following.size(), "favoriteArticleCount", liked, "publicationCount", pubs,
                        "favoriteUserCount", s.followers(u.customerId).size(), "detailUrl", url, "shareUrl", url + "?from=weixin",
                        "weiboShareUrl", url + "?from=weibo", "linkCopy", url + "?from=link", "sinaTitle", u.nickname + "的创作空间",
                        "weixinTitle", u.nickname + "的创作空间"));
            }
            case "/zi/user/personal_creation_self_v2":
            case "/zi/user/personal_creation_new_v2": {
                User u = path.endsWith("self_v2") ? need(me) : found(s.users.get(str(p, "otherId")), "用户");
                List<JsonObject> pubs = new ArrayList<>();
                for (Publication pub : s.publications.values()) {
                    if (!pub.deleted && pub.userId.equals(u.customerId) && (pub.status == 1 || u == me)) pubs.add(s.publication(pub, me));
                }
                return ok(o("article", page(views(byAuthor(u.customerId, me), me), pageNum(p), pageSize(p)),
                        "publication", page(pubs, 0, Math.max(pubs.size(), 1))));
            }
            case "/zi/user/personal_creation_self":
                return ok(page(views(byAuthor(need(me).customerId, me), me), pageNum(p), pageSize(p)));
            case "/zi/user/personal_other_articles": {
                // The reader passes the article it shows as otherId; more by that article's author.
                String id = str(p, "otherId");
                Article shown = s.article(id);
                List<Article> list = byAuthor(shown != null ? shown.customerId : id, me);
                list.remove(shown);
                return ok(page(views(list, me), 0, 10));
            }
            case "/zi/user/creation_article": {
                need(me);
                List<JsonObject> rows = new ArrayList<>();
                for (Article a : s.articles.values()) {
                    if (!a.deleted && a.customerId.equals(me.customerId) && a.type() != 2) rows.add(s.article(a, me, true, true));
                }
                return ok(page(rows, 0, pageSize(p)));
            }
            case "/zi/user/my_subscribe_v2": {
                need(me);
                List<Article> list = new ArrayList<>();
                List<JsonObject> subscribed = new ArrayList<>();
                for (Publication pub : s.publications.values()) {
                    if (pub.deleted || !pub.subscribers.containsKey(me.customerId)) continue;
                    subscribed.add(s.publication(pub, me));
                    for (String id : pub.articleIds) if (s.visible(s.article(id), me) && !list.contains(s.article(id))) list.add(s.article(id));
                }
                for (Article a : s.published(me)) if (me.following.containsKey(a.customerId) && !list.contains(a)) list.add(a);
                Collections.sort(list, NEWEST);
                List<User> suggested = new ArrayList<>();
                for (User u : authors(me)) if (u != me && !me.following.containsKey(u.customerId)) suggested.add(u);
                List<JsonObject> authorRows = new ArrayList<>();
                for (User u : suggested) authorRows.add(s.simpleUser(u, me));
                JsonObject articles = page(views(list, me), pageNum(p), pageSize(p));
                return ok(o("num", Math.min(3, articles.getAsJsonArray("rows").size()),
                        "publication", pageNum(p) == 0 ? subscribed : new ArrayList<JsonObject>(),
                        "author", page(authorRows, 0, 10), "article", articles));
            }
            case "/zi/user/device": {
                JsonObject device = p.deepCopy();
                device.remove("token");
                s.devices.put(str(p, "deviceId") == null || str(p, "deviceId").isEmpty() ? str(p, "customerId") : str(p, "deviceId"), device);
                if (me != null) me.push = !"0".equals(str(p, "push"));
                return ok(null);
            }
        }
        return null;
    }

    /** The openid of the WeChat account that an auth code stands for. */
    static String openId(String wxcode) {
        return "openid-" + account(wxcode);
    }

    /**
     * The WeChat account of an auth code, as WeChat's server tells it to the app's: the WeChat
     * stand-in's one-time codes name their account before the first '.'; a code with none is an
     * account of its own.
     */
    static String account(String wxcode) {
        int dot = wxcode.indexOf('.');
        return dot < 0 ? wxcode : wxcode.substring(0, dot);
    }

    void bindWeChat(User u, String code) {
        u.wxOpenId = openId(code);
        u.wxUnionId = "unionid-" + account(code);
        u.weChat = u.wxOpenId;
    }

    // ---------------------------------------------------------------- articles / drafts / reads / feeds

    JsonObject article(String path, JsonObject p, User me) {
        switch (path) {
            case "/zi/article/save_draft": {
                need(me);
                String id = str(p, "articleId");
                Article a;
                if (id == null || id.isEmpty()) {
                    a = new Article();
                    a.articleId = s.nextId("a");
                    a.customerId = me.customerId;
                    a.createTime = System.currentTimeMillis();
                    s.articles.put(a.articleId, a);
                } else {
                    Article any = found(s.articles.get(id), "文章");
                    if (!any.customerId.equals(me.customerId)) throw new Fail(FORBIDDEN, "没有权限");
                    // A deleted article answers delTag 1, and the app drops its local copy.
                    if (any.deleted) return ok(o("articleId", id, "delTag", 1));
                    a = any;
                }
                Body b = a.work;
                b.title = str(p, "title");
                b.desc = str(p, "desc");
                b.content = str(p, "content");
                b.coverUrl = str(p, "coverUrl");
                b.illustration = str(p, "illustration");
                if (p.has("templateId")) b.templateId = str(p, "templateId");
                b.origin = num(p, "origin", 0);
                b.tags = new ArrayList<>();
                if (p.get("tagNames") instanceof JsonArray) {
                    for (JsonElement t : p.getAsJsonArray("tagNames")) if (!t.getAsString().trim().isEmpty()) b.tags.add(t.getAsString().trim());
                }
                s.addTags(b.tags);
                a.condition = num(p, "condition", a.condition);
                a.version = Math.max(a.version, num(p, "version", 0)) + 1;
                a.updateTime = System.currentTimeMillis();
                if ("1".equals(str(p, "action"))) {
                    a.pub = b.copy();
                    a.hasDraft = false;
                    a.publicTime = a.updateTime;
                    if (a.firstPublicTime == 0) a.firstPublicTime = a.updateTime;
                    return ok(s.article(a, me, false, false));
                }
                a.hasDraft = a.pub != null;
                return ok(s.article(a, me, true, false));
            }
            case "/zi/article/delete_draft": {
                // The draft goes; a published article keeps its published copy.
                Article a = mine(need(me), str(p, "articleId"));
                if (a.pub == null) {
                    a.deleted = true;
                } else {
                    a.hasDraft = false;
                    a.work = a.pub.copy();
                }
                return ok(null);
            }
            case "/zi/article/delete":
                mine(need(me), str(p, "articleId")).deleted = true;
                return ok(null);
            case "/zi/article/change_self_visible":
                mine(need(me), str(p, "articleId")).condition = num(p, "condition", 0);
                return ok(null);
            case "/zi/article/get_app":
                return ok(s.article(mine(need(me), str(p, "articleId")), me, true, true));
            case "/zi/article/rank": {
                List<Article> list = s.published(null);
                Collections.sort(list, hottest());
                return ok(page(views(list, me), pageNum(p), pageSize(p)));
            }
            case "/zi/read/get_read_history": {
                need(me);
                List<JsonObject> rows = new ArrayList<>();
                List<String> seen = new ArrayList<>();
                for (int i = s.reads.size() - 1; i >= 0; i--) {
                    Read r = s.reads.get(i);
                    if (r.hidden || !me.customerId.equals(r.readerId) || seen.contains(r.articleId)) continue;
                    seen.add(r.articleId);
                    Article a = s.article(r.articleId);
                    if (!s.visible(a, me)) continue;
                    JsonObject row = s.article(a, me, false, false);
                    row.addProperty("id", r.id);
                    rows.add(row);
                }
                return ok(page(rows, pageNum(p), pageSize(p)));
            }
            case "/zi/read/delete": {
                need(me);
                Read gone = null;
                for (Read r : s.reads) if (String.valueOf(r.id).equals(str(p, "readId")) && me.customerId.equals(r.readerId)) gone = r;
                found(gone, "阅读记录");
                for (Read r : s.reads) if (me.customerId.equals(r.readerId) && r.articleId.equals(gone.articleId)) r.hidden = true;
                return ok(null);
            }
            case "/zi/v/getVideo": {
                String url = str(p, "url");
                if (url == null || !url.trim().matches("https?://\\S+")) throw new Fail(BAD, "无法识别的视频地址");
                return ok(o("iframe", "<iframe src=\"" + url.trim().replace("\"", "%22") + "\" frameborder=\"0\" allowfullscreen></iframe>",
                        "type", "iframe", "title", url.trim()));
            }
            case "/zi/selection/article/get_v2": {
                List<Article> picks = new ArrayList<>();
                for (Article a : s.published(me)) if (a.onlineTime > 0) picks.add(a);
                Collections.sort(picks, new Comparator<Article>() {
                    public int compare(Article x, Article y) {
                        return Long.compare(y.onlineTime, x.onlineTime);
                    }
                });
                List<JsonObject> pubs = new ArrayList<>();
                for (Publication pub : s.publications.values()) if (!pub.deleted && pub.status == 1 && pubs.size() < 5) pubs.add(s.publication(pub, me));
                boolean first = pageNum(p) == 0;
                return ok(o("banner", first && !s.banners.isEmpty() ? s.banner(s.banners.get(0)) : null,
                        "publications", first ? pubs : null, "articleListPageList", page(views(picks, me), pageNum(p), pageSize(p))));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- comments

    JsonObject comment(String path, JsonObject p, User me) {
        switch (path) {
            case "/zi/comment/list": {
                Article a = found(s.article(str(p, "tid")), "文章");
                List<Comment> list = s.comments(a.articleId);
                Collections.reverse(list);
                List<JsonObject> rows = new ArrayList<>();
                for (Comment c : list) rows.add(s.comment(c));
                JsonObject pg = page(rows, pageNum(p), pageSize(p));
                return ok(o("contentUid", a.customerId, "totalPages", pg.get("totalPage"), "total", pg.get("total"),
                        "pageNumber", pg.get("pageNum"), "pageSize", pg.get("pageSize"), "data", pg.get("rows")));
            }
            case "/zi/comment/addComments": {
                need(me);
                Article a = s.article(str(p, "tid"));
                if (!s.visible(a, me)) throw new Fail(BAD, "文章不存在");
                Comment c = new Comment();
                c.commentId = s.nextId("m");
                c.articleId = a.articleId;
                c.uid = me.customerId;
                c.content = req(p, "content");
                c.device = str(p, "device");
                c.time = System.currentTimeMillis();
                String parent = str(p, "id"), toUid = str(p, "toUid");
                if (parent != null && !parent.isEmpty()) c.parentId = parent;
                if (toUid != null && s.users.containsKey(toUid)) c.toUid = toUid;
                s.comments.add(c);
                if (c.toUid != null && !c.toUid.equals(a.customerId)) s.notify(c.toUid, "comment_at", me, c.content, a.articleId, null, 0);
                s.notify(a.customerId, c.toUid != null && c.toUid.equals(a.customerId) ? "comment_at" : "comment", me, c.content, a.articleId, null, 0);
                return ok(s.comment(c));
            }
            case "/zi/comment/delete": {
                need(me);
                Comment c = null;
                for (Comment x : s.comments) if (!x.deleted && x.commentId.equals(str(p, "commentId"))) c = x;
                found(c, "评论");
                Article a = s.articles.get(c.articleId);
                if (!c.uid.equals(me.customerId) && !a.customerId.equals(me.customerId)) throw new Fail(FORBIDDEN, "没有权限");
                c.deleted = true;
                return ok(null);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- likes / follows / author lists

    JsonObject follow(String path, JsonObject p, User me) {
        switch (path) {
            case "/zi/favorites_article/favorite": {
                need(me);
                Article a = s.article(str(p, "articleId"));
                if (!s.visible(a, me)) throw new Fail(BAD, "文章不存在");
                if ("1".equals(str(p, "isFavorite"))) {
                    if (!a.likes.containsKey(me.customerId)) {
                        a.likes.put(me.customerId, System.currentTimeMillis());
                        s.notify(a.customerId, "favorite_article", me, null, a.articleId, null, 0);
                    }
                } else {
                    a.likes.remove(me.customerId);
                }
                return ok(o("favoriteCount", a.likes.size(), "isFavorite", a.likes.containsKey(me.customerId) ? 1 : 0, "desc", ""));
            }
            case "/zi/favorites_article/articles": {
                final String uid = req(p, "otherId");
                List<Article> list = new ArrayList<>();
                for (Article a : s.published(me)) if (a.likes.containsKey(uid)) list.add(a);
                Collections.sort(list, new Comparator<Article>() {
                    public int compare(Article x, Article y) {
                        return Long.compare(y.likes.get(uid), x.likes.get(uid));
                    }
                });
                List<JsonObject> rows = new ArrayList<>();
                for (Article a : list) {
                    JsonObject row = s.article(a, me, false, false);
                    row.addProperty("favoriteTime", a.likes.get(uid));
                    row.addProperty("favoriteTimeStr", State.day(a.likes.get(uid)));
                    rows.add(row);
                }
                return ok(page(rows, pageNum(p), pageSize(p)));
            }
            case "/zi/favorites_user/favorite": {
                need(me);
                User u = found(s.users.get(str(p, "favoriteUserId")), "用户");
                if (u == me) throw new Fail(BAD, "不能关注自己");
                if ("1".equals(str(p, "isFavorite"))) {
                    if (!me.following.containsKey(u.customerId)) {
                        me.following.put(u.customerId, System.currentTimeMillis());
                        s.notify(u.customerId, "follower", me, null, null, null, 0);
                    }
                } else {
                    me.following.remove(u.customerId);
                }
                return ok(o("isFavorite", me.following.containsKey(u.customerId) ? 1 : 0, "desc", ""));
            }
            case "/zi/favorites_user/my_collect": {
                User u = found(s.users.get(str(p, "otherId")), "用户");
                List<User> list = new ArrayList<>();
                for (String id : u.following.keySet()) list.add(0, s.users.get(id));
                return users(list, me, p);
            }
            case "/zi/favorites_user/favorite_me": {
                final User u = found(s.users.get(str(p, "otherId")), "用户");
                List<User> list = s.followers(u.customerId);
                Collections.sort(list, new Comparator<User>() {
                    public int compare(User x, User y) {
                        return Long.compare(y.following.get(u.customerId), x.following.get(u.customerId));
                    }
                });
                return users(list, me, p);
            }
            case "/zi/hot_user/get":
                return users(authors(me), me, p);
            case "/zi/good_user/get": {
                // Newest authors first.
                List<User> list = authors(me);
                Collections.sort(list, new Comparator<User>() {
                    public int compare(User x, User y) {
                        return Long.compare(y.createTime, x.createTime);
                    }
                });
                return users(list, me, p);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- search

    List<Article> findArticles(String key, User me) {
        List<Article> list = new ArrayList<>();
        for (Article a : s.published(me)) {
            if (has(a.pub.title, key) || has(a.pub.desc, key) || has(String.join(",", a.pub.tags), key)) list.add(a);
        }
        Collections.sort(list, NEWEST);
        return list;
    }

    List<JsonObject> findAuthors(String key, User me) {
        List<JsonObject> rows = new ArrayList<>();
        for (User u : s.users.values()) if (has(u.nickname, key)) rows.add(s.simpleUser(u, me));
        return rows;
    }

    List<JsonObject> findTags(String key) {
        List<JsonObject> rows = new ArrayList<>();
        for (Category c : s.categories.values()) {
            if (has(c.name, key) || has(c.englishName, key)) rows.add(o("id", c.id, "name", c.name, "groups", c.groups, "desc", c.desc));
        }
        return rows;
    }

    List<JsonObject> findPublications(String key, User me) {
        List<JsonObject> rows = new ArrayList<>();
        for (Publication pub : s.publications.values()) {
            if (!pub.deleted && pub.status == 1 && (has(pub.title, key) || has(pub.desc, key) || has(pub.keywords, key))) rows.add(s.publication(pub, me));
        }
        return rows;
    }

    JsonObject search(String path, JsonObject p, User me) {
        String key = str(p, "keyword") == null ? "" : str(p, "keyword").trim();
        switch (path) {
            case "/zi/search":
                return ok(o("articles", page(views(findArticles(key, me), me), 0, 20).get("rows"),
                        "tags", page(findTags(key), 0, 20).get("rows"), "authors", page(findAuthors(key, me), 0, 20).get("rows"),
                        "publications", page(findPublications(key, me), 0, 20).get("rows")));
            case "/zi/search/moreArticles":
                return ok(o("articles", page(views(findArticles(key, me), me), pageNum(p), pageSize(p)).get("rows")));
            case "/zi/search/moreUser":
                return ok(o("authors", page(findAuthors(key, me), pageNum(p), pageSize(p)).get("rows")));
            case "/zi/search/morePublication":
                return ok(page(findPublications(key, me), pageNum(p), pageSize(p)));
            case "/zi/search/moreTag": {
                JsonObject pg = page(findTags(str(p, "name") == null ? "" : str(p, "name").trim()), pageNum(p), pageSize(p));
                return o("code", 0, "desc", "", "totalPages", pg.get("totalPage"), "total", pg.get("total"),
                        "pageNumber", pg.get("pageNum"), "pageSize", pg.get("pageSize"), "data", o("rows", pg.get("rows")));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- topics / categories / tags

    JsonObject topic(String path, JsonObject p, User me) {
        switch (path) {
            case "/zi/recommend/topics": {
                JsonArray banners = new JsonArray(), topics = new JsonArray();
                for (State.Banner b : s.banners) banners.add(s.banner(b));
                for (Topic t : s.topics.values()) if (t.recommend) topics.add(s.topic(t, me));
                return ok(o("banners", banners, "topic", topics));
            }
            case "/zi/recommend/topics_v2":
            case "/zi/contribution/list": {
                JsonArray topics = new JsonArray();
                for (Topic t : s.topics.values()) if (path.endsWith("v2") || t.isAllowUser == 1) topics.add(s.topic(t, me));
                return ok(topics);
            }
            case "/zi/special/content": {
                Topic t = found(s.topics.get(str(p, "specialId")), "专题");
                JsonObject data = s.topicPage(t);
                List<Article> list = new ArrayList<>();
                for (String id : t.articleIds) if (s.visible(s.article(id), me)) list.add(s.article(id));
                data.add("contents", State.G.toJsonTree(views(list, me)));
                return ok(data);
            }
            case "/zi/contribution/submission": {
                JsonArray ids = new JsonArray();
                for (Topic t : s.topics.values()) if (t.articleIds.contains(str(p, "articleId"))) ids.add(t.topicId);
                return ok(ids);
            }
            case "/zi/contribution/topic": {
                Article a = mine(need(me), str(p, "contentId"));
                Topic t = found(s.topics.get(str(p, "topicId")), "专题");
                if (a.pub == null) throw new Fail(BAD, "文章还没有发表");
                if (t.isAllowUser != 1) throw new Fail(BAD, "该专题不接受投稿");
                if (!t.articleIds.contains(a.articleId)) t.articleIds.add(a.articleId);
                return ok(null);
            }
            case "/zi/category/tags": {
                List<JsonObject> rows = new ArrayList<>();
                for (Category c : s.categories.values()) {
                    rows.add(o("categoryId", c.id, "name", c.name, "englishName", c.englishName, "groups", c.groups,
                            "icon", s.abs(c.icon), "desc", c.desc, "recommend", c.recommend));
                }
                return ok(page(rows, 0, Math.max(rows.size(), 1)));
            }
            case "/zi/category/get":
                return ok(category(found(s.category(str(p, "categoryId"), str(p, "name")), "标签"), me));
            case "/zi/category/articles":
            case "/zi/category/hot_articles": {
                Category c = found(s.category(str(p, "categoryId"), str(p, "name")), "标签");
                List<Article> list = new ArrayList<>();
                for (Article a : s.published(me)) if (a.pub.tags.contains(c.name)) list.add(a);
                Collections.sort(list, path.endsWith("hot_articles") ? hottest() : NEWEST);
                return ok(page(views(list, me), pageNum(p), pageSize(p)));
            }
            case "/zi/category/select": {
                String name = str(p, "name") == null ? "" : str(p, "name").trim();
                List<JsonObject> rows = new ArrayList<>();
                for (Category c : s.categories.values()) if (has(c.name, name)) rows.add(category(c, me));
                JsonObject pg = page(rows, pageNum(p), pageSize(p));
                return o("code", 0, "desc", "", "pageNumber", pg.get("pageNum"), "pageSize", pg.get("pageSize"),
                        "total", pg.get("total"), "totalPages", pg.get("totalPage"), "data", o("rows", pg.get("rows")));
            }
            case "/zi/category/default_tags": {
                JsonArray names = new JsonArray();
                for (Category c : s.categories.values()) if (c.recommend) names.add(c.name);
                return ok(names);
            }
        }
        return null;
    }

    JsonObject category(Category c, User me) {
        int count = 0;
        for (Article a : s.published(me)) if (a.pub.tags.contains(c.name)) count++;
        return o("id", c.id, "name", c.name, "englishName", c.englishName, "icon", s.abs(c.icon), "description", c.desc,
                "recommend", c.recommend, "count", count);
    }

    // ---------------------------------------------------------------- publications

    JsonObject publication(String path, JsonObject p, User me) {
        switch (path) {
            case "/zi/publication/add":
            case "/zi/publication/update": {
                need(me);
                Publication pub;
                if (path.endsWith("add")) {
                    pub = new Publication();
                    pub.publicationId = s.nextId("p");
                    pub.userId = me.customerId;
                    pub.createTime = System.currentTimeMillis();
                } else {
                    pub = myPublication(me, str(p, "id"));
                }
                pub.title = req(p, "title");
                pub.desc = str(p, "desc");
                pub.keywords = str(p, "keywords");
                pub.coverUrl = str(p, "coverUrl");
                pub.illustration = str(p, "illustration");
                pub.price = Math.max(0, num(p, "price", 0));
                pub.updateTime = System.currentTimeMillis();
                s.publications.put(pub.publicationId, pub);
                return ok(s.publication(pub, me));
            }
            case "/zi/publication/get": {
                Publication pub = found(s.publication(str(p, "id")), "字刊");
                if (me == null || !me.customerId.equals(pub.userId)) pub.views.add(System.currentTimeMillis());
                return ok(s.publication(pub, me));
            }
            case "/zi/publication/delete":
                myPublication(need(me), str(p, "publicationId")).deleted = true;
                return ok(null);
            case "/zi/publication/release": {
                // Free ones go out at once; priced ones wait for review (status 2).
                Publication pub = myPublication(need(me), str(p, "id"));
                if (articles(pub, me).isEmpty()) throw new Fail(BAD, "字刊还没有文章");
                pub.status = pub.price == 0 ? 1 : 2;
                if (pub.status == 1 && pub.firstPublicTime == 0) pub.firstPublicTime = System.currentTimeMillis();
                return ok(null);
            }
            case "/zi/publication/order_type":
                myPublication(need(me), str(p, "id")).orderType = "asc".equals(str(p, "orderType")) ? "asc" : "desc";
                return ok(null);
            case "/zi/publication/article_add": {
                Publication pub = myPublication(need(me), str(p, "publicationId"));
                for (String id : req(p, "articleId").split(",")) {
                    Article a = mine(me, id.trim());
                    if (a.pub == null) throw new Fail(BAD, "文章还没有发表");
                    if (!pub.articleIds.contains(a.articleId)) pub.articleIds.add(a.articleId);
                }
                pub.updateTime = System.currentTimeMillis();
                return ok(null);
            }
            case "/zi/publication/article_del": {
                Publication pub = myPublication(need(me), str(p, "publicationId"));
                pub.articleIds.remove(str(p, "articleId"));
                if (str(p, "articleId").equals(pub.freeArticleId)) pub.freeArticleId = null;
                return ok(null);
            }
            case "/zi/publication/is_free": {
                // No publicationId is sent: the free article is set in the own publication holding it.
                need(me);
                String id = req(p, "articleId");
                Publication pub = null;
                for (Publication x : s.publications.values()) if (!x.deleted && x.userId.equals(me.customerId) && x.articleIds.contains(id)) pub = x;
                found(pub, "字刊").freeArticleId = id;
                return ok(null);
            }
            case "/zi/publication/pub_artilce": {
                Publication pub = found(s.publication(str(p, "publicationId")), "字刊");
                return ok(page(views(articles(pub, me), me), pageNum(p), pageSize(p)));
            }
            case "/zi/publication/pub_artilce_free": {
                Publication pub = found(s.publication(str(p, "publicationId")), "字刊");
                List<Article> free = new ArrayList<>();
                if (s.visible(s.article(pub.freeArticleId), me)) free.add(s.article(pub.freeArticleId));
                return ok(views(free, me));
            }
            case "/zi/publication/my_publication":
            case "/zi/publication/my_subscribe_pub": {
                String uid = path.endsWith("my_publication") ? need(me).customerId : req(p, "otherId");
                List<JsonObject> rows = new ArrayList<>();
                for (Publication pub : s.publications.values()) {
                    if (pub.deleted) continue;
                    if (path.endsWith("my_publication") ? pub.userId.equals(uid) : pub.subscribers.containsKey(uid)) rows.add(s.publication(pub, me));
                }
                return ok(page(rows, pageNum(p), pageSize(p)));
            }
            case "/zi/publication/add_subscribe": {
                // data 1 = subscribed; 0 = subscribed but the price is still to pay.
                Publication pub = found(s.publication(str(p, "publicationId")), "字刊");
                if (!pub.subscribers.containsKey(need(me).customerId)) {
                    pub.subscribers.put(me.customerId, System.currentTimeMillis());
                    s.notify(pub.userId, "publication_user", me, null, null, pub.publicationId, 0);
                }
                return ok(pub.price == 0 || s.paidFor(me, pub) ? 1 : 0);
            }
            case "/zi/publication/my_subscribe_del":
                found(s.publication(str(p, "publicationId")), "字刊").subscribers.remove(need(me).customerId);
                return ok(0);
            case "/zi/publication/pub_pay_list": {
                need(me);
                List<JsonObject> rows = new ArrayList<>();
                for (Order o : s.orders) if (o.paid && "publication".equals(o.kind) && o.payerId.equals(me.customerId)) rows.add(0, s.payInfo(o));
                return ok(page(rows, pageNum(p), pageSize(p)));
            }
            case "/zi/publication/st/rank": {
                Publication pub = myPublication(need(me), str(p, "publicationId"));
                List<long[]> events = new ArrayList<>();
                String type = String.valueOf(str(p, "type"));
                if (type.equals("PUBLICATONREADCOUNT")) for (long t : pub.views) events.add(new long[]{t, 1});
                if (type.equals("PUBLICATIONORDER")) for (long t : pub.subscribers.values()) events.add(new long[]{t, 1});
                if (type.equals("PUBLICATIONINCOME")) {
                    for (Order o : s.orders) if (o.paid && o.payId.equals(pub.publicationId)) events.add(new long[]{o.payTime, o.amount});
                }
                return ok(chart(str(p, "dayType"), events, pub.createTime));
            }
        }
        return null;
    }

    /** The publication's articles that the viewer may see, in its chosen order. */
    List<Article> articles(Publication pub, User me) {
        List<Article> list = new ArrayList<>();
        for (String id : pub.articleIds) if (s.visible(s.article(id), me)) list.add(s.article(id));
        if (!"asc".equals(pub.orderType)) Collections.reverse(list);
        return list;
    }

    // ---------------------------------------------------------------- payments / wallet / withdraw

    JsonObject pay(String path, JsonObject p, User me) {
        if (!path.equals("/zi/pingpay/paylist_by_id")) need(me);
        switch (path) {
            case "/zi/pingpay/reward":
            case "/zi/pingpay/reward_pub": {
                need(me);
                Order o = new Order();
                o.orderNo = s.nextId("o");
                o.payerId = me.customerId;
                o.payId = req(p, "payId");
                o.channel = str(p, "channel");
                o.createTime = System.currentTimeMillis();
                String subject;
                if (path.endsWith("reward")) {
                    Article a = s.article(o.payId);
                    if (!s.visible(a, me)) throw new Fail(BAD, "文章不存在");
                    o.kind = "article";
                    o.toUserId = a.customerId;
                    o.amount = num(p, "amount", 0);
                    subject = a.pub.title;
                } else {
                    Publication pub = found(s.publication(o.payId), "字刊");
                    o.kind = "publication";
                    o.toUserId = pub.userId;
                    o.amount = pub.price;
                    subject = pub.title;
                }
                if (o.amount <= 0) throw new Fail(BAD, "金额不正确");
                s.orders.add(o);
                // A Ping++ charge for the SDK; nothing pays it, so the order stays unpaid.
                long now = o.createTime / 1000;
                return ok(o("id", "ch_" + o.orderNo, "object", "charge", "created", now, "livemode", false, "paid", false,
                        "refunded", false, "app", "app_zilihj", "channel", o.channel, "order_no", o.orderNo, "client_ip", "127.0.0.1",
                        "amount", o.amount * 100, "amount_settle", o.amount * 100, "currency", "cny", "subject", subject,
                        "body", subject, "time_expire", now + 7200, "amount_refunded", 0, "credential", o("object", "credential")));
            }
            case "/zi/pingpay/paylist_by_id": {
                String id = req(p, "payId");
                List<JsonObject> rows = new ArrayList<>();
                int total = 0;
                for (Order o : s.orders) {
                    if (o.paid && "article".equals(o.kind) && o.payId.equals(id)) {
                        rows.add(0, s.payInfo(o));
                        total += o.amount;
                    }
                }
                return ok(o("totalMoney", total, "article", page(rows, pageNum(p), pageSize(p))));
            }
            case "/zi/pingpay/my_pay_list":
            case "/zi/pingpay/my_pay_time": {
                // What I paid; what was paid to me.
                boolean paidByMe = path.endsWith("my_pay_list");
                List<JsonObject> rows = new ArrayList<>();
                for (Order o : s.orders) {
                    if (!o.paid || !(paidByMe ? o.payerId : o.toUserId).equals(me.customerId)) continue;
                    JsonObject info = s.payInfo(o);
                    // The wallet takes a row with a title as a date header, so a payer's row has none.
                    if (!paidByMe) info.remove("title");
                    rows.add(0, info);
                }
                return ok(page(rows, pageNum(p), pageSize(p)));
            }
            case "/zi/pingpay/my_pay_article": {
                Map<String, JsonObject> byItem = new LinkedHashMap<>();
                for (int i = s.orders.size() - 1; i >= 0; i--) {
                    Order o = s.orders.get(i);
                    if (!o.paid || !o.toUserId.equals(me.customerId)) continue;
                    JsonObject info = s.payInfo(o);
                    if (!byItem.containsKey(o.payId)) byItem.put(o.payId, o("title", info.get("title"), "currency", "CNY", "userInfo", new JsonArray()));
                    info.remove("title");  // a payer's row; the item's title heads them
                    byItem.get(o.payId).getAsJsonArray("userInfo").add(info);
                }
                return ok(page(new ArrayList<>(byItem.values()), pageNum(p), pageSize(p)));
            }
            case "/zi/ping_transfer/total": {
                need(me);
                int income = s.income(me.customerId), paid = 0;
                for (Order o : s.orders) if (o.paid && o.payerId.equals(me.customerId)) paid += o.amount;
                return ok(o("totalMoney", income, "remainMoney", income - s.withdrawn(me.customerId, "paid"),
                        "payMoney", paid, "gotMoney", s.withdrawn(me.customerId, "paid"),
                        "checkMoney", s.withdrawn(me.customerId, "pending"), "currency", "CNY",
                        "desc", "提现将转入已绑定的微信账户，审核通过后到账；累计提现超过 " + REAL_NAME_LIMIT + " 需要实名认证。"));
            }
            case "/zi/ping_transfer/list": {
                List<JsonObject> rows = new ArrayList<>();
                for (Withdraw w : s.withdraws) {
                    if (!w.userId.equals(me.customerId)) continue;
                    rows.add(0, o("pingId", w.pingId, "amount", w.amount, "channel", w.channel, "transferAccount", me.wxOpenId,
                            "orderno", w.pingId, "currency", "CNY", "createTime", w.createTime, "updateTime", w.updateTime,
                            "userId", w.userId, "status", w.status));
                }
                return ok(page(rows, pageNum(p), pageSize(p)));
            }
            case "/zi/ping_transfer/check_android":
            case "/zi/ping_transfer/check":
                checkWithdraw(need(me), num(p, "amount", 0));
                // A named account must be the bound WeChat one (its open id).
                String account = str(p, "transferAccount");
                if (account != null && !account.isEmpty() && !account.equals(me.wxOpenId)) throw new Fail(BAD, "提现账户与绑定的微信不符");
                return o("code", 0, "desc", "", "openId", me.wxOpenId, "unionId", me.wxUnionId);
            case "/zi/ping_transfer/android": {
                int amount = num(p, "amount", 0);
                checkWithdraw(need(me), amount);
                // The transfer to WeChat is not made here; the record waits as "pending".
                Withdraw w = new Withdraw();
                w.pingId = s.nextId("tr");
                w.userId = me.customerId;
                w.amount = amount;
                w.channel = str(p, "channel");
                w.status = "pending";
                w.createTime = w.updateTime = System.currentTimeMillis();
                s.withdraws.add(w);
                return ok(null);
            }
        }
        return null;
    }

    /** 40072: no WeChat bound; 40065: past the real-name limit unverified; then the balance. */
    void checkWithdraw(User me, int amount) {
        if (me.wxOpenId == null) throw new Fail(NEED_WECHAT, "请先绑定微信");
        int done = s.withdrawn(me.customerId, "paid", "pending");
        if (me.isReal == 0 && done + amount > REAL_NAME_LIMIT) throw new Fail(NEED_REAL_NAME, "累计提现超过 " + REAL_NAME_LIMIT + "，请先实名认证");
        if (amount <= 0 || amount > s.income(me.customerId) - done) throw new Fail(BAD, "可提现余额不足");
    }

    // ---------------------------------------------------------------- statistics

    static final List<String> STAT_TYPES = Arrays.asList("ARTICLECOUNT", "ARTICLEREADCOUNT", "LIKEARTICLECOUNT", "COMMENTCOUNT");

    /** {time, weight} of each event of one kind on the user's published articles. */
    List<long[]> events(User me, String type, String articleId) {
        List<long[]> list = new ArrayList<>();
        for (Article a : byAuthor(me.customerId, me)) {
            if (articleId != null && !articleId.equals(a.articleId)) continue;
            if (type.equals("ARTICLECOUNT")) list.add(new long[]{a.firstPublicTime, 1});
            if (type.equals("ARTICLEREADCOUNT")) for (Read r : s.reads) if (r.articleId.equals(a.articleId)) list.add(new long[]{r.time, 1});
            if (type.equals("LIKEARTICLECOUNT")) for (long t : a.likes.values()) list.add(new long[]{t, 1});
            if (type.equals("COMMENTCOUNT")) for (Comment c : s.comments(a.articleId)) list.add(new long[]{c.time, 1});
        }
        return list;
    }

    /** {first ms, last ms} of the period: today, the last 7, 14 or 31 days, or since the start. */
    static long[] period(String dayType, long start) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int back = "WEEK1".equals(dayType) ? 6 : "WEEK2".equals(dayType) ? 13 : "MONTH1".equals(dayType) ? 30 : 0;
        c.add(Calendar.DAY_OF_MONTH, -back);
        long from = "ALL".equals(dayType) ? Math.min(start, c.getTimeInMillis()) : c.getTimeInMillis();
        return new long[]{from, System.currentTimeMillis()};
    }

    static int sum(List<long[]> events, long[] period) {
        int n = 0;
        for (long[] e : events) if (e[0] >= period[0] && e[0] <= period[1]) n += e[1];
        return n;
    }

    /** StatisticsChartWrapper: the days of the period that have events, with their counts. */
    static JsonObject chart(String dayType, List<long[]> events, long start) {
        long[] period = period(dayType, start);
        Map<String, Integer> days = new TreeMap<>();
        for (long[] e : events) {
            if (e[0] < period[0] || e[0] > period[1]) continue;
            String d = State.day(e[0]);
            days.put(d, (days.containsKey(d) ? days.get(d) : 0) + (int) e[1]);
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Integer> d : days.entrySet()) data.add(o("date", d.getKey(), "count", d.getValue()));
        return o("beginTime", State.fmt("yyyy年MM月dd日", period[0]), "endTime", State.fmt("yyyy年MM月dd日", period[1]), "data", data);
    }

    JsonObject statistics(String path, JsonObject p, User me) {
        need(me);
        switch (path) {
            case "/zi/statistics/allCountStatistic": {
                long[] period = period(str(p, "dayType"), me.createTime);
                JsonObject stat = new JsonObject();
                for (String type : STAT_TYPES) stat.addProperty(type, sum(events(me, type, null), period));
                return ok(o("beginTime", State.fmt("yyyy年MM月dd日", period[0]), "endTime", State.fmt("yyyy年MM月dd日", period[1]), "statistic", stat));
            }
            case "/zi/statistics/countStatisticByType":
                return ok(chart(str(p, "dayType"), events(me, String.valueOf(str(p, "type")), null), me.createTime));
            case "/zi/statistics/countRankByType": {
                List<JsonObject> rank = new ArrayList<>();
                for (Article a : byAuthor(me.customerId, me)) {
                    int count = events(me, String.valueOf(str(p, "type")), a.articleId).size();
                    rank.add(o("articleId", a.articleId, "title", a.pub.title, "count", count));
                }
                Collections.sort(rank, new Comparator<JsonObject>() {
                    public int compare(JsonObject x, JsonObject y) {
                        return Integer.compare(y.get("count").getAsInt(), x.get("count").getAsInt());
                    }
                });
                return ok(o("rank", rank));
            }
            case "/zi/statistics/articleFromStatistic": {
                JsonArray rows = new JsonArray();
                for (Article a : byAuthor(me.customerId, me)) {
                    JsonObject row = o("title", a.pub.title, "articleId", a.articleId, "total", 0, "weixin", 0, "app", 0, "weibo", 0, "other", 0);
                    for (Read r : s.reads) {
                        if (!r.articleId.equals(a.articleId)) continue;
                        row.addProperty("total", row.get("total").getAsInt() + 1);
                        row.addProperty(r.source, row.get(r.source).getAsInt() + 1);
                    }
                    rows.add(row);
                }
                return ok(rows);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- templates

    JsonObject template(String path, JsonObject p, User me) {
        List<JsonObject> rows = new ArrayList<>();
        switch (path) {
            case "/zi/template/get":
                for (Template t : s.templates.values()) if (t.isPrivate == 0) rows.add(s.template(t));
                return ok(page(rows, pageNum(p), pageSize(p)));
            case "/zi/template/get_safety_template":
                for (String id : need(me).templates) rows.add(s.template(s.templates.get(id)));
                return ok(page(rows, 0, Math.max(rows.size(), 1)));
            case "/zi/template/check_safety_template": {
                String code = req(p, "safetyCode");
                need(me);
                for (Template t : s.templates.values()) {
                    if (code.equalsIgnoreCase(t.safetyCode)) {
                        me.templates.add(t.templateId);
                        return ok(s.template(t));
                    }
                }
                throw new Fail(BAD, "兑换码无效");
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- settings / feedback / notices / upload

    JsonObject settings(String path, JsonObject p, User me) {
        switch (path) {
            case "/zi/settings/android_info": {
                JsonObject info = s.update.deepCopy();
                if (info.has("downloadUrl")) info.addProperty("downloadUrl", s.abs(info.get("downloadUrl").getAsString()));
                return ok(info);
            }
            case "/zi/settings/configure":
                return ok(s.configure);
            case "/zi/settings/push":
                if (me != null) me.push = p.has("status") && p.get("status").getAsBoolean();
                return ok(null);
            case "/zi/feedback": {
                req(p, "content");
                JsonObject f = p.deepCopy();
                f.remove("token");
                f.addProperty("time", System.currentTimeMillis());
                s.feedbacks.add(f);
                return ok(null);
            }
            case "/zi/notice/center": {
                need(me);
                List<JsonObject> rows = new ArrayList<>();
                for (Notice n : s.notices) {
                    if (n.noticeId.equals(str(p, "noticeId"))) rows.clear();
                    else if (n.toUserId.equals(me.customerId)) rows.add(0, s.notice(n));
                }
                return ok(page(rows, pageNum(p), pageSize(p)).get("rows"));
            }
        }
        return null;
    }

    /** /zi/picture/upload: the multipart form's fields and its "file" part. */
    JsonObject upload(Map<String, String> fields, String fileName, byte[] file) {
        synchronized (s) {
            User me = s.byToken(fields.get("token"));
            if (me == null) return o("code", NOT_LOGGED_IN, "desc", "请先登录");
            if (file == null || file.length == 0) return o("code", BAD, "desc", "缺少参数 file");
            String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".png";
            String path = "/img/up/" + s.nextId("i") + ext;
            s.images.put(path, file);
            return ok(o("url", s.base + path));
        }
    }
}
