package milaVex.ru.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the news portal's HTTP API, for the tests and the example that starts the app.
 * An in-memory HTTPS server (com.sun.net.httpserver) on 127.0.0.1, port system property
 * standin.port (default 443), key from standin.keystore (PKCS12, password "changeit"). Routes by
 * path only (the app's four hosts all point here). API calls must be POSTs with form-encoded UTF-8
 * params (405 otherwise); a logged-in app adds user_token. Every answer is computed from the
 * request and the state below; reset() seeds it again (dates relative to the time of reset; all
 * tokens are forgotten, so log in again after it).
 * Unknown paths: 404. Errors are {"error": "..."} with the status noted per endpoint.
 *
 * Seed:
 * - User id 1: login "reader", password "secret", name "Reader", e-mail reader@example.org; no
 *   votes; subscribed to blog 1. Only "reader" (and users registered later) can log in; the
 *   comment authors Alice, Boris and Clara have no login.
 * - News ids 1..26, type "news", date now - (2n-1) h (id 1 newest). Odd ids category "games"
 *   (tag games), even ids "technologies" (tag hardware); ids 3,6,...,24 also tag android; ids
 *   5,10,...,25 also tag reviews. Name "Games #n: topic" / "Tech #n: topic", topic
 *   TOPICS[n % 7]: ids 7, 14, 21 have "Android update arrives". Rating positive (7n) % 13,
 *   negative n % 4.
 * - Blog posts ids 101..112, type "blog_post", date now - 2k h for id 100+k. 101..106 in blog 1
 *   "Android Dev Notes" (tags android, development, names "Android notes part k"), 107..112 in
 *   blog 2 "Retro Games Corner" (tags games, retro, names "Retro corner part k"). Rating positive
 *   (5k) % 9, negative k % 3. Blog subscribers: 40 + users subscribed (blog 1: 41), 25 + users
 *   subscribed (blog 2: 25).
 * - Tags: {"name": "Android", "code": "android"} etc.; tag_name matches name or code, any case.
 *   android: news 3,6,..,24 (8) + posts 101..106; games: 13 odd news + posts 107..112.
 * - Main feed (news + posts, newest first: 1, 101, 2, 102, ..., 12, 112, 13, 14, ..., 26):
 *   38 items, 4 pages at limit 10. Popular (rating total, then comments, then date): 24 (total
 *   12), 9, 20 (10), 11, 22 (9), ... Games 13 and technologies 13 items (2 pages each at the
 *   default limit 10). Search "android": 101..106, 7, 14, 21 (9 items); "#12:" only news 12.
 * - Comments (ids; "a > b" = b replies to a), oldest first, on news 1 (comments_count 8):
 *   1 Alice (top) > 2 Boris > 3 Reader > 4 Alice (levels 0..3); 1 > 5 Clara; 6 Boris (top) >
 *   7 Alice; 8 Clara (top, rating total -3, the only negative one besides 2 and 7 at -1). Blog
 *   post 101 (count 2): 9 Reader (top) > 10 Alice. Other items have none. New comment ids start
 *   at 11, new user ids at 5 (2..4 are the commenters).
 * - State checks for tests: commentsCount(itemId), isSubscribed(login, blogId), complaints(),
 *   pushTokens(), and the requests list.
 *
 * Endpoints (params read):
 * content.feed/items.get.php type=main|popular, limit, page; news/list.get.php type=games|
 * technologies, tag_name, limit, page (default 10 / 1); blog/posts.get.php tag_name, limit, page;
 * notices/feed.php user_token (401 without), limit, page; search/get.php query, limit, page ->
 * {"pages_count", "result"}. news/detail.get.php, blog/post.get.php id, type, recommendations_count
 * (default 3) -> the item (404 if no such id of that kind). rating/vote.php id, type, vote=1|-1|0;
 * notices/subscribe.php, unsubscribe.php type=blog, id=blog id; comments/vote.php id, vote;
 * comments/add.complaint.php id (comment), complaint; push/token.add.php token -> {"success"}.
 * comments/get.php id -> {"result": tree}; comments/add.php id, type, comment, parent_id (or
 * reply_to) -> {"id"} or {"error"}; comments/find.php id -> {"result": {item_id, item_type,
 * page}} or 404. user/auth.token.php login, password -> {"user_token"} or 401; user/get.php -> {id,
 * login, name} or 401; 1.0 user/register.php login, email, password -> {"status", "message",
 * "authorized": 0}. /img/* -> a 1x1 PNG.
 */
public final class PortalStandIn {
    /** "path {sorted params}" per request received (images too); cleared by reset(). */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private static final String[] TOPICS = {"Android update arrives", "new console announced",
            "review of the week", "patch notes", "sales report", "interview with developers", "hands-on preview"};
    private static final String[] AUTHORS = {"", "Ivan Editor", "Maria Writer", "Oleg Blogger", "Anna Retro"};
    private static final String[] BLOGS = {"", "Android Dev Notes", "Retro Games Corner"};
    private static final int[] BLOG_BASE = {0, 40, 25};
    private static final String V = "/api/2.0/method/";
    private static final Map<String, Function<Map<String, String>, Object>> ROUTES = new HashMap<>();

    private static class Rated { int pos, neg; final Map<Integer, Integer> votes = new HashMap<>(); }
    private static final class User extends Rated {
        int id; String login, password, name, email, image; final Set<Integer> blogs = new TreeSet<>();
    }
    private static final class Cmt extends Rated {
        int id, itemId; User author; String text, app; Date date; final List<Cmt> kids = new ArrayList<>();
    }
    private static final class Item extends Rated {
        int id, blogId, author; String type, category, name; Date date; List<String> tags;
        final List<Cmt> comments = new ArrayList<>();
        boolean blog() { return "blog_post".equals(type); }
    }
    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        HttpError(int code, String msg) { super(msg); this.code = code; }
    }

    private static final Map<Integer, Item> items = new LinkedHashMap<>();
    private static final Map<Integer, Cmt> comments = new HashMap<>();
    private static final List<User> users = new ArrayList<>();
    private static final Map<String, User> tokens = new HashMap<>();
    private static final List<String> complaints = new ArrayList<>(), pushTokens = new ArrayList<>();
    private static int nextCommentId, nextUserId;
    private static HttpsServer server;

    private PortalStandIn() {}

    static {
        route(V + "content.feed/items.get.php", p -> page(feed("popular".equals(p.get("type"))), p));
        route(V + "news/list.get.php", p -> page(filter(p, "news", p.get("type"), null), p));
        route(V + "blog/posts.get.php", p -> page(filter(p, "blog_post", null, null), p));
        route(V + "notices/feed.php", p -> page(filter(p, "blog_post", null, need(p)), p));
        route(V + "search/get.php", PortalStandIn::search);
        route(V + "news/detail.get.php", p -> detail(p, "news"));
        route(V + "blog/post.get.php", p -> detail(p, "blog_post"));
        route(V + "rating/vote.php", PortalStandIn::voteItem);
        route(V + "notices/subscribe.php", p -> subscribe(p, true));
        route(V + "notices/unsubscribe.php", p -> subscribe(p, false));
        route(V + "comments/get.php", PortalStandIn::commentsGet);
        route(V + "comments/add.php", PortalStandIn::commentsAdd);
        route(V + "comments/add.complaint.php", PortalStandIn::complaint);
        route(V + "comments/vote.php", PortalStandIn::voteComment);
        route(V + "comments/find.php", PortalStandIn::find);
        route(V + "user/auth.token.php", PortalStandIn::authToken);
        route(V + "user/get.php", p -> { User u = need(p); return m("id", u.id, "login", u.login, "name", u.name); });
        route("/api/1.0/method/user/register.php", PortalStandIn::register);
        route(V + "push/token.add.php", PortalStandIn::pushToken);
    }

    private static void route(String path, Function<Map<String, String>, Object> f) { ROUTES.put(path, f); }

    /* ---------------------------------------------------------------- server */

    public static synchronized void start() throws Exception {
        if (server != null) return;
        if (items.isEmpty()) reset();
        int port = Integer.getInteger("standin.port", 443);
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        String keystore = Objects.requireNonNull(System.getProperty("standin.keystore"), "system property standin.keystore");
        try (InputStream in = new FileInputStream(keystore)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        // Default provider on purpose: under Robolectric that is Conscrypt; the JDK's SunJSSE server dies there.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", PortalStandIn::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-stand-in");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            p.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            requests.add(path + " " + new TreeMap<>(p));
            if (path.startsWith("/img/") && path.length() > 5) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            int code = 200;
            Object out;
            try {
                Function<Map<String, String>, Object> f = ROUTES.get(path);
                if (f == null) throw new HttpError(404, "no such endpoint: " + path);
                if (!"POST".equals(ex.getRequestMethod())) throw new HttpError(405, "POST only");
                synchronized (PortalStandIn.class) { out = f.apply(p); }
            } catch (HttpError e) {
                code = e.code;
                out = m("error", e.getMessage());
            }
            send(ex, code, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "application/json; charset=utf-8", GSON.toJson(m("error", e.toString())).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (form == null || form.isEmpty()) return p;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return p;
    }

    /* ---------------------------------------------------------------- state */

    /** Reseeds all state (see the class comment) and clears {@link #requests}. */
    public static synchronized void reset() {
        requests.clear();
        items.clear(); comments.clear(); users.clear(); tokens.clear(); complaints.clear(); pushTokens.clear();
        long now = System.currentTimeMillis() / 1000 * 1000, hour = 3600_000L;
        nextUserId = 1;
        User reader = user("reader", "secret", "Reader", "reader@example.org", 4, 1);
        reader.blogs.add(1);
        User alice = user(null, null, "Alice", null, 10, 2), boris = user(null, null, "Boris", null, 3, 5),
                clara = user(null, null, "Clara", null, 0, 0);
        for (int n = 1; n <= 26; n++) {
            boolean games = n % 2 == 1;
            List<String> tags = new ArrayList<>(Collections.singletonList(games ? "games" : "hardware"));
            if (n % 3 == 0) tags.add("android");
            if (n % 5 == 0) tags.add("reviews");
            item(n, "news", 0, games ? "games" : "technologies", (games ? "Games #" : "Tech #") + n + ": " + TOPICS[n % 7],
                    new Date(now - (2 * n - 1) * hour), tags, 1 + n % 2, (7 * n) % 13, n % 4);
        }
        for (int k = 1; k <= 12; k++) {
            boolean first = k <= 6;
            item(100 + k, "blog_post", first ? 1 : 2, null, (first ? "Android notes part " : "Retro corner part ") + k,
                    new Date(now - 2 * k * hour), first ? Arrays.asList("android", "development") : Arrays.asList("games", "retro"),
                    first ? 3 : 4, (5 * k) % 9, k % 3);
        }
        nextCommentId = 1;
        Date d1 = items.get(1).date;
        Cmt c1 = comment(1, null, alice, "First! Great news.", "android", d1, 5, 1);
        Cmt c2 = comment(1, c1, boris, "Not so sure about that.", "ios", d1, 1, 2);
        Cmt c3 = comment(1, c2, reader, "Why not? It looks fine to me.", "android", d1, 2, 0);
        comment(1, c3, alice, "Agreed with Reader.", null, d1, 1, 0);
        comment(1, c1, clara, "Thanks for the link.", null, d1, 0, 0);
        Cmt c6 = comment(1, null, boris, "When is the release?", "android", d1, 3, 0);
        comment(1, c6, alice, "Next month, they say.", null, d1, 0, 1);
        comment(1, null, clara, "Boring.", null, d1, 0, 3);
        Cmt c9 = comment(101, null, reader, "Nice write-up.", "android", items.get(101).date, 2, 0);
        comment(101, c9, alice, "Thank you!", null, items.get(101).date, 1, 0);
    }

    private static User user(String login, String password, String name, String email, int pos, int neg) {
        User u = new User();
        u.id = nextUserId++; u.login = login; u.password = password; u.name = name; u.email = email;
        u.image = "https://portal.example/img/user" + u.id + ".png"; u.pos = pos; u.neg = neg;
        users.add(u);
        return u;
    }

    private static void item(int id, String type, int blogId, String category, String name, Date date,
                             List<String> tags, int author, int pos, int neg) {
        Item it = new Item();
        it.id = id; it.type = type; it.blogId = blogId; it.category = category; it.name = name; it.date = date;
        it.tags = tags; it.author = author; it.pos = pos; it.neg = neg;
        items.put(id, it);
    }

    private static Cmt comment(int itemId, Cmt parent, User author, String text, String app, Date after, int pos, int neg) {
        Cmt c = new Cmt();
        c.id = nextCommentId++; c.itemId = itemId; c.author = author; c.text = text; c.app = app;
        c.date = after == null ? new Date() : new Date(after.getTime() + c.id * 60_000L); c.pos = pos; c.neg = neg;
        (parent == null ? items.get(itemId).comments : parent.kids).add(c);
        comments.put(c.id, c);
        return c;
    }

    /* ---------------------------------------------------------------- helpers */

    /** Map from key/value pairs, in order; null values are left out (so Gson omits them). */
    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(boolean success) { return m("success", success); }

    private static int num(String s, int dflt) {
        try { return s == null ? dflt : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static User user(Map<String, String> p) { return tokens.get(p.get("user_token")); }

    private static User need(Map<String, String> p) {
        User u = user(p);
        if (u == null) throw new HttpError(401, "authorization required");
        return u;
    }

    private static int count(List<Cmt> list) {
        int n = 0;
        for (Cmt c : list) n += 1 + count(c.kids);
        return n;
    }

    private static String tagName(String code) { return Character.toUpperCase(code.charAt(0)) + code.substring(1); }

    private static List<Item> feed(boolean popular) {
        List<Item> l = new ArrayList<>(items.values());
        Comparator<Item> newest = Comparator.comparing((Item it) -> it.date).reversed();
        l.sort(popular ? Comparator.comparingInt((Item it) -> it.neg - it.pos)
                .thenComparing(Comparator.comparingInt((Item it) -> -count(it.comments))).thenComparing(newest) : newest);
        return l;
    }

    /** Items of one type, newest first, by category (games|technologies), tag_name and blog subscriptions. */
    private static List<Item> filter(Map<String, String> p, String type, String category, User subscriber) {
        String tag = p.get("tag_name");
        boolean byCategory = "games".equals(category) || "technologies".equals(category);
        return feed(false).stream().filter(it -> it.type.equals(type)
                && (!byCategory || category.equals(it.category))
                && (blank(tag) || it.tags.stream().anyMatch(c -> c.equalsIgnoreCase(tag.trim())))
                && (subscriber == null || subscriber.blogs.contains(it.blogId))).collect(Collectors.toList());
    }

    /** {"pages_count", "result"}: page (1-based, default 1) of limit (default 10) items. */
    private static Object page(List<Item> l, Map<String, String> p) {
        User u = user(p);
        int limit = num(p.get("limit"), 10);
        if (limit <= 0) limit = 10;
        long from = (Math.max(1, num(p.get("page"), 1)) - 1L) * limit;
        List<Object> out = new ArrayList<>();
        for (long i = from; i < Math.min(l.size(), from + limit); i++) out.add(json(l.get((int) i), u, false, 0));
        return m("pages_count", (l.size() + limit - 1) / limit, "result", out);
    }

    private static Map<String, Object> rating(Rated r, User u) {
        Integer v = u == null ? null : r.votes.get(u.id);
        return m("positive", r.pos, "negative", r.neg, "total", r.pos - r.neg,
                "user_vote", v == null ? null : m("positive", v > 0));
    }

    private static Map<String, Object> json(Item it, User u, boolean detail, int recommendations) {
        String img = it.blog() ? "https://portal.example/img/post" + it.id + ".png" : "https://www.newsportal.example/img/news" + it.id + ".png";
        Map<String, Object> m = m("id", it.id, "type", it.type, "name", it.name, "date", it.date, "image", img,
                "url", "https://www.news-site.example/" + (it.blog() ? "blog/" + it.blogId + "/" : "news/") + it.id,
                "comments_count", count(it.comments), "category", it.category,
                "author", m("id", String.valueOf(it.author), "name", AUTHORS[it.author], "image", "https://portal.example/img/author" + it.author + ".png"),
                "rating", rating(it, u),
                "tags", it.tags.stream().map(c -> m("name", tagName(c), "code", c)).collect(Collectors.toList()));
        if (it.blog()) {
            long subscribers = BLOG_BASE[it.blogId] + users.stream().filter(x -> x.blogs.contains(it.blogId)).count();
            m.put("blog", m("id", it.blogId, "name", BLOGS[it.blogId]));
            m.put("subscription", m("subscribed", u != null && u.blogs.contains(it.blogId), "subscribers_count", subscribers));
        }
        if (detail) {
            m.put("detail_text", "<p>" + it.name + ": the full story.</p>\n<p><img src=\"https://www.newsportal.example/img/1.png\"></p>\n"
                    + "<p>Posted in " + (it.blog() ? BLOGS[it.blogId] : it.category) + ".</p>");
            // Other items of the same type, those sharing a tag first, newest first.
            m.put("recommended", feed(false).stream().filter(o -> o != it && o.type.equals(it.type))
                    .sorted(Comparator.comparing((Item o) -> Collections.disjoint(o.tags, it.tags)))
                    .limit(recommendations).map(o -> json(o, u, false, 0)).collect(Collectors.toList()));
        }
        return m;
    }

    private static Map<String, Object> json(Cmt c) {
        return m("id", c.id, "comment", c.text, "date", c.date,
                "author", m("name", c.author.name, "image", c.author.image, "rating", rating(c.author, null)),
                "rating", rating(c, null), "active", true, "app", c.app,
                "child_comments", c.kids.stream().map(PortalStandIn::json).collect(Collectors.toList()));
    }

    /** 1 like, -1 dislike, 0 withdraw; a user's earlier vote is taken back first. */
    private static boolean vote(Rated r, User u, String vote) {
        int v = num(vote, 9);
        if (u == null || v < -1 || v > 1) return false;
        Integer prev = r.votes.remove(u.id);
        if (prev != null) { if (prev > 0) r.pos--; else r.neg--; }
        if (v != 0) { r.votes.put(u.id, v); if (v > 0) r.pos++; else r.neg++; }
        return true;
    }

    /* ---------------------------------------------------------------- endpoints */

    private static Object search(Map<String, String> p) {
        String q = p.get("query");
        List<Item> l = blank(q) ? Collections.<Item>emptyList() : feed(false).stream()
                .filter(it -> it.name.toLowerCase().contains(q.trim().toLowerCase())).collect(Collectors.toList());
        return page(l, p);
    }

    private static Object detail(Map<String, String> p, String type) {
        Item it = items.get(num(p.get("id"), -1));
        if (it == null || !it.type.equals(type)) throw new HttpError(404, "no " + type + " with id " + p.get("id"));
        return json(it, user(p), true, Math.min(10, Math.max(0, num(p.get("recommendations_count"), 3))));
    }

    private static Object voteItem(Map<String, String> p) {
        Item it = items.get(num(p.get("id"), -1));
        String type = p.get("type");
        return ok(it != null && (type == null || type.equals(it.type)) && vote(it, user(p), p.get("vote")));
    }

    private static Object subscribe(Map<String, String> p, boolean on) {
        User u = user(p);
        int blog = num(p.get("id"), -1);
        if (u == null || !"blog".equals(p.get("type")) || blog < 1 || blog >= BLOGS.length) return ok(false);
        if (on) u.blogs.add(blog); else u.blogs.remove(blog);
        return ok(true);
    }

    private static Object commentsGet(Map<String, String> p) {
        Item it = items.get(num(p.get("id"), -1));
        return m("result", it == null ? Collections.emptyList()
                : it.comments.stream().map(PortalStandIn::json).collect(Collectors.toList()));
    }

    private static Object commentsAdd(Map<String, String> p) {
        User u = user(p);
        Item it = items.get(num(p.get("id"), -1));
        String text = p.containsKey("comment") ? p.get("comment") : p.get("text");
        int parentId = num(p.containsKey("parent_id") ? p.get("parent_id") : p.get("reply_to"), 0);
        Cmt parent = comments.get(parentId);
        if (u == null) return m("error", "authorization required");
        if (it == null) return m("error", "no item with id " + p.get("id"));
        if (blank(text)) return m("error", "empty comment");
        if (parentId > 0 && (parent == null || parent.itemId != it.id)) return m("error", "no comment " + parentId + " on this item");
        return m("id", comment(it.id, parentId > 0 ? parent : null, u, text.trim(), "android", null, 0, 0).id);
    }

    private static Object complaint(Map<String, String> p) {
        User u = user(p);
        Cmt c = comments.get(num(p.get("id"), -1));
        String text = p.get("complaint");
        if (u == null || c == null || blank(text)) return ok(false);
        complaints.add(c.id + " " + u.login + ": " + text.trim());
        return ok(true);
    }

    private static Object voteComment(Map<String, String> p) {
        Cmt c = comments.get(num(p.get("id"), -1));
        return ok(c != null && vote(c, user(p), p.get("vote")));
    }

    private static Object find(Map<String, String> p) {
        Cmt c = comments.get(num(p.get("id"), -1));
        if (c == null) throw new HttpError(404, "no comment with id " + p.get("id"));
        return m("result", m("item_id", c.itemId, "item_type", items.get(c.itemId).type, "page", 1));
    }

    private static Object authToken(Map<String, String> p) {
        String login = p.get("login"), password = p.get("password");
        for (User u : users) {
            if (u.login != null && u.login.equalsIgnoreCase(login) && u.password.equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u);
                return m("user_token", token);
            }
        }
        throw new HttpError(401, "wrong login or password");
    }

    private static Object register(Map<String, String> p) {
        String login = p.get("login"), email = p.get("email"), password = p.get("password");
        if (blank(login) || blank(email) || blank(password)) return m("status", false, "message", "All fields are required");
        for (User u : users) {
            if (login.trim().equalsIgnoreCase(u.login)) return m("status", false, "message", "Login " + login.trim() + " is already taken");
            if (email.trim().equalsIgnoreCase(u.email)) return m("status", false, "message", "E-mail " + email.trim() + " is already registered");
        }
        user(login.trim(), password, login.trim(), email.trim(), 0, 0);
        return m("status", true, "message", "Registration complete: you can log in as " + login.trim(), "authorized", 0);
    }

    private static Object pushToken(Map<String, String> p) {
        if (blank(p.get("token"))) return ok(false);
        pushTokens.add(p.get("token"));
        return ok(true);
    }

    /* ---------------------------------------------------------------- state checks for tests */

    /** Comments in the item's tree, -1 for an unknown item. */
    public static synchronized int commentsCount(int itemId) {
        Item it = items.get(itemId);
        return it == null ? -1 : count(it.comments);
    }

    public static synchronized boolean isSubscribed(String login, int blogId) {
        return users.stream().anyMatch(u -> login.equals(u.login) && u.blogs.contains(blogId));
    }

    /** "commentId login: text" per complaint received. */
    public static synchronized List<String> complaints() { return new ArrayList<>(complaints); }

    public static synchronized List<String> pushTokens() { return new ArrayList<>(pushTokens); }
}
