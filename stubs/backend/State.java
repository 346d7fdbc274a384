/* Stand-in for the app's server, which can't be had; see the class comment below. */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's server, which can't be had: everything that server keeps, held in memory,
 * and the JSON shapes the app's response classes read, built from it. Every answer is computed
 * from these records; nothing is canned. Tests read and change it through BackendServer.state().
 */
public class State {

    static final Gson G = new Gson();

    /** Base URL of the running server; absolute URLs in answers start with it. */
    public String base = "";

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Article> articles = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Read> reads = new ArrayList<>();
    public final Map<String, Publication> publications = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Withdraw> withdraws = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final Map<String, Topic> topics = new LinkedHashMap<>();
    public final List<Banner> banners = new ArrayList<>();
    public final Map<String, Category> categories = new LinkedHashMap<>();
    public final Map<String, Template> templates = new LinkedHashMap<>();
    public final List<JsonObject> feedbacks = new ArrayList<>();
    public final Map<String, JsonObject> devices = new HashMap<>();
    /** mobile -> the code the SMS stand-in "sent" and when it expires. */
    public final Map<String, SmsCode> smsCodes = new HashMap<>();
    /** Uploaded images by path under /img/. */
    public final Map<String, byte[]> images = new HashMap<>();
    /** Release packages by path under /apk/, which the update record's downloadUrl names. */
    public final Map<String, byte[]> apks = new HashMap<>();
    /** The update record /zi/settings/android_info answers, and /zi/settings/configure's. */
    public JsonObject update = new JsonObject(), configure = new JsonObject();

    private long seq = 1000;

    public synchronized String nextId(String prefix) {
        return prefix + (++seq);
    }

    public static class User {
        public String customerId, nickname, headImgUrl, phone, weChat, weibo, sign, province, city, token;
        /** The WeChat openId and unionId this account is bound to, and the Weibo uid. */
        public String wxOpenId, wxUnionId, weiboUid;
        public String cardNum, personalName;
        public int sex, isReal, isPublication, isNew;
        public boolean push = true;
        public long createTime;
        /** Ids this user follows, oldest first, with the time of each follow. */
        public final LinkedHashMap<String, Long> following = new LinkedHashMap<>();
        /** Private templates redeemed with a safety code. */
        public final Set<String> templates = new LinkedHashSet<>();
    }

    /** What an editor save carries; an article keeps its working copy and its published copy. */
    public static class Body {
        public String title, desc, content, coverUrl, illustration, templateId;
        public int origin;
        public List<String> tags = new ArrayList<>();

        Body copy() {
            Body b = G.fromJson(G.toJson(this), Body.class);
            return b;
        }
    }

    public static class Article {
        public String articleId, customerId;
        public Body work = new Body();
        /** Null until first published. */
        public Body pub;
        /** A published article has unpublished edits. */
        public boolean hasDraft, deleted;
        public int condition;
        public long version, createTime, updateTime, firstPublicTime, publicTime;
        /** Day an editor picked it for the home feed; 0 when not picked. */
        public long onlineTime;
        /** Liker id -> time of the like, in order. */
        public final LinkedHashMap<String, Long> likes = new LinkedHashMap<>();

        /** 1 draft, 3 published with pending edits, 2 published. */
        public int type() {
            return pub == null ? 1 : hasDraft ? 3 : 2;
        }
    }

    public static class Comment {
        public String commentId, articleId, uid, toUid, parentId, content, device;
        public long time;
        public boolean deleted;
    }

    /** One page view of an article; the reader is null when nobody was logged in. */
    public static class Read {
        public long id, time;
        public String articleId, readerId, source;
        /** Removed from the reader's history (still counted in statistics). */
        public boolean hidden;
    }

    public static class Publication {
        public String publicationId, userId, title, desc, keywords, coverUrl, illustration, remark, freeArticleId;
        public String orderType = "desc";
        public int price, status;
        public long createTime, updateTime, firstPublicTime;
        public boolean deleted;
        public final List<String> articleIds = new ArrayList<>();
        public final LinkedHashMap<String, Long> subscribers = new LinkedHashMap<>();
        /** Times the page was opened by someone other than its owner. */
        public final List<Long> views = new ArrayList<>();
    }

    /** A tip to an article's author or the price of a publication; paid only by pay(orderNo). */
    public static class Order {
        public String orderNo, payerId, toUserId, payId, kind, channel;
        public int amount, manType = 1;
        public boolean paid;
        public long createTime, payTime;
    }

    public static class Withdraw {
        public String pingId, userId, channel, status;
        public int amount;
        public long createTime, updateTime;
    }

    public static class Notice {
        public String noticeId, toUserId, type, operatorId, operatorDesc, articleId, publicationId;
        public int amount, manType;
        public long time;
    }

    public static class Topic {
        public String topicId, title, desc, thumbnail, coverUrl, icon, topicType, topfile, imageRatio;
        public int isAllowUser;
        public boolean recommend;
        public long beginTime, endTime;
        public final List<String> articleIds = new ArrayList<>();
    }

    public static class Banner {
        public String bannerId, name, desc, image, url;
    }

    public static class Category {
        public String id, name, englishName, groups, icon, desc;
        public boolean recommend;
    }

    public static class Template {
        public String templateId, name, css, thumbnail, designer, zip, safetyCode;
        public int version = 1, isPrivate;
        public List<String> fonts = new ArrayList<>();
    }

    public static class SmsCode {
        public String code;
        public long expires;
    }

    // ---------------------------------------------------------------- lookups

    public User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    /** The article if it exists and is not deleted. */
    public Article article(String id) {
        Article a = id == null ? null : articles.get(id);
        return a == null || a.deleted ? null : a;
    }

    /** Published, not deleted, and public or the viewer's own. */
    public boolean visible(Article a, User viewer) {
        return a != null && !a.deleted && a.pub != null
                && (a.condition != 1 || (viewer != null && viewer.customerId.equals(a.customerId)));
    }

    public List<Article> published(User viewer) {
        List<Article> list = new ArrayList<>();
        for (Article a : articles.values()) if (visible(a, viewer)) list.add(a);
        return list;
    }

    public Publication publication(String id) {
        Publication p = id == null ? null : publications.get(id);
        return p == null || p.deleted ? null : p;
    }

    public Category category(String id, String name) {
        if (id != null && categories.containsKey(id)) return categories.get(id);
        for (Category c : categories.values()) if (c.name.equals(name)) return c;
        return null;
    }

    public int readCount(Article a) {
        int n = 0;
        for (Read r : reads) if (r.articleId.equals(a.articleId)) n++;
        return n;
    }

    public List<Comment> comments(String articleId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (!c.deleted && c.articleId.equals(articleId)) list.add(c);
        return list;
    }

    public List<User> followers(String id) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (u.following.containsKey(id)) list.add(u);
        return list;
    }

    boolean follows(User viewer, String id) {
        return viewer != null && viewer.following.containsKey(id);
    }

    /** Paid orders whose money goes to this user. */
    public int income(String userId) {
        int n = 0;
        for (Order o : orders) if (o.paid && o.toUserId.equals(userId)) n += o.amount;
        return n;
    }

    /** Sum of the user's withdrawals with one of the given statuses. */
    public int withdrawn(String userId, String... statuses) {
        int n = 0;
        for (Withdraw w : withdraws) {
            if (!w.userId.equals(userId)) continue;
            for (String s : statuses) if (s.equals(w.status)) n += w.amount;
        }
        return n;
    }

    public boolean paidFor(User u, Publication p) {
        if (u == null) return false;
        for (Order o : orders) if (o.paid && "publication".equals(o.kind) && o.payId.equals(p.publicationId) && o.payerId.equals(u.customerId)) return true;
        return false;
    }

    // ---------------------------------------------------------------- changes shared by paths

    public void notify(String toUserId, String type, User operator, String desc, String articleId, String publicationId, int amount) {
        if (operator != null && operator.customerId.equals(toUserId)) return;
        Notice n = new Notice();
        n.noticeId = nextId("");
        n.toUserId = toUserId;
        n.type = type;
        n.operatorId = operator == null ? null : operator.customerId;
        n.operatorDesc = desc;
        n.articleId = articleId;
        n.publicationId = publicationId;
        n.amount = amount;
        n.manType = operator == null ? 0 : 1;
        n.time = System.currentTimeMillis();
        notices.add(n);
    }

    /**
     * Marks an order paid, as the payment provider's confirmation would. The app never confirms a
     * payment itself (its Ping++ stand-in answers unpaid), so only tests and the seed call this.
     */
    public synchronized Order pay(String orderNo) {
        for (Order o : orders) {
            if (!o.orderNo.equals(orderNo) || o.paid) continue;
            o.paid = true;
            o.payTime = System.currentTimeMillis();
            User payer = users.get(o.payerId);
            if ("article".equals(o.kind)) notify(o.toUserId, "pay_article", payer, null, o.payId, null, o.amount);
            return o;
        }
        return null;
    }

    /** Categories for tag names, created for names not known yet. */
    public void addTags(List<String> names) {
        for (String name : names) {
            if (!name.isEmpty() && category(null, name) == null) {
                Category c = new Category();
                c.id = nextId("c");
                c.name = name;
                categories.put(c.id, c);
            }
        }
    }

    // ---------------------------------------------------------------- JSON shapes

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
        }
        return j;
    }

    static String fmt(String pattern, long t) {
        return t == 0 ? null : new SimpleDateFormat(pattern).format(new Date(t));
    }

    static String day(long t) {
        return fmt("yyyy-MM-dd", t);
    }

    /** Seed and stored paths ("/img/a.png") become absolute on this server; full URLs stay. */
    public String abs(String url) {
        return url != null && url.startsWith("/") ? base + url : url;
    }

    /** The paging object the lists read: 0-based pageNum, totalPage, rows. */
    static JsonObject page(List<? extends JsonElement> all, int pageNum, int pageSize) {
        pageSize = Math.max(pageSize, 1);
        long from = Math.min((long) pageNum * pageSize, all.size());
        long to = Math.min(from + pageSize, all.size());
        JsonArray rows = new JsonArray();
        for (int i = (int) from; i < to; i++) rows.add(all.get(i));
        int totalPage = (int) ((all.size() + (long) pageSize - 1) / pageSize);
        return o("total", all.size(), "pageNum", pageNum, "pageSize", pageSize, "totalPage", totalPage, "rows", rows);
    }

    public JsonObject user(User u, boolean withToken) {
        return o("customerId", u.customerId, "nickname", u.nickname, "headImgUrl", abs(u.headImgUrl), "phone", u.phone,
                "weChat", u.weChat, "weibo", u.weibo, "sign", u.sign, "province", u.province, "city", u.city, "sex", u.sex,
                "token", withToken ? u.token : null, "isReal", u.isReal, "favoriteCounts", followers(u.customerId).size(),
                "isPublication", u.isPublication, "isNew", u.isNew);
    }

    /** SimpleUser (lists of authors) and the search's User, as seen by the viewer. */
    public JsonObject simpleUser(User u, User viewer) {
        int fans = followers(u.customerId).size();
        Map<String, Integer> tagCount = new LinkedHashMap<>();
        for (Article a : articles.values()) {
            if (a.customerId.equals(u.customerId) && visible(a, viewer)) {
                for (String t : a.pub.tags) tagCount.put(t, tagCount.containsKey(t) ? tagCount.get(t) + 1 : 1);
            }
        }
        JsonArray tags = new JsonArray();
        for (Map.Entry<String, Integer> e : tagCount.entrySet()) {
            Category c = category(null, e.getKey());
            tags.add(o("cid", c == null ? null : c.id, "cname", e.getKey(), "count", String.valueOf(e.getValue())));
        }
        return o("customerId", u.customerId, "nickname", u.nickname, "headImgUrl", abs(u.headImgUrl), "sign", u.sign,
                "sex", u.sex, "province", u.province, "city", u.city, "isFavorite", follows(viewer, u.customerId) ? 1 : 0,
                "favoriteCounts", fans, "favoriteUserCount", fans, "favoriteUserCounts", u.following.size(), "allTags", tags);
    }

    public String articleUrl(String articleId) {
        return base + "/a/" + articleId;
    }

    /**
     * The Article the app reads. work picks the author's working copy instead of the published one;
     * full adds the content and the template's css.
     */
    public JsonObject article(Article a, User viewer, boolean work, boolean full) {
        Body b = work || a.pub == null ? a.work : a.pub;
        User au = users.get(a.customerId);
        String url = articleUrl(a.articleId);
        JsonArray categorys = new JsonArray();
        for (String t : b.tags) {
            Category c = category(null, t);
            categorys.add(o("id", c == null ? null : c.id, "name", t, "icon", c == null ? null : abs(c.icon)));
        }
        JsonObject j = o("articleId", a.articleId, "title", b.title, "desc", b.desc, "coverUrl", abs(b.coverUrl),
                "illustration", abs(b.illustration), "customerId", a.customerId, "nickname", au.nickname, "headImgUrl", abs(au.headImgUrl),
                "createTime", a.createTime, "createTimeStr", day(a.createTime), "updateTime", a.updateTime, "updateTimeStr", day(a.updateTime),
                "firstPublicTime", a.firstPublicTime, "firstPublicTimeStr", day(a.firstPublicTime),
                "publicTime", a.publicTime, "publicTimeStr", day(a.publicTime), "readCount", readCount(a),
                "detailUrl", url, "draftUrl", base + "/draft", "shareUrl", url + "?from=weixin", "weiboShareUrl", url + "?from=weibo",
                "linkCopy", url + "?from=link", "sinaTitle", b.title, "delTag", a.deleted ? 1 : 0, "version", a.version,
                "condition", a.condition, "origin", b.origin, "favoriteCount", a.likes.size(),
                "isFavorite", viewer != null && a.likes.containsKey(viewer.customerId) ? 1 : 0,
                "isFavoriteUser", follows(viewer, a.customerId) ? 1 : 0, "commentCount", comments(a.articleId).size(),
                "templateId", b.templateId, "type", a.type(), "categorys", categorys, "tagNames", b.tags,
                "onlineTimeStr", day(a.onlineTime));
        if (full) {
            Template t = b.templateId == null ? null : templates.get(b.templateId);
            j.addProperty("content", b.content);
            j.addProperty("css", t == null ? null : t.css);
        }
        return j;
    }

    public JsonObject publication(Publication p, User viewer) {
        User au = users.get(p.userId);
        int count = 0;
        for (String id : p.articleIds) if (article(id) != null) count++;
        String url = base + "/pub/" + p.publicationId;
        return o("publicationId", p.publicationId, "userId", p.userId, "title", p.title, "desc", p.desc, "keywords", p.keywords,
                "coverUrl", abs(p.coverUrl), "illustration", abs(p.illustration), "price", p.price, "status", p.status, "remark", p.remark,
                "orderType", p.orderType, "createTime", p.createTime, "updateTime", p.updateTime,
                "firstPublicTime", p.firstPublicTime, "firstPublicTimeStr", day(p.firstPublicTime),
                "articleCount", count, "orderCount", p.subscribers.size(), "nickname", au.nickname, "headImgUrl", abs(au.headImgUrl),
                "isTake", viewer != null && p.subscribers.containsKey(viewer.customerId) ? 1 : 0, "isPay", paidFor(viewer, p) ? 1 : 0,
                "detailUrl", url, "shareUrl", url + "?from=weixin", "weiboShareUrl", url + "?from=weibo",
                "linkCopy", "「" + p.title + "」 " + url + "?from=link", "sinaTitle", p.title);
    }

    public JsonObject comment(Comment c) {
        User u = users.get(c.uid), to = c.toUid == null ? null : users.get(c.toUid);
        return o("commentId", c.commentId, "id", c.parentId, "uid", c.uid, "uidName", u.nickname, "uidHeadImgUrl", abs(u.headImgUrl),
                "toUid", c.toUid, "toUidName", to == null ? null : to.nickname, "toUidHeadImgUrl", to == null ? null : abs(to.headImgUrl),
                "content", c.content, "createTime", fmt("yyyy-MM-dd HH:mm", c.time), "device", c.device, "loves", "0");
    }

    /** A Dynamic (message-centre row) for the notice's receiver. */
    public JsonObject notice(Notice n) {
        User op = n.operatorId == null ? null : users.get(n.operatorId);
        Article a = n.articleId == null ? null : articles.get(n.articleId);
        Publication p = n.publicationId == null ? null : publications.get(n.publicationId);
        Body b = a == null ? null : a.pub != null ? a.pub : a.work;
        return o("noticeId", n.noticeId, "noticeTypes", n.type, "operatorId", n.operatorId,
                "operatorName", op == null ? null : op.nickname, "operatorHeadImgUrl", op == null ? null : abs(op.headImgUrl),
                "operatorDesc", n.operatorDesc, "operatorTime", n.time, "isFavorite", follows(users.get(n.toUserId), n.operatorId) ? 1 : 0,
                "articleId", n.articleId, "articleTitle", b == null ? null : b.title, "articleCoverUrl", b == null ? null : abs(b.coverUrl),
                "articleDetailUrl", a == null ? null : articleUrl(a.articleId), "amount", n.amount, "manType", n.manType,
                "publicationId", n.publicationId, "title", p == null ? null : p.title, "desc", p == null ? null : p.desc,
                "coverUrl", p == null ? null : abs(p.coverUrl));
    }

    /** A PayInfo row for an order. */
    public JsonObject payInfo(Order o) {
        User payer = users.get(o.payerId);
        String title = null, cover = null, articleUrl = null;
        int price = 0;
        if ("article".equals(o.kind) && articles.containsKey(o.payId)) {
            Article a = articles.get(o.payId);
            Body b = a.pub != null ? a.pub : a.work;
            title = b.title;
            cover = abs(b.coverUrl);
            articleUrl = articleUrl(a.articleId);
        } else if (publications.containsKey(o.payId)) {
            Publication p = publications.get(o.payId);
            title = p.title;
            cover = abs(p.coverUrl);
            price = p.price;
        }
        long t = o.paid ? o.payTime : o.createTime;
        return o("userId", o.payerId, "nickname", payer == null ? null : payer.nickname, "headImgUrl", payer == null ? null : abs(payer.headImgUrl),
                "title", title, "coverUrl", cover, "articleUrl", articleUrl, "articleId", "article".equals(o.kind) ? o.payId : null,
                "publicationId", "publication".equals(o.kind) ? o.payId : null, "amount", o.amount, "payMoney", o.amount, "price", price,
                "manType", o.manType, "currency", "CNY", "createTime", o.createTime, "createTimeStr", fmt("yyyy-MM-dd HH:mm", o.createTime),
                "updateTime", t);
    }

    public JsonObject template(Template t) {
        JsonArray fonts = new JsonArray();
        long size = 0;
        for (String f : t.fonts) {
            fonts.add(o("fontId", f, "fontVersion", 1, "name", f, "url", base + "/font/" + f + ".ttf"));
            size += Seed.font(f).length;
        }
        return o("templateId", t.templateId, "name", t.name, "css", t.css, "content", "<!doctype html><html><head><link href=\"css/" + t.zip + ".css\" rel=\"stylesheet\"></head><body></body></html>",
                "version", t.version, "thumbnail", abs(t.thumbnail), "isPrivate", t.isPrivate, "designer", t.designer,
                "url", base + "/template/" + t.templateId, "fonts", fonts, "size", size,
                "templateZip", base + "/zip/" + t.zip + ".zip");
    }

    /** The topic fields the topic page and /zi/special/content share. */
    public JsonObject topicPage(Topic t) {
        String url = base + "/w/sp/" + t.topicId;
        return o("name", t.title, "memo", t.desc, "icon", abs(t.icon), "coverUrl", abs(t.coverUrl), "detailUrl", url,
                "shareUrl", url + "?from=weixin", "weiboShareUrl", url + "?from=weibo", "sinaTitle", t.title,
                "linkCopy", "「" + t.title + "」 " + url + "?from=link", "allowUser", t.isAllowUser == 1,
                "topicType", t.topicType, "topfile", abs(t.topfile), "imageRatio", t.imageRatio);
    }

    public JsonObject topic(Topic t, User viewer) {
        JsonObject j = topicPage(t);
        JsonArray userInfo = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        int count = 0;
        for (String id : t.articleIds) {
            Article a = article(id);
            if (!visible(a, viewer)) continue;
            count++;
            if (seen.add(a.customerId)) {
                User u = users.get(a.customerId);
                userInfo.add(o("customerId", u.customerId, "nickname", u.nickname, "headImgUrl", abs(u.headImgUrl),
                        "detailUrl", base + "/w/per/" + u.customerId));
            }
        }
        return o("topicId", t.topicId, "title", t.title, "desc", t.desc, "thumbnail", abs(t.thumbnail), "coverUrl", abs(t.coverUrl),
                "detailUrl", j.get("detailUrl"), "shareUrl", j.get("shareUrl"), "weiboShareUrl", j.get("weiboShareUrl"),
                "sinaTitle", t.title, "linkCopy", j.get("linkCopy"), "isAllowUser", t.isAllowUser, "topicType", t.topicType,
                "topfile", abs(t.topfile), "contentCount", count, "beginTime", t.beginTime, "endTime", t.endTime, "userInfo", userInfo);
    }

    public JsonObject banner(Banner b) {
        return o("bannerId", b.bannerId, "name", b.name, "desc", b.desc, "image", abs(b.image), "img", abs(b.image), "url", abs(b.url));
    }
}
