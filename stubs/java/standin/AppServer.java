// Stands in for the app's server (http://server.example/: login, version check, scratch cards,
// rewards, cash exchange, logs) and its APK host (http://apk.example/). A small in-memory,
// stateful replacement that computes every answer from what it was sent; it is reached as the
// HTTP proxy (http.proxyHost/http.proxyPort), so no URL in the app changes.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

public class AppServer {
    public static final String SERVER_HOST = "server.example";
    public static final String APK_HOST = "apk.example";
    /** Withdrawal amounts offered (yuan; one exchange coupon buys one yuan). 1 is for newcomers, once. */
    private static final long[] AMOUNTS = {1, 5, 10, 20, 50, 100};

    /** One request as it arrived: method, host, path (no host) and its parameters. */
    public static final class Call {
        public final String method, host, path;
        public final Map<String, String> params;

        Call(String method, String host, String path, Map<String, String> params) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
        }

        public String param(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return method + " http://" + host + path + " " + params;
        }
    }

    private static final class User {
        String userid, token;
        long coupons, earned, withdrawn;
        int logins, scratched;
        boolean newcomerUsed;
        long nextDealAt;
        List<Card> cards = new ArrayList<>();
    }

    private static final class Card {
        String code;
        User owner;
        int state; // 0 fresh, 1 scratched, 2 expired by a new deal
    }

    private static final class Grant {
        String code;
        User owner;
        long coins;
        boolean doubled, claimed;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random(20240101L);
    private final List<Call> calls = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byDevice = new HashMap<>();
    private final Map<String, Card> cards = new HashMap<>();
    private final Map<String, Grant> grants = new HashMap<>();
    private final Map<String, Integer> adClicks = new HashMap<>();
    private int seq, logs;

    private int cardCount = 3;
    private long refreshSeconds = 3600;
    private boolean videoAd, askBeforeVideo, screenAd, popup = true;
    private int versionCode;
    private String versionName = "", updateLog = "";
    private boolean forced, wifiAutoDown;
    private byte[] apk = buildApk(0, "");

    private NanoHTTPD httpd;
    private int port;

    // ---- life and knobs ----

    /** Starts listening on 127.0.0.1 (port 0 = any free port); returns the port. State survives stop/start. */
    public synchronized int start(int wantedPort) {
        if (httpd != null) {
            return port;
        }
        NanoHTTPD h = new NanoHTTPD("127.0.0.1", wantedPort) {
            @Override
            public Response serve(IHTTPSession session) {
                return AppServer.this.serveSession(session);
            }
        };
        try {
            h.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        httpd = h;
        port = h.getListeningPort();
        return port;
    }

    /** Goes down: the port refuses connections until start is called again (the proxy settings stay). */
    public synchronized void stop() {
        if (httpd != null) {
            httpd.stop();
            httpd = null;
        }
    }

    /** Starts a stand-in on a free port and makes it the JVM's HTTP proxy. */
    public static AppServer startAsProxy() {
        AppServer server = new AppServer();
        server.start(0);
        server.useAsProxy();
        return server;
    }

    /** Points http.proxyHost/http.proxyPort at this server; localhost stays direct (http.nonProxyHosts is kept). */
    public synchronized void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        if (System.getProperty("http.nonProxyHosts") == null) {
            System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        }
    }

    public static void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Offers a version: version_compare answers it to apps with a lower version code; the APK bytes are rebuilt for it. */
    public synchronized void offerUpdate(int versionCode, String versionName, boolean forced, boolean wifiAutoDown, String updateLog) {
        this.versionCode = versionCode;
        this.versionName = versionName == null ? "" : versionName;
        this.forced = forced;
        this.wifiAutoDown = wifiAutoDown;
        this.updateLog = updateLog == null ? "" : updateLog;
        this.apk = buildApk(versionCode, this.versionName);
    }

    /** Cards per deal; every user gets a fresh deal of this many on the next card/index. */
    public synchronized void setCardCount(int count) {
        cardCount = Math.max(0, count);
        for (User u : users.values()) {
            u.nextDealAt = 0;
        }
    }

    /** Seconds between deals (the countdown shown when no card is left). */
    public synchronized void setRefreshSeconds(long seconds) {
        refreshSeconds = Math.max(1, seconds);
    }

    /** enabled: card/index sends ad_type_config (a reward video before scratching); askFirst: look_video_ad "1". */
    public synchronized void setVideoAd(boolean enabled, boolean askFirst) {
        videoAd = enabled;
        askBeforeVideo = askFirst;
    }

    /** screen_ad_show "1" with a screen_ad_config on card/index and on the settlement template. */
    public synchronized void setScreenAd(boolean show) {
        screenAd = show;
    }

    /** popup.is_show on card/index. */
    public synchronized void setPopup(boolean show) {
        popup = show;
    }

    public synchronized List<String> userIds() {
        return new ArrayList<>(users.keySet());
    }

    /** The coupon balance of a user (-1 for an unknown user). */
    public synchronized long coupons(String userid) {
        User u = users.get(userid);
        return u == null ? -1 : u.coupons;
    }

    public synchronized void setCoupons(String userid, long coupons) {
        User u = users.get(userid);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userid);
        }
        u.coupons = coupons;
    }

    public synchronized byte[] apkBytes() {
        return apk.clone();
    }

    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The calls to one path, e.g. "/api/card/receive". */
    public synchronized List<Call> calls(String path) {
        List<Call> out = new ArrayList<>();
        for (Call c : calls) {
            if (c.path.equals(path)) {
                out.add(c);
            }
        }
        return out;
    }

    public synchronized Call lastCall(String path) {
        List<Call> list = calls(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    // ---- HTTP ----

    private Response serveSession(NanoHTTPD.IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        Map<String, String> params = new LinkedHashMap<>();
        try {
            if (session.getMethod() == NanoHTTPD.Method.POST || session.getMethod() == NanoHTTPD.Method.PUT) {
                session.parseBody(files);
            }
        } catch (IOException | NanoHTTPD.ResponseException e) {
            return json(Status.BAD_REQUEST, fail("请求体无法读取：" + e.getMessage()));
        }
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
            params.put(e.getKey(), e.getValue().isEmpty() || e.getValue().get(0) == null ? "" : e.getValue().get(0));
        }
        String body = files.get("postData");
        if (body != null && body.trim().startsWith("{")) {
            JsonObject o;
            try {
                o = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                return json(Status.BAD_REQUEST, fail("请求体不是 JSON 对象"));
            }
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        String uri = session.getUri();
        String host = session.getHeaders().get("host");
        String path = uri;
        int scheme = uri.indexOf("://");
        if (scheme > 0) {
            int slash = uri.indexOf('/', scheme + 3);
            host = slash < 0 ? uri.substring(scheme + 3) : uri.substring(scheme + 3, slash);
            path = slash < 0 ? "/" : uri.substring(slash);
        }
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        path = path.replaceAll("/{2,}", "/");
        return handle(session.getMethod().name(), host, path, params, session.getHeaders().get("range"));
    }

    private synchronized Response handle(String method, String host, String path, Map<String, String> p, String range) {
        calls.add(new Call(method, host, path, p));
        if (APK_HOST.equals(host)) {
            return path.endsWith(".apk") ? apkResponse(range) : json(Status.NOT_FOUND, fail("文件不存在"));
        }
        if (!SERVER_HOST.equals(host)) {
            return json(Status.NOT_FOUND, fail("未知主机：" + host));
        }
        if (path.startsWith("/img/card/") && path.endsWith(".png")) {
            return newBytes(Status.OK, "image/png", png(path, 351, 110));
        }
        switch (path) {
            case "/mini_game/login": return json(Status.OK, login(p));
            case "/mini_game/version_compare": return json(Status.OK, versionCompare(p));
            case "/statistics_log/version_log":
            case "/ggklogs.json":
            case "/ggkupadlogs.json": return json(Status.OK, ok("已记录", map("log_id", ++logs)));
            case "/api/card/index": return json(Status.OK, cardIndex(user(p)));
            case "/api/card/detail": return json(Status.OK, cardDetail(p.get("code")));
            case "/api/card/receive": return json(Status.OK, cardReceive(p));
            case "/api/card/settlement_receive": return json(Status.OK, settlementReceive(p.get("code")));
            case "/api/money/with_draw_coupon": return json(Status.OK, withdraw(user(p), p));
            case "/api/ad/report_simulation_click": return json(Status.OK, adClick(p));
            default: return json(Status.NOT_FOUND, fail("接口不存在：" + path));
        }
    }

    // ---- the calls ----

    private Map<String, Object> login(Map<String, String> p) {
        User u = user(p);
        u.logins++;
        Map<String, Object> bindWx = map("wx_bind", "0", "appid", "", "appsecret", "");
        return ok("登录成功", map("userid", u.userid, "nickname", "用户" + u.userid, "phone", "", "avatar", "",
                "usertoken", u.token, "is_register", u.logins == 1 ? "1" : "0", "examine_agent", "0",
                "money", String.valueOf(u.coupons), "bind_wx", bindWx));
    }

    private Map<String, Object> versionCompare(Map<String, String> p) {
        String sent = empty(p.get("version_code")) ? p.get("app_version") : p.get("version_code");
        int appCode;
        try {
            appCode = Integer.parseInt(sent.trim());
        } catch (RuntimeException e) {
            return fail("参数 version_code 不正确");
        }
        if (versionCode <= appCode) {
            return ok("当前已是最新版本", null);
        }
        return ok("发现新版本 V" + versionName, map("version_code", versionCode, "version", versionName,
                "compel_update", forced ? 1 : 0, "wifi_auto_down", wifiAutoDown ? 1 : 0,
                "down_url", "http://" + APK_HOST + "/app-" + versionCode + ".apk",
                "size", String.format(Locale.ROOT, "%.2f", apk.length / 1048576.0), "update_log", updateLog,
                "tips_txt", "", "tips_but_txt", "", "to_package_name", empty(p.get("package_name")) ? "" : p.get("package_name")));
    }

    private Map<String, Object> cardIndex(User u) {
        long now = System.currentTimeMillis();
        if (now >= u.nextDealAt) {
            for (Card c : u.cards) {
                if (c.state == 0) {
                    c.state = 2;
                }
            }
            u.cards = new ArrayList<>();
            for (int i = 0; i < cardCount; i++) {
                Card c = new Card();
                c.code = "c" + (++seq) + Integer.toHexString(random.nextInt(0xfff) + 0x1000);
                c.owner = u;
                u.cards.add(c);
                cards.put(c.code, c);
            }
            u.nextDealAt = now + refreshSeconds * 1000;
        }
        List<Object> list = new ArrayList<>();
        for (Card c : u.cards) {
            if (c.state == 0) {
                list.add(map("code", c.code, "img", imgUrl(c), "img_width", "351", "img_height", "110"));
            }
        }
        long countDown = list.isEmpty() ? Math.max(1, (u.nextDealAt - now + 999) / 1000) : 0;
        String intro = "已刮开 <font color=\"#FF4E33\">" + u.scratched + "</font> 张卡片，累计获得 <font color=\"#FF4E33\">"
                + u.earned + "</font> 张兑换券，1 张兑换券可提现 1 元";
        return ok("ok", map("exchange_coupon", String.valueOf(u.coupons), "card_num", String.valueOf(list.size()),
                "look_video_ad", videoAd && askBeforeVideo ? "1" : "0",
                "ad_type_config", videoAd ? adConfig("4") : null,
                "screen_ad_show", screenAd ? "1" : "0", "screen_ad_config", screenAd ? adConfig("2") : null,
                "popup", map("is_show", popup ? "1" : "0", "title", "赚钱说明", "intro", intro),
                "my_card", map("card_list", list), "count_down", String.valueOf(countDown),
                "describe", "每 <font color=\"#FF4E33\">" + (refreshSeconds / 60) + "</font> 分钟发一次新卡片，每次 " + cardCount + " 张"));
    }

    private Map<String, Object> cardDetail(String code) {
        Card c = code == null ? null : cards.get(code);
        String refused = refusal(c);
        if (refused != null) {
            return fail(refused);
        }
        int left = 0;
        for (Card k : c.owner.cards) {
            left += k.state == 0 ? 1 : 0;
        }
        return ok("ok", map("code", c.code, "title", "刮刮卡 " + c.code, "img", imgUrl(c), "img_width", "351",
                "img_height", "110", "card_num", String.valueOf(left), "describe", "刮开涂层，赢取兑换券"));
    }

    private Map<String, Object> cardReceive(Map<String, String> p) {
        Card c = cards.get(p.get("reward_code") == null ? "" : p.get("reward_code"));
        String refused = refusal(c);
        if (refused != null) {
            return fail(refused);
        }
        c.state = 1;
        c.owner.scratched++;
        Grant g = new Grant();
        g.code = "g" + (++seq) + Integer.toHexString(random.nextInt(0xfff) + 0x1000);
        g.owner = c.owner;
        g.doubled = "1".equals(p.get("look_ad_video")) && !empty(p.get("ad_code"));
        g.coins = (1 + random.nextInt(5)) * (g.doubled ? 2 : 1);
        grants.put(g.code, g);
        return ok("ok", map("settlement_template", template(g)));
    }

    private Map<String, Object> settlementReceive(String code) {
        Grant g = code == null ? null : grants.get(code);
        if (g == null) {
            return fail("奖励不存在");
        }
        if (g.claimed) {
            return fail("该奖励已领取，请勿重复领取");
        }
        g.claimed = true;
        g.owner.coupons += g.coins;
        g.owner.earned += g.coins;
        return ok("成功领取 " + g.coins + " 张兑换券", map("settlement_template", template(g)));
    }

    private Map<String, Object> withdraw(User u, Map<String, String> p) {
        String amountText = p.get("apply_amount");
        if (empty(amountText)) {
            return ok("ok", account(u, null));
        }
        long amount;
        try {
            amount = (long) Double.parseDouble(amountText.trim());
        } catch (NumberFormatException e) {
            return fail("提现金额不正确");
        }
        boolean offered = false;
        for (long a : AMOUNTS) {
            offered |= a == amount;
        }
        if (!offered || (amount == AMOUNTS[0] && u.newcomerUsed)) {
            return fail(amount == AMOUNTS[0] ? "新人专享仅可提现一次" : "提现金额不正确");
        }
        if (amount > u.coupons) {
            return fail("兑换券不足，还差 " + (amount - u.coupons) + " 张");
        }
        u.coupons -= amount;
        u.withdrawn += amount;
        u.newcomerUsed |= amount == AMOUNTS[0];
        String way = "1".equals(p.get("type")) ? "支付宝" : "微信";
        return ok("提现申请已提交", account(u, "<p>已申请提现 <b>¥" + amount + "</b> 到" + way + "，剩余兑换券 " + u.coupons
                + " 张</p><p>预计 1-3 个工作日到账</p>"));
    }

    private Map<String, Object> adClick(Map<String, String> p) {
        String ad = p.get("ad_id") == null ? "" : p.get("ad_id");
        Integer n = adClicks.get(ad);
        adClicks.put(ad, n == null ? 1 : n + 1);
        return ok("已记录", map("ad_id", ad, "position", p.get("position"), "clicks", adClicks.get(ad)));
    }

    // ---- helpers ----

    private User user(Map<String, String> p) {
        String id = p.get("userid");
        if (id != null && users.containsKey(id)) {
            return users.get(id);
        }
        String device = "";
        for (String key : new String[]{"imeil", "equipment", "device_id"}) {
            if (!empty(p.get(key)) && !"0".equals(p.get(key))) {
                device = p.get(key);
                break;
            }
        }
        User u = byDevice.get(device);
        if (u == null) {
            u = new User();
            u.userid = String.valueOf(10000 + users.size() + 1);
            u.token = UUID.randomUUID().toString().replace("-", "");
            users.put(u.userid, u);
            byDevice.put(device, u);
        }
        return u;
    }

    private static String refusal(Card c) {
        if (c == null) {
            return "卡片不存在";
        }
        return c.state == 1 ? "该卡片已刮开" : c.state == 2 ? "该卡片已过期，请刷新" : null;
    }

    private Map<String, Object> template(Grant g) {
        User u = g.owner;
        String coins = String.valueOf(g.coins);
        return map("count_time", "3", "grant_code", g.claimed ? "" : g.code, "grant_coin", coins,
                "my_coin", String.valueOf(u.coupons), "my_money", String.valueOf(u.coupons), "currency_type", "1",
                "submit_but_txt", g.claimed ? "继续刮卡" : "领取 " + coins + " 张兑换券",
                "clear_but_txt", g.claimed ? "关闭" : "放弃奖励", "ad_but_list", new ArrayList<>(),
                "ad_video_download_button", "0", "ad_type_config", null, "video_ad_type_config", null,
                "screen_ad_show", screenAd ? "1" : "0", "screen_ad_config", screenAd ? adConfig("2") : null,
                "template_id", g.claimed ? "2" : "1", "reward_coin", coins,
                "reward_coin_txt", (g.claimed ? "已领取 " : "恭喜获得 ") + coins + " 张兑换券",
                "sub_title", g.claimed ? "当前共 " + u.coupons + " 张兑换券" : g.doubled ? "看视频奖励翻倍" : "刮开即得兑换券");
    }

    private Map<String, Object> account(User u, String tips) {
        List<Object> normal = new ArrayList<>();
        for (long a : AMOUNTS) {
            if (a == AMOUNTS[0] && u.newcomerUsed) {
                continue;
            }
            String label = a == AMOUNTS[0] ? "新人专享" : a <= u.coupons ? "可提现" : "还差 " + (a - u.coupons) + " 张";
            normal.add(map("money", String.valueOf(a), "label_txt", label, "bind_phone", "0"));
        }
        String info = tips != null ? tips : "<p>1. 当前兑换券 <b>" + u.coupons + "</b> 张，1 张兑换券可提现 1 元</p>"
                + "<p>2. 新人专享 1 元仅可提现一次</p><p>3. 已累计提现 ¥" + u.withdrawn + "</p>";
        return map("limit_amount", String.valueOf(u.coupons), "normal", normal, "tips", info);
    }

    private static Map<String, Object> adConfig(String type) {
        // An empty ad_code lets the app use the ad codes it was configured with (ScratchSDK.setAdCong).
        return map("ad_source", "1", "ad_type", type, "ad_code", "", "delayed_second", "0", "click_ad", "0");
    }

    private static String imgUrl(Card c) {
        return "http://" + SERVER_HOST + "/img/card/" + c.code + ".png";
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return map("code", 1, "msg", msg, "data", data);
    }

    private static Map<String, Object> fail(String msg) {
        return map("code", 0, "msg", msg, "data", null);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private Response json(Status status, Map<String, Object> answer) {
        return newBytes(status, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static Response newBytes(Status status, String mime, byte[] bytes) {
        return NanoHTTPD.newFixedLengthResponse(status, mime, new ByteArrayInputStream(bytes), bytes.length);
    }

    /** The APK file, whole or from a "bytes=N-" range. */
    private Response apkResponse(String range) {
        String mime = "application/vnd.android.package-archive";
        if (range != null && range.trim().toLowerCase(Locale.ROOT).matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.trim().substring(6, range.trim().length() - 1));
            if (from >= apk.length) {
                return newBytes(Status.RANGE_NOT_SATISFIABLE, mime, new byte[0]);
            }
            Response r = newBytes(Status.PARTIAL_CONTENT, mime, Arrays.copyOfRange(apk, from, apk.length));
            r.addHeader("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
            return r;
        }
        return newBytes(Status.OK, mime, apk);
    }

    /** A zip (the APK's container) naming the offered version, with 64 KiB of payload so a download shows progress. */
    private static byte[] buildApk(int code, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest versionCode=\"" + code + "\" versionName=\"" + name + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/payload.bin"));
            byte[] payload = new byte[64 * 1024];
            new Random(code).nextBytes(payload);
            zip.write(payload);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A card picture: a colour taken from the name, with a lighter panel where the coating goes. */
    private static byte[] png(String name, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int hash = name.hashCode();
        int base = 0xC00000 | ((hash & 0x7F) + 0x40) << 8 | ((hash >> 8) & 0x3F);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean panel = x > w / 3 && x < w - 16 && y > 16 && y < h - 16;
                img.setRGB(x, y, panel ? 0xE0E0E0 : base);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
