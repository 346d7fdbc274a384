/* Stand-in for the app's server, which can't be had; see the class comment below. */
package backend;

import backend.State.Article;
import backend.State.Banner;
import backend.State.Category;
import backend.State.Publication;
import backend.State.Template;
import backend.State.Topic;
import backend.State.User;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server, which can't be had: loads seed.json (what the app never creates
 * itself: categories, templates, topics, banners, a few authors, articles and a publication) and
 * makes in code the files the app downloads (images, template zips, fonts).
 */
public class Seed {

    /** From the class path (backend/seed.json), else from stubs/backend/seed.json under the working directory. */
    static void load(State s) throws IOException {
        InputStream in = Seed.class.getResourceAsStream("/backend/seed.json");
        if (in == null) in = Files.newInputStream(new File("stubs/backend/seed.json").toPath());
        JsonObject seed;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = State.G.fromJson(e, User.class);
            u.createTime = time(e, "created");
            s.users.put(u.customerId, u);
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            Category c = State.G.fromJson(e, Category.class);
            s.categories.put(c.id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("templates")) {
            Template t = State.G.fromJson(e, Template.class);
            s.templates.put(t.templateId, t);
        }
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            Article a = new Article();
            a.articleId = str(e, "articleId");
            a.customerId = str(e, "customerId");
            a.work = State.G.fromJson(e, State.Body.class);
            a.work.content = document(str(e, "body"));
            a.pub = a.work.copy();
            a.createTime = a.updateTime = a.firstPublicTime = a.publicTime = time(e, "published");
            a.onlineTime = time(e, "picked");
            a.version = 1;
            s.addTags(a.work.tags);
            s.articles.put(a.articleId, a);
        }
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            Topic t = State.G.fromJson(e, Topic.class);
            s.topics.put(t.topicId, t);
        }
        for (JsonElement e : seed.getAsJsonArray("banners")) s.banners.add(State.G.fromJson(e, Banner.class));
        for (JsonElement e : seed.getAsJsonArray("publications")) {
            Publication p = State.G.fromJson(e, Publication.class);
            p.createTime = p.updateTime = p.firstPublicTime = time(e, "published");
            s.publications.put(p.publicationId, p);
        }
        s.update = seed.getAsJsonObject("update");
        s.configure = seed.getAsJsonObject("configure");
    }

    static String str(JsonElement e, String k) {
        JsonElement v = e.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    /** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm" in the seed; 0 when absent. */
    static long time(JsonElement e, String k) {
        String v = str(e, k);
        if (v == null) return 0;
        try {
            return new SimpleDateFormat(v.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(v).getTime();
        } catch (ParseException ex) {
            throw new IllegalArgumentException("seed time " + v, ex);
        }
    }

    /** The editor's document form of an article (see the app's CSS.HTML_CONTENT). */
    static String document(String body) {
        return "<!doctype html>\n<html>\n<head>\n\t<meta charset=\"utf-8\">\n\t<title>UNTITLED</title>\n</head>\n<body>\n"
                + body + "\n</body>\n</html>";
    }

    // ---------------------------------------------------------------- generated files

    private static final Map<String, byte[]> made = new HashMap<>();

    /** A plain image, its colour taken from the name, as png or jpg. */
    static synchronized byte[] image(String name, int width, int height) {
        String key = "img:" + name + width + "x" + height;
        if (!made.containsKey(key)) {
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f));
            g.fillRect(0, 0, width, height);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, name.endsWith(".jpg") ? "jpg" : "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            made.put(key, out.toByteArray());
        }
        return made.get(key);
    }

    /** templateNN.zip: index.html (what UnZipUtils looks for) and the stylesheet it links. */
    static synchronized byte[] zip(Template t) {
        String key = "zip:" + t.templateId;
        if (!made.containsKey(key)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("index.html"));
                zip.write(("<!doctype html>\n<html>\n<head>\n\t<meta charset=\"utf-8\">\n\t<link href=\"css/" + t.zip
                        + ".css\" rel=\"stylesheet\" type=\"text/css\" media=\"screen\">\n\t<title>" + t.name + "</title>\n</head>\n<body>\n"
                        + "\t<section id=\"article-template\"></section>\n</body>\n</html>").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("css/" + t.zip + ".css"));
                zip.write(t.css.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            made.put(key, out.toByteArray());
        }
        return made.get(key);
    }

    /**
     * A minimal TrueType font named family: one empty glyph and the tables a font loader
     * requires. The editor looks for "family.ttf" when a template's css names the family.
     */
    static synchronized byte[] font(String family) {
        String key = "font:" + family;
        if (made.containsKey(key)) return made.get(key);
        ByteBuffer os2 = ByteBuffer.allocate(86);
        os2.putShort((short) 1).putShort((short) 500).putShort((short) 400).putShort((short) 5).putShort((short) 0);
        for (int i = 0; i < 10; i++) os2.putShort((short) 0);
        os2.putShort((short) 0).put(new byte[10]).putInt(0).putInt(0).putInt(0).putInt(0).put("NONE".getBytes(StandardCharsets.US_ASCII));
        os2.putShort((short) 0x40).putShort((short) 0x20).putShort((short) 0x20).putShort((short) 800).putShort((short) -200)
                .putShort((short) 0).putShort((short) 800).putShort((short) 200).putInt(1).putInt(0);
        ByteBuffer cmap = ByteBuffer.allocate(36);
        cmap.putShort((short) 0).putShort((short) 1).putShort((short) 3).putShort((short) 1).putInt(12);
        cmap.putShort((short) 4).putShort((short) 24).putShort((short) 0).putShort((short) 2).putShort((short) 2).putShort((short) 0)
                .putShort((short) 0).putShort((short) 0xFFFF).putShort((short) 0).putShort((short) 0xFFFF).putShort((short) 1).putShort((short) 0);
        ByteBuffer glyf = ByteBuffer.allocate(10);
        ByteBuffer head = ByteBuffer.allocate(54);
        head.putInt(0x00010000).putInt(0x00010000).putInt(0).putInt(0x5F0F3CF5).putShort((short) 0x000B).putShort((short) 1000)
                .putLong(0).putLong(0).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putShort((short) 0).putShort((short) 8).putShort((short) 2).putShort((short) 0).putShort((short) 0);
        ByteBuffer hhea = ByteBuffer.allocate(36);
        hhea.putInt(0x00010000).putShort((short) 800).putShort((short) -200).putShort((short) 0).putShort((short) 500)
                .putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 1).putShort((short) 0).putShort((short) 0)
                .putLong(0).putShort((short) 0).putShort((short) 1);
        ByteBuffer hmtx = ByteBuffer.allocate(4).putShort((short) 500).putShort((short) 0);
        ByteBuffer loca = ByteBuffer.allocate(4).putShort((short) 0).putShort((short) 5);
        ByteBuffer maxp = ByteBuffer.allocate(32);
        maxp.putInt(0x00010000).putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putShort((short) 2);
        String[] names = {family, "Regular", family, family};
        int[] nameIds = {1, 2, 4, 6};
        ByteArrayOutputStream strings = new ByteArrayOutputStream();
        ByteBuffer name = ByteBuffer.allocate(6 + 12 * 4 + 256 * 4);
        name.putShort((short) 0).putShort((short) 4).putShort((short) (6 + 12 * 4));
        for (int i = 0; i < 4; i++) {
            byte[] utf16 = names[i].getBytes(StandardCharsets.UTF_16BE);
            name.putShort((short) 3).putShort((short) 1).putShort((short) 0x409).putShort((short) nameIds[i])
                    .putShort((short) utf16.length).putShort((short) strings.size());
            strings.write(utf16, 0, utf16.length);
        }
        name.put(strings.toByteArray());
        ByteBuffer post = ByteBuffer.allocate(32).putInt(0x00030000).putInt(0).putShort((short) -100).putShort((short) 50);
        String[] tags = {"OS/2", "cmap", "glyf", "head", "hhea", "hmtx", "loca", "maxp", "name", "post"};
        ByteBuffer[] tables = {os2, cmap, glyf, head, hhea, hmtx, loca, maxp, name, post};
        int[] lengths = {86, 36, 10, 54, 36, 4, 4, 32, name.position(), 32};
        int offset = 12 + 16 * tables.length, total = offset, headOffset = 0;
        for (int len : lengths) total += (len + 3) & ~3;
        ByteBuffer font = ByteBuffer.allocate(total);
        font.putInt(0x00010000).putShort((short) tables.length).putShort((short) 128).putShort((short) 3).putShort((short) 32);
        for (int i = 0; i < tables.length; i++) {
            font.put(tags[i].getBytes(StandardCharsets.US_ASCII)).putInt(checksum(tables[i].array(), lengths[i]))
                    .putInt(offset).putInt(lengths[i]);
            if (tags[i].equals("head")) headOffset = offset;
            offset += (lengths[i] + 3) & ~3;
        }
        for (int i = 0; i < tables.length; i++) {
            font.put(tables[i].array(), 0, lengths[i]);
            font.position((font.position() + 3) & ~3);
        }
        byte[] bytes = font.array();
        ByteBuffer.wrap(bytes).putInt(headOffset + 8, 0xB1B0AFBA - checksum(bytes, bytes.length));
        made.put(key, bytes);
        return bytes;
    }

    static int checksum(byte[] b, int length) {
        int sum = 0;
        for (int i = 0; i < length; i += 4) {
            int v = 0;
            for (int j = 0; j < 4; j++) v = (v << 8) | (i + j < length ? b[i + j] & 0xff : 0);
            sum += v;
        }
        return sum;
    }
}
