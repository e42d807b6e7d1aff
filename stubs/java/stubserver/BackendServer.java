// Stand-in for the app's backend: the API (port 8780, /weilianjie/...), the web pages (9808, /index.php/Show/...)
// and the media server (8080, /MediaServer/...), in memory, seeded from stubs/backend-seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class BackendServer implements HttpHandler {

    static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    static final String DES_KEY = "DES_KEY_PLACEHOLDER";
    static final int[] PORTS = {8780, 9808, 8080};
    static final int PAGE_SIZE = 10;
    static final String FILES = "/MediaServer/files/";
    /** A 1x1 PNG served for every picture the seed names. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** A refusal, answered as {"result":0,"error":{"code":...,"msg":...}}. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    final JsonObject seed;
    final JsonArray users;
    final Map<String, String> codes = new HashMap<String, String>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final JsonArray feedback = new JsonArray(), reports = new JsonArray(), locations = new JsonArray(), mails = new JsonArray();
    final Random random = new SecureRandom();
    int nextUid = 10001, nextBid = 1001, nextFile = 1;

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? args[0] : seedPath());
        for (int port : PORTS) {
            server.listen(port);
            System.out.println("stubserver listening on http://127.0.0.1:" + port);
        }
    }

    /** Starts the server once per JVM (the guard is a System property, seen by every class loader). */
    public static void startOnce() {
        synchronized (System.class) {
            if (System.getProperty("stubserver.started") != null) {
                return;
            }
            System.setProperty("stubserver.started", "true");
        }
        final BackendServer server = new BackendServer(seedPath());
        final IOException[] failure = new IOException[1];
        // the server threads inherit daemon status from the thread that starts them
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int port : PORTS) {
                        server.listen(port);
                    }
                } catch (IOException e) {
                    failure[0] = e;
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("stubserver could not listen", failure[0]);
        }
    }

    static String seedPath() {
        return System.getProperty("stubserver.seed", "stubs/backend-seed.json");
    }

    BackendServer(String seedFile) {
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedFile, e);
        }
        users = seed.getAsJsonArray("users");
        for (JsonElement u : users) {
            nextUid = Math.max(nextUid, Integer.parseInt(str(u, "uid")) + 1);
            for (JsonElement p : u.getAsJsonObject().getAsJsonArray("projects")) {
                nextBid = Math.max(nextBid, Integer.parseInt(str(p, "id")) + 1);
            }
        }
        registerSeedFiles(seed);
        // the newest version's package is a fake: the app's signature check must refuse it
        StringBuilder apk = new StringBuilder();
        while (apk.length() < 16384) apk.append("not a real package: weilianjie ").append(str(seed.getAsJsonObject("version"), "name")).append('\n');
        files.put(str(seed.getAsJsonObject("version"), "apk"), apk.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Every file the seed names under /MediaServer/files/ gets placeholder bytes of its kind. */
    void registerSeedFiles(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) registerSeedFiles(en.getValue());
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) registerSeedFiles(x);
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith(FILES)) {
            String name = e.getAsString().substring(FILES.length());
            if (name.endsWith(".amr")) {
                byte[] amr = new byte[6 + 250]; // AMR header and 5 s of NO_DATA frames
                System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, amr, 0, 6);
                for (int i = 6; i < amr.length; i++) amr[i] = 0x7C;
                files.put(name, amr);
            } else {
                files.put(name, PNG);
            }
        }
    }

    void listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        String host = hostHeader != null ? hostHeader.replaceAll(":\\d+$", "") : "127.0.0.1";
        byte[] body = readAll(ex.getRequestBody());
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            synchronized (this) {
                Map<String, String> p = new LinkedHashMap<String, String>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), p);
                }
                if (path.startsWith(FILES) && files.containsKey(path.substring(FILES.length()))) {
                    out = files.get(path.substring(FILES.length()));
                    type = contentType(path);
                } else if (path.startsWith("/index.php/Show/")) {
                    out = page(path.substring(16), p).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    JsonElement data = path.startsWith("/MediaServer/service/")
                            ? upload(path, contentType, body, host) : api(path, p, host);
                    JsonObject ok = new JsonObject();
                    ok.addProperty("result", 1);
                    if (data != null) ok.add("data", data);
                    out = expand(ok, host).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Fail f) {
            status = f.code.equals("404") ? 404 : 200;
            out = error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = error("500", "服务器错误");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    JsonElement api(String path, Map<String, String> p, String host) {
        if (!path.startsWith("/weilianjie/")) throw new Fail("404", "接口不存在");
        String ep = path.substring(12);
        checkSign(p, ep.equals("setting/logout.action") || ep.equals("setting/newversion.action"));
        JsonObject u = find(users, "uid", p.get("uid"));
        boolean open = ep.equals("user/loginbyphone.action") || ep.equals("user/register.action") || ep.equals("user/verifycode.action")
                || ep.equals("user/forgetpasswd.action") || ep.equals("setting/logout.action") || ep.equals("setting/newversion.action");
        if (u == null && !open) throw new Fail("1002", "请先登录");
        JsonObject d = new JsonObject();
        long now = Instant.now().getEpochSecond();
        switch (ep) {
            case "user/loginbyphone.action": {
                JsonObject who = find(users, "phone", p.get("phone"));
                if (who == null) throw new Fail("1004", "该手机号未注册");
                if (!str(who, "passwd").equals(p.get("passwd"))) throw new Fail("1005", "密码错误");
                return vcard(who);
            }
            case "user/verifycode.action": {
                String phone = need(p, "phone", "请输入手机号");
                if (!phone.matches("1\\d{10}")) throw new Fail("1006", "手机号码格式错误");
                boolean known = find(users, "phone", phone) != null;
                if ("regist".equals(p.get("type"))) {
                    if (known) throw new Fail("1007", "该手机号已注册");
                } else if ("forgetpasswd".equals(p.get("type"))) {
                    if (!known) throw new Fail("1004", "该手机号未注册");
                } else {
                    throw new Fail("1001", "参数错误");
                }
                StringBuilder code = new StringBuilder();
                for (int i = 4 + random.nextInt(3); i > 0; i--) code.append(random.nextInt(10));
                codes.put(phone, code.toString());
                System.setProperty("stubserver.code." + phone, code.toString());
                System.out.println("[stubserver] 验证码 " + phone + ": " + code);
                return null;
            }
            case "user/register.action": {
                String phone = need(p, "phone", "请输入手机号");
                if (find(users, "phone", phone) != null) throw new Fail("1007", "该手机号已注册");
                String passwd = need(p, "passwd", "请输入密码");
                String recommend = p.get("recommend");
                if (!empty(recommend) && find(users, "phone", recommend) == null) throw new Fail("1008", "推荐人不存在");
                takeCode(phone, p.get("verifycode"));
                JsonObject nu = new JsonObject();
                nu.addProperty("uid", String.valueOf(nextUid++));
                nu.addProperty("phone", phone);
                nu.addProperty("passwd", passwd);
                nu.addProperty("name", "用户" + phone.substring(phone.length() - 4));
                nu.addProperty("sex", "");
                nu.addProperty("smallavatar", "");
                nu.addProperty("push", 1);
                nu.addProperty("balance", 0);
                if (!empty(recommend)) nu.addProperty("recommend", recommend);
                for (String list : new String[]{"cards", "incomes", "notifications", "withdrawals", "projects"}) nu.add(list, new JsonArray());
                users.add(nu);
                d.addProperty("uid", str(nu, "uid"));
                return d;
            }
            case "user/forgetpasswd.action": {
                JsonObject who = find(users, "phone", p.get("phone"));
                if (who == null) throw new Fail("1004", "该手机号未注册");
                String passwd = need(p, "passwd", "请输入密码");
                takeCode(str(who, "phone"), p.get("verifycode"));
                who.addProperty("passwd", passwd);
                return null;
            }
            case "user/homepage.action":
                d.addProperty("business", u.getAsJsonArray("projects").size());
                d.addProperty("preincome", preincome(u));
                d.addProperty("income", money(u, "balance"));
                d.add("advertise", seed.get("homeAds"));
                return d;
            case "user/getvcard.action":
                return vcard(u);
            case "user/setvcard.action":
                for (String k : new String[]{"name", "smallavatar", "sex"}) {
                    if (!empty(p.get(k))) u.addProperty(k, p.get(k).trim());
                }
                return vcard(u);
            case "user/preincome.action":
                d.addProperty("preincome", preincome(u));
                return d;
            case "user/news.action":
                return page(newest(seed.getAsJsonArray("articles"), null), p);
            case "user/newsadvertise.action":
                d.add("list", seed.get("newsAds"));
                return d;
            case "user/incomeheader.action": {
                double all = 0;
                JsonElement last = null;
                for (JsonElement i : u.getAsJsonArray("incomes")) {
                    all += i.getAsJsonObject().get("amount").getAsDouble();
                    if (last == null || num(i, "datetime") >= num(last, "datetime")) last = i;
                }
                d.addProperty("income", money(u, "balance"));
                d.addProperty("allincome", round(all));
                d.addProperty("lastincome", last == null ? 0 : money(last, "amount"));
                d.addProperty("count", u.getAsJsonArray("incomes").size());
                return d;
            }
            case "user/incomehistory.action": {
                List<JsonElement> list = newest(u.getAsJsonArray("incomes"), null);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                for (int i = 0; i < list.size(); i++) {
                    JsonObject row = list.get(i).getAsJsonObject().deepCopy();
                    row.addProperty("amount", String.format(Locale.US, "%.2f", row.get("amount").getAsDouble()));
                    row.addProperty("datetime", format.format(new Date(num(row, "datetime") * 1000L)));
                    list.set(i, row);
                }
                return page(list, p);
            }
            case "user/withdrawalshistory.action":
                return page(newest(u.getAsJsonArray("withdrawals"), null), p);
            case "user/withdraw.action": {
                double amount;
                try {
                    amount = Double.parseDouble(p.get("amount"));
                } catch (RuntimeException e) {
                    amount = -1;
                }
                if (!(amount > 0)) throw new Fail("1009", "请输入正确的提现金额");
                JsonObject card = find(u.getAsJsonArray("cards"), "card", p.get("card"));
                if (card == null) throw new Fail("1010", "银行卡不存在");
                if (round(amount) > money(u, "balance")) throw new Fail("1011", "提现金额超出可提现余额");
                u.addProperty("balance", round(money(u, "balance") - amount));
                JsonObject w = new JsonObject();
                w.addProperty("name", str(card, "name"));
                w.addProperty("amount", round(amount));
                for (String k : new String[]{"card", "bank", "branch", "phone"}) w.addProperty(k, str(card, k));
                w.addProperty("status", 0);
                w.addProperty("reason", "");
                w.addProperty("datetime", now);
                u.getAsJsonArray("withdrawals").add(w);
                return null;
            }
            case "user/cardlist.action":
                d.add("list", u.get("cards"));
                return d;
            case "user/notify.action":
                return page(newest(u.getAsJsonArray("notifications"), null), p);
            case "user/sharelist.action":
                return page(newest(seed.getAsJsonArray("shares"), null), p);
            case "user/sharedetail.action": {
                JsonObject share = find(seed.getAsJsonArray("shares"), "id", p.get("id"));
                if (share == null) throw new Fail("1012", "分享不存在");
                share.addProperty("viewcount", share.get("viewcount").getAsInt() + 1);
                return share;
            }
            case "user/businesslist.action": {
                int type = toInt(p.get("type"), -1);
                if (type < 0 || type > 4) throw new Fail("1001", "参数错误");
                List<JsonElement> list = newest(u.getAsJsonArray("projects"), type == 0 ? null : "status=" + type);
                JsonObject r = page(list, p);
                r.addProperty("num", list.size());
                return r;
            }
            case "user/searchbusiness.action":
                return page(newest(u.getAsJsonArray("projects"), "company~" + (p.get("key") == null ? "" : p.get("key").trim())), p);
            case "user/companysearch.action": {
                String key = p.get("key") == null ? "" : p.get("key").trim();
                List<String> starts = new ArrayList<String>(), contains = new ArrayList<String>();
                for (JsonElement c : seed.getAsJsonArray("companies")) {
                    if (key.isEmpty()) break;
                    if (c.getAsString().startsWith(key)) starts.add(c.getAsString());
                    else if (c.getAsString().contains(key)) contains.add(c.getAsString());
                }
                starts.addAll(contains);
                d.add("list", new Gson().toJsonTree(starts.subList(0, Math.min(10, starts.size()))));
                return d;
            }
            case "user/addbusiness.action": {
                JsonObject b = new JsonObject();
                b.addProperty("id", String.valueOf(nextBid));
                b.addProperty("company", need(p, "company", "请填写企业名称"));
                b.addProperty("status", 1);
                b.addProperty("datetime", now);
                b.addProperty("stopreason", "");
                b.addProperty("stopdatetime", now);
                b.addProperty("contact", need(p, "contact", "请填写联系人"));
                b.addProperty("contactphone", need(p, "contactphone", "请填写联系电话"));
                b.addProperty("position", need(p, "position", "请选择联系人职位"));
                b.addProperty("voice", empty(p.get("voice")) ? "" : p.get("voice"));
                b.addProperty("voicelen", empty(p.get("voice")) ? 0 : toInt(p.get("voicelen"), 0));
                b.addProperty("tips", empty(p.get("tips")) ? "" : p.get("tips").trim());
                b.add("list", new JsonArray());
                for (JsonElement other : users) {
                    if (find(other.getAsJsonObject().getAsJsonArray("projects"), "company", str(b, "company")) != null) {
                        throw new Fail("1023", "该企业的商机已存在");
                    }
                }
                nextBid++;
                u.getAsJsonArray("projects").add(b);
                d.addProperty("id", str(b, "id"));
                return d;
            }
            case "user/businessdetail.action":
                return project(u, p.get("bid"));
            case "user/completebusiness.action": {
                JsonObject b = project(u, p.get("bid"));
                if (b.get("status").getAsInt() == 4) throw new Fail("1013", "该商机已终止");
                JsonObject buyer = new JsonObject();
                buyer.addProperty("buyer", need(p, "buyer", "请填写买方企业"));
                buyer.addProperty("product", need(p, "product", "请填写产品"));
                String amount = empty(p.get("amount")) ? "0" : p.get("amount").trim();
                String days = empty(p.get("days")) ? "0" : p.get("days").trim();
                if (!amount.matches("\\d+(\\.\\d+)?")) throw new Fail("1014", "采购金额格式错误");
                if (!days.matches("\\d+")) throw new Fail("1014", "账期格式错误");
                buyer.addProperty("amount", amount);
                buyer.addProperty("days", days);
                buyer.addProperty("paytype", need(p, "paytype", "请选择付款方式"));
                b.getAsJsonArray("list").add(buyer);
                return null;
            }
            case "user/emailcustomer.action": {
                String email = need(p, "email", "请输入邮件地址");
                if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw new Fail("1015", "邮箱格式不正确");
                JsonObject mail = new JsonObject();
                mail.addProperty("uid", str(u, "uid"));
                mail.addProperty("email", email);
                mail.addProperty("link", "http://" + host + ":9808/index.php/Show/getknow");
                mail.addProperty("datetime", now);
                mails.add(mail);
                System.out.println("[stubserver] 邮件 " + email + ": 填报网址 " + str(mail, "link"));
                return null;
            }
            case "user/uploadsystem.action":
            case "user/gps.action": {
                if (ep.equals("user/gps.action")) {
                    try {
                        Double.parseDouble(p.get("lon"));
                        Double.parseDouble(p.get("lat"));
                    } catch (RuntimeException e) {
                        throw new Fail("1001", "参数错误");
                    }
                }
                JsonObject r = new Gson().toJsonTree(p).getAsJsonObject();
                r.remove("sign");
                r.addProperty("datetime", now);
                (ep.equals("user/gps.action") ? locations : reports).add(r);
                return null;
            }
            case "setting/options.action": {
                JsonElement list = seed.getAsJsonObject("options").get(String.valueOf(p.get("key")));
                if (list == null) throw new Fail("1001", "参数错误");
                d.add("list", list);
                return d;
            }
            case "setting/getpush.action":
                d.addProperty("push", u.get("push").getAsInt());
                d.addProperty("sex", str(u, "sex"));
                return d;
            case "setting/setpush.action":
                if (!"0".equals(p.get("push")) && !"1".equals(p.get("push"))) throw new Fail("1001", "参数错误");
                u.addProperty("push", Integer.parseInt(p.get("push")));
                return null;
            case "setting/suggest.action": {
                JsonObject s = new JsonObject();
                s.addProperty("uid", str(u, "uid"));
                s.addProperty("content", need(p, "content", "请填写反馈内容"));
                s.addProperty("picture", empty(p.get("picture")) ? "" : p.get("picture"));
                s.addProperty("phone", empty(p.get("phone")) ? "" : p.get("phone").trim());
                s.addProperty("datetime", now);
                feedback.add(s);
                return null;
            }
            case "setting/suggestlist.action":
                return page(newest(feedback, "uid=" + str(u, "uid")), p);
            case "setting/logout.action":
                return null;
            case "setting/newversion.action": {
                JsonObject v = seed.getAsJsonObject("version");
                d.addProperty("code", v.get("code").getAsInt());
                d.addProperty("name", str(v, "name"));
                d.addProperty("download", FILES + str(v, "apk"));
                return d;
            }
            default:
                throw new Fail("404", "接口不存在");
        }
    }

    /** FileService and AvatarService: a multipart form with uid, filename, filetype and the part "file". */
    JsonElement upload(String path, String contentType, byte[] body, String host) {
        boolean avatar = path.equals("/MediaServer/service/AvatarService");
        if (!avatar && !path.equals("/MediaServer/service/FileService")) throw new Fail("404", "接口不存在");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) throw new Fail("1001", "参数错误");
        Map<String, String> fields = new HashMap<String, String>();
        byte[] file = null;
        String fileName = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || split < 0) continue;
            String headers = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fn.find()) {
                fileName = fn.group(1);
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        JsonObject u = find(users, "uid", fields.get("uid"));
        if (u == null) throw new Fail("1002", "请先登录");
        if (file == null || file.length == 0) throw new Fail("1016", "没有收到文件");
        String name = (nextFile++) + "_" + (empty(fileName) ? "file" : fileName).replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, file);
        String url = "http://" + host + ":8080" + FILES + name;
        if (avatar) u.addProperty("smallavatar", url);
        JsonObject d = new JsonObject();
        d.addProperty("url", url);
        return d;
    }

    /** The pages on port 9808: getregister, getknow, getabout (from the seed) and getnews?id= (an article). */
    String page(String name, Map<String, String> p) {
        JsonObject pg = seed.getAsJsonObject("pages").getAsJsonObject(name);
        String title, text;
        if (pg != null) {
            title = str(pg, "title");
            text = str(pg, "body");
        } else if (name.equals("getnews") && find(seed.getAsJsonArray("articles"), "id", p.get("id")) != null) {
            JsonObject a = find(seed.getAsJsonArray("articles"), "id", p.get("id"));
            title = str(a, "title");
            text = str(a, "abstract");
        } else {
            throw new Fail("404", "页面不存在");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    void checkSign(Map<String, String> p, boolean des) {
        String expected;
        try {
            if (des) {
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes("UTF-8"))));
                expected = Base64.getEncoder().encodeToString(cipher.doFinal((p.get("time") + "," + p.get("device")).getBytes("UTF-8")));
            } else {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
                    if (!e.getKey().equals("sign")) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
                }
                sb.append("key=").append(SIGN_KEY);
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) hex.append(String.format("%02x", b & 0xff));
                expected = hex.toString();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String sign = p.get("sign");
        if (sign == null || !(des ? sign.equals(expected) : sign.equalsIgnoreCase(expected))) throw new Fail("1000", "签名错误");
    }

    void takeCode(String phone, String code) {
        if (empty(code) || !code.trim().equals(codes.get(phone))) throw new Fail("1003", "验证码错误");
        codes.remove(phone);
        System.clearProperty("stubserver.code." + phone);
    }

    JsonObject project(JsonObject u, String bid) {
        JsonObject b = find(u.getAsJsonArray("projects"), "id", bid);
        if (b == null) throw new Fail("1017", "商机不存在");
        return b;
    }

    /** Expected income: the rate times the buyers' amounts (in 万元) of the projects not terminated. */
    double preincome(JsonObject u) {
        double sum = 0;
        for (JsonElement b : u.getAsJsonArray("projects")) {
            if (b.getAsJsonObject().get("status").getAsInt() == 4) continue;
            for (JsonElement buyer : b.getAsJsonObject().getAsJsonArray("list")) sum += Double.parseDouble(str(buyer, "amount")) * 10000;
        }
        return round(sum * seed.get("preincomeRate").getAsDouble());
    }

    static JsonObject vcard(JsonObject u) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"uid", "name", "smallavatar", "sex"}) v.addProperty(k, str(u, k));
        return v;
    }

    /** Newest first (later entries first among equal times); filter "key=value" (equals) or "key~value" (contains). */
    static List<JsonElement> newest(JsonArray all, String filter) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        for (JsonElement e : all) {
            if (filter != null) {
                String[] kv = filter.split("[=~]", 2);
                String v = str(e, kv[0]);
                if (filter.charAt(kv[0].length()) == '=' ? !v.equals(kv[1]) : !v.contains(kv[1])) continue;
            }
            list.add(0, e);
        }
        if (list.isEmpty() || !list.get(0).getAsJsonObject().has("datetime")) {
            Collections.reverse(list);
            return list;
        }
        Collections.sort(list, new Comparator<JsonElement>() {
            @Override
            public int compare(JsonElement a, JsonElement b) {
                return Long.compare(num(b, "datetime"), num(a, "datetime"));
            }
        });
        return list;
    }

    static JsonObject page(List<JsonElement> all, Map<String, String> p) {
        int page = Math.max(1, toInt(p.get("page"), 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) list.add(all.get(i));
        JsonObject d = new JsonObject();
        d.add("list", list);
        return d;
    }

    /** Seed URLs are kept as paths; answers carry them with the host the client used. */
    static JsonElement expand(JsonElement e, String host) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), expand(en.getValue(), host));
            return o;
        } else if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(expand(x, host));
            return a;
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/MediaServer/")) return new JsonPrimitive("http://" + host + ":8080" + s);
            if (s.startsWith("/index.php/")) return new JsonPrimitive("http://" + host + ":9808" + s);
        }
        return e;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : array) {
            if (value.equals(str(e, key))) return e.getAsJsonObject();
        }
        return null;
    }

    static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonElement o, String key) {
        return o.getAsJsonObject().get(key).getAsLong();
    }

    static double money(JsonElement o, String key) {
        return round(o.getAsJsonObject().get(key).getAsDouble());
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String need(Map<String, String> p, String key, String msg) {
        if (empty(p.get(key))) throw new Fail("1001", msg);
        return p.get(key).trim();
    }

    static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static byte[] error(String code, String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("msg", msg);
        JsonObject r = new JsonObject();
        r.addProperty("result", 0);
        r.add("error", error);
        return r.toString().getBytes(StandardCharsets.UTF_8);
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        try {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) continue;
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".amr")) return "audio/amr";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
