// Stand-in for the SDK's game server: the account, SMS gateway, billing, report and package-config
// endpoints that SDKConnectorImpl (core) and PresenterImpl/RequestAPI (plugin) call. Loopback only,
// JDK com.sun.net.httpserver, state in memory. Orders stay unpaid unless test code calls markPaid.
package com.sdkstub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

public class StubServer {

    /** The setting the SDK reads; the port comes from its SDK_DOMAIN. Paths are relative to the project dir. */
    public static final String SETTING = "src/main/assets/sdk_domain_config.properties";
    public static final String PRIVATE_KEY = "stubs/com/sdkstub/server/rsa_private_key.pem";

    /** Activation reply (PackageDetailBean shape); built by start(), tests may change it afterwards. */
    public JsonObject packageConfig;
    /** Voucher list every logged-in user gets (VoucherItem shape). */
    public final JsonArray vouchers = new JsonArray();
    /** Decrypted parameters of every role/submit and report/event request, in arrival order. */
    public final List<JsonObject> roles = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<>());
    /** Size of the update file served at download/update.apk. */
    public static final int UPDATE_SIZE = 64 * 1024;
    /** When set, the update file is served as by a server without ranges: always whole, 200, no length. */
    public boolean plainDownloads;

    private HttpServer http;
    private PrivateKey privateKey;
    private String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();      // uid -> user
    private final Map<String, User> names = new HashMap<>();      // username / third-party key -> user
    private final Map<String, String> codes = new HashMap<>();    // phone -> last SMS code
    private final Map<String, Order> orders = new LinkedHashMap<>();    // out_trade_no -> order
    private int seq = 10000;

    static class User {
        String uid, username, password, token, mobile = "", realname, idcard;
        int isauth;
        boolean cancelled;
    }

    static class Order {
        String no, uid, cpOrder;
        int money;
        boolean paid;
    }

    /** Starts on the port of SDK_DOMAIN in the setting file. */
    public StubServer start() throws Exception {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(SETTING)) {
            props.load(in);
        }
        return start(URI.create(props.getProperty("SDK_DOMAIN")).getPort());
    }

    public synchronized StubServer start(int port) throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get(PRIVATE_KEY)), StandardCharsets.US_ASCII);
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getDecoder().decode(pem.replaceAll("(?s).*-----BEGIN[^-]*-----|-----END.*", "").replaceAll("\\s", ""))));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + port() + "/";
        packageConfig = defaultConfig();
        if (vouchers.size() == 0) {
            vouchers.add(voucher(500, 3000));
            vouchers.add(voucher(1000, 10000));
        }
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code made for this phone number, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Plays the payment provider: marks an order (out_trade_no) paid. */
    public synchronized void markPaid(String orderNo) {
        orders.get(orderNo).paid = true;
    }

    /** All order numbers, oldest first. */
    public synchronized List<String> orderNumbers() {
        return new ArrayList<>(orders.keySet());
    }

    private JsonObject defaultConfig() {
        JsonObject c = new JsonObject();
        c.add("domain", obj("sdk", base, "pay", base, "report", base));
        c.addProperty("status", 1);
        c.addProperty("allow_simulate", 1);
        c.addProperty("allow_acc_reg", 1);
        c.addProperty("allow_acc_login", 1);
        c.addProperty("protocol", base + "page/protocol");
        c.addProperty("privacy", base + "page/privacy");
        c.addProperty("h5entry", "");
        c.addProperty("name", "Stub Game");
        c.addProperty("url", base);
        c.addProperty("gameid", 1001);
        c.addProperty("csturl", base + "page/cst?");
        c.addProperty("logurl", base + "report/event");
        c.addProperty("id", 1);
        c.addProperty("chid", 0);
        c.addProperty("fst_reg_type", "accpwd");
        c.addProperty("onlinetime", "");
        JsonObject update = obj("insname", "update.apk", "insdesc", "新版本", "insurl", base + "download/update.apk");
        update.addProperty("status", 0);
        c.add("force_update", update);
        c.addProperty("sort", 0);
        JsonObject notice = obj("title", "公告", "content", "欢迎进入游戏", "begintime", "", "endtime", "",
                "notice_weburl", base + "page/notice", "show_type", "native");
        notice.addProperty("enable", 0);
        notice.addProperty("nologin", 0);
        c.add("notice", notice);
        c.add("ylh", obj("appid", "ylh_stub", "appkey", "ylh_key", "reward_video_id", "ylh_rv"));
        c.add("csj", obj("appid", "csj_stub", "reward_video_id", "csj_rv"));
        c.addProperty("show_cancel", 1);
        c.addProperty("show_voucher", 1);
        c.addProperty("show_service", "1");
        c.addProperty("show_unbind", "1");
        c.addProperty("authtype", 0);
        c.add("jrtt", obj("reporttype", "sdk"));
        c.add("yinli", obj("access_token", ""));
        c.add("douyinweb", obj("appid", "dy_stub_appid"));
        c.addProperty("allow_douyinweb_login", 1);
        c.add("wechatapp", obj("appid", "wx_stub_appid", "appsecret", ""));
        c.addProperty("allow_wechat_login", 1);
        c.addProperty("os", 0);
        c.addProperty("pkgbnd", "");
        return c;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/download/")) {
                download(ex);
            } else if (path.startsWith("/page/")) {
                String name = path.substring(6);
                send(ex, 200, "text/html; charset=utf-8",
                        ("<html><body><h1>" + name + "</h1><p>" + name + " page</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                String reply;
                try {
                    reply = api(path, decrypt(form(ex).get("data")));
                } catch (Exception e) {
                    reply = reply(400, "参数错误", null);
                }
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private String api(String path, JsonObject p) {
        User u;
        switch (path) {
            case "/sdk/activate":
                return ok("激活成功", packageConfig);
            case "/sdk/inited":
                return ok("ok", obj("protocol", str(packageConfig, "protocol"), "privacy", str(packageConfig, "privacy")));
            case "/user/random": {
                String name;
                do {
                    name = "yl" + (100000 + random.nextInt(900000));
                } while (names.containsKey(name));
                return ok("ok", obj("username", name, "password", "pw" + (100000 + random.nextInt(900000))));
            }
            case "/user/register": {
                String name = str(p, "username"), pwd = str(p, "password");
                if (name.isEmpty() || pwd.isEmpty()) return reply(1001, "账号或密码不能为空", null);
                if (names.containsKey(name)) return reply(1002, "该账号已被注册", null);
                return ok("注册成功", json(newUser(name, name, pwd), 1));
            }
            case "/user/login":
                u = names.get(str(p, "username"));
                if (u == null || !u.password.equals(str(p, "password"))) return reply(1003, "账号或密码错误", null);
                return login(u, 0);
            case "/user/autologin":
                u = users.get(str(p, "uid"));
                if (u == null || !u.token.equals(str(p, "token"))) return reply(1004, "登录已失效，请重新登录", null);
                return login(u, 0);
            case "/user/phonelogin": {
                String phone = str(p, "phone");
                if (!checkCode(phone, p)) return reply(1005, "验证码错误", null);
                for (User x : users.values()) {
                    if (phone.equals(x.mobile)) return login(x, 0);
                }
                u = newUser(phone, phone, Long.toString(random.nextLong(), 36));
                u.mobile = phone;
                return login(u, 1);
            }
            case "/user/wechat":
                return third("wx:" + str(p, "code"));
            case "/user/douyin":
                return third("dy:" + str(p, "code"));
            case "/channel/login": {
                // the channel user is the uid inside channel_data; its token changes every login
                String data = str(p, "channel_data");
                return third("ch:" + str(p, "channel_id") + ":" + (data.isEmpty() ? "" : str(JsonParser.parseString(data).getAsJsonObject(), "uid")));
            }
            case "/sms/send": {
                String phone = str(p, "phone");
                if (phone.isEmpty()) return reply(1006, "手机号码不能为空", null);
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return ok("验证码已发送", null);
            }
            case "/user/findpwd": {
                String phone = str(p, "phone");
                if (!checkCode(phone, p)) return reply(1005, "验证码错误", null);
                for (User x : users.values()) {
                    if (phone.equals(x.mobile) && !x.cancelled) {
                        x.password = str(p, "password");
                        return ok("密码已重置", null);
                    }
                }
                return reply(1007, "该手机号未绑定账号", null);
            }
            case "/user/realname":
                if ((u = auth(p)) == null) return reply(1004, "登录已失效，请重新登录", null);
                if (str(p, "realname").isEmpty() || str(p, "idcard").isEmpty()) return reply(1008, "请填写姓名和身份证号", null);
                u.realname = str(p, "realname");
                u.idcard = str(p, "idcard");
                u.isauth = 1;
                return ok("实名认证成功", json(u, 0));
            case "/user/bindphone":
                if ((u = auth(p)) == null) return reply(1004, "登录已失效，请重新登录", null);
                if (!checkCode(str(p, "phone"), p)) return reply(1005, "验证码错误", null);
                u.mobile = str(p, "phone");
                return ok("绑定成功", null);
            case "/user/unbindphone":
                if ((u = auth(p)) == null) return reply(1004, "登录已失效，请重新登录", null);
                if (!str(p, "phone").equals(u.mobile)) return reply(1009, "手机号与绑定的不一致", null);
                if (!checkCode(str(p, "phone"), p)) return reply(1005, "验证码错误", null);
                u.mobile = "";
                return ok("解绑成功", null);
            case "/user/resetpwd":
                if ((u = auth(p)) == null) return reply(1004, "登录已失效，请重新登录", null);
                if (!u.password.equals(str(p, "oldpwd"))) return reply(1010, "原密码错误", null);
                if (str(p, "newpwd").isEmpty()) return reply(1001, "密码不能为空", null);
                u.password = str(p, "newpwd");
                return ok("密码修改成功", json(u, 0));
            case "/user/vouchers":
                if (auth(p) == null) return reply(1004, "登录已失效，请重新登录", null);
                return ok("ok", vouchers);
            case "/user/cancel":
                if ((u = auth(p)) == null) return reply(1004, "登录已失效，请重新登录", null);
                u.cancelled = true;
                return ok("账号已注销", null);
            case "/pay/order":
            case "/channel/order": {
                if ((u = auth(p)) == null) return reply(1004, "登录已失效，请重新登录", null);
                Order o = new Order();
                o.no = "YL" + System.currentTimeMillis() + (seq++);
                o.uid = u.uid;
                o.cpOrder = str(p, "cp_order_id");
                o.money = p.has("price") ? p.get("price").getAsInt() : 0;
                if (o.money <= 0) return reply(2001, "金额错误", null);
                orders.put(o.no, o);
                return ok("下单成功", json(o));
            }
            case "/pay/result": {
                Order o = orders.get(str(p, "order"));
                if (o == null) return reply(2002, "订单不存在", null);
                // 未支付不回 200：PayPresent 收到第一个 200 就不再处理该订单
                if (!o.paid) return reply(2003, "订单未支付", null);
                JsonObject r = obj("order", o.no, "dtorid", o.cpOrder);
                r.addProperty("status", 1);
                r.addProperty("sendReport", 1);
                r.addProperty("reportMoney", o.money);
                return ok("支付成功", r);
            }
            case "/channel/notify": {
                // 登录时渠道交回的订单只有渠道订单号，即这里的 out_trade_no
                String no = str(p, "out_trade_no");
                Order o = orders.get(no.isEmpty() ? str(p, "order_no") : no);
                if (o == null) return reply(2002, "订单不存在", null);
                return ok("ok", json(o));
            }
            case "/role/submit":
                roles.add(p);
                return ok("ok", null);
            case "/report/event":
                reports.add(p);
                return ok("ok", null);
            default:
                return reply(404, "接口不存在", null);
        }
    }

    private String login(User u, int isfst) {
        if (u.cancelled) return reply(1011, "账号已注销", null);
        return ok("登录成功", json(u, isfst));
    }

    /** WeChat / Douyin / channel: any non-empty code maps to a stable user. */
    private String third(String key) {
        if (key.endsWith(":")) return reply(1012, "授权失败", null);
        User u = names.get(key);
        if (u != null) return login(u, 0);
        u = newUser(key, null, Long.toString(random.nextLong(), 36));
        u.username = "u" + u.uid;
        return login(u, 1);
    }

    private User newUser(String key, String username, String password) {
        User u = new User();
        u.uid = String.valueOf(seq++);
        u.username = username;
        u.password = password;
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        users.put(u.uid, u);
        names.put(key, u);
        return u;
    }

    private User auth(JsonObject p) {
        User u = users.get(str(p, "uid"));
        return u != null && !u.cancelled && u.token.equals(str(p, "token")) ? u : null;
    }

    private boolean checkCode(String phone, JsonObject p) {
        String code = codes.get(phone);
        return code != null && code.equals(str(p, "code"));
    }

    private JsonObject json(User u, int isfst) {
        JsonObject j = obj("uid", u.uid, "username", u.username, "token", u.token, "mobile", u.mobile,
                "sign", Integer.toHexString((u.uid + u.token).hashCode()));
        j.addProperty("isfst", isfst);
        j.addProperty("isauth", u.isauth);
        if (u.isauth == 1) j.add("auth", obj("realname", u.realname, "card", u.idcard));
        return j;
    }

    private JsonObject json(Order o) {
        JsonObject j = obj("uid", o.uid, "money", String.valueOf(o.money), "out_trade_no", o.no, "dtorid", o.cpOrder,
                "ip", "127.0.0.1", "qzfUrl", base + "page/pay?order=" + o.no);
        j.addProperty("instime", System.currentTimeMillis() / 1000);
        j.addProperty("pay_status", o.paid ? 1 : 0);
        return j;
    }

    private static JsonObject voucher(int reduction, int satisfy) {
        JsonObject v = obj("expires_day", "2099-12-31");
        v.addProperty("reduction_money", reduction);
        v.addProperty("satisfy_money", satisfy);
        return v;
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String ok(String msg, JsonElement result) {
        return reply(200, msg, result);
    }

    private static String reply(int code, String msg, JsonElement result) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("result", result == null ? JsonNull.INSTANCE : result);
        return r.toString(); // toString keeps "result":null
    }

    /** RSA/ECB/PKCS1Padding, one key-size block at a time, of the Base64 text RSAUtil made. */
    private JsonObject decrypt(String data) throws Exception {
        byte[] enc = Base64.getDecoder().decode(data);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        int block = (((RSAPrivateKey) privateKey).getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < enc.length; i += block) {
            out.write(cipher.doFinal(enc, i, Math.min(block, enc.length - i)));
        }
        return JsonParser.parseString(out.toString(StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The update file, with "Range: bytes=N-" resume as YJDownloadApk asks for it unless plainDownloads is set. */
    private void download(HttpExchange ex) throws IOException {
        byte[] file = new byte[UPDATE_SIZE];
        new java.util.Random(1).nextBytes(file);
        file[0] = 'P';
        file[1] = 'K';
        String range = ex.getRequestHeaders().getFirst("Range");
        if (plainDownloads) {
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, 0);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(file);
            }
            return;
        }
        int from = range == null ? 0 : Math.min(file.length, Integer.parseInt(range.replaceAll("\\D", "")));
        byte[] part = java.util.Arrays.copyOfRange(file, from, file.length);
        send(ex, range == null ? 200 : 206, "application/vnd.android.package-archive", part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
