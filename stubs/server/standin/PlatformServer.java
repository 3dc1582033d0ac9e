/*
 * Stand-in for the GPS tracking platform's HTTP API (HttpUtil.baseUrl, default http://api.example:81/api/),
 * for the update check's app list (AppUpdateBiz, http://webapi.tracker.example:81/api/app/getlist), the
 * address look-up (geocoder/*) and the ad list. It is not the platform: a small program on 127.0.0.1 that
 * starts from stubs/server/standin/data.json, keeps in memory what the app sends (accounts, phone codes,
 * bound/followed/shown devices, fences, commands, alert settings, Getui bindings, sound records) and answers each call
 * from that state and the call's parameters, in the shapes the app's parsers read.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PlatformServer {
    /** 数据文件(相对于工作目录,Maven 在项目目录运行) */
    public static final String DATA_FILE = "stubs/server/standin/data.json";
    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer http;

    // ---- 状态 ----
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> devices = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> agents = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> binds = new HashMap<>();
    private final Map<String, Set<Integer>> follows = new HashMap<>();
    private final Map<String, Set<Integer>> shows = new HashMap<>();
    private final Map<Integer, List<JsonObject>> tracks = new HashMap<>();
    private final Map<Integer, List<JsonObject>> orders = new HashMap<>();
    private final Map<Integer, List<JsonObject>> commands = new HashMap<>();
    private final Map<Integer, List<JsonObject>> records = new HashMap<>();
    private final List<JsonObject> alarms = new ArrayList<>();
    private final Map<Integer, JsonObject> fences = new LinkedHashMap<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final Set<String> verifiedPhones = new LinkedHashSet<>();
    private final Map<String, JsonObject> getuiBindings = new LinkedHashMap<>();
    private final Map<String, String> warnSettings = new HashMap<>();
    private JsonArray warnTypes, places, adverts;
    private JsonObject apps;
    private int nextUserId = 1, nextFenceId = 1, nextAlarmId = 1, nextCommandId = 1, nextRecordId = 1;

    public static PlatformServer start(int port) {
        try {
            PlatformServer s = new PlatformServer();
            s.load(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.http.createContext("/", s::handle);
            s.http.setExecutor(Executors.newCachedThreadPool());
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : 30007;
        PlatformServer server = start(port);
        PushSocketServer push = PushSocketServer.start(pushPort, server);
        System.out.println("platform stand-in: " + server.url() + "  (API_URL; API base " + server.url() + "api/)");
        System.out.println("update check list: " + server.url() + "api/app/getlist");
        System.out.println("push stand-in:     127.0.0.1:" + push.port());
        try { // 热修复补丁服务(standin.PatchServer,另一个文件),存在时一起启动
            Object patch = Class.forName("standin.PatchServer").getMethod("start", int.class).invoke(null, 0);
            System.out.println("patch stand-in:    " + patch);
        } catch (ClassNotFoundException e) {
            System.out.println("patch stand-in:    not present");
        }
    }

    // ================= 测试可读取的状态 =================

    public synchronized JsonObject account(String account) {
        return accounts.get(account);
    }

    public synchronized List<JsonObject> accounts() {
        return new ArrayList<>(accounts.values());
    }

    public synchronized JsonObject device(int terId) {
        return devices.get(terId);
    }

    public synchronized Set<Integer> boundDevices(String account) {
        return new LinkedHashSet<>(set(binds, account));
    }

    public synchronized Set<Integer> followedDevices(String account) {
        return new LinkedHashSet<>(set(follows, account));
    }

    public synchronized Set<Integer> shownDevices(String account) {
        return new LinkedHashSet<>(set(shows, account));
    }

    /** 围栏: FenceId, Name, FenceType, BRegion, MRegion, CoordType, AlarmType, TerIds[] ... */
    public synchronized List<JsonObject> fences() {
        return new ArrayList<>(fences.values());
    }

    /** 设备当前命令表(OrderCode, OrderValue ...) */
    public synchronized List<JsonObject> orders(int terId) {
        return new ArrayList<>(orders.getOrDefault(terId, new ArrayList<>()));
    }

    /** 发往设备的命令记录: TerId, OrderCode, OrderValue, Path, Account, CreateTime */
    public synchronized List<JsonObject> sentCommands(int terId) {
        return new ArrayList<>(commands.getOrDefault(terId, new ArrayList<>()));
    }

    /** 最近一次发往该手机号的验证码 */
    public synchronized String phoneCode(String phone) {
        return phoneCodes.get(phone);
    }

    /** 个推 clientID -> 绑定信息(userId, deviceId, AppId, account ...) */
    public synchronized Map<String, JsonObject> getuiBindings() {
        return new LinkedHashMap<>(getuiBindings);
    }

    public synchronized String warnSetting(String userId, String deviceId) {
        return warnSettings.get(userId + "|" + deviceId);
    }

    public synchronized void setWarnSetting(String userId, String deviceId, String settingValue) {
        warnSettings.put(userId + "|" + deviceId, settingValue);
    }

    public synchronized List<JsonObject> alarms() {
        return new ArrayList<>(alarms);
    }

    /** 设备在当前时刻产生一条报警(位置取设备当前位置) */
    public synchronized JsonObject addAlarm(int terId, String code, String content) {
        JsonObject a = new JsonObject();
        a.addProperty("TerId", terId);
        a.addProperty("AlarmCode", code);
        a.addProperty("AlarmContent", content);
        a.addProperty("Time", format(System.currentTimeMillis()));
        return putAlarm(a);
    }

    /** 设备上传了一条录音(文件名由 IMEI 与记录号组成) */
    public synchronized JsonObject addRecord(int terId, String title, String time) {
        JsonObject o = new JsonObject();
        o.addProperty("FileName", devices.get(terId).get("IMEI").getAsString() + "_r" + nextRecordId + ".amr");
        o.addProperty("Title", title);
        o.addProperty("Content", "录音");
        o.addProperty("Time", time);
        return putRecord(terId, o);
    }

    public synchronized List<JsonObject> track(int terId) {
        return new ArrayList<>(tracks.getOrDefault(terId, new ArrayList<>()));
    }

    /** 升级检查的版本表(可修改) */
    public synchronized JsonArray appVersions(String code) {
        if (!apps.has(code)) apps.add(code, new JsonArray());
        return apps.getAsJsonArray(code);
    }

    /** 推送服务用: userId 与 MD5 密码是否对应一个账号 */
    public synchronized boolean checkUser(String userId, String passwordMd5) {
        JsonObject acc = accountByUserId(userId);
        return acc != null && acc.get("PasswordMd5").getAsString().equalsIgnoreCase(passwordMd5);
    }

    // ================= 读数据文件 =================

    private void load(String text) {
        JsonObject data = JsonParser.parseString(text).getAsJsonObject();
        resolveTimes(data);
        for (JsonElement e : data.getAsJsonArray("agents")) {
            agents.put(e.getAsJsonObject().get("AgentID").getAsInt(), e.getAsJsonObject());
        }
        JsonObject templates = data.getAsJsonObject("orders");
        for (JsonElement e : data.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            int terId = d.get("TerId").getAsInt();
            List<JsonObject> points = new ArrayList<>();
            for (JsonElement p : d.remove("Track").getAsJsonArray()) points.add(p.getAsJsonObject());
            tracks.put(terId, points);
            devices.put(terId, d);
            for (JsonElement a : d.remove("Alarms").getAsJsonArray()) {
                a.getAsJsonObject().addProperty("TerId", terId);
                putAlarm(a.getAsJsonObject());
            }
            JsonElement recs = d.remove("Records");
            if (recs != null) for (JsonElement rec : recs.getAsJsonArray()) putRecord(terId, rec.getAsJsonObject());
            List<JsonObject> list = new ArrayList<>();
            JsonArray template = templates.getAsJsonArray(d.get("TerTypeCode").getAsString());
            if (template != null) {
                for (JsonElement o : template) list.add(o.getAsJsonObject().deepCopy());
            }
            orders.put(terId, list);
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            String name = a.get("Account").getAsString();
            a.addProperty("PasswordMd5", md5(a.remove("Password").getAsString()));
            binds.put(name, ids(a.remove("Devices")));
            follows.put(name, ids(a.remove("Followed")));
            shows.put(name, ids(a.remove("Shown")));
            accounts.put(name, a);
            nextUserId = Math.max(nextUserId, a.get("UserId").getAsInt() + 1);
        }
        warnTypes = data.getAsJsonArray("warnTypes");
        places = data.getAsJsonArray("places");
        adverts = data.getAsJsonArray("adverts");
        apps = data.getAsJsonObject("apps");
    }

    private static Set<Integer> ids(JsonElement array) {
        Set<Integer> set = new LinkedHashSet<>();
        if (array != null) for (JsonElement e : array.getAsJsonArray()) set.add(e.getAsInt());
        return set;
    }

    private static final Pattern RELATIVE_TIME = Pattern.compile("now(?:([+-])(\\d+)([smhd]))?");

    /** "now-90m" 之类的时间换成服务启动时刻起算的绝对时间 */
    private static void resolveTimes(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (isRelative(a.get(i))) a.set(i, new JsonPrimitive(relative(a.get(i).getAsString())));
                else resolveTimes(a.get(i));
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (isRelative(en.getValue())) en.setValue(new JsonPrimitive(relative(en.getValue().getAsString())));
                else resolveTimes(en.getValue());
            }
        }
    }

    private static boolean isRelative(JsonElement e) {
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                && RELATIVE_TIME.matcher(e.getAsString()).matches();
    }

    private static String relative(String s) {
        Matcher m = RELATIVE_TIME.matcher(s);
        m.matches();
        long t = System.currentTimeMillis();
        if (m.group(1) != null) {
            long unit = "s".equals(m.group(3)) ? 1000L : "m".equals(m.group(3)) ? 60000L
                    : "h".equals(m.group(3)) ? 3600000L : 86400000L;
            t += ("-".equals(m.group(1)) ? -1 : 1) * Long.parseLong(m.group(2)) * unit;
        }
        return format(t);
    }

    // ================= HTTP =================

    /** 一次请求: 路径(小写,去掉 api/ 与多余斜杠)、参数(查询串与 JSON 体顶层字段,名字不分大小写)、JSON 体 */
    static class Req {
        String path;
        final Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        JsonObject body = new JsonObject();

        String get(String name) {
            return p.getOrDefault(name, "");
        }

        int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req();
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            if (path.toLowerCase().startsWith("api/")) path = path.substring(4);
            r.path = path.toLowerCase();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) r.p.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                }
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                r.body = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> en : r.body.entrySet()) {
                    if (en.getValue().isJsonPrimitive()) r.p.put(en.getKey(), en.getValue().getAsString());
                }
            }
            Object result;
            synchronized (this) {
                result = route(r);
            }
            if (result == null) {
                status = 404;
                out = gson.toJson(result(false, "unknown path: " + path, null)).getBytes(StandardCharsets.UTF_8);
            } else if (result instanceof byte[]) {
                type = "image/png";
                out = (byte[]) result;
            } else if (result instanceof String) {
                type = "text/plain; charset=utf-8";
                out = ((String) result).getBytes(StandardCharsets.UTF_8);
            } else {
                out = gson.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = gson.toJson(result(false, e.toString(), null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // 没有编码的 '%' 等原样保留
        }
    }

    private Object route(Req r) {
        if (r.path.startsWith("img/")) return image(r.path);
        switch (r.path) {
            case "auth/getuservalidate": return login(r);
            case "auth/getbindgetuiinfo": return bindGetui(r);
            case "uc/getaccountisvalid": return accountIsValid(r);
            case "uc/getphonecode": return phoneCode(r);
            case "uc/getcodeisvalid": return codeIsValid(r);
            case "uc/register": return register(r);
            case "uc/getimeiisvalid": return imeiIsValid(r);
            case "uc/getbind": return bind(r);
            case "userinfo/resetpassword": return resetPassword(r);
            case "userinfo/putpassword": return changePassword(r);
            case "ter/getpagingbyuser":
            case "ter/postmyter": return deviceList(r);
            case "ter/getcollectionpagingbyuser": return collectionList(r);
            case "ter/getterlocation": return location(r);
            case "ter/getdetail": return detail(r);
            case "ter/put": return putDevice(r);
            case "ter/putcar": return putCar(r);
            case "ter/removebind": return removeBind(r);
            case "ter/gettrack": return getTrack(r);
            case "userattent/post": return follow(r, true);
            case "userattent/delete": return follow(r, false);
            case "userattent/postcollection": return postCollection(r);
            case "userattent/deletecollection": return deleteCollection(r);
            case "terfence/getlistbyterid": return fenceList(r);
            case "fence/saveonekey": return saveFence(r, true);
            case "fence/postonekey": return saveFence(r, false);
            case "fence/put": return putFence(r);
            case "fence/delete": return deleteFence(r);
            case "terfence/putterstofence": return putTersToFence(r);
            case "order/getlist": return orderList(r);
            case "sendorder/post":
            case "sendorder/postspec": return sendOrder(r);
            case "record/getlist": return recordList(r);
            case "teralarm/getpagingbyuserid": return alarmPage(r);
            case "teralarm/getnewcountbyuserid": return alarmCount(r);
            case "userdevicesetting/getwarnsetting": return deviceWarnSetting(r);
            case "userdevicesetting/setwarnsetting": return saveDeviceWarnSetting(r);
            case "usersetting/getwarnsetting": return warnTypes.deepCopy();
            case "agent/getagenttree": return agentTree(r);
            case "advert/getlist": return advertList(r);
            case "app/getlist": return appList(r);
            case "geocoder/getaddrbyculture": return new JsonPrimitive(address(r));
            default: return null;
        }
    }

    // ================= 账号 =================

    private JsonObject login(Req r) {
        JsonObject acc = accounts.get(r.get("account"));
        if (acc == null || !acc.get("PasswordMd5").getAsString().equalsIgnoreCase(r.get("password"))) {
            return result(false, "用户名或密码不正确", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        acc.addProperty("Token", token);
        JsonObject extra = new JsonObject();
        extra.add("Account", acc.get("Account"));
        extra.addProperty("UserId", acc.get("UserId").getAsString());
        extra.add("UIStyle", acc.get("UIStyle"));
        extra.add("Role", acc.get("Role"));
        extra.addProperty("ApiUrl", acc.has("ApiUrl") ? acc.get("ApiUrl").getAsString() : ""); // 账号所在平台的地址
        return result(true, token, extra);
    }

    /** 校验请求里的 account/password(MD5),不对时返回 null */
    private JsonObject auth(Req r) {
        JsonObject acc = accounts.get(r.get("account"));
        if (acc == null || !acc.get("PasswordMd5").getAsString().equalsIgnoreCase(r.get("password"))) return null;
        return acc;
    }

    private JsonObject authFailed() {
        return result(false, "用户名或密码不正确", null);
    }

    private JsonObject accountByUserId(String userId) {
        for (JsonObject a : accounts.values()) {
            if (a.get("UserId").getAsString().equals(userId.trim())) return a;
        }
        return null;
    }

    private JsonObject accountIsValid(Req r) {
        String name = r.get("account").trim();
        if (name.isEmpty()) return result(false, "账号不能为空", null);
        if (accounts.containsKey(name)) return result(false, "该账号已被注册", null);
        return result(true, "账号可用", null);
    }

    private JsonObject phoneCode(Req r) {
        String phone = r.get("phone");
        if (!phone.matches("1\\d{10}")) return result(false, "手机号码格式不正确", null);
        String code = String.format("%06d", random.nextInt(1000000));
        phoneCodes.put(phone, code);
        verifiedPhones.remove(phone);
        return result(true, "验证码已发送", null);
    }

    private JsonObject codeIsValid(Req r) {
        String phone = r.get("phone");
        String code = phoneCodes.get(phone);
        if (code == null || !code.equals(r.get("code").trim())) return result(false, "验证码错误", null);
        verifiedPhones.add(phone);
        return result(true, "验证码正确", null);
    }

    private JsonObject register(Req r) {
        String name = r.get("account").trim();
        String phone = r.get("phone");
        String code = phoneCodes.get(phone);
        if (name.isEmpty() || r.get("password").isEmpty()) return result(false, "账号和密码不能为空", null);
        if (accounts.containsKey(name)) return result(false, "该账号已被注册", null);
        if (code == null || !code.equals(r.get("checkCode").trim())) return result(false, "验证码错误", null);
        phoneCodes.remove(phone);
        verifiedPhones.remove(phone);
        JsonObject a = new JsonObject();
        a.addProperty("Account", name);
        a.addProperty("PasswordMd5", md5(r.get("password")));
        a.addProperty("UserId", nextUserId++);
        a.addProperty("Role", "user");
        a.addProperty("UIStyle", 0);
        a.addProperty("Phone", phone);
        a.addProperty("Email", r.get("email"));
        if (r.body.has("model")) a.add("Model", r.body.get("model"));
        accounts.put(name, a);
        return result(true, "注册成功", new JsonPrimitive(a.get("UserId").getAsString()));
    }

    private JsonObject resetPassword(Req r) {
        String phone = r.get("Mobile");
        JsonObject acc = null;
        for (JsonObject a : accounts.values()) {
            if (a.has("Phone") && a.get("Phone").getAsString().equals(phone)) acc = a;
        }
        if (acc == null) return result(false, "该手机号未注册", null);
        if (!verifiedPhones.remove(phone)) return result(false, "请先验证手机号", null);
        if (r.get("Password").isEmpty()) return result(false, "密码不能为空", null);
        acc.addProperty("PasswordMd5", md5(r.get("Password")));
        return result(true, "密码重置成功", null);
    }

    private JsonObject changePassword(Req r) {
        JsonObject acc = accounts.get(r.get("Account"));
        if (acc == null || !acc.get("PasswordMd5").getAsString().equalsIgnoreCase(md5(r.get("OldPassword")))) {
            return result(false, "原密码不正确", null);
        }
        if (r.get("NewPassword").isEmpty() || !r.get("NewPassword").equals(r.get("ConfirmPassword"))) {
            return result(false, "两次输入的新密码不一致", null);
        }
        acc.addProperty("PasswordMd5", md5(r.get("NewPassword")));
        acc.remove("Token");
        return result(true, "密码修改成功", null);
    }

    private JsonObject bindGetui(Req r) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        String clientId = r.get("clientID");
        if (clientId.isEmpty()) return result(false, "clientID不能为空", null);
        if ("close".equals(r.get("pushToken"))) {
            getuiBindings.remove(clientId);
            return result(true, "解绑成功", null);
        }
        JsonObject b = new JsonObject();
        for (String k : new String[]{"userId", "deviceId", "deviceType", "AppId", "appVer", "sysId", "account"}) {
            b.addProperty(k, r.get(k));
        }
        getuiBindings.put(clientId, b);
        return result(true, "绑定成功", null);
    }

    // ================= 设备 =================

    private JsonObject imeiIsValid(Req r) {
        JsonObject d = deviceByImei(r.get("imei"));
        return d == null ? result(false, "IMEI号不存在", null) : result(true, "IMEI号有效", null);
    }

    private JsonObject deviceByImei(String imei) {
        for (JsonObject d : devices.values()) {
            if (d.get("IMEI").getAsString().equals(imei.trim())) return d;
        }
        return null;
    }

    private JsonObject bind(Req r) {
        JsonObject acc = accountByUserId(r.get("userId"));
        JsonObject d = deviceByImei(r.get("imei"));
        if (acc == null) return result(false, "用户不存在", null);
        if (d == null) return result(false, "IMEI号不存在", null);
        if (!d.get("Password").getAsString().equals(r.get("password"))) return result(false, "设备密码错误", null);
        int terId = d.get("TerId").getAsInt();
        for (Map.Entry<String, Set<Integer>> e : binds.entrySet()) {
            if (e.getValue().contains(terId)) {
                return result(false, e.getKey().equals(acc.get("Account").getAsString())
                        ? "该设备已绑定到此账号" : "该设备已被其他账号绑定", null);
            }
        }
        set(binds, acc.get("Account").getAsString()).add(terId);
        return result(true, "绑定成功", new JsonPrimitive(terId));
    }

    private JsonObject removeBind(Req r) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        int terId = r.getInt("terId", 0);
        String name = acc.get("Account").getAsString();
        if (!set(binds, name).remove(terId)) return result(false, "该设备未绑定到此账号", null);
        set(follows, name).remove(terId);
        set(shows, name).remove(terId);
        if ("1".equals(r.get("isDelHist"))) {
            tracks.put(terId, new ArrayList<>());
            alarms.removeIf(a -> a.get("TerId").getAsInt() == terId);
        }
        return result(true, "解绑成功", null);
    }

    private static Set<Integer> set(Map<String, Set<Integer>> map, String account) {
        return map.computeIfAbsent(account, k -> new LinkedHashSet<>());
    }

    /** 账号能看到的设备: 绑定的设备,代理商账号再加上其代理树下的设备 */
    private List<JsonObject> visible(JsonObject acc) {
        Set<Integer> ids = new LinkedHashSet<>(set(binds, acc.get("Account").getAsString()));
        if (acc.has("AgentId")) {
            Set<Integer> tree = agentTree(acc.get("AgentId").getAsInt());
            for (JsonObject d : devices.values()) {
                if (tree.contains(d.get("AgentId").getAsInt())) ids.add(d.get("TerId").getAsInt());
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : devices.values()) {
            if (ids.contains(d.get("TerId").getAsInt())) list.add(d);
        }
        return list;
    }

    private JsonObject visibleDevice(JsonObject acc, int terId) {
        for (JsonObject d : visible(acc)) {
            if (d.get("TerId").getAsInt() == terId) return d;
        }
        return null;
    }

    /** agentId 及其所有下级代理 */
    private Set<Integer> agentTree(int agentId) {
        Set<Integer> tree = new LinkedHashSet<>();
        tree.add(agentId);
        boolean grown = true;
        while (grown) {
            grown = false;
            for (JsonObject a : agents.values()) {
                if (tree.contains(a.get("ParentID").getAsInt()) && tree.add(a.get("AgentID").getAsInt())) grown = true;
            }
        }
        return tree;
    }

    private static final String[] STATUS_NAMES = {"", "行驶", "静止", "离线"};

    private static String statusName(int runStatus) {
        return runStatus >= 1 && runStatus <= 3 ? STATUS_NAMES[runStatus] : runStatus == 9 ? "未启用" : "未知";
    }

    /** 设备返回给 app 的样子: 数据 + 计算出的坐标、状态名、报警、停留时长、关注/收藏 */
    private JsonObject view(JsonObject d, JsonObject acc) {
        JsonObject v = d.deepCopy();
        v.remove("Password");
        v.remove("StopSince");
        int terId = d.get("TerId").getAsInt();
        int status = d.get("RunStatus").getAsInt();
        addCoords(v, d.get("Latitude").getAsDouble(), d.get("Longitude").getAsDouble());
        v.addProperty("RunStatusName", statusName(status));
        v.addProperty("LocateTypeName", locateTypeName(d.get("LocateType").getAsInt()));
        String name = acc == null ? null : acc.get("Account").getAsString();
        v.addProperty("IsAttent", name != null && set(follows, name).contains(terId));
        v.addProperty("Collection", name != null && set(shows, name).contains(terId) ? "true" : "false");
        String owner = "";
        for (Map.Entry<String, Set<Integer>> e : binds.entrySet()) {
            if (e.getValue().contains(terId)) owner = accounts.get(e.getKey()).get("UserId").getAsString();
        }
        v.addProperty("OwnerId", owner);
        JsonObject alarm = null; // 24 小时内最近的报警
        for (JsonObject a : alarms) {
            if (a.get("TerId").getAsInt() == terId && parseTime(a.get("CreateTime").getAsString()) > System.currentTimeMillis() - 86400000L
                    && (alarm == null || a.get("CreateTime").getAsString().compareTo(alarm.get("CreateTime").getAsString()) > 0)) {
                alarm = a;
            }
        }
        v.addProperty("AlarmContent", alarm == null ? "" : alarm.get("AlarmContent").getAsString());
        v.addProperty("AlarmTime", alarm == null ? "" : alarm.get("CreateTime").getAsString());
        v.addProperty("FullStatusDescription", alarm == null ? statusName(status) : "报警");
        String since = d.has("StopSince") ? d.get("StopSince").getAsString() : "";
        if (status != 1 && !since.isEmpty()) {
            long s = Math.max(0, (System.currentTimeMillis() - parseTime(since)) / 1000);
            v.addProperty("StopTime", since);
            v.addProperty("StopTimeSpan", (s >= 86400 ? s / 86400 + "天" : "") + (s >= 3600 ? s % 86400 / 3600 + "小时" : "")
                    + s % 3600 / 60 + "分" + s % 60 + "秒");
        } else {
            v.addProperty("StopTime", "");
            v.addProperty("StopTimeSpan", "");
        }
        return v;
    }

    private static String locateTypeName(int type) {
        switch (type) {
            case 1: return "GPS";
            case 2: return "基站";
            case 3: return "2.4G";
            case 4: return "北斗";
            case 5: return "GPS+北斗";
            case 6: return "WiFi";
            case 8: return "纳士";
            default: return "未知";
        }
    }

    /** 设备列表的条件串: 名称/IMEI 搜索、RunStatus =N、IsAttent > 0 */
    private static final Pattern COND_SEARCH = Pattern.compile("TerName\\s+like\\s+'%((?:[^']|'')*)%'", Pattern.CASE_INSENSITIVE);
    private static final Pattern COND_STATUS = Pattern.compile("RunStatus\\s*=\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern COND_ATTENT = Pattern.compile("IsAttent\\s*>\\s*0", Pattern.CASE_INSENSITIVE);

    private Predicate<JsonObject> condition(String cond, String account) {
        Predicate<JsonObject> p = d -> true;
        Matcher m = COND_SEARCH.matcher(cond);
        if (m.find()) p = p.and(matchesSearch(m.group(1).replace("''", "'")));
        m = COND_STATUS.matcher(cond);
        if (m.find()) {
            int status = Integer.parseInt(m.group(1));
            p = p.and(d -> d.get("RunStatus").getAsInt() == status);
        }
        if (COND_ATTENT.matcher(cond).find()) {
            Set<Integer> followed = set(follows, account);
            p = p.and(d -> followed.contains(d.get("TerId").getAsInt()));
        }
        return p;
    }

    private static Predicate<JsonObject> matchesSearch(String text) {
        String t = text.toLowerCase();
        return d -> d.get("TerName").getAsString().toLowerCase().contains(t) || d.get("IMEI").getAsString().contains(t);
    }

    /** agentId 为空或 0 时不过滤,否则只留该代理及下级代理的设备 */
    private Predicate<JsonObject> agentFilter(String agentId) {
        if (agentId.isEmpty() || "0".equals(agentId)) return d -> true;
        Set<Integer> tree = agentTree(Integer.parseInt(agentId.trim()));
        return d -> tree.contains(d.get("AgentId").getAsInt());
    }

    private JsonObject deviceList(Req r) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        String name = acc.get("Account").getAsString();
        List<JsonObject> list = new ArrayList<>();
        Predicate<JsonObject> p = condition(r.get("condition"), name).and(agentFilter(r.get("agentId")));
        for (JsonObject d : visible(acc)) {
            if (p.test(d)) list.add(d);
        }
        String[] sort = r.get("sortField").trim().split("\\s+");
        Comparator<JsonObject> c;
        if ("TerName".equalsIgnoreCase(sort[0])) {
            c = Comparator.comparing(d -> d.get("TerName").getAsString());
        } else if ("LastComTime".equalsIgnoreCase(sort[0])) {
            c = Comparator.comparing(d -> d.get("LastComTime").getAsString());
        } else { // VirSortField: 行驶、静止、离线、未启用,再按编号
            c = Comparator.comparingInt(d -> d.get("RunStatus").getAsInt());
        }
        c = c.thenComparingInt(d -> d.get("TerId").getAsInt());
        String way = sort.length > 1 ? sort[1] : r.get("sortWay");
        if ("DESC".equalsIgnoreCase(way.trim())) c = c.reversed();
        list.sort(c);
        return page(list, r, 15, d -> view(d, acc));
    }

    /** 分页: pageIndex 从 1 起, TotalItems 为全部条数 */
    private static JsonObject page(List<JsonObject> list, Req r, int defaultSize, java.util.function.UnaryOperator<JsonObject> view) {
        int size = Math.max(1, r.getInt("pageSize", defaultSize));
        int index = Math.max(1, r.getInt("pageIndex", 1));
        JsonArray items = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(list.size(), index * size); i++) items.add(view.apply(list.get(i)));
        JsonObject o = new JsonObject();
        o.addProperty("TotalItems", list.size());
        o.addProperty("TotalPages", (list.size() + size - 1) / size);
        o.addProperty("CurrentPage", index);
        o.add("Items", items);
        return o;
    }

    /** Condition: 0 未在地图显示的, 1 在地图显示的, 2 全部;可带 search 与 agentId */
    private JsonObject collectionList(Req r) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        Set<Integer> shown = set(shows, acc.get("Account").getAsString());
        String condition = r.get("Condition");
        Predicate<JsonObject> p = agentFilter(r.get("agentId"));
        if ("0".equals(condition)) p = p.and(d -> !shown.contains(d.get("TerId").getAsInt()));
        if ("1".equals(condition)) p = p.and(d -> shown.contains(d.get("TerId").getAsInt()));
        if (!r.get("search").isEmpty()) p = p.and(matchesSearch(r.get("search")));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : visible(acc)) {
            if (p.test(d)) list.add(d);
        }
        return page(list, r, 15, d -> view(d, acc));
    }

    private JsonObject postCollection(Req r) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        List<Integer> ids = new ArrayList<>();
        for (String s : r.get("terIds").split(",")) {
            if (s.trim().isEmpty()) continue;
            int terId = Integer.parseInt(s.trim());
            if (visibleDevice(acc, terId) == null) return result(false, "设备不存在: " + terId, null);
            ids.add(terId);
        }
        if (ids.isEmpty()) return result(false, "请选择设备", null);
        set(shows, acc.get("Account").getAsString()).addAll(ids);
        return result(true, "添加成功", new JsonPrimitive(ids.size()));
    }

    /** 从地图显示的设备中去掉 terIds(逗号分隔) */
    private JsonObject deleteCollection(Req r) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        Set<Integer> shown = set(shows, acc.get("Account").getAsString());
        int removed = 0;
        for (String s : r.get("terIds").split(",")) {
            if (!s.trim().isEmpty() && shown.remove(Integer.parseInt(s.trim()))) removed++;
        }
        if (removed == 0) return result(false, "请选择设备", null);
        return result(true, "移除成功", new JsonPrimitive(removed));
    }

    private JsonObject follow(Req r, boolean on) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        int terId = r.getInt("terId", 0);
        if (visibleDevice(acc, terId) == null) return result(false, "设备不存在", null);
        Set<Integer> set = set(follows, acc.get("Account").getAsString());
        if (on ? !set.add(terId) : !set.remove(terId)) return result(false, on ? "已关注" : "未关注", null);
        return result(true, on ? "关注成功" : "取消关注成功", null);
    }

    private JsonObject location(Req r) {
        JsonObject d = devices.get(r.getInt("id", 0));
        return d == null ? result(false, "设备不存在", null) : view(d, null);
    }

    private JsonObject detail(Req r) {
        JsonObject d = devices.get(r.getInt("id", 0));
        if (d == null) return result(false, "设备不存在", null);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"TerId", "TerName", "IMEI", "TerTypeCode", "Mobile", "MainMobile", "InNetTime",
                "ExpireTime", "IsOpenLogin", "ETag_24", "ETag_1365", "AgentId", "Car"}) {
            o.add(k, d.get(k).deepCopy());
        }
        return o;
    }

    private JsonObject putDevice(Req r) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        JsonObject d = visibleDevice(acc, r.getInt("TerId", 0));
        if (d == null) return result(false, "设备不存在", null);
        if (r.get("TerName").trim().isEmpty()) return result(false, "设备名称不能为空", null);
        d.addProperty("TerName", r.get("TerName").trim());
        if (r.p.containsKey("MainMobile")) d.addProperty("MainMobile", r.get("MainMobile"));
        return result(true, "保存成功", null);
    }

    private JsonObject putCar(Req r) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        JsonObject model = r.body.has("model") ? r.body.getAsJsonObject("model") : new JsonObject();
        JsonObject d = visibleDevice(acc, model.has("TerId") ? model.get("TerId").getAsInt() : 0);
        if (d == null) return result(false, "设备不存在", null);
        JsonObject car = d.getAsJsonObject("Car");
        for (Map.Entry<String, JsonElement> e : model.entrySet()) {
            if (!e.getKey().equals("TerId")) car.add(e.getKey(), e.getValue());
        }
        car.addProperty("UpdateTime", format(System.currentTimeMillis()));
        return result(true, "保存成功", null);
    }

    /** 回放轨迹: 时间窗内的点,里程为到上一点的公里数,停留时长为静止点到下一点的秒数 */
    private JsonArray getTrack(Req r) {
        JsonArray out = new JsonArray();
        JsonObject d = devices.get(r.getInt("terId", 0));
        if (d == null) return out;
        long start = parseTime(r.get("startTime")), end = parseTime(r.get("endTime"));
        List<JsonObject> in = new ArrayList<>();
        for (JsonObject p : tracks.getOrDefault(d.get("TerId").getAsInt(), new ArrayList<>())) {
            long t = parseTime(p.get("Time").getAsString());
            if (t >= start && t <= end) in.add(p);
        }
        in.sort(Comparator.comparing(p -> p.get("Time").getAsString()));
        for (int i = 0; i < in.size(); i++) {
            JsonObject p = in.get(i);
            double lat = p.get("Latitude").getAsDouble(), lng = p.get("Longitude").getAsDouble();
            double speed = p.get("Speed").getAsDouble();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"TerId", "TerName", "IMEI", "TerTypeCode", "PowerRate", "GpsRate", "GsmRate", "DipperRate"}) {
                o.add(k, d.get(k));
            }
            addCoords(o, lat, lng);
            o.addProperty("Speed", speed);
            o.add("Direction", p.get("Direction"));
            o.add("LocateType", p.get("LocateType"));
            o.add("LocateTime", p.get("Time"));
            o.add("CreateTime", p.get("Time"));
            o.addProperty("RunStatus", speed > 0 ? 1 : 2);
            o.addProperty("RunStatusName", statusName(speed > 0 ? 1 : 2));
            double km = i == 0 ? 0 : distance(in.get(i - 1).get("Latitude").getAsDouble(), in.get(i - 1).get("Longitude").getAsDouble(), lat, lng) / 1000;
            o.addProperty("Mileage", Math.round(km * 100) / 100.0);
            long stay = speed == 0 && i + 1 < in.size()
                    ? (parseTime(in.get(i + 1).get("Time").getAsString()) - parseTime(p.get("Time").getAsString())) / 1000 : 0;
            o.addProperty("StayTime", stay);
            out.add(o);
        }
        return out;
    }

    // ================= 围栏 =================

    private JsonArray fenceList(Req r) {
        int terId = r.getInt("terid", 0);
        JsonArray out = new JsonArray();
        for (JsonObject f : fences.values()) {
            if (!ids(f.get("TerIds")).contains(terId)) continue;
            JsonObject fence = f.deepCopy();
            fence.remove("TerIds");
            fence.addProperty("TerCount", f.getAsJsonArray("TerIds").size());
            JsonObject item = new JsonObject();
            item.addProperty("TerId", terId);
            item.add("FenceId", f.get("FenceId"));
            item.add("AlarmType", f.get("AlarmType"));
            item.add("Fence", fence);
            out.add(item);
        }
        return out;
    }

    /** SaveOneKey: 设备上同名围栏存在时改它的区域;PostOneKey: 新建。区域 "lng,lat;半径" 为百度坐标 */
    private JsonObject saveFence(Req r, boolean oneKey) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        int terId = r.getInt("terId", 0);
        if (visibleDevice(acc, terId) == null) return result(false, "设备不存在", null);
        String region = r.get("BRegion");
        if (!region.matches("\\s*-?[\\d.]+\\s*,\\s*-?[\\d.]+\\s*;\\s*[\\d.]+\\s*")) return result(false, "围栏区域不正确", null);
        String name = oneKey ? r.get("FenceName") : r.get("fenceName");
        if (name.trim().isEmpty()) return result(false, "围栏名称不能为空", null);
        JsonObject f = null;
        if (oneKey) {
            for (JsonObject x : fences.values()) {
                if (x.get("Name").getAsString().equals(name) && ids(x.get("TerIds")).contains(terId)) f = x;
            }
        }
        String now = format(System.currentTimeMillis());
        if (f == null) {
            f = new JsonObject();
            f.addProperty("FenceId", nextFenceId++);
            f.addProperty("CreateTime", now);
            f.addProperty("CreateUser", acc.get("Account").getAsString());
            f.addProperty("Remark", "");
            JsonArray ters = new JsonArray();
            ters.add(terId);
            f.add("TerIds", ters);
            fences.put(f.get("FenceId").getAsInt(), f);
        }
        f.addProperty("Name", name);
        f.addProperty("FenceType", 1);
        f.addProperty("CoordType", r.getInt("CoordType", 1));
        f.addProperty("AlarmType", r.getInt("AlarmType", 2));
        setRegion(f, region);
        f.addProperty("UpdateTime", now);
        f.addProperty("UpdateUser", acc.get("Account").getAsString());
        return result(true, "围栏保存成功", f.get("FenceId"));
    }

    private static void setRegion(JsonObject f, String bRegion) {
        String[] parts = bRegion.replace(" ", "").split("[,;]");
        double[] gcj = bdToGcj(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
        f.addProperty("BRegion", bRegion.replace(" ", ""));
        f.addProperty("MRegion", round6(gcj[1]) + "," + round6(gcj[0]) + ";" + parts[2]);
    }

    private JsonObject putFence(Req r) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        JsonObject model = r.body.has("model") ? r.body.getAsJsonObject("model") : new JsonObject();
        JsonObject f = fences.get(intOf(field(model, "FenceId")));
        if (f == null || visibleDevice(acc, r.getInt("terId", 0)) == null) return result(false, "围栏不存在", null);
        String name = field(model, "Name");
        if (name.trim().isEmpty()) return result(false, "围栏名称不能为空", null);
        String region = field(model, "BRegion");
        if (!region.isEmpty()) {
            if (!region.matches("\\s*-?[\\d.]+\\s*,\\s*-?[\\d.]+\\s*;\\s*[\\d.]+\\s*")) return result(false, "围栏区域不正确", null);
            setRegion(f, region);
        }
        f.addProperty("Name", name);
        if (!field(model, "FenceType").isEmpty()) f.addProperty("FenceType", intOf(field(model, "FenceType")));
        f.addProperty("AlarmType", r.getInt("alarmType", f.get("AlarmType").getAsInt()));
        f.addProperty("UpdateTime", format(System.currentTimeMillis()));
        f.addProperty("UpdateUser", acc.get("Account").getAsString());
        return result(true, "围栏修改成功", f.get("FenceId"));
    }

    private JsonObject deleteFence(Req r) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        JsonObject f = fences.get(r.getInt("id", 0));
        if (f == null || !canSeeAny(acc, f)) return result(false, "围栏不存在", null);
        fences.remove(f.get("FenceId").getAsInt());
        return result(true, "围栏删除成功", null);
    }

    private JsonObject putTersToFence(Req r) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        JsonObject f = fences.get(r.getInt("fenceId", 0));
        if (f == null || !canSeeAny(acc, f)) return result(false, "围栏不存在", null);
        Set<Integer> ters = ids(f.get("TerIds"));
        for (String s : r.get("terIds").split(",")) {
            if (s.trim().isEmpty()) continue;
            if (visibleDevice(acc, Integer.parseInt(s.trim())) == null) return result(false, "设备不存在: " + s, null);
            ters.add(Integer.parseInt(s.trim()));
        }
        f.add("TerIds", gson.toJsonTree(ters));
        f.addProperty("AlarmType", r.getInt("alarmType", f.get("AlarmType").getAsInt()));
        return result(true, "设置成功", f.get("FenceId"));
    }

    private boolean canSeeAny(JsonObject acc, JsonObject fence) {
        for (int terId : ids(fence.get("TerIds"))) {
            if (visibleDevice(acc, terId) != null) return true;
        }
        return false;
    }

    /** JSON 对象里不分大小写取一个字段的文本 */
    private static String field(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
        }
        return "";
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ================= 命令 =================

    private JsonElement orderList(Req r) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        JsonObject d = visibleDevice(acc, r.getInt("terid", 0));
        if (d == null) return result(false, "设备不存在", null);
        JsonArray out = new JsonArray();
        for (JsonObject o : orders.get(d.get("TerId").getAsInt())) out.add(o.deepCopy());
        return out;
    }

    private JsonObject sendOrder(Req r) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        JsonObject d = visibleDevice(acc, r.getInt("terId", 0));
        if (d == null) return result(false, "设备不存在", null);
        int terId = d.get("TerId").getAsInt();
        JsonObject order = null;
        for (JsonObject o : orders.get(terId)) {
            if (o.get("OrderCode").getAsString().equalsIgnoreCase(r.get("orderCode"))) order = o;
        }
        if (order == null) return result(false, "该设备不支持此指令", null);
        String now = format(System.currentTimeMillis());
        if (r.p.containsKey("orderValue")) {
            order.addProperty("OrderValue", r.get("orderValue"));
        } else if (order.get("Description").getAsString().startsWith("查询")) { // 设备应答当前位置
            order.addProperty("OrderValue", "IMEI:" + d.get("IMEI").getAsString() + "\r纬度:" + d.get("Latitude").getAsString()
                    + "\r经度:" + d.get("Longitude").getAsString() + "\r时间:" + now);
        }
        JsonObject c = new JsonObject();
        c.addProperty("CommandId", nextCommandId++);
        c.addProperty("TerId", terId);
        c.add("OrderCode", order.get("OrderCode"));
        c.addProperty("OrderValue", r.p.containsKey("orderValue") ? r.get("orderValue") : null);
        c.addProperty("Path", r.path);
        c.add("Account", acc.get("Account"));
        c.addProperty("CreateTime", now);
        commands.computeIfAbsent(terId, k -> new ArrayList<>()).add(c);
        int status = d.get("RunStatus").getAsInt();
        return result(true, status == 1 || status == 2 ? "指令发送成功" : "设备不在线,指令已保存,设备上线后执行",
                new JsonPrimitive(c.get("CommandId").getAsString()));
    }

    // ================= 录音 =================

    private JsonObject putRecord(int terId, JsonObject rec) {
        String time = rec.remove("Time").getAsString();
        rec.addProperty("RecID", nextRecordId++);
        rec.addProperty("TerId", terId);
        rec.addProperty("Status", 1);
        rec.addProperty("Item", 1);
        rec.addProperty("SortID", rec.get("RecID").getAsString());
        rec.addProperty("UploadTime", time);
        rec.addProperty("UploadTimeMil", parseTime(time));
        records.computeIfAbsent(terId, k -> new ArrayList<>()).add(rec);
        return rec;
    }

    /** 设备的录音,新的在前,分页(pageIndex、pageSize) */
    private JsonObject recordList(Req r) {
        List<JsonObject> list = new ArrayList<>(records.getOrDefault(r.getInt("terId", 0), new ArrayList<>()));
        list.sort(Comparator.comparingLong((JsonObject o) -> o.get("UploadTimeMil").getAsLong()).reversed());
        return result(true, "", page(list, r, 20, o -> o).get("Items"));
    }

    // ================= 报警 =================

    private JsonObject putAlarm(JsonObject a) {
        JsonObject d = devices.get(a.get("TerId").getAsInt());
        String time = a.remove("Time").getAsString();
        a.addProperty("AlarmId", nextAlarmId++);
        a.add("IMEI", d.get("IMEI"));
        a.add("TerName", d.get("TerName"));
        a.addProperty("AlarmTime", time);
        a.addProperty("StartTime", time);
        a.addProperty("EndTime", "");
        a.addProperty("IntervalDesc", "");
        a.addProperty("CreateTime", time);
        a.addProperty("Remark", "");
        a.addProperty("PushContent", d.get("TerName").getAsString() + ":" + a.get("AlarmContent").getAsString());
        if (!a.has("Latitude")) {
            a.add("Latitude", d.get("Latitude"));
            a.add("Longitude", d.get("Longitude"));
        }
        addCoords(a, a.get("Latitude").getAsDouble(), a.get("Longitude").getAsDouble());
        alarms.add(a);
        return a;
    }

    /** 该用户设备在时间窗内、且报警类型在 condition(逗号分隔,空为全部)中的报警,新的在前 */
    private List<JsonObject> alarmsOf(String userId, String start, String end, String condition) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject acc = accountByUserId(userId);
        if (acc == null) return list;
        Set<Integer> ters = new LinkedHashSet<>();
        for (JsonObject d : visible(acc)) ters.add(d.get("TerId").getAsInt());
        long from = start.isEmpty() ? 0 : parseTime(start), to = end.isEmpty() ? Long.MAX_VALUE : parseTime(end);
        Set<String> codes = new LinkedHashSet<>();
        for (String c : condition.split(",")) if (!c.trim().isEmpty()) codes.add(c.trim());
        for (JsonObject a : alarms) {
            long t = parseTime(a.get("CreateTime").getAsString());
            if (ters.contains(a.get("TerId").getAsInt()) && t >= from && t <= to
                    && (codes.isEmpty() || codes.contains(a.get("AlarmCode").getAsString()))) {
                JsonObject o = a.deepCopy();
                o.add("UserId", acc.get("UserId"));
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((JsonObject o) -> o.get("CreateTime").getAsString()).reversed());
        return list;
    }

    private JsonObject alarmPage(Req r) {
        return page(alarmsOf(r.get("UserId"), r.get("starttime"), r.get("endtime"), r.get("condition")), r, 20, a -> a);
    }

    private String alarmCount(Req r) {
        return String.valueOf(alarmsOf(r.get("UserId"), r.get("StartTime"), r.get("EndTime"), r.get("condition")).size());
    }

    private JsonArray deviceWarnSetting(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("UserId", r.get("userId"));
        o.addProperty("DeviceId", r.get("DeviceId"));
        String v = warnSettings.get(r.get("userId") + "|" + r.get("DeviceId"));
        o.addProperty("SettingValue", v == null ? "" : v);
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    /** 本机开着的报警类型(SettingValue,逗号分隔),getWarnSetting 读回 */
    private JsonObject saveDeviceWarnSetting(Req r) {
        if (accountByUserId(r.get("userId")) == null) return result(false, "用户不存在", null);
        if (r.get("DeviceId").isEmpty()) return result(false, "DeviceId不能为空", null);
        setWarnSetting(r.get("userId"), r.get("DeviceId"), r.get("SettingValue"));
        return result(true, "保存成功", null);
    }

    // ================= 代理商 =================

    private JsonElement agentTree(Req r) {
        JsonObject acc = auth(r);
        if (acc == null) return authFailed();
        JsonArray out = new JsonArray();
        if (!acc.has("AgentId")) return out;
        List<JsonObject> mine = visible(acc);
        for (int id : agentTree(acc.get("AgentId").getAsInt())) {
            JsonObject a = agents.get(id).deepCopy();
            Set<Integer> tree = agentTree(id);
            int all = 0, online = 0;
            for (JsonObject d : mine) {
                if (!tree.contains(d.get("AgentId").getAsInt())) continue;
                all++;
                int s = d.get("RunStatus").getAsInt();
                if (s == 1 || s == 2) online++;
            }
            a.addProperty("TerOnlineCount", online);
            a.addProperty("TerAllCount", all);
            out.add(a);
        }
        return out;
    }

    // ================= 广告、升级、地址、图片 =================

    private JsonArray advertList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : adverts) {
            JsonObject a = e.getAsJsonObject();
            if (!a.has("SysId") || a.get("SysId").getAsString().equals(r.get("sysid"))) list.add(a);
        }
        list.sort(Comparator.comparingInt(a -> a.get("Sort").getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject a : list) {
            JsonObject o = a.deepCopy();
            o.add("ImgUrl", absolute(a.get("ImgUrl")));
            o.add("LinkUrl", absolute(a.get("LinkUrl")));
            out.add(o);
        }
        return out;
    }

    private JsonObject appList(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", r.get("code"));
        JsonArray vers = new JsonArray();
        if (apps.has(r.get("code"))) {
            for (JsonElement e : apps.getAsJsonArray(r.get("code"))) {
                JsonObject v = e.getAsJsonObject().deepCopy();
                v.add("LinkAddr", absolute(v.get("LinkAddr")));
                vers.add(v);
            }
        }
        o.add("Vers", vers);
        return o;
    }

    /** 数据里的相对地址指向本服务 */
    private JsonElement absolute(JsonElement link) {
        if (link == null || link.isJsonNull() || link.getAsString().startsWith("http")) return link == null ? JsonNull.INSTANCE : link;
        return new JsonPrimitive(url() + link.getAsString());
    }

    /** 最近的地名(GPS 坐标),远于 100 米时带上距离 */
    private String address(Req r) {
        double lat, lng;
        try {
            lat = Double.parseDouble(r.get("lat"));
            lng = Double.parseDouble(r.get("lng"));
        } catch (NumberFormatException e) {
            return "";
        }
        if (lat == 0 && lng == 0) return "";
        String best = null;
        double min = Double.MAX_VALUE;
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            double dist = distance(lat, lng, p.get("Latitude").getAsDouble(), p.get("Longitude").getAsDouble());
            if (dist < min) {
                min = dist;
                best = p.get("Name").getAsString();
            }
        }
        if (best == null || min > 50000) return String.format("纬度%.5f,经度%.5f", lat, lng);
        return min < 100 ? best : best + "附近" + Math.round(min) + "米";
    }

    private byte[] image(String path) {
        try {
            BufferedImage img = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
            Color c = new Color(path.hashCode() & 0xFFFFFF);
            for (int x = 0; x < 4; x++) for (int y = 0; y < 2; y++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ================= 工具 =================

    static JsonObject result(boolean ok, String msg, JsonElement extra) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", ok);
        o.addProperty("Msg", msg);
        o.add("ExtraData", extra == null ? JsonNull.INSTANCE : extra);
        return o;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String format(long millis) {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date(millis));
    }

    /** "yyyy-MM-dd HH:mm:ss"、带 T、斜杠、或只到分钟/日期的时间;不能解析时为 0 */
    static long parseTime(String s) {
        String t = s.trim().replace('T', ' ').replace('/', '-').replace("Z", "");
        for (String f : new String[]{"yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d"}) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f);
                sdf.setLenient(false);
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                Date d = sdf.parse(t, pos);
                if (d != null && pos.getIndex() == t.length()) return d.getTime();
            } catch (IllegalArgumentException ignored) {
            }
        }
        return 0;
    }

    /** 由 GPS 坐标算出 Latitude/Longitude、谷歌(GCJ-02) M*、百度(BD-09) B* 坐标 */
    static void addCoords(JsonObject o, double lat, double lng) {
        double[] gcj = wgsToGcj(lat, lng);
        double[] bd = gcjToBd(gcj[0], gcj[1]);
        o.addProperty("Latitude", lat);
        o.addProperty("Longitude", lng);
        o.addProperty("MLatitude", round6(gcj[0]));
        o.addProperty("MLongitude", round6(gcj[1]));
        o.addProperty("BLatitude", round6(bd[0]));
        o.addProperty("BLongitude", round6(bd[1]));
    }

    static double round6(double v) {
        return Math.round(v * 1e6) / 1e6;
    }

    // 公开的 WGS-84 -> GCJ-02 -> BD-09 换算公式
    private static final double A = 6378245.0, EE = 0.00669342162296594323, X_PI = Math.PI * 3000.0 / 180.0;

    static double[] wgsToGcj(double lat, double lng) {
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    static double[] gcjToBd(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    static double[] bdToGcj(double lat, double lng) {
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /** 两点间距离(米) */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
