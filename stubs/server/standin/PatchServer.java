/*
 * Stand-in for the Alibaba Sophix hot-fix server (SophixConfig.host, hotfix-api.aliyuncs.com in the code).
 * It is not that server: a loopback HTTP server that answers what the app's Sophix PatchHandler sends and
 * reads. GET /u/<appId>/<appVersion>/<clientId>/<patchVersion>/ (update query) and
 * GET /r/<appId>/<appVersion>/<module>/<clientId>/<patchVersion>/ (report) are checked against the header
 * x-hotfix-token = HmacSHA1(path + yyyyMMdd GMT, APP_SECRET) (403 + x-hotfix-cur-time when it does not match)
 * and answered with x-hotfix-retcode, x-hotfix-hmac = HmacSHA1(body, APP_SECRET) and the JSON body
 * {file_size, file_token, file_url, patch_version, file_hmac}. With a patch offered, /f/sophix-patch.zip is a
 * patch made at start as PatchParser and PatchLoader read it: a zip holding one AES/CBC-encrypted jar
 * (META-INF/SOPHIX.MF with Sophix-Version 2.0 and Support-Hot, and a classes.dex), whose "secret|iv" is
 * RSA-encrypted into file_token with the public half of RSA_SECRET, and file_hmac = HmacSHA1(zip, APP_SECRET).
 * The app points at it with SharedPreferences "config" HOTFIX_HOST = 127.0.0.1:<port>, HOTFIX_SCHEME = http://,
 * and its manifest meta-data APPID, APPSECRET and RSASECRET hold the three constants below.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PatchServer {
    /** 与应用 AndroidManifest.xml 的 meta-data APPID、APPSECRET、RSASECRET 相同 */
    public static final String APP_ID = "kashangke-hotfix";
    public static final String APP_SECRET = "5e0c1f7a9b2d4c68a3f1e7d9b0c2a4e6";
    public static final String RSA_SECRET = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAL3rJposhK+THBPKYvd8Rl+kdE2zbfbS57InrrdI7BnXrbJDSMzyTSFzx7BGuoYGib8S9bwu2WmUaLxtOIIsXp/TQYsWnCq5Tj0/mR+aBLgBH8A8tYG23FKQ3fj2nhG/RRHsg6GrQnu5LBNnbioWptFYGe13fG73c8zy6woI2UFVAgMBAAECgYAlZa2XRFboX9ZyizLLuvv8j1ybhE6OAN/A9BFyY/ih6hd498jZGolXof3bV0IZbCYpqukaojsLkD7Dg9pRv7zt8qzbAM8qgx1cpK675dr/6T905x73L4nfEPzB+jSkqM6eH0EN0q2tzQdm3gCd7pa+WQWfY2HOVD30UU5bhbz0YQJBAMkIEIx2mh3oTtcUzqbgdDckjXpVbAr95f6vBlpjGGZ8iSHuwTo33LVp/85tbqDVIrjYSqvAGQaBY6zS5KDShYkCQQDx2THm9kQ1R0SFX2M1TQ4LfxfjXgkLe73TyerLjL7079VYjaycsYCrYQjgpT57OKOJp3jrVSXf4ZkTk0J3T7ZtAkB4wAxYoqC92B0LGedq2yVTPfRxB8BG9ezhRrY1MpKkdKdWJ3gPBSDgIxRRJPAvUPZzOw/XDCK8ApohY+eKJgmpAkBuxT0u/QK2qGLA97SX2Cgjqd2GHS7lXJLQaz4oZtmblDHScmlqB37YgAQx6F2a0JFO3i7rEr/bMBgNuDgML61tAkB9z2dah65oKPwQ4uojRB+MVjvlkzL9kf/0akMk/m4bke3iRPzzqrDVE4gVdSx81MGhFI4nZrWNVSrQs0o1A/UC";
    public static final int PATCH_VERSION = 1;
    private static final String PATCH_FILE = "/f/sophix-patch.zip";

    private HttpServer http;
    private volatile boolean offerPatch;
    private byte[] patchZip;
    private String fileToken;
    /** 通过签名检查的请求: 查询 "update:<客户端补丁版本>", 上报 "<module>:<补丁版本>" */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    public static PatchServer start(int port) {
        try {
            PatchServer s = new PatchServer();
            s.makePatch();
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.http.createContext("/", s::handle);
            s.http.setExecutor(Executors.newCachedThreadPool());
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** 查询时是否给出补丁 */
    public void setOfferPatch(boolean offerPatch) {
        this.offerPatch = offerPatch;
    }

    public List<String> calls() {
        return calls;
    }

    @Override
    public String toString() {
        return "127.0.0.1:" + port() + " (HOTFIX_HOST; patch " + (offerPatch ? "offered" : "not offered") + ")";
    }

    public static void main(String[] args) {
        PatchServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.setOfferPatch(args.length > 1 && "patch".equals(args[1]));
        System.out.println("patch stand-in: " + server);
    }

    // 补丁: jar(SOPHIX.MF + classes.dex) --AES/CBC--> zip 中唯一的条目; "secret|iv" --RSA--> file_token
    private void makePatch() throws Exception {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(jar)) {
            Manifest manifest = new Manifest();
            Attributes attributes = manifest.getMainAttributes();
            attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
            attributes.putValue("Sophix-Version", "2.0");
            attributes.putValue("Support-Hot", "true");
            zip.putNextEntry(new ZipEntry("META-INF/SOPHIX.MF"));
            manifest.write(zip);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] dex = new byte[0x70];
            System.arraycopy("dex\n035\0".getBytes(StandardCharsets.US_ASCII), 0, dex, 0, 8);
            zip.write(dex);
        }
        String secret = randomText(16);
        String iv = randomText(16);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("sophix-patch.jar"));
            zip.write(aes.doFinal(jar.toByteArray()));
        }
        patchZip = out.toByteArray();
        KeyFactory factory = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_SECRET)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, factory.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
        fileToken = Base64.getEncoder().encodeToString(rsa.doFinal((secret + "|" + iv).getBytes(StandardCharsets.UTF_8)));
    }

    private static String randomText(int length) {
        String text = new BigInteger(130, new SecureRandom()).toString(36);
        return (text + "0000000000000000").substring(0, length);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (PATCH_FILE.equals(path)) {
                send(ex, 200, patchZip);
                return;
            }
            String[] parts = path.split("/");
            boolean update = parts.length == 6 && "u".equals(parts[1]);
            boolean report = parts.length == 7 && "r".equals(parts[1]);
            if (!update && !report) {
                send(ex, 404, new byte[0]);
                return;
            }
            if (!APP_ID.equals(parts[2])) {
                ex.getResponseHeaders().add("x-hotfix-retcode", "-101");
                send(ex, 200, new byte[0]);
                return;
            }
            String today = today();
            if (!hmac((path + today).getBytes(StandardCharsets.UTF_8)).equals(ex.getRequestHeaders().getFirst("x-hotfix-token"))) {
                ex.getResponseHeaders().add("x-hotfix-cur-time", today);
                send(ex, 403, new byte[0]);
                return;
            }
            calls.add(report ? parts[4] + ":" + parts[6] : "update:" + parts[5]);
            JsonObject body = new JsonObject();
            if (update && offerPatch) {
                body.addProperty("file_size", patchZip.length);
                body.addProperty("file_token", fileToken);
                body.addProperty("file_url", "http://127.0.0.1:" + port() + PATCH_FILE);
                body.addProperty("patch_version", PATCH_VERSION);
                body.addProperty("file_hmac", hmac(patchZip));
            } else if (update) {
                body.addProperty("file_size", 0);
                body.addProperty("patch_version", 0);
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("x-hotfix-retcode", "0");
            ex.getResponseHeaders().add("x-hotfix-hmac", hmac(bytes));
            send(ex, 200, bytes);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String today() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static String hmac(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
