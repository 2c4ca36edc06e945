// Stand-in for the app's news server (ap/bzstore_*.php, the links its login hands out, the
// location call) and for the reverse-geocoding call, which cannot be had. It serves the small data
// set in stubs/server/data, checks users and tokens, and computes every answer from the request
// and that data, in the JSON shapes the app's interactors, loaders and parsers read.
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public final class NewsServer {

    /** Profile fields a user carries; login returns them (but the card's two), the settings post (N1) changes them. */
    private static final String[] PROFILE_KEYS = {"birth_date", "pref", "city", "town",
            "point1_pref", "point1_city", "point1_town", "point2_pref", "point2_city", "point2_town",
            "blood_type", "select_id1", "select_id2", "select_id3", "gcm_flg", "adder_selected",
            "family_name", "card_date"};
    /** Settings post field -> profile field. */
    private static final String[][] SETTING_FIELDS = {{"adder_selected", "adder_selected"},
            {"pref2", "point2_pref"}, {"blood", "blood_type"}, {"GCM_push", "gcm_flg"},
            {"pref1", "point1_pref"}, {"city1", "point1_city"}, {"town1", "point1_town"}};
    private static final String[] CATEGORY_KEYS = {"name", "flg", "del", "pay", "view", "url",
            "mycategoryflg", "AdPos", "AdId", "ArticleMid", "ArticleEnd", "DetailAd", "DetailAdCnt"};
    private static final String[] BLOOD = {"a", "b", "o", "ab"};
    private static final String[] SIGNS = {"山羊座", "水瓶座", "魚座", "牡羊座", "牡牛座", "双子座",
            "蟹座", "獅子座", "乙女座", "天秤座", "蠍座", "射手座"};
    /** First day (MMdd) of each sign in SIGNS order, Capricorn starting in December. */
    private static final int[] SIGN_START = {1222, 120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123};
    private static final TimeZone JST = TimeZone.getTimeZone("Asia/Tokyo");
    private static boolean verbose;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Object> conf;
    private final List<Object> users;
    private final List<Object> categories;
    private final List<Object> articles;
    private final List<Object> flash;
    private final List<Object> slides;
    private final List<Object> geocode;
    private final Map<String, Object> pickup;
    private final Map<String, Object> shimen;
    private final Map<String, Object> tabMenu;
    private final Map<String, Object> ads;
    private final Map<String, Object> cards;
    private final Map<String, Object> loco;
    private final Map<String, Object> demo;
    private final String packageVersion;
    private final String flashVersion;
    /** token -> session */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** user_id -> profile, changed by the settings post */
    private final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();

    private static final class Session {
        final Map<String, Object> user;
        final long expires;

        Session(Map<String, Object> user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    /** One request: its parameters (query and form), its JSON body if any, and the base URL it came by. */
    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        Map<String, Object> json;
        String base;
    }

    /** A reply: status, content type, bytes. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    @SuppressWarnings("unchecked")
    private NewsServer(int port) throws IOException {
        String dir = System.getProperty("newsserver.data");
        data = Paths.get(dir != null ? dir : "stubs/server/data").toAbsolutePath();
        conf = (Map<String, Object>) load("server.json");
        users = (List<Object>) load("users.json");
        categories = (List<Object>) load("categories.json");
        articles = (List<Object>) load("articles.json");
        flash = (List<Object>) load("flash.json");
        slides = (List<Object>) load("slideshows.json");
        geocode = (List<Object>) load("geocode.json");
        pickup = (Map<String, Object>) load("pickup.json");
        shimen = (Map<String, Object>) load("shimen.json");
        tabMenu = (Map<String, Object>) load("tabmenu.json");
        ads = (Map<String, Object>) load("ads.json");
        cards = (Map<String, Object>) load("membercard.json");
        loco = (Map<String, Object>) load("loco.json");
        demo = (Map<String, Object>) load("demo.json");
        packageVersion = crc("articles.json");
        flashVersion = crc("flash.json");
        for (Object o : users) {
            Map<String, Object> u = (Map<String, Object>) o;
            Map<String, String> prof = new ConcurrentHashMap<>();
            for (String k : PROFILE_KEYS) {
                prof.put(k, str(u.get(k)));
            }
            profiles.put(str(u.get("user_id")), prof);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static NewsServer start(int port) throws IOException {
        NewsServer s = new NewsServer(port);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        NewsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("news server stand-in at " + s.baseUrl() + " (data " + s.data + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = read(ex);
            reply = route(ex.getRequestURI().getPath(), r);
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, map("result", 9));
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + reply.status);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String path, Req r) throws IOException {
        switch (path) {
            case "/ap/bzstore_login.php": return json(200, login(r));
            case "/ap/bzstore_session.php": return json(200, session(r));
            case "/ap/bzstore_category.php": return json(200, categories(r));
            case "/ap/bzstore_article.php": return json(200, articlePackage(r));
            case "/ap/bzstore_image.php": return image(r);
            case "/ap/bzstore_breaking_news.php": return json(200, flashNews(r));
            case "/ap/bzstore_pickup.php": return json(200, topNews(r));
            case "/ap/bzstore_tab_menu.php": return json(200, tabMenu(r));
            case "/ap/bzstore_slideshow_list.php": return json(200, slideList(r));
            case "/ap/bzstore_slideshow_pages.php": return json(200, slidePages(r));
            case "/ap/bzstore_slideshow_detail.php": return json(200, slideDetail(r));
            case "/ap/bzstore_viewer_json.php": return json(200, papers(r));
            case "/ap/bzstore_member_card.php": return json(200, memberCard(r));
            case "/ap/bzstore_ad_service.php": return json(200, adService(r));
            case "/ap/bzstore_contents_preview.php": return json(200, demoNews(r));
            case "/ap/bzstore_settings.php": return json(200, settings(r));
            case "/ap/bzstore_gcm.php": return json(200, gcm(r));
            case "/ap/bzapp_location.php": return json(200, location(r));
            case "/maps/api/geocode/json": return json(200, reverseGeocode(r));
            default:
                if (path.startsWith("/files/")) {
                    return file(path.substring("/files/".length()));
                }
                return json(404, map("result", 404));
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = host != null ? "http://" + host + "/" : baseUrl();
        form(ex.getRequestURI().getRawQuery(), r.p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ((type != null && type.contains("json")) || body.trim().startsWith("{")) {
            Object o = Json.parse(body);
            if (o instanceof Map) {
                r.json = cast(o);
            }
        } else {
            form(body, r.p);
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- accounts and sessions

    /** A1: mail and password against users.json, a fresh token per login, the user and the links. */
    private Map<String, Object> login(Req r) {
        if (!str(conf.get("tenant_id")).equals(r.p.get("tenant_id"))) {
            return map("result", 2);
        }
        Map<String, Object> user = null;
        for (Object o : users) {
            Map<String, Object> u = cast(o);
            if (str(u.get("mail")).equalsIgnoreCase(str(r.p.get("mailaddress")))
                    && str(u.get("password")).equals(r.p.get("password"))) {
                user = u;
            }
        }
        if (user == null || str(r.p.get("password")).isEmpty()) {
            return map("result", 1);
        }
        String token = newId(32);
        long expires = System.currentTimeMillis() + num(conf.get("session_hours")) * 3600_000L;
        sessions.put(token, new Session(user, expires));
        Map<String, String> prof = profiles.get(str(user.get("user_id")));
        Map<String, Object> u = map("sid", newId(16), "tkn", token,
                "tex", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(expires)),
                "uid", str(user.get("uid")), "user_id", str(user.get("user_id")));
        for (String k : PROFILE_KEYS) {
            if (!k.equals("family_name") && !k.equals("card_date")) {
                u.put(k, prof.get(k));
            }
        }
        u.put("user_kind", (int) num(user.get("kind")));
        Map<String, Object> out = map("result", 0, "user", u);
        out.putAll(links(r.base));
        return out;
    }

    private static Map<String, Object> links(String base) {
        return map("article", base + "ap/bzstore_article.php", "image", base + "ap/bzstore_image.php",
                "breaking", base + "ap/bzstore_breaking_news.php", "category", base + "ap/bzstore_category.php",
                "gcm", base + "ap/bzstore_gcm.php", "settings", base + "ap/bzstore_settings.php",
                "terms", base + "files/terms.html", "credit", base + "files/credit.html",
                "relation", base + "files/relation.html");
    }

    /** The session of a user id and token, or null when the token is missing, foreign or expired. */
    private Session auth(String userId, String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null || !str(s.user.get("user_id")).equals(userId)) {
            return null;
        }
        if (s.expires < System.currentTimeMillis()) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    private Session auth(Req r) {
        return auth(r.p.get("user_id"), r.p.get("token_id"));
    }

    /** A2: {"result":0,"kind":""} for a live session; otherwise a non-zero result and the reason. */
    private Map<String, Object> session(Req r) {
        Session s = r.p.get("token_id") == null ? null : sessions.get(r.p.get("token_id"));
        if (s != null && str(s.user.get("user_id")).equals(r.p.get("user_id"))
                && s.expires < System.currentTimeMillis()) {
            return map("result", 2, "kind", "expired");
        }
        return auth(r) != null ? map("result", 0, "kind", "") : map("result", 1, "kind", "invalid");
    }

    private Map<String, String> profile(Session s) {
        return profiles.get(str(s.user.get("user_id")));
    }

    /** N1: stores the posted settings on the user's profile; the next login returns them. */
    private Map<String, Object> settings(Req r) {
        Session s = auth(r);
        if (s == null) {
            return map("result", "1");
        }
        Map<String, String> prof = profile(s);
        for (String[] f : SETTING_FIELDS) {
            String v = r.p.get(f[0]);
            if (v != null) {
                prof.put(f[1], "null".equals(v) ? "" : v);
            }
        }
        String cats = r.p.get("category");
        if (cats != null) {
            String[] ids = cats.split(",");
            for (int i = 0; i < 3; i++) {
                prof.put("select_id" + (i + 1), i < ids.length && !ids[i].isEmpty() ? ids[i] : "0");
            }
        }
        return map("result", "0");
    }

    /** N3: records the push registration id and use flag on the profile. */
    private Map<String, Object> gcm(Req r) {
        Session s = auth(r);
        if (s == null) {
            return map("result", "1");
        }
        if (r.p.get("gcmUse") != null) {
            profile(s).put("gcm_flg", r.p.get("gcmUse"));
        }
        profile(s).put("reg_id", str(r.p.get("regId")));
        return map("result", "0");
    }

    /** N2: the link set of the login answer, on the host the call came by. */
    private Map<String, Object> location(Req r) {
        if (auth(r) == null) {
            return map("result", "1");
        }
        Map<String, Object> out = map("result", "0");
        out.putAll(links(r.base));
        return out;
    }

    // ---------------------------------------------------------------- categories and articles

    /** A3: [ {result}, {version,date}, {<id>: sub tree as JSON text, name, flg, ...}, ... ]. */
    private List<Object> categories(Req r) {
        List<Object> out = new ArrayList<>();
        if (auth(r) == null) {
            out.add(map("result", 1));
            return out;
        }
        out.add(map("result", 0));
        // date is the read-quota period (year-month); a new month resets the app's count
        out.add(map("version", str(conf.get("category_version")), "date", format("yyyy-MM", new Date())));
        for (Object o : categories) {
            Map<String, Object> c = cast(o);
            Map<String, Object> cat = new LinkedHashMap<>();
            cat.put(str(c.get("id")), subTree(c.get("sub"), 2));
            for (String k : CATEGORY_KEYS) {
                Object v = c.get(k);
                cat.put(k, v != null ? str(v).replace("{base}", r.base) : defaultOf(k));
            }
            out.add(cat);
        }
        return out;
    }

    private static String defaultOf(String key) {
        switch (key) {
            case "flg": case "view": return "1";
            case "del": case "pay": case "mycategoryflg": return "0";
            default: return "";
        }
    }

    /** Sub levels as the app reads them: JSON text of [ {<id>: deeper level or "", name, flg, ...} ]. */
    private static String subTree(Object subs, int level) {
        if (!(subs instanceof List) || ((List<?>) subs).isEmpty()) {
            return "";
        }
        List<Object> list = new ArrayList<>();
        for (Object o : (List<?>) subs) {
            Map<String, Object> s = cast(o);
            Map<String, Object> e = map(str(s.get("id")), level < 3 ? subTree(s.get("sub"), level + 1) : "",
                    "name", str(s.get("name")), "flg", s.get("flg") != null ? str(s.get("flg")) : "1");
            if (s.get("mycategoryflg") != null) {
                e.put("mycategoryflg", str(s.get("mycategoryflg")));
            }
            list.add(e);
        }
        return Json.write(list);
    }

    private Map<String, Object> category(String id) {
        for (Object o : categories) {
            if (id.equals(str(cast(o).get("id")))) {
                return cast(o);
            }
        }
        return null;
    }

    private Map<String, Object> article(String newsId) {
        for (Object o : articles) {
            if (str(cast(o).get("news_id")).equals(newsId)) {
                return cast(o);
            }
        }
        return null;
    }

    /**
     * The rank: per article category, its articles newest first; a free-setting category
     * (mycategoryflg "1") lists the articles of the user's chosen categories (select_id1-3).
     */
    private Map<String, Object> rank(Session s) {
        Map<String, String> prof = profile(s);
        List<String> mine = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            String id = prof.get("select_id" + i);
            if (id != null && !id.isEmpty() && !"0".equals(id)) {
                mine.add(id);
            }
        }
        List<Object> byDate = new ArrayList<>(articles);
        byDate.sort((a, b) -> str(cast(b).get("date")).compareTo(str(cast(a).get("date"))));
        Map<String, Object> rank = new LinkedHashMap<>();
        for (Object o : categories) {
            Map<String, Object> c = cast(o);
            String id = str(c.get("id"));
            boolean free = "1".equals(str(c.get("mycategoryflg")));
            if (!str(c.get("url")).isEmpty() || (!free && !hasArticles(id))) {
                continue;
            }
            List<Object> list = new ArrayList<>();
            for (Object ao : byDate) {
                Map<String, Object> a = cast(ao);
                boolean in = free ? mine.contains(str(a.get("category"))) || mine.contains(str(a.get("sub")))
                        : id.equals(str(a.get("category")));
                if (in) {
                    list.add(map("id", str(a.get("news_id")), "date", str(a.get("date"))));
                }
            }
            rank.put(id, list);
        }
        return rank;
    }

    private boolean hasArticles(String categoryId) {
        for (Object o : articles) {
            if (categoryId.equals(str(cast(o).get("category")))) {
                return true;
            }
        }
        return false;
    }

    /** One news item as NewsResponse reads it; base64 is the first photo. */
    private Map<String, Object> newsItem(Map<String, Object> a) throws IOException {
        Map<String, Object> c = category(str(a.get("category")));
        String images = str(a.get("images"));
        String first = images.split(",")[0].trim();
        return map("news_id", str(a.get("news_id")), "item_id", str(a.get("item_id")),
                "head", str(a.get("head")), "body", str(a.get("body")), "date", str(a.get("date")),
                "images", images, "caption", str(a.get("caption")),
                "category", c != null ? str(c.get("name")) : "",
                "base64", first.isEmpty() ? "" : base64("images/" + first + ".png"),
                "flg1", str(a.get("flg1")));
    }

    /**
     * A4 (JSON body {Auth{user_id,token_id,point}, pkg_ver, pkg_date, read_news, rank}): the rank,
     * the package version, the local data for the chosen area (point) and the news. An app that
     * already has this version gets news "" (nothing new); otherwise it gets the items it lacks or
     * holds with another date, judged by the rank it sent.
     */
    private Map<String, Object> articlePackage(Req r) throws IOException {
        Map<String, Object> body = r.json != null ? r.json : new HashMap<>();
        Map<String, Object> a = body.get("Auth") instanceof Map ? cast(body.get("Auth")) : new HashMap<>();
        Session s = auth(a.get("user_id") == null ? null : str(a.get("user_id")),
                a.get("token_id") == null ? null : str(a.get("token_id")));
        if (s == null) {
            return map("result", 1);
        }
        Map<String, Object> rank = rank(s);
        Object news = "";
        if (!packageVersion.equals(str(body.get("pkg_ver")))) {
            Map<String, String> known = new HashMap<>();
            if (body.get("rank") instanceof Map) {
                for (Object l : cast(body.get("rank")).values()) {
                    for (Object e : (List<?>) l) {
                        known.put(str(cast(e).get("id")), str(cast(e).get("date")));
                    }
                }
            }
            Map<String, Object> items = new LinkedHashMap<>();
            for (Object l : rank.values()) {
                for (Object e : (List<?>) l) {
                    String id = str(cast(e).get("id"));
                    if (!str(cast(e).get("date")).equals(known.get(id))) {
                        items.put(id, newsItem(article(id)));
                    }
                }
            }
            news = items;
        }
        long point = a.get("point") == null ? 0 : num(a.get("point"));
        return map("result", 0, "rank", rank, "version", packageVersion, "loco", loco(s, point), "news", news);
    }

    /** A5 (form) and N5 (GET query): the photo image_id of article news_id. */
    private Reply image(Req r) throws IOException {
        if (auth(r) == null) {
            return json(403, map("result", 1));
        }
        Map<String, Object> a = article(str(r.p.get("news_id")));
        String id = str(r.p.get("image_id"));
        if (a == null || id.isEmpty() || !("," + str(a.get("images")).replace(" ", "") + ",").contains("," + id + ",")) {
            return json(404, map("result", 2));
        }
        return new Reply(200, "image/png", Files.readAllBytes(data.resolve("images/" + id + ".png")));
    }

    /** A6: the flash news, newest first, with the version and date of the newest. */
    private Map<String, Object> flashNews(Req r) {
        if (auth(r) == null) {
            return map("result", 1);
        }
        List<Object> news = new ArrayList<>();
        for (Object o : flash) {
            Map<String, Object> f = cast(o);
            news.add(map("news_id", str(f.get("news_id")), "head", str(f.get("head")),
                    "body", str(f.get("body")), "date", str(f.get("date"))));
        }
        news.sort((x, y) -> str(cast(y).get("date")).compareTo(str(cast(x).get("date"))));
        return map("result", 0, "version", flashVersion,
                "date", news.isEmpty() ? "" : str(cast(news.get(0)).get("date")), "news", news);
    }

    /** Whether a user kind may open an article of tier flg1 (the app's rule for the top tab). */
    private static boolean mayRead(int kind, String flg1) {
        String f = flg1.isEmpty() ? "1" : flg1;
        switch (kind <= 0 ? 1 : kind) {
            case 1: return f.equals("1");
            case 2: return f.equals("1") || f.equals("2");
            case 3: return f.equals("1") || f.equals("2") || f.equals("3");
            default: return true;
        }
    }

    /**
     * A7: the picked-up articles by date (order 1-8) and those articles. Each carries its tier in
     * flg1; an article above the user's kind comes without its body.
     */
    private Map<String, Object> topNews(Req r) {
        Session s = auth(r);
        if (s == null) {
            return map("result", 1);
        }
        int kind = (int) num(s.user.get("kind"));
        Map<String, Object> news = new LinkedHashMap<>();
        Map<String, Object> picks = new LinkedHashMap<>();
        for (Map.Entry<String, Object> day : pickup.entrySet()) {
            Map<String, Object> order = new LinkedHashMap<>();
            List<?> ids = (List<?>) day.getValue();
            for (int i = 0; i < ids.size(); i++) {
                Map<String, Object> a = article(str(ids.get(i)));
                if (a == null) {
                    continue;
                }
                order.put(String.valueOf(i + 1), str(a.get("news_id")));
                Map<String, Object> c = category(str(a.get("category")));
                String flg1 = str(a.get("flg1"));
                news.put(str(a.get("news_id")), map("news_id", str(a.get("news_id")),
                        "item_id", str(a.get("item_id")), "head", str(a.get("head")),
                        "body", mayRead(kind, flg1) ? str(a.get("body")) : "", "date", str(a.get("date")),
                        "images", str(a.get("images")), "caption", str(a.get("caption")), "flg1", flg1,
                        "category", c != null ? str(c.get("name")) : ""));
            }
            picks.put(day.getKey(), order);
        }
        return map("result", 0, "news", news, "pickup", picks);
    }

    /** A15: the preview set for the tenant in the query, no login needed. */
    private Map<String, Object> demoNews(Req r) throws IOException {
        if (!str(conf.get("tenant_id")).equals(r.p.get("tenant_id"))) {
            return map("result", 2);
        }
        List<Object> ranked = new ArrayList<>();
        Map<String, Object> news = new LinkedHashMap<>();
        for (Object o : (List<?>) demo.get("news")) {
            Map<String, Object> a = cast(o);
            ranked.add(map("id", str(a.get("news_id")), "date", str(a.get("date"))));
            Map<String, Object> item = newsItem(a);
            item.put("category", str(demo.get("name")));
            news.put(str(a.get("news_id")), item);
        }
        return map("result", 0, "rank", map(str(demo.get("category")), ranked), "news", news);
    }

    // ---------------------------------------------------------------- local data (loco)

    /**
     * {"90000000": [weather, uv, blood, horoscope, fortune]} for the user: the area is the home
     * prefecture, or the located one (point1) when point is 1; blood from blood_type "1"-"4";
     * the sign from birth_date; the fortune of the day.
     */
    private Map<String, Object> loco(Session s, long point) {
        Map<String, String> prof = profile(s);
        boolean located = point == 1 && !prof.get("point1_pref").isEmpty();
        String pref = located ? prof.get("point1_pref") : prof.get("pref");
        String city = located ? prof.get("point1_city") : prof.get("city");
        Map<String, Object> weather = cast(loco.get("weather"));
        Map<String, Object> uv = cast(loco.get("uv"));
        if (!weather.containsKey(pref)) {
            pref = str(loco.get("default_area"));
            city = "";
        }
        List<Object> list = new ArrayList<>();
        list.add(entry(weather.get(pref), "90004000", pref + city));
        if (uv.containsKey(pref)) {
            list.add(entry(uv.get(pref), "90002001", null));
        }
        String blood = prof.get("blood_type");
        if (blood.matches("[1-4]")) {
            String key = BLOOD[Integer.parseInt(blood) - 1];
            list.add(entry(cast(loco.get("blood")).get(key), "90003001", key));
        }
        String sign = sign(prof.get("birth_date"));
        if (sign != null) {
            list.add(entry(cast(loco.get("horoscope")).get(sign), "90003002", sign));
        }
        List<?> fortunes = (List<?>) loco.get("fortune");
        int day = Calendar.getInstance(JST).get(Calendar.DAY_OF_YEAR);
        list.add(entry(fortunes.get(day % fortunes.size()), "90003003", null));
        return map("90000000", list);
    }

    private static Map<String, Object> entry(Object from, String category, String head) {
        Map<String, Object> e = map("category", category);
        e.putAll(cast(from));
        if (head != null) {
            e.put("head", head);
        }
        return e;
    }

    /** The sign of a birth date yyyy-MM-dd or yyyyMMdd, or null. */
    private static String sign(String birth) {
        String d = birth == null ? "" : birth.replace("-", "").replace("/", "");
        if (!d.matches("\\d{8}")) {
            return null;
        }
        int mmdd = Integer.parseInt(d.substring(4));
        int idx = 0;
        for (int i = 1; i < SIGN_START.length; i++) {
            if (mmdd >= SIGN_START[i]) {
                idx = i;
            }
        }
        return mmdd >= SIGN_START[0] ? SIGNS[0] : SIGNS[idx];
    }

    // ---------------------------------------------------------------- other content

    /** A8: the tab menu, its links on this host. */
    private Map<String, Object> tabMenu(Req r) {
        if (auth(r) == null) {
            return map("result", 1);
        }
        return map("result", 0, "data", Json.parse(Json.write(tabMenu).replace("{base}", r.base)));
    }

    private Map<String, Object> slide(String id) {
        for (Object o : slides) {
            if (str(cast(o).get("SlideID")).equals(id)) {
                return cast(o);
            }
        }
        return null;
    }

    /** A9: the slideshows with Base64 thumbnails and their page counts. */
    private Map<String, Object> slideList(Req r) throws IOException {
        if (auth(r) == null) {
            return map("result", 1);
        }
        List<Object> list = new ArrayList<>();
        for (Object o : slides) {
            Map<String, Object> sl = cast(o);
            list.add(map("SlideID", str(sl.get("SlideID")), "SlideMediaName", str(sl.get("SlideMediaName")),
                    "SlidePublishDate", str(sl.get("SlidePublishDate")),
                    "SlideThumbnail", base64(str(sl.get("thumb"))),
                    "SlidePageList", String.valueOf(((List<?>) sl.get("pages")).size())));
        }
        return map("result", 0, "list", list);
    }

    /** A10: the pages of one slideshow. */
    private Map<String, Object> slidePages(Req r) throws IOException {
        if (auth(r) == null) {
            return map("result", 1);
        }
        Map<String, Object> sl = slide(str(r.p.get("slideshow_id")));
        if (sl == null) {
            return map("result", 2);
        }
        List<Object> list = new ArrayList<>();
        for (Object o : (List<?>) sl.get("pages")) {
            Map<String, Object> pg = cast(o);
            list.add(map("SlidePageID", str(pg.get("id")), "SlideThumbnail", base64(str(pg.get("thumb")))));
        }
        return map("result", 0, "list", list);
    }

    /** A11: one page of a slideshow as a Base64 PDF. */
    private Map<String, Object> slideDetail(Req r) throws IOException {
        if (auth(r) == null) {
            return map("result", 1);
        }
        Map<String, Object> sl = slide(str(r.p.get("slideshow_id")));
        if (sl != null) {
            for (Object o : (List<?>) sl.get("pages")) {
                if (str(cast(o).get("id")).equals(r.p.get("page_id"))) {
                    return map("result", 0, "data", base64(str(cast(o).get("pdf"))));
                }
            }
        }
        return map("result", 2);
    }

    /** A12: the paper pages of edition "001" or "005". */
    private Map<String, Object> papers(Req r) {
        if (auth(r) == null) {
            return map("result", 1);
        }
        Object list = shimen.get(str(r.p.get("category")));
        if (list == null) {
            return map("result", 2);
        }
        return map("result", 0, "list", Json.parse(Json.write(list).replace("{base}", r.base)));
    }

    /** A13: the member card of the user's kind, with the user's name and card date. */
    private Map<String, Object> memberCard(Req r) throws IOException {
        Session s = auth(r);
        if (s == null) {
            return map("result", "1");
        }
        Object card = cards.get(String.valueOf(num(s.user.get("kind"))));
        if (card == null) {
            return map("result", "2");
        }
        Map<String, Object> c = cast(card);
        Map<String, String> prof = profile(s);
        return map("result", "0", "data", map("title", str(c.get("title")),
                "family_name", prof.get("family_name"), "date", prof.get("card_date"),
                "base64", base64(str(c.get("image"))), "detail", str(c.get("detail"))));
    }

    /** A14: the ad settings of the platform type asked for. */
    private Map<String, Object> adService(Req r) {
        if (auth(r) == null) {
            return map("result", 1);
        }
        Object block = ads.get(str(r.p.get("type")));
        return block == null ? map("result", 2) : map("result", 0, "data", block);
    }

    /** N4: Google's reverse-geocoding shape for the nearest table entry (within 50 km). */
    private Map<String, Object> reverseGeocode(Req r) {
        // Only latlng is read here; the key, language and result_type parameters are ignored, and
        // no key is needed, unlike Google's Geocoding API, which answers REQUEST_DENIED when no
        // valid key is sent and honours language and result_type.
        String[] ll = str(r.p.get("latlng")).split(",");
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(ll[0]);
            lng = Double.parseDouble(ll[1]);
        } catch (RuntimeException e) {
            return map("results", new ArrayList<>(), "status", "INVALID_REQUEST");
        }
        Map<String, Object> best = null;
        double bestKm = Double.MAX_VALUE;
        for (Object o : geocode) {
            Map<String, Object> g = cast(o);
            double km = km(lat, lng, ((Number) g.get("lat")).doubleValue(), ((Number) g.get("lng")).doubleValue());
            if (km < bestKm) {
                bestKm = km;
                best = g;
            }
        }
        // At most one result comes back: the single nearest table entry, and ZERO_RESULTS beyond
        // 50 km. Google's reverse geocoding usually returns several results for one point, ranging
        // from a street address up to the country.
        if (best == null || bestKm > 50) {
            return map("results", new ArrayList<>(), "status", "ZERO_RESULTS");
        }
        List<Object> parts = new ArrayList<>();
        String[][] levels = {{"alnum", "sublocality_level_2"}, {"town", "sublocality_level_1"},
                {"city", "locality"}, {"pref", "administrative_area_level_1"}};
        StringBuilder address = new StringBuilder("日本、");
        for (int i = levels.length - 1; i >= 0; i--) {
            address.append(str(best.get(levels[i][0])));
        }
        for (String[] lv : levels) {
            String name = str(best.get(lv[0]));
            if (!name.isEmpty()) {
                List<Object> types = new ArrayList<>();
                types.add(lv[1]);
                types.add("political");
                parts.add(map("long_name", name, "short_name", name, "types", types));
            }
        }
        List<Object> countryTypes = new ArrayList<>();
        countryTypes.add("country");
        countryTypes.add("political");
        parts.add(map("long_name", "日本", "short_name", "JP", "types", countryTypes));
        List<Object> types = new ArrayList<>();
        types.add("political");
        List<Object> results = new ArrayList<>();
        // Each result here lacks the place_id and the geometry viewport that Google includes, and
        // location_type is always APPROXIMATE, whatever the point.
        results.add(map("address_components", parts, "formatted_address", address.toString(),
                "geometry", map("location", map("lat", best.get("lat"), "lng", best.get("lng")),
                        "location_type", "APPROXIMATE"), "types", types));
        return map("results", results, "status", "OK");
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Files under data/files (terms, credit, web pages, paper pages and their thumbnails). */
    private Reply file(String rel) throws IOException {
        Path root = data.resolve("files").normalize();
        Path f = root.resolve(rel).normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) {
            return json(404, map("result", 404));
        }
        String name = f.getFileName().toString();
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(f));
    }

    // ---------------------------------------------------------------- helpers

    private Object load(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8));
    }

    private String crc(String name) throws IOException {
        CRC32 c = new CRC32();
        c.update(Files.readAllBytes(data.resolve(name)));
        return Long.toHexString(c.getValue());
    }

    private String base64(String rel) throws IOException {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(data.resolve(rel)));
    }

    private String newId(int hexChars) {
        StringBuilder b = new StringBuilder();
        while (b.length() < hexChars) {
            b.append(Integer.toHexString(random.nextInt(16)));
        }
        return b.toString();
    }

    private static String format(String pattern, Date d) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(JST);
        return f.format(d);
    }

    private static Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(str(o).trim());
    }
}
