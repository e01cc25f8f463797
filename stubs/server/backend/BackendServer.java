// Stand-in for the app's HTTP backend (UrlConfig.BASE_API): accounts, SMS codes, catalogue, orders, coupons, money and the
// push queue, kept in memory and seeded from seed.json beside this file. Run: java backend.BackendServer PORT
// CHECK_UPDATE answers the seed's version unless the system property bswashcar.version is set.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Everything this server knows lives in its own memory, so a restart or a call to reset() throws
 * away accounts, orders, coupons, balances and uploads and rebuilds them from the seed. Nothing
 * leaves the process: SMS codes are printed to standard output and read back through smsCode(),
 * payment parameters are made up locally and never charge anyone, and an order or VIP plan that
 * costs money becomes paid only when something posts its trade number to /pay/notify. Push
 * messages also stay in memory, queued per registration id, until a client collects them from
 * /push/fetch.
 */
public class BackendServer {
    private static final double RANGE_KM = 10;
    private static final long CODE_LIFE = 5 * 60 * 1000;

    private final HttpServer http;
    private final Random random = new Random();
    private JSONObject seed;
    private Map<String, JSONObject> points, users, orders;
    private List<JSONObject> coupons, spends, vipPays;
    private Map<String, String[]> codes;
    private Set<String> verified;
    private Map<String, JSONArray> queues;
    private Map<String, byte[]> uploads;
    private int seq;

    /** A refusal: answered with code 500 and this message, which the app shows. */
    static class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    private BackendServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            try {
                serve(ex);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in at " + server.url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void reset() {
        try (InputStream in = seedStream()) {
            seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read backend/seed.json", e);
        }
        points = new LinkedHashMap<>();
        users = new LinkedHashMap<>();
        orders = new LinkedHashMap<>();
        coupons = new ArrayList<>();
        spends = new ArrayList<>();
        vipPays = new ArrayList<>();
        codes = new HashMap<>();
        verified = new HashSet<>();
        queues = new HashMap<>();
        uploads = new HashMap<>();
        seq = 1000;
        for (Object o : seed.getJSONArray("points")) {
            points.put(((JSONObject) o).getString("pointId"), (JSONObject) o);
        }
        for (Object o : seed.getJSONArray("accounts")) {
            JSONObject a = newUser(((JSONObject) o).getString("userId"), ((JSONObject) o).getIntValue("loginType"), "");
            a.putAll((JSONObject) o);
            a.put("money", a.getDoubleValue("money"));
            a.put("totalMoney", a.getDoubleValue("money"));
            a.put("realNameStatus", 1);
            users.put(a.getString("userId"), a);
        }
    }

    /** The last code YZM sent for this phone and type, or null. */
    public synchronized String smsCode(String phone, int type) {
        String[] c = codes.get(phone + "/" + type);
        return c == null ? null : c[0];
    }

    private InputStream seedStream() throws Exception {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
        if (in != null) {
            return in;
        }
        Path p = Paths.get(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path f = Files.isDirectory(p) ? p.resolve("backend/seed.json") : p.resolveSibling("seed.json");
        return new FileInputStream(Files.exists(f) ? f.toFile() : Paths.get("stubs/server/backend/seed.json").toFile());
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        if (path.startsWith("/files/")) {
            byte[] bytes = file(path.substring(7));
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : path.endsWith(".apk")
                    ? "application/vnd.android.package-archive" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
            send(ex, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
            return;
        }
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Object[] upload = {null, null};
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, upload);
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        JSONObject answer = new JSONObject();
        try {
            JSONObject data;
            synchronized (this) {
                data = api(path, p, (byte[]) upload[0], (String) upload[1]);
            }
            answer.put("code", 200);
            answer.put("msg", "success");
            answer.put("data", data);
        } catch (RuntimeException e) {
            if (!(e instanceof Refused)) {
                e.printStackTrace();
            }
            answer.put("code", 500);
            answer.put("msg", e instanceof Refused ? e.getMessage() : "服务器错误：" + e);
            answer.put("data", new JSONObject());
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(ex, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    /** Fills p with the text fields and upload with {bytes, file name} of the file part. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, Object[] upload) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
            if (h < 0 || !name.find() || name.start() > h) {
                continue;
            }
            String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            if (file.find()) {
                upload[0] = value.getBytes(StandardCharsets.ISO_8859_1);
                upload[1] = file.group(1);
            } else {
                p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Banner images (solid colour PNGs), the update download and uploaded photos. */
    private synchronized byte[] file(String name) throws IOException {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        for (Object o : seed.getJSONArray("banners")) {
            JSONObject b = (JSONObject) o;
            if (name.equals(b.getString("file"))) {
                BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.decode(b.getString("color")).getRGB();
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 32; y++) {
                        img.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                return out.toByteArray();
            }
        }
        JSONObject v = seed.getJSONObject("version");
        if (name.equals(v.getString("file"))) {
            return ("bswashcar update package " + v.getString("versionNum") + "\n").getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    // ---- the API ----

    private JSONObject api(String path, Map<String, String> p, byte[] upload, String uploadName) {
        JSONObject d = new JSONObject();
        JSONObject u;
        JSONObject o;
        switch (path) {
            case "/push/fetch": {
                JSONArray q = queues.remove(s(p, "rid"));
                d.put("messages", q == null ? new JSONArray() : q);
                return d;
            }
            case "/api/v1_oauth/getSmsCode": {
                String phone = phone(p);
                int type = (int) number(need(p, "type", "验证码类型"));
                if (type != 1 && type != 2) {
                    throw new Refused("验证码类型不正确");
                }
                registered(phone, type == 2);
                // No text message is sent here. The six-digit code, zero-padded, so 4821 becomes
                // 004821, is only printed below and kept in codes, where smsCode() lets a caller
                // read it back.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone + "/" + type, new String[]{code, "" + (System.currentTimeMillis() + CODE_LIFE)});
                System.out.println("[SMS] to " + phone + " (type " + type + "): 您的验证码是 " + code + "，5分钟内有效");
                return d;
            }
            case "/api/v1_oauth/usable": {
                String phone = phone(p);
                registered(phone, false);
                checkCode(phone, 1, need(p, "smsCode", "验证码"));
                verified.add(phone);
                return d;
            }
            case "/api/v1_oauth/register": {
                String phone = phone(p);
                String pass = need(p, "password", "密码");
                registered(phone, false);
                if (!verified.contains(phone)) {
                    throw new Refused("请先验证手机号");
                }
                if (!pass.equals(need(p, "rePassword", "确认密码"))) {
                    throw new Refused("两次输入的密码不一致");
                }
                String parent = s(p, "parentCode").trim();
                if (!parent.isEmpty() && referrer(parent) == null) {
                    throw new Refused("推广码不存在");
                }
                u = newUser("U" + (++seq), 1, phone);
                u.put("password", pass);
                u.put("parentCode", parent);
                u.put("recommCode", "BS" + seq);
                users.put(u.getString("userId"), u);
                verified.remove(phone);
                return d;
            }
            case "/api/v1_oauth/reset_password": {
                String phone = phone(p);
                String pass = need(p, "pass", "新密码");
                u = registered(phone, true);
                checkCode(phone, 2, need(p, "smsCode", "验证码"));
                if (!pass.equals(need(p, "rePass", "确认密码"))) {
                    throw new Refused("两次输入的密码不一致");
                }
                u.put("password", pass);
                return d;
            }
            case "/api/v1_oauth/login": {
                String phone = s(p, "phone").isEmpty() ? need(p, "loginName", "手机号") : s(p, "phone");
                String pass = need(p, "password", "密码");
                u = byPhone(phone);
                if (u == null || !pass.equals(u.getString("password"))) {
                    throw new Refused("手机号或密码错误");
                }
                for (JSONObject x : users.values()) {
                    if (x.getString("rid").equals(s(p, "rid"))) {
                        x.put("rid", "");
                    }
                }
                u.put("rid", s(p, "rid"));
                JSONObject login = new JSONObject();
                login.put("userId", u.getString("userId"));
                login.put("realNameStatus", u.getIntValue("realNameStatus"));
                login.put("phone", phone);
                login.put("userName", u.getString("userName"));
                d.put("loginType", u.getIntValue("loginType"));
                d.put("loginUser", login);
                return d;
            }
            case "/api/v1_oauth/login_out":
                user(p, "userId").put("rid", "");
                return d;
            case "/api/v1_oauth/real_name":
                u = user(p, "userId");
                u.put("userName", need(p, "userName", "姓名"));
                u.put("userSex", need(p, "userSex", "性别"));
                u.put("userIdCard", need(p, "userIDCard", "身份证号"));
                u.put("userCarNum", s(p, "userCarNum"));
                u.put("carColor", s(p, "carColor"));
                u.put("realNameStatus", 1);
                return d;
            case "/api/v1_user/edit_carnum":
                u = user(p, "userId");
                u.put("userCarNum", need(p, "carNum", "车牌号"));
                u.put("carColor", need(p, "carColor", "车身颜色"));
                return d;
            case "/api/v1_index/vip_page": {
                u = user(p, "userId");
                d.put("vips", seed.getJSONObject("vips"));
                JSONObject protocol = new JSONObject();
                protocol.put("content", seed.getString("protocol"));
                d.put("protocol", protocol);
                d.put("isVip", vip(u));
                return d;
            }
            case "/api/v1_vip/pay": {
                u = user(p, "userId");
                String payType = need(p, "payType", "支付方式");
                JSONObject plan = null;
                for (Object x : seed.getJSONObject("vips").getJSONArray("vips")) {
                    if (((JSONObject) x).getString("vipId").equals(s(p, "vipId"))) {
                        plan = (JSONObject) x;
                    }
                }
                if (plan == null) {
                    throw new Refused("请选择会员套餐");
                }
                JSONObject pay = new JSONObject();
                pay.put("userId", u.getString("userId"));
                pay.put("vipId", plan.getString("vipId"));
                pay.put("payType", payType);
                pay.put("days", plan.getIntValue("days"));
                pay.put("paid", false);
                pay.put("createTime", now());
                vipPays.add(pay);
                pay.put("tradeNo", "VIP" + vipPays.size());
                // Nothing is charged at this point. The plan counts as unpaid until /pay/notify
                // names this trade number, and only then is vipEnd extended.
                return payment(pay.getString("tradeNo"), plan.getDoubleValue("money"), plan.getString("vipTitle"));
            }
            case "/pay/notify": {
                // the payment service's own notice that a trade was paid; the app never calls it
                String trade = need(p, "out_trade_no", "交易号");
                JSONObject paid = orders.get(trade);
                for (JSONObject x : vipPays) {
                    if (trade.equals(x.getString("tradeNo"))) {
                        paid = x;
                    }
                }
                if (paid == null || paid.getBooleanValue("paid")) {
                    throw new Refused(paid == null ? "交易不存在" : "该交易已支付");
                }
                paid.put("paid", true);
                if (paid.containsKey("vipId")) {
                    u = users.get(paid.getString("userId"));
                    long from = Math.max(u.getLongValue("vipEnd"), System.currentTimeMillis());
                    u.put("vipEnd", from + paid.getIntValue("days") * 86400000L);
                }
                return d;
            }
            case "/api/v1_notices/detail": {
                for (Object x : seed.getJSONArray("notices")) {
                    if (((JSONObject) x).getString("noticeId").equals(s(p, "noticeId"))) {
                        d.put("notinces", x);
                        return d;
                    }
                }
                throw new Refused("消息不存在");
            }
            case "/api/v1_index": {
                u = user(p, "userId");
                int type = u.getIntValue("loginType");
                JSONObject status = new JSONObject();
                for (JSONObject x : newestFirst()) {
                    int st = x.getIntValue("status");
                    if (status.isEmpty() && (type == 1 && u.getString("userId").equals(x.getString("userId")) && x.getBooleanValue("paid") && st <= 3
                            || type == 2 && u.getString("userId").equals(x.getString("mechanicId")) && (st == 1 || st == 2))) {
                        status.put("status", x.getString("status"));
                        status.put("orderId", x.getString("orderId"));
                    }
                }
                d.put("orderStatus", status);
                JSONArray banners = new JSONArray();
                for (Object x : seed.getJSONArray("banners")) {
                    JSONObject b = new JSONObject();
                    b.put("filePath", url() + "/files/" + ((JSONObject) x).getString("file"));
                    banners.add(b);
                }
                d.put("banners", banners);
                d.put("content", seed.getString("content"));
                d.put("pointName", pub(u).getString("pointName"));
                return d;
            }
            case "/api/v1_version": {
                JSONObject v = seed.getJSONObject("version");
                JSONObject version = new JSONObject();
                version.put("versionNum", System.getProperty("bswashcar.version", v.getString("versionNum")));
                version.put("remark", v.getString("remark"));
                version.put("downloadUrl", url() + "/files/" + v.getString("file"));
                d.put("version", version);
                return d;
            }
            case "/api/v1_user/user":
                u = user(p, "userId");
                d.put("user", pub(u));
                d.put("isVip", vip(u));
                return d;
            case "/api/v1_user/mechanic":
            case "/api/v1_user/service": {
                u = user(p, "userId");
                d.put(path.endsWith("mechanic") ? "mechanic" : "services", pub(u));
                d.put("orderNum", earnings(u).size());
                return d;
            }
            case "/api/v1_user/mechanic_card":
            case "/api/v1_user/services_card":
                u = user(p, path.endsWith("mechanic_card") ? "mechanicId" : "pointId");
                u.put("bankName", need(p, "bankName", "开户银行"));
                u.put("bankCard", need(p, "bankCard", "银行卡号"));
                u.put("bankReservedName", need(p, "bankReservedName", "预留姓名"));
                u.put("bankReservedPhone", need(p, "bankReservedPhone", "预留手机号"));
                return d;
            case "/api/v1_index/wash": {
                double lat = number(need(p, "latitude", "位置"));
                double lng = number(need(p, "longitude", "位置"));
                JSONArray near = new JSONArray();
                for (JSONObject pt : points.values()) {
                    if (km(lat, lng, pt.getDoubleValue("latitude"), pt.getDoubleValue("longitude")) <= RANGE_KM) {
                        near.add(pt);
                    }
                }
                d.put("servers", near);
                d.put("serves", seed.getJSONArray("serves"));
                return d;
            }
            case "/api/v1_coupon/coupons":
            case "/api/v1_coupon": {
                u = user(p, "userId");
                String pointIds = "," + s(p, "pointIds") + ",";
                boolean all = path.endsWith("coupons");
                JSONArray list = new JSONArray();
                for (JSONObject c : coupons) {
                    if (c.getString("userId").equals(u.getString("userId")) && (all ? c.getString("status").equals(s(p, "status"))
                            : c.getIntValue("status") == 0 && pointIds.contains("," + c.getString("pointId") + ","))) {
                        list.add(c);
                    }
                }
                d.put("coupons", list);
                return d;
            }
            case "/api/v1_user/services_coupons": {
                String pointId = need(p, "pointId", "服务点");
                JSONArray list = new JSONArray();
                int used = 0;
                for (JSONObject c : coupons) {
                    if (c.getString("pointId").equals(pointId)) {
                        list.add(0, c);
                        used += c.getIntValue("status");
                    }
                }
                JSONObject num = new JSONObject();
                num.put("couponNum", list.size());
                num.put("couponUserNum", used);
                d.put("num", num);
                d.put("list", list);
                return d;
            }
            case "/api/v1_user/services_send_coupon": {
                JSONObject pt = points.get(need(p, "pointId", "服务点"));
                u = byPhone(need(p, "phone", "手机号").trim());
                if (pt == null) {
                    throw new Refused("服务点不存在");
                }
                if (u == null || u.getIntValue("loginType") != 1) {
                    throw new Refused("该手机号未注册");
                }
                JSONObject c = new JSONObject();
                c.put("couponUserId", "C" + (++seq));
                c.put("userId", u.getString("userId"));
                c.put("phone", u.getString("phone"));
                c.put("pointId", pt.getString("pointId"));
                c.put("pointName", pt.getString("pointName"));
                c.put("sendTime", now());
                c.put("status", "0");
                coupons.add(c);
                return d;
            }
            case "/api/v1_order/user_recomm_money":
                u = user(p, "userId");
                d.put("money", u.getDoubleValue("extMoney"));
                d.put("discount", vipRuns(u) ? seed.getJSONObject("vips").getString("discount") : "");
                return d;
            case "/api/v1_order/total_money":
                o = price(p, "1".equals(s(p, "type")));
                JSONObject money = new JSONObject();
                money.put("totalMoney", o.getDoubleValue("totalMoney"));
                money.put("discountedPrice", o.getString("discountedPrice"));
                d.put("data", money);
                return d;
            case "/api/v1_order/save": {
                // The order is paid at once only when promotion money, coupon and discount bring
                // its total to zero. In every other case it stays unpaid until /pay/notify is
                // posted.
                o = price(p, !s(p, "extensionMoney").isEmpty());
                u = user(p, "userId");
                o.put("userAddress", need(p, "userAddress", "服务地址"));
                o.put("latitude", number(need(p, "latitude", "位置")));
                o.put("longitude", number(need(p, "longitude", "位置")));
                String id = "" + (++seq);
                o.put("orderId", id);
                o.put("userId", u.getString("userId"));
                o.put("userName", u.getString("userName"));
                o.put("phone", u.getString("phone"));
                o.put("carNum", u.getString("userCarNum"));
                o.put("carColor", u.getString("carColor"));
                o.put("status", "0");
                o.put("paid", o.getDoubleValue("totalMoney") == 0);
                o.put("createTime", now());
                for (String k : new String[]{"pointId", "pointName", "servicePoint", "pointLatitude", "pointLongitude", "mechanicId",
                        "mechanicName", "mechanicPhone", "starLevel", "remark"}) {
                    o.put(k, "");
                }
                o.put("files", new JSONArray());
                for (JSONObject c : coupons) {
                    if (c.getString("couponUserId").equals(o.getString("couponId"))) {
                        c.put("status", "1");
                        c.put("orderId", id);
                    }
                }
                double ext = o.getDoubleValue("extensionMoney");
                if (ext > 0) {
                    u.put("extMoney", r(u.getDoubleValue("extMoney") - ext));
                    spends.add(spend(u, ext, id));
                }
                orders.put(id, o);
                d.put("orderId", id);
                d.put("totalMoney", o.getDoubleValue("totalMoney"));
                return d;
            }
            case "/api/v1_order/pay":
                o = order(p);
                need(p, "payType", "支付方式");
                if (o.getBooleanValue("paid") || !"0".equals(o.getString("status"))) {
                    throw new Refused("该订单无需支付");
                }
                return payment(o.getString("orderId"), o.getDoubleValue("totalMoney"), o.getString("carType") + "洗车");
            case "/api/v1_order/cancel":
                o = order(p);
                if (!"0".equals(o.getString("status"))) {
                    throw new Refused("5".equals(o.getString("status")) ? "订单已取消" : "技师已接单，订单不能取消");
                }
                o.put("status", "5");
                for (JSONObject c : coupons) {
                    if (o.getString("orderId").equals(c.getString("orderId"))) {
                        c.put("status", "0");
                        c.remove("orderId");
                    }
                }
                u = users.get(o.getString("userId"));
                u.put("extMoney", r(u.getDoubleValue("extMoney") + o.getDoubleValue("extensionMoney")));
                String cancelled = o.getString("orderId");
                spends.removeIf(x -> cancelled.equals(x.getString("orderId")));
                return d;
            case "/api/v1_order/mechanic_orders": {
                u = user(p, "userId");
                JSONObject pt = points.get(u.getString("pointId"));
                JSONArray list = new JSONArray();
                for (JSONObject x : newestFirst()) {
                    if (pt != null && "0".equals(x.getString("status")) && x.getBooleanValue("paid") && near(x, pt)) {
                        list.add(x);
                    }
                }
                d.put("orders", list);
                return d;
            }
            case "/api/v1_order/accept_order": {
                o = order(p);
                u = user(p, "userId");
                JSONObject pt = points.get(u.getString("pointId"));
                if (u.getIntValue("loginType") != 2 || pt == null) {
                    throw new Refused("只有技师可以接单");
                }
                if ("5".equals(o.getString("status")) || !o.getBooleanValue("paid")) {
                    throw new Refused("订单已取消或未支付");
                }
                if (!"0".equals(o.getString("status"))) {
                    throw new Refused("该订单已被接单");
                }
                o.put("status", "1");
                o.put("mechanicId", u.getString("userId"));
                o.put("mechanicName", u.getString("userName"));
                o.put("mechanicPhone", u.getString("phone"));
                o.put("pointId", pt.getString("pointId"));
                o.put("pointName", pt.getString("pointName"));
                o.put("servicePoint", pt.getString("pointName"));
                o.put("pointLatitude", pt.getString("latitude"));
                o.put("pointLongitude", pt.getString("longitude"));
                push(o.getString("userId"), o);
                return d;
            }
            case "/api/v1_order/upload": {
                o = order(p);
                if (upload == null) {
                    throw new Refused("请选择图片");
                }
                int dot = uploadName.lastIndexOf('.');
                String name = "up" + (++seq) + (dot >= 0 ? uploadName.substring(dot).toLowerCase() : ".jpg");
                uploads.put(name, upload);
                JSONObject f = new JSONObject();
                f.put("type", "0".equals(s(p, "type")) ? 0 : 1);
                f.put("filePath", url() + "/files/" + name);
                o.getJSONArray("files").add(f);
                d.put("filePath", f.getString("filePath"));
                return d;
            }
            case "/api/v1_order/start_wash":
            case "/api/v1_order/over_order": {
                o = order(p);
                boolean start = path.endsWith("start_wash");
                if (!(start ? "1" : "2").equals(o.getString("status"))) {
                    throw new Refused(start ? "订单不是待洗车状态" : "订单不在洗车中");
                }
                o.put("status", start ? "2" : "3");
                push(o.getString("userId"), o);
                return d;
            }
            case "/api/v1_order/over":
                o = order(p);
                if (!"3".equals(o.getString("status"))) {
                    throw new Refused("技师尚未完成洗车");
                }
                o.put("status", "4");
                close(o);
                push(o.getString("mechanicId"), o);
                return d;
            case "/api/v1_order/appraise":
                o = order(p);
                if (!"4".equals(o.getString("status"))) {
                    throw new Refused("订单尚未完成");
                }
                if (!o.getString("starLevel").isEmpty()) {
                    throw new Refused("订单已评价");
                }
                o.put("starLevel", need(p, "level", "评分"));
                o.put("remark", s(p, "remark"));
                return d;
            case "/api/v1_order/server_mechanic_order_detail":
            case "/api/v1_order/order_detail":
                d.put("order", order(p));
                return d;
            case "/api/v1_order/service_orders": {
                u = user(p, "userId");
                JSONObject pt = points.get(u.getString("pointId"));
                String filter = need(p, "status", "订单状态");
                JSONArray list = new JSONArray();
                for (JSONObject x : newestFirst()) {
                    int st = x.getIntValue("status");
                    boolean mine = pt != null && pt.getString("pointId").equals(x.getString("pointId"));
                    if ("1".equals(filter) ? st == 0 && x.getBooleanValue("paid") && pt != null && near(x, pt)
                            : "2".equals(filter) ? mine && st >= 1 && st <= 3 : mine && st == 4) {
                        list.add(x);
                    }
                }
                d.put("orders", list);
                return d;
            }
            case "/api/v1_user/mechanic_order":
            case "/api/v1_user/service_order":
                d.put(path.endsWith("mechanic_order") ? "list" : "orders", earnings(user(p, "userId")));
                return d;
            case "/api/v1_user/user_order": {
                u = user(p, "userId");
                JSONArray list = new JSONArray();
                for (JSONObject x : newestFirst()) {
                    if (u.getString("userId").equals(x.getString("userId"))) {
                        list.add(x);
                    }
                }
                d.put("orders", list);
                return d;
            }
            case "/api/v1_user/user_extend": {
                u = user(p, "userId");
                JSONObject map = new JSONObject();
                map.put("money", u.getDoubleValue("extMoney"));
                map.put("totalMoney", u.getDoubleValue("extTotal"));
                map.put("totalUser", referred(u).size());
                d.put("map", map);
                return d;
            }
            case "/api/v1_user/recomm_users":
                d.put("users", referred(user(p, "userId")));
                return d;
            case "/api/v1_user/recomm_user_orders": {
                u = user(p, "userId");
                JSONArray earned = new JSONArray();
                for (JSONObject x : newestFirst()) {
                    JSONObject owner = users.get(x.getString("userId"));
                    if ("4".equals(x.getString("status")) && refers(u, owner)) {
                        JSONObject row = x.clone();
                        row.put("totalMoney", x.getDoubleValue("listMoney"));
                        earned.add(row);
                    }
                }
                JSONArray spent = new JSONArray();
                for (JSONObject x : spends) {
                    if (x.getString("userId").equals(u.getString("userId"))) {
                        spent.add(0, x);
                    }
                }
                JSONObject maps = new JSONObject();
                maps.put("voList", earned);
                maps.put("extensions", spent);
                d.put("maps", maps);
                return d;
            }
            case "/api/v1_user/mechanic_server_money": {
                u = user(p, "userId");
                JSONObject maps = new JSONObject();
                maps.put("lastMoney", u.getDoubleValue("money"));
                maps.put("totalMoney", u.getDoubleValue("totalMoney"));
                maps.put("timeNum", earnings(u).size());
                d.put("maps", maps);
                return d;
            }
            case "/api/v1_user/mechanic_server_money_detail": {
                u = user(p, "userId");
                JSONArray rows = new JSONArray();
                for (Object x : earnings(u)) {
                    JSONObject row = ((JSONObject) x).clone();
                    row.put("extendMoney", row.getDoubleValue(u.getIntValue("loginType") == 2 ? "mechanicMoney" : "pointMoney"));
                    rows.add(row);
                }
                JSONObject maps = new JSONObject();
                maps.put("voList", rows);
                d.put("maps", maps);
                return d;
            }
            case "/api/v1_user/withdraw": {
                u = user(p, "userId");
                String key = "1".equals(need(p, "type", "提现类型")) ? "extMoney" : "money";
                double amount = number(need(p, "money", "提现金额"));
                // The balance is simply reduced, and nothing is paid out to the bound card.
                // Promotion money taken out is logged in spends, so it shows in the
                // recomm_user_orders list.
                if (u.getString("bankCard").isEmpty()) {
                    throw new Refused("请先绑定银行卡");
                }
                if (amount < 100) {
                    throw new Refused("提现金额必须大于100元");
                }
                if (amount > u.getDoubleValue(key)) {
                    throw new Refused("提现金额超过可提现余额");
                }
                u.put(key, r(u.getDoubleValue(key) - amount));
                if (key.equals("extMoney")) {
                    spends.add(spend(u, amount, ""));
                }
                return d;
            }
            default:
                throw new Refused("接口不存在：" + path);
        }
    }

    // ---- helpers ----

    private static String s(Map<String, String> p, String k) {
        return p.get(k) == null ? "" : p.get(k);
    }

    private static String need(Map<String, String> p, String k, String label) {
        if (s(p, k).trim().isEmpty()) {
            throw new Refused(label + "不能为空");
        }
        return p.get(k);
    }

    private static double number(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Refused("数值格式不正确：" + v);
        }
    }

    private static double r(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean near(JSONObject order, JSONObject point) {
        return km(order.getDoubleValue("latitude"), order.getDoubleValue("longitude"), point.getDoubleValue("latitude"),
                point.getDoubleValue("longitude")) <= RANGE_KM;
    }

    private String phone(Map<String, String> p) {
        String phone = need(p, "phone", "手机号").trim();
        if (!phone.matches("1\\d{10}")) {
            throw new Refused("手机号格式不正确");
        }
        return phone;
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject u : users.values()) {
            if (u.getString("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** Refuses unless the phone's registration matches what the step needs. */
    private JSONObject registered(String phone, boolean must) {
        JSONObject u = byPhone(phone);
        if (must && u == null) {
            throw new Refused("该手机号未注册");
        }
        if (!must && u != null) {
            throw new Refused("该手机号已注册");
        }
        return u;
    }

    private void checkCode(String phone, int type, String code) {
        String[] c = codes.get(phone + "/" + type);
        if (c == null || !c[0].equals(code.trim()) || Long.parseLong(c[1]) < System.currentTimeMillis()) {
            throw new Refused("验证码错误或已过期");
        }
        c[1] = "0";
    }

    private JSONObject user(Map<String, String> p, String key) {
        JSONObject u = users.get(need(p, key, "用户"));
        if (u == null) {
            throw new Refused("用户不存在，请重新登录");
        }
        return u;
    }

    private JSONObject order(Map<String, String> p) {
        JSONObject o = orders.get(need(p, "orderId", "订单号"));
        if (o == null) {
            throw new Refused("订单不存在");
        }
        return o;
    }

    private JSONObject referrer(String code) {
        for (JSONObject u : users.values()) {
            if (code.equals(u.getString("recommCode"))) {
                return u;
            }
        }
        return null;
    }

    private static boolean refers(JSONObject u, JSONObject owner) {
        return !u.getString("recommCode").isEmpty() && u.getString("recommCode").equals(owner.getString("parentCode"));
    }

    private JSONArray referred(JSONObject u) {
        JSONArray list = new JSONArray();
        for (JSONObject x : users.values()) {
            if (refers(u, x)) {
                JSONObject row = new JSONObject();
                row.put("userId", x.getString("userId"));
                row.put("userName", x.getString("userName"));
                row.put("phone", x.getString("phone"));
                row.put("createTime", x.getString("createTime"));
                list.add(row);
            }
        }
        return list;
    }

    private JSONObject newUser(String id, int loginType, String phone) {
        JSONObject u = new JSONObject();
        u.put("userId", id);
        u.put("loginType", loginType);
        u.put("phone", phone);
        for (String k : new String[]{"password", "userName", "userSex", "userIdCard", "userCarNum", "carColor", "recommCode",
                "parentCode", "pointId", "bankName", "bankCard", "bankReservedName", "bankReservedPhone", "rid"}) {
            u.put(k, "");
        }
        for (String k : new String[]{"money", "totalMoney", "extMoney", "extTotal"}) {
            u.put(k, 0.0);
        }
        u.put("realNameStatus", 0);
        u.put("vipEnd", 0L);
        u.put("createTime", now());
        return u;
    }

    /** The account as the profile endpoints show it. */
    private JSONObject pub(JSONObject u) {
        JSONObject o = u.clone();
        o.remove("password");
        o.remove("rid");
        JSONObject pt = points.get(u.getString("pointId"));
        o.put("pointName", pt == null ? "" : pt.getString("pointName"));
        o.put("vipStatus", u.getLongValue("vipEnd") > 0 ? 1 : 0);
        return o;
    }

    private static boolean vipRuns(JSONObject u) {
        return u.getLongValue("vipEnd") > System.currentTimeMillis();
    }

    private static JSONObject vip(JSONObject u) {
        long end = u.getLongValue("vipEnd");
        long days = (end - System.currentTimeMillis()) / 86400000L;
        JSONObject v = new JSONObject();
        v.put("vipStatus", end > 0 ? 1 : 0);
        v.put("end", vipRuns(u) ? 1 : 0);
        v.put("day", days < 7 ? 0 : days);
        v.put("endTime", end > 0 ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(end)) : "");
        return v;
    }

    private List<JSONObject> newestFirst() {
        List<JSONObject> list = new ArrayList<>(orders.values());
        Collections.reverse(list);
        return list;
    }

    /** Closed orders that earned this technician (or this staff member's point) a commission, newest first. */
    private JSONArray earnings(JSONObject u) {
        boolean tech = u.getIntValue("loginType") == 2;
        String key = tech ? "mechanicId" : "pointId";
        String id = u.getString(tech ? "userId" : "pointId");
        JSONArray list = new JSONArray();
        for (JSONObject x : newestFirst()) {
            if ("4".equals(x.getString("status")) && !id.isEmpty() && id.equals(x.getString(key))) {
                list.add(x);
            }
        }
        return list;
    }

    private static JSONObject spend(JSONObject u, double money, String orderId) {
        JSONObject x = new JSONObject();
        x.put("userId", u.getString("userId"));
        x.put("extensionMoney", money);
        x.put("orderId", orderId);
        x.put("createTime", now());
        return x;
    }

    /**
     * These fields only look like payment-service parameters. The sign is a Java String hash of
     * the trade number joined to the amount, not a signature from any payment provider, and
     * noncestr comes from java.util.Random. For trade VIP1 at 30.0, dataStr is
     * out_trade_no=VIP1&total_amount=30.0&subject= followed by the plan title.
     */
    private JSONObject payment(String tradeNo, double money, String subject) {
        JSONObject d = new JSONObject();
        d.put("dataStr", "out_trade_no=" + tradeNo + "&total_amount=" + money + "&subject=" + subject);
        d.put("partnerid", "bswashcar");
        d.put("prepayid", "wx" + tradeNo);
        d.put("noncestr", Long.toHexString(random.nextLong()));
        d.put("timestamp", "" + System.currentTimeMillis() / 1000);
        d.put("sign", Integer.toHexString((tradeNo + money).hashCode()));
        return d;
    }

    /**
     * Nothing is delivered to a device here. The message waits in queues under the account's rid
     * until /push/fetch removes the whole queue, and it is dropped when the account has no rid,
     * for example after logging out.
     */
    private void push(String userId, JSONObject order) {
        JSONObject u = users.get(userId);
        if (u != null && !u.getString("rid").isEmpty()) {
            JSONObject m = new JSONObject();
            m.put("orderId", order.getString("orderId"));
            JSONArray q = queues.get(u.getString("rid"));
            if (q == null) {
                queues.put(u.getString("rid"), q = new JSONArray());
            }
            q.add(m);
        }
    }

    /** Prices an order from the catalogue: list price, coupon, member discount, promotion money; refuses bad coupons. */
    private JSONObject price(Map<String, String> p, boolean useExt) {
        JSONObject u = user(p, "userId");
        String carType = need(p, "carType", "车型");
        JSONObject serve = null;
        for (Object x : seed.getJSONArray("serves")) {
            if (carType.equals(((JSONObject) x).getString("carType"))) {
                serve = (JSONObject) x;
            }
        }
        if (serve == null) {
            throw new Refused("车型不存在：" + carType);
        }
        double base = serve.getDoubleValue("serveMoney");
        double added = 0;
        JSONArray increments = new JSONArray();
        StringBuilder names = new StringBuilder();
        for (String name : s(p, "incrementType").split(",")) {
            if (name.trim().isEmpty() || "-1".equals(name.trim())) {
                continue;
            }
            JSONObject hit = null;
            for (Object x : serve.getJSONArray("increments")) {
                if (name.trim().equals(((JSONObject) x).getString("incrementType"))) {
                    hit = (JSONObject) x;
                }
            }
            if (hit == null) {
                throw new Refused("增值服务不存在：" + name);
            }
            added += hit.getDoubleValue("incrementMoney");
            JSONObject row = new JSONObject();
            row.put("name", name.trim());
            row.put("money", hit.getString("incrementMoney"));
            increments.add(row);
            names.append(names.length() > 0 ? "," : "").append(name.trim());
        }
        double list = r(base + added);
        double rest = list;
        String couponId = s(p, "couponId");
        if (!couponId.isEmpty() && !"-1".equals(couponId)) {
            JSONObject coupon = null;
            for (JSONObject c : coupons) {
                if (c.getString("couponUserId").equals(couponId)) {
                    coupon = c;
                }
            }
            if (coupon == null || !coupon.getString("userId").equals(u.getString("userId"))) {
                throw new Refused("该优惠券不属于您");
            }
            if (coupon.getIntValue("status") != 0) {
                throw new Refused("该优惠券已使用");
            }
            rest -= base;
        }
        String discount = vipRuns(u) ? seed.getJSONObject("vips").getString("discount") : "";
        double saved = discount.isEmpty() ? 0 : r(rest * (1 - Double.parseDouble(discount) / 10));
        rest = r(rest - saved);
        double ext = useExt ? r(Math.max(0, Math.min(u.getDoubleValue("extMoney"), rest))) : 0;
        JSONObject o = new JSONObject();
        o.put("carType", carType);
        o.put("incrementType", names.length() == 0 ? "-1" : names.toString());
        o.put("increments", increments);
        o.put("commomMoney", base);
        o.put("incrementMoney", r(added));
        o.put("listMoney", list);
        o.put("couponId", couponId.isEmpty() ? "-1" : couponId);
        o.put("discountMoney", saved > 0 ? discount : "");
        o.put("discountedPrice", "" + saved);
        o.put("extensionMoney", ext);
        o.put("totalMoney", r(Math.max(0, rest - ext)));
        o.put("mechanicMoney", 0.0);
        o.put("pointMoney", 0.0);
        o.put("extendMoney", 0.0);
        return o;
    }

    /** Closing credits the technician (half the list price), the point's staff (a fifth) and the owner's referrer (a tenth). */
    private void close(JSONObject o) {
        double list = o.getDoubleValue("listMoney");
        credit(users.get(o.getString("mechanicId")), "money", "totalMoney", o, "mechanicMoney", r(list / 2));
        for (JSONObject staff : users.values()) {
            if (staff.getIntValue("loginType") == 3 && staff.getString("pointId").equals(o.getString("pointId"))) {
                credit(staff, "money", "totalMoney", o, "pointMoney", r(list / 5));
            }
        }
        String parent = users.get(o.getString("userId")).getString("parentCode");
        if (!parent.isEmpty()) {
            credit(referrer(parent), "extMoney", "extTotal", o, "extendMoney", r(list / 10));
        }
    }

    private static void credit(JSONObject u, String balance, String total, JSONObject o, String orderKey, double amount) {
        if (u != null) {
            u.put(balance, r(u.getDoubleValue(balance) + amount));
            u.put(total, r(u.getDoubleValue(total) + amount));
            o.put(orderKey, amount);
        }
    }
}
