// Stands in for every server the app calls (catalogue, accounts and SMS, favourites, comments, update check, pages, images, APKs): one in-memory server seeded from stubs/server/seed.json.
// WeChat's sign-in API (code for token and ids) is a plain stand-in among them.
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Usage: java -cp <gson> stubs/server/StubServer.java <keystore.jks> (working directory: the project).
 * Listens on 127.0.0.1:443 (HTTPS) and 127.0.0.1:80 (HTTP) and routes by Host header, method and path.
 * Signatures it verifies (md5, lower-case hex, UTF-8):
 *   login:    "username-{u}-time-{t}-passwd-{p}-from-{from}-action-login" + LOGIN_SALT
 *   A1 code:  "way-{way}-type-{type}-time-{t}-operate-{operate}-identity-{phone}-from-{from}-action-mobileEmailInterface" + SIGN_SECRET
 *   A2 reg.:  "yzm-{code}-way-{way}-username-{raw username}-time-{t}-passwd-{p}-identity-{phone}-from-{from}-action-registerWithYzmAndUserName" + SIGN_SECRET
 * A comment like is remembered per comment id and remote address: a second like from the same address is refused.
 */
public class StubServer {
    static final String LOGIN_SALT = "YOUR_SIGNATURE_SALT";
    static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    static final String FILES = "https://api.installer.example/files/";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final Path APK_DIR = Paths.get("target/stub-apks");
    static final int PAGE = 10;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    static class App {
        String id, title, group, type, size, version, pkg, date, score, desc, edition;
        int versionCode;
        long downloads, month;
        boolean reserve;
        List<String> tags = List.of(), others = List.of();
    }

    static class User {
        String uid, username, password, phone, nickname, birth;
        int gender;
        boolean renamable;
        List<String> tokens = new ArrayList<>(), favorites = new ArrayList<>(), reservations = new ArrayList<>();
        Map<String, String> bindings = new HashMap<>();
    }

    static class Comment {
        String id, conId, parent, uid, userName, comment, addTime;
        int ding;
    }

    static class Sms {
        String phone, code, text;
        long time;
    }

    static class Seed {
        List<App> apps, self;
        List<User> users;
        List<Comment> comments;
    }

    static final Comparator<App> BY_ID = Comparator.comparing(a -> a.id);
    static final Comparator<App> BY_SCORE = Comparator.comparingDouble((App a) -> -Double.parseDouble(a.score)).thenComparing(BY_ID);
    static final Comparator<App> BY_DATE = Comparator.comparing((App a) -> a.date).reversed().thenComparing(BY_ID);
    static final Comparator<App> BY_DOWNLOADS = Comparator.comparingLong((App a) -> -a.downloads).thenComparing(BY_ID);
    static final Comparator<App> BY_MONTH = Comparator.comparingLong((App a) -> -a.month).thenComparing(BY_ID);

    final Map<String, App> apps = new LinkedHashMap<>();         // catalogue by id
    final List<App> selfApps = new ArrayList<>();                // this app itself, for the update check
    final List<String> tagNames = new ArrayList<>();             // tag id = position + 1
    final Map<String, App> apkApps = new HashMap<>();            // APK file name -> app
    final Map<String, byte[]> apkFiles = new HashMap<>();        // APK file name -> built file
    final Map<String, byte[]> images = new ConcurrentHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();       // by uid
    final Map<String, String> tokens = new HashMap<>();          // login token -> uid
    final Map<String, String> resetTokens = new HashMap<>();     // password reset token -> uid
    final Map<String, String> codes = new HashMap<>();           // "purpose:phone" -> latest SMS code
    final List<Sms> outbox = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final Set<String> likes = new HashSet<>();                   // "commentId@address"
    final Set<String> wxCodes = new HashSet<>();                 // WeChat sign-in codes already traded
    int nextUid, nextComment;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        StubServer server = new StubServer(Paths.get("stubs/server/seed.json"));
        server.start(args[0]);
    }

    StubServer(Path seedFile) throws Exception {
        Seed seed = GSON.fromJson(Files.readString(seedFile), Seed.class);
        for (App a : seed.apps) {
            apps.put(a.id, a);
            for (String t : a.tags) if (!tagNames.contains(t)) tagNames.add(t);
        }
        selfApps.addAll(seed.self);
        for (User u : seed.users) {
            u.password = md5(u.password);
            users.put(u.uid, u);
            for (String t : u.tokens) tokens.put(t, u.uid);
            nextUid = Math.max(nextUid, Integer.parseInt(u.uid) + 1);
        }
        for (Comment c : seed.comments) {
            comments.add(c);
            nextUid = Math.max(nextUid, Integer.parseInt(c.uid) + 1); // commenters outside the seed users keep their avatars
            nextComment = Math.max(nextComment, Integer.parseInt(c.id) + 1);
        }
        List<App> built = new ArrayList<>(selfApps);
        for (App a : apps.values()) if (!a.reserve) built.add(a);
        for (App a : built) buildApk(a);
    }

    /** Builds a real APK whose manifest carries the app's package, version and label. */
    void buildApk(App a) throws Exception {
        String name = apkName(a);
        Path dir = APK_DIR.resolve(a.pkg + "-" + a.versionCode);
        Files.createDirectories(dir);
        Path manifest = dir.resolve("AndroidManifest.xml"), out = APK_DIR.resolve(name);
        Files.writeString(manifest, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + a.pkg
                + "\" android:versionCode=\"" + a.versionCode + "\" android:versionName=\"" + esc(a.version) + "\">\n"
                + "  <uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"30\"/>\n"
                + "  <application android:label=\"" + esc(a.title) + "\"/>\n</manifest>\n");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(), "-I", FRAMEWORK, "-F", out.toString())
                .inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("aapt failed for " + a.pkg);
        apkFiles.put(name, Files.readAllBytes(out));
        apkApps.put(name, a);
    }

    void start(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ExecutorService pool = Executors.newCachedThreadPool();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer s : List.of(https, http)) {
            s.setExecutor(pool);
            s.createContext("/", this::handle);
            s.start();
        }
        System.out.println("stub server ready on 127.0.0.1:443 and 127.0.0.1:80");
    }

    // ---------------------------------------------------------------- dispatch

    void handle(HttpExchange ex) {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (method.equals("GET") && host.equals("api.installer.example") && path.startsWith("/files/")) {
                serveFile(ex, path);
                return;
            }
            Object out;
            boolean gzip = false;
            synchronized (this) {
                switch (method + " " + host + path) {
                    case "GET api.installer.example/installer/hotpro": out = home(); break;
                    case "GET api3.gamehub.example/installer/androidlist": out = pageList(q); break;
                    case "GET api.installer.example/installer/roll": out = ranks(q); break;
                    case "GET api.example/installer/gamedetail": out = detail(q); break;
                    case "GET api3.gamesite.example/installer/search": out = search(q); break;
                    case "GET api3.gamehub.example/installer/collectionadd": out = collect(q, "add"); break;
                    case "GET api3.gamehub.example/installer/collectiondelete": out = collect(q, "delete"); break;
                    case "GET api3.gamehub.example/installer/collectionstatus": out = collect(q, "status"); break;
                    case "GET api.installer.example/installer/collectionlist": out = collectionList(q); break;
                    case "GET api.installer.example/installer/appversion": out = appVersion(q); break;
                    case "POST comment2.gamehub.example/api/List": out = commentList(json(body)); break;
                    case "POST comment2.gamehub.example/api/Submit":
                        out = submitComment(json(body), ex.getRequestHeaders().getFirst("authorizationapp")); break;
                    case "POST comment2.gamehub.example/api/DingCai":
                        out = like(json(body), ex.getRemoteAddress().getAddress().getHostAddress()); break;
                    case "POST i.apiserver.example/api.html": out = account(parse(body)); break;
                    case "GET i.gamesite.example/api.html": out = register(q); gzip = true; break;
                    case "GET api3.gamesite.example/feedearn/mobilecode": out = mobileCode(q); gzip = true; break;
                    case "GET api3.gamesite.example/feedearn/bindmobile": out = bindMobile(q); gzip = true; break;
                    case "GET api3.gamesite.example/feedearn/untiemobile": out = untieMobile(q); gzip = true; break;
                    case "GET 3g.gamesite.example/app/api/updateinfo": out = updateInfo(q); gzip = true; break;
                    case "GET api3.gamehub.example/stub/sms": out = sms(q); break;
                    // Only WeChat's code-for-token call is routed. Its refresh, userinfo and
                    // token-check calls fall through to the 404 below.
                    case "GET api.weixin.qq.com/sns/oauth2/access_token": out = wxAccessToken(q); break;
                    case "GET m.gamesite.example/appabout.html":
                    case "GET m.gamehub.example/appabout.html": out = aboutPage(); break;
                    default: out = null;
                }
            }
            if (out == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no route " + method + " " + host + path).getBytes(StandardCharsets.UTF_8), false);
            } else if (out instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8), false);
            } else {
                String accept = String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding"));
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8),
                        gzip || accept.contains("gzip"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), false);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(body);
            }
            body = bos.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    // ---------------------------------------------------------------- files

    void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/files/img/") && name.endsWith(".png")) {
            send(ex, 200, "image/png", images.computeIfAbsent(name.substring(0, name.length() - 4), StubServer::png), false);
            return;
        }
        byte[] apk = path.startsWith("/files/apk/") ? apkFiles.get(name) : null;
        if (apk == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("no file " + path).getBytes(StandardCharsets.UTF_8), false);
            return;
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            synchronized (this) {
                App a = apkApps.get(name);
                a.downloads++;
                a.month++;
            }
            send(ex, 200, "application/vnd.android.package-archive", apk, false);
            return;
        }
        Matcher m = RANGE.matcher(range.trim());
        long len = apk.length, start = -1, end = len - 1;
        if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                start = Math.max(0, len - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
            }
        }
        if (start < 0 || start >= len || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            send(ex, 416, "text/plain; charset=utf-8", new byte[0], false);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        send(ex, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(apk, (int) start, (int) end + 1), false);
    }

    /** A solid-colour PNG whose colour comes from the name's hash; banners are wide. */
    static byte[] png(String name) {
        try {
            boolean banner = name.startsWith("banner-");
            BufferedImage img = new BufferedImage(banner ? 320 : 96, banner ? 160 : 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(name.hashCode() & 0xFFFFFF | 0x404040));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------- catalogue

    static String img(String name) {
        return FILES + "img/" + name + ".png";
    }

    static String apkName(App a) {
        return a.pkg + "-" + a.versionCode + ".apk";
    }

    static String free(App a) {
        return a.reserve ? "" : FILES + "apk/" + apkName(a);
    }

    List<App> group(String group) {
        return apps.values().stream().filter(a -> a.group.equals(group)).collect(Collectors.toList());
    }

    static List<App> top(List<App> list, Comparator<App> order, int n) {
        return list.stream().sorted(order).limit(n).collect(Collectors.toList());
    }

    static <T> List<T> page(List<T> list, int page, int size) {
        int from = (page - 1) * size;
        if (page < 1 || size < 1 || from >= list.size()) return List.of();
        return list.subList(from, Math.min(list.size(), from + size));
    }

    static Object homeItem(App a, boolean banner) {
        return obj("id", a.id, "title", a.title, "image", img((banner ? "banner-" : "icon-") + a.id), "url", free(a),
                "time", a.date, "size", a.size);
    }

    static List<Object> homeItems(List<App> list, boolean banner) {
        return list.stream().map(a -> homeItem(a, banner)).collect(Collectors.toList());
    }

    static Object rankItem(App a) {
        return obj("id", a.id, "cover", img("icon-" + a.id), "size", a.size, "title", a.title, "apk", free(a), "type", a.type);
    }

    Object home() {
        List<App> games = group("game"), soft = group("soft");
        List<Object> byType = new ArrayList<>();
        for (String type : games.stream().map(a -> a.type).distinct().collect(Collectors.toList())) {
            byType.add(obj("bannerName", type, "list",
                    homeItems(top(games.stream().filter(a -> a.type.equals(type)).collect(Collectors.toList()), BY_SCORE, 8), false)));
        }
        List<App> overseas = apps.values().stream().filter(a -> a.tags.contains("海外")).collect(Collectors.toList());
        return ok(obj("flash", homeItems(top(games, BY_SCORE, 5), true),
                "hotPro", homeItems(top(games, BY_DOWNLOADS, 8), false),
                "dailyPro", homeItems(top(new ArrayList<>(apps.values()), BY_DATE, 8), false),
                "hotApp", homeItems(top(soft, BY_DOWNLOADS, 8), false),
                "overseas", homeItems(top(overseas, BY_DOWNLOADS, 8), false),
                "bottomByType", byType), "");
    }

    Object pageList(Map<String, String> q) {
        String group = f(q, "group");
        Comparator<App> order = Map.of("pro", BY_SCORE, "new", BY_DATE, "hot", BY_DOWNLOADS).get(f(q, "type"));
        if (order == null || !(group.equals("game") || group.equals("soft"))) return fail("参数错误");
        List<App> all = group(group);
        List<App> list = page(top(all, order, Integer.MAX_VALUE), num(q, "page", 1), PAGE);
        return ok(obj("flash", homeItems(top(all, BY_SCORE, 3), true),
                "list", list.stream().map(StubServer::rankItem).collect(Collectors.toList())), list.isEmpty() ? "没有更多了" : "");
    }

    Object ranks(Map<String, String> q) {
        String group = f(q, "group");
        Comparator<App> order = Map.of("month", BY_MONTH, "all", BY_DOWNLOADS).get(f(q, "period"));
        if (order == null || !(group.equals("game") || group.equals("soft"))) return fail("参数错误");
        List<App> released = group(group).stream().filter(a -> !a.reserve).collect(Collectors.toList());
        List<App> list = page(top(released, order, Integer.MAX_VALUE), num(q, "page", 1), PAGE);
        return ok(list.stream().map(StubServer::rankItem).collect(Collectors.toList()), list.isEmpty() ? "没有更多了" : "");
    }

    Object detail(Map<String, String> q) {
        App a = apps.get(f(q, "id"));
        if (a == null) return fail("游戏不存在");
        long votes = comments.stream().filter(c -> c.conId.equals(a.id) && c.parent.isEmpty()).count();
        String content = "<p>" + esc(a.desc) + "</p><p>版本：" + esc(a.version) + "　更新时间：" + a.date + "　包名：" + a.pkg
                + "</p><p><img src=\"" + img("shot-" + a.id + "-1") + "\"/></p>";
        Object info = obj("id", a.id, "title", a.title, "cover", img("icon-" + a.id), "type", a.type, "size", a.size,
                "content", content, "score", a.score, "votors", String.valueOf(votes),
                "cutpics", List.of(img("shot-" + a.id + "-1"), img("shot-" + a.id + "-2"), img("shot-" + a.id + "-3")),
                "free", free(a));
        List<Object> others = new ArrayList<>();
        for (String id : a.others) {
            App o = apps.get(id);
            if (o != null) others.add(obj("id", o.id, "title", o.title, "version", o.version,
                    "banben", o.edition == null ? "官方版" : o.edition));
        }
        List<Object> tags = new ArrayList<>();
        for (String tag : a.tags) {
            List<App> withTag = apps.values().stream().filter(o -> o.tags.contains(tag)).collect(Collectors.toList());
            String id = String.valueOf(tagNames.indexOf(tag) + 1);
            tags.add(obj("id", id, "path", "/tag/" + id, "tag_name", tag, "description", "共" + withTag.size() + "款",
                    "games", homeItems(top(withTag.stream().filter(o -> o != a).collect(Collectors.toList()), BY_DOWNLOADS, 8), false)));
        }
        List<App> same = group(a.group).stream().filter(o -> o != a).collect(Collectors.toList());
        return ok(obj("gameinfo", info, "jingpinshouyoutuijian", homeItems(top(same, BY_DOWNLOADS, 6), false),
                "otherversion", others, "tagstab", tags), "");
    }

    Object search(Map<String, String> q) {
        String k = f(q, "keyword").trim().toLowerCase();
        List<App> hits = k.isEmpty() ? List.of() : apps.values().stream().filter(a -> !a.reserve) // rows only download
                .filter(a -> a.title.toLowerCase().contains(k) || a.type.toLowerCase().contains(k)
                        || a.tags.stream().anyMatch(t -> t.toLowerCase().contains(k)))
                .sorted(BY_DOWNLOADS).collect(Collectors.toList());
        List<Object> list = page(hits, num(q, "page", 1), num(q, "length", 20)).stream()
                .map(a -> obj("id", Integer.parseInt(a.id), "title", a.title, "cover", img("icon-" + a.id), "free", free(a),
                        "type", a.type, "gamesize", a.size))
                .collect(Collectors.toList());
        return ok(obj("total", hits.size(), "list", list), list.isEmpty() ? "没有更多了" : "");
    }

    Object appVersion(Map<String, String> q) {
        App best = null;
        for (App a : apkApps.values()) if (a.pkg.equals(f(q, "package")) && (best == null || a.versionCode > best.versionCode)) best = a;
        if (best == null) return fail("未找到该应用");
        return ok(obj("version", best.version, "versionCode", best.versionCode, "url", free(best),
                "size", best.size.isEmpty() ? sizeText(apkFiles.get(apkName(best)).length) : best.size, "content", best.desc), "");
    }

    static String sizeText(long bytes) {
        if (bytes < 1024) return bytes + "B";
        if (bytes < 1024 * 1024) return String.format("%.1fKB", bytes / 1024.0);
        return String.format("%.1fMB", bytes / 1048576.0);
    }

    String aboutPage() {
        App self = selfApps.get(0);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>关于我们</title></head><body><h2>关于我们</h2><p>" + esc(self.title) + " 最新版本 v" + esc(self.version) + "</p>"
                + "<p>本站共收录 " + group("game").size() + " 款游戏、" + group("soft").size() + " 款应用，注册用户 " + users.size() + " 位。</p>"
                + "<p>意见与反馈请在游戏详情页的评论区留言。</p></body></html>";
    }

    // ---------------------------------------------------------------- favourites (type 1) and reservations (type 2)

    static List<String> collection(User u, String type) {
        return u == null ? null : type.equals("1") ? u.favorites : type.equals("2") ? u.reservations : null;
    }

    Object collect(Map<String, String> q, String op) {
        User u = byToken(f(q, "token"));
        List<String> list = collection(u, f(q, "type"));
        String gid = f(q, "gid"), what = f(q, "type").equals("2") ? "预约" : "收藏";
        if (op.equals("status")) return ok(list != null && list.contains(gid) ? 1 : 0, "");
        if (u == null) return fail("请先登录");
        if (list == null) return fail("参数错误");
        if (!apps.containsKey(gid)) return fail("游戏不存在");
        if (op.equals("add")) {
            if (!list.contains(gid)) list.add(0, gid);
            return ok(null, what + "成功");
        }
        return list.remove(gid) ? ok(null, "已取消" + what) : fail("未" + what);
    }

    Object collectionList(Map<String, String> q) {
        List<String> list = collection(byToken(f(q, "token")), f(q, "type"));
        List<Object> out = new ArrayList<>();
        if (list != null) for (String id : list) {
            App a = apps.get(id);
            if (a != null) out.add(obj("id", a.id, "cover", img("icon-" + a.id), "title", a.title, "type", a.type, "size", a.size,
                    "tags", String.join(",", a.tags), "free", free(a), "version", a.version));
        }
        return out;
    }

    // ---------------------------------------------------------------- comments

    Object commentView(Comment c) {
        List<Object> replies = new ArrayList<>();
        if (c.parent.isEmpty()) for (Comment r : comments) if (r.parent.equals(c.id)) replies.add(commentView(r));
        return obj("id", c.id, "userName", c.userName, "avatar", img("avatar-" + c.uid), "addTime", c.addTime,
                "comment", c.comment, "ding", c.ding, "isLiked", false, "replyList", replies);
    }

    Comment comment(String id) {
        for (Comment c : comments) if (c.id.equals(id)) return c;
        return null;
    }

    Object commentList(JsonObject j) {
        String conId = js(j, "conId");
        int pageNo = ji(j, "pageNo", 1), size = ji(j, "pageSize", PAGE);
        List<Comment> top = comments.stream().filter(c -> c.conId.equals(conId) && c.parent.isEmpty())
                .sorted(Comparator.comparingInt((Comment c) -> -Integer.parseInt(c.id))).collect(Collectors.toList());
        List<Comment> hot = top.stream().filter(c -> c.ding > 0).sorted(Comparator.comparingInt((Comment c) -> -c.ding)).limit(3)
                .collect(Collectors.toList());
        return obj("status", 1, "msg", "", "data", obj("total", top.size(), "pageSize", size, "pageNo", pageNo,
                "hotList", hot.stream().map(this::commentView).collect(Collectors.toList()),
                "list", page(top, pageNo, size).stream().map(this::commentView).collect(Collectors.toList())));
    }

    Object submitComment(JsonObject j, String token) {
        User u = byToken(token == null ? "" : token);
        String conId = js(j, "conId"), content = js(j, "content"), hfId = js(j, "hfId");
        if (u == null) return obj("code", 1, "msg", "请先登录");
        if (content.trim().isEmpty()) return obj("code", 1, "msg", "评论内容不能为空");
        if (!apps.containsKey(conId)) return obj("code", 1, "msg", "游戏不存在");
        String parent = "";
        if (!hfId.isEmpty()) {
            Comment p = comment(hfId);
            if (p == null || !p.conId.equals(conId)) return obj("code", 1, "msg", "回复的评论不存在");
            parent = p.parent.isEmpty() ? p.id : p.parent;
        }
        Comment c = new Comment();
        c.id = String.valueOf(nextComment++);
        c.conId = conId;
        c.parent = parent;
        c.uid = u.uid;
        c.userName = u.nickname;
        c.comment = content;
        c.addTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        comments.add(c);
        return obj("code", 0, "msg", parent.isEmpty() ? "发表成功" : "回复成功", "data", obj("id", c.id));
    }

    Object like(JsonObject j, String address) {
        Comment c = comment(js(j, "commentId"));
        if (c == null) return obj("code", 1, "msg", "评论不存在", "data", false);
        if (!js(j, "type").equals("ding")) return obj("code", 1, "msg", "参数错误", "data", false);
        if (!likes.add(c.id + "@" + address)) return obj("code", 1, "msg", "您已顶踩过该评论", "data", false);
        c.ding++;
        return obj("code", 0, "msg", "点赞成功", "data", true);
    }

    // ---------------------------------------------------------------- accounts

    User byToken(String token) {
        String uid = tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    User byName(String name) {
        for (User u : users.values()) if (u.username.equals(name)) return u;
        return null;
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (!phone.isEmpty() && u.phone.equals(phone)) return u;
        return null;
    }

    static String newToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    void sendSms(String phone, String code, String text) {
        Sms s = new Sms();
        s.phone = phone;
        s.code = code;
        s.text = text;
        s.time = System.currentTimeMillis();
        outbox.add(s);
    }

    void sendCode(String purpose, String phone, String what) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(purpose + ":" + phone, code);
        sendSms(phone, code, "您正在" + what + "，验证码为 " + code + "，请勿告诉他人。");
    }

    /** The latest code sent to the phone for this purpose; it is used up when it matches. */
    boolean checkCode(String purpose, String phone, String code) {
        return !code.isEmpty() && codes.remove(purpose + ":" + phone, code);
    }

    Object sms(Map<String, String> q) {
        String phone = f(q, "phone");
        return outbox.stream().filter(s -> phone.isEmpty() || s.phone.equals(phone)).collect(Collectors.toList());
    }

    /** WeChat's code for token: the ids are derived from the app id and the code, and a code is good once. */
    Object wxAccessToken(Map<String, String> q) {
        String appid = f(q, "appid"), code = f(q, "code");
        if (appid.isEmpty() || f(q, "secret").isEmpty() || !f(q, "grant_type").equals("authorization_code")) {
            return obj("errcode", 40002, "errmsg", "invalid grant_type");
        }
        // Real WeChat codes also lapse a few minutes after they are issued. Here a code stays good
        // until its first use, however late that is.
        if (code.isEmpty() || !wxCodes.add(code)) return obj("errcode", 40029, "errmsg", "invalid code");
        // The openid and unionid come from the code, so each sign-in by the same person yields new
        // ids. Real WeChat keeps one openid per user and app, and returns unionid only for apps
        // bound to an open-platform account. No route here ever checks the returned access token.
        return obj("access_token", md5("token-" + appid + code), "expires_in", 7200, "refresh_token", md5("refresh-" + appid + code),
                "openid", md5(appid + code), "scope", "snsapi_userinfo", "unionid", md5(code));
    }

    Object loginInfo(User u, String token) {
        return obj("script", "", "token", token, "userinfo", obj("username", u.username, "nickname", u.nickname, "uid", u.uid,
                "avatar", img("avatar-" + u.uid), "mobile", u.phone, "birth", u.birth, "gender", u.gender, "renamable", u.renamable));
    }

    static Object st(int status, String msg) {
        return obj("status", status, "msg", msg);
    }

    /** U1: the form-posted account actions. */
    Object account(Map<String, String> p) {
        String action = f(p, "action");
        switch (action) {
            case "login": {
                String name = f(p, "username"), pwd = f(p, "passwd");
                String sign = md5("username-" + name + "-time-" + f(p, "time") + "-passwd-" + pwd + "-from-" + f(p, "from")
                        + "-action-login" + LOGIN_SALT);
                if (!sign.equals(f(p, "signature"))) return st(0, "签名错误");
                User u = byName(name);
                if (u == null) u = byPhone(name);
                if (u == null || !u.password.equals(md5(pwd))) return st(0, "用户名或密码错误");
                String token = newToken();
                tokens.put(token, u.uid);
                return obj("status", 1, "msg", "登录成功", "data", loginInfo(u, token));
            }
            case "register_sendcode": {
                String phone = f(p, "phone");
                if (!phone.matches("\\d{11}")) return st(0, "手机号格式错误");
                if (byPhone(phone) != null) return st(0, "该手机号已注册");
                sendCode("register", phone, "注册账号");
                return st(1, "验证码已发送");
            }
            case "backpwd": {
                User u = byPhone(f(p, "phone"));
                if (u == null) return st(0, "该手机号未绑定账号");
                String token = newToken();
                resetTokens.put(token, u.uid);
                sendSms(u.phone, token, "您正在找回密码，重置口令为 " + token + "，请勿告诉他人。");
                return obj("status", 1, "msg", "重置口令已发送至手机", "data", token);
            }
            case "backpwd_sub": {
                String uid = resetTokens.get(f(p, "token"));
                if (uid == null || !users.containsKey(uid)) return st(0, "重置口令无效");
                if (!f(p, "password").matches("[0-9a-f]{32}")) return st(0, "密码格式错误");
                resetTokens.remove(f(p, "token"));
                users.get(uid).password = f(p, "password");
                return st(1, "密码已重置，请重新登录");
            }
            case "edit_nickname": case "edit_username": case "edit_pwd": case "binding": case "cancel_user":
                break;
            default:
                return st(0, "未知操作");
        }
        User u = byToken(f(p, "token"));
        if (u == null) return st(0, "登录已失效，请重新登录");
        switch (action) {
            case "edit_nickname": {
                String nickname = f(p, "nickname");
                if (!nickname.matches("[A-Za-z0-9\\u4e00-\\u9fa5]{2,20}")) return st(0, "昵称须为2-20位字母、数字或汉字");
                u.nickname = nickname;
                return st(1, "昵称修改成功");
            }
            case "edit_username": {
                String name = f(p, "username");
                if (!u.renamable) return st(0, "用户名只能修改一次");
                if (!name.matches("[A-Za-z0-9]{2,20}")) return st(0, "用户名须为2-20位字母或数字");
                if (byName(name) != null) return st(0, "用户名已存在");
                u.username = name;
                u.renamable = false;
                return st(1, "用户名修改成功");
            }
            case "edit_pwd": {
                if (!u.password.equals(f(p, "old_pwd"))) return st(0, "原密码错误");
                if (!f(p, "new_pwd").matches("[0-9a-f]{32}")) return st(0, "新密码格式错误");
                u.password = f(p, "new_pwd");
                return st(1, "密码修改成功");
            }
            case "binding": {
                String type = f(p, "type"), unique = f(p, "unique");
                if (!Set.of("2", "3", "4").contains(type)) return st(0, "参数错误");
                if (f(p, "untie").equals("1")) return u.bindings.remove(type) != null ? st(1, "解绑成功") : st(0, "尚未绑定");
                if (unique.isEmpty()) return st(0, "授权失败");
                for (User o : users.values()) if (o != u && unique.equals(o.bindings.get(type))) return st(0, "该账号已绑定其他用户");
                u.bindings.put(type, unique);
                return st(1, "绑定成功");
            }
            default: { // cancel_user
                users.remove(u.uid);
                tokens.values().removeIf(u.uid::equals);
                resetTokens.values().removeIf(u.uid::equals);
                return st(1, "账号已注销");
            }
        }
    }

    /** A1 (status is a boolean) and A2 (status is a number). */
    Object register(Map<String, String> q) {
        String time = f(q, "time"), phone = f(q, "identity"), from = f(q, "from"), way = f(q, "way");
        switch (f(q, "action")) {
            case "mobileEmailInterface": {
                String sign = md5("way-" + way + "-type-" + f(q, "type") + "-time-" + time + "-operate-" + f(q, "operate")
                        + "-identity-" + phone + "-from-" + from + "-action-mobileEmailInterface" + SIGN_SECRET);
                if (!sign.equals(f(q, "signature"))) return fail("签名错误");
                if (!f(q, "operate").equals("create")) return fail("参数错误");
                if (!phone.matches("\\d{11}")) return fail("手机号格式错误");
                if (byPhone(phone) != null) return fail("该手机号已注册");
                sendCode("register", phone, "注册账号");
                return ok(null, "验证码已发送");
            }
            case "registerWithYzmAndUserName": {
                String name = decode(f(q, "username")), pwd = f(q, "passwd"), code = f(q, "yzm"); // the app encodes the username twice
                String sign = md5("yzm-" + code + "-way-" + way + "-username-" + name + "-time-" + time + "-passwd-" + pwd
                        + "-identity-" + phone + "-from-" + from + "-action-registerWithYzmAndUserName" + SIGN_SECRET);
                if (!sign.equals(f(q, "signature"))) return st(0, "签名错误");
                if (name.isEmpty() || pwd.isEmpty()) return st(0, "用户名和密码不能为空");
                if (byName(name) != null) return st(0, "用户名已存在");
                if (!phone.matches("\\d{11}")) return st(0, "手机号格式错误");
                if (byPhone(phone) != null) return st(0, "该手机号已注册");
                if (!checkCode("register", phone, code)) return st(0, "验证码错误");
                User u = new User();
                u.uid = String.valueOf(nextUid++);
                u.username = name;
                u.nickname = name;
                u.password = md5(pwd);
                u.phone = phone;
                u.birth = "";
                u.renamable = true;
                users.put(u.uid, u);
                return st(1, "注册成功");
            }
            default:
                return st(0, "未知操作");
        }
    }

    /** A3: an SMS code to bind (type 3) or unbind (type 6) a phone. */
    Object mobileCode(Map<String, String> q) {
        User u = byToken(f(q, "token"));
        String phone = f(q, "phone");
        if (u == null) return st(0, "登录已失效，请重新登录");
        if (!phone.matches("\\d{11}")) return st(0, "手机号格式错误");
        if (f(q, "type").equals("3")) {
            if (!u.phone.isEmpty()) return st(0, "已绑定手机号");
            if (byPhone(phone) != null) return st(0, "该手机号已被其他账号绑定");
            sendCode("bind", phone, "绑定手机");
        } else if (f(q, "type").equals("6")) {
            if (!phone.equals(u.phone)) return st(0, "手机号与绑定的手机号不一致");
            sendCode("unbind", phone, "解绑手机");
        } else {
            return st(0, "参数错误");
        }
        return st(1, "验证码已发送");
    }

    Object bindMobile(Map<String, String> q) {
        User u = byToken(f(q, "token"));
        String phone = f(q, "phone");
        if (u == null) return st(0, "登录已失效，请重新登录");
        if (!u.phone.isEmpty()) return st(0, "已绑定手机号");
        if (byPhone(phone) != null) return st(0, "该手机号已被其他账号绑定");
        if (!checkCode("bind", phone, f(q, "mobilecode"))) return st(0, "验证码错误");
        u.phone = phone;
        return st(1, "绑定成功");
    }

    Object untieMobile(Map<String, String> q) {
        User u = byToken(f(q, "token"));
        if (u == null) return st(0, "登录已失效，请重新登录");
        if (u.phone.isEmpty()) return st(0, "尚未绑定手机号");
        if (!checkCode("unbind", u.phone, f(q, "mobilecode"))) return st(0, "验证码错误");
        u.phone = "";
        return st(1, "解绑成功");
    }

    /** A6 (type=2: send a code to the bound phone) and A7 (code + pwd: set the password). */
    Object updateInfo(Map<String, String> q) {
        User u = byToken(f(q, "token"));
        String tel = f(q, "tel");
        if (u == null) return st(0, "登录已失效，请重新登录");
        if (u.phone.isEmpty() || !tel.equals(u.phone)) return st(0, "手机号与绑定的手机号不一致");
        if (q.containsKey("code") || q.containsKey("pwd")) {
            if (f(q, "pwd").length() < 6) return st(0, "密码至少6位");
            if (!checkCode("pwd", tel, f(q, "code"))) return st(0, "验证码错误");
            u.password = md5(f(q, "pwd"));
            return st(1, "密码修改成功");
        }
        if (!f(q, "type").equals("2")) return st(0, "参数错误");
        sendCode("pwd", tel, "修改密码");
        return st(1, "验证码已发送");
    }

    // ---------------------------------------------------------------- helpers

    static Object ok(Object data, String msg) {
        return obj("status", true, "msg", msg, "data", data);
    }

    static Object fail(String msg) {
        return obj("status", false, "msg", msg);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, String> parse(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String f(Map<String, String> m, String key) {
        return m.getOrDefault(key, "");
    }

    static int num(Map<String, String> m, String key, int def) {
        try {
            return Integer.parseInt(f(m, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static JsonObject json(String body) {
        return body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    static String js(JsonObject j, String key) {
        JsonElement e = j.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int ji(JsonObject j, String key, int def) {
        try {
            return Integer.parseInt(js(j, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
