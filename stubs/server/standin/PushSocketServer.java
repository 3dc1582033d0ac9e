/*
 * Stand-in for the legacy TCP push server that service/PushService talks to (203.0.113.10:30007 /
 * 203.0.113.20:30010 in the code). It is not that server: a loopback socket server that speaks the frames
 * PushService writes and parses. It takes the login frame
 * "*MG201168680<uid9>,EA(uid,md5(pwd),date,md5(uid+date+LOGIN_KEY))&A...&T0001#" (checks the signature and,
 * when started with a PlatformServer, the password), the heartbeat "AH", the logout "EC" and the ACK
 * "ED,<id>,md5(PUSH_KEY)"; it answers a login with "EA00" + the 16 bytes of md5(uid+date+PUSH_KEY) + "#" (the
 * authentication code PushService checks) and sends queued messages as "*MG200168680<uid9>,EB," + UTF-16BE("id$$type$$title$$content") + "#".
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushSocketServer {
    /** PushService 里的两个密钥 */
    static final String LOGIN_KEY = "YOUR_LOGIN_KEY";
    static final String PUSH_KEY = "YOUR_PUSH_KEY";
    private static final Pattern LOGIN = Pattern.compile("EA\\(([^,]*),([^,]*),([^,]*),([^)]*)\\)");

    private final ServerSocket server;
    private final PlatformServer platform;
    private final Map<String, Socket> online = new HashMap<>();
    private final Map<String, List<String[]>> pending = new HashMap<>();
    private final Map<String, List<String>> acked = new HashMap<>();
    private final List<String> frames = new ArrayList<>();

    private PushSocketServer(int port, PlatformServer platform) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.platform = platform;
    }

    /** 不校验密码(只校验签名) */
    public static PushSocketServer start(int port) {
        return start(port, null);
    }

    /** platform 不为 null 时,登录帧里的 MD5 密码要与该 UserId 的账号相符 */
    public static PushSocketServer start(int port, PlatformServer platform) {
        try {
            PushSocketServer s = new PushSocketServer(port, platform);
            Thread t = new Thread(s::accept, "push-stand-in");
            t.setDaemon(true);
            t.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    public synchronized void stop() {
        try {
            server.close();
            for (Socket s : online.values()) s.close();
        } catch (IOException ignored) {
        }
        online.clear();
    }

    /** 给用户排一条消息(type 为 null 时只发 id、标题、内容三段);在线则立即发出,否则登录后发 */
    public synchronized void push(String userId, String id, String type, String title, String content) {
        String[] msg = type == null ? new String[]{id, title, content} : new String[]{id, type, title, content};
        pending.computeIfAbsent(userId, k -> new ArrayList<>()).add(msg);
        flush(userId);
    }

    public synchronized boolean isOnline(String userId) {
        return online.containsKey(userId);
    }

    /** 客户端已回 ED 确认的消息 id */
    public synchronized List<String> acked(String userId) {
        return new ArrayList<>(acked.getOrDefault(userId, new ArrayList<>()));
    }

    /** 收到的全部帧(不含结尾的 #) */
    public synchronized List<String> frames() {
        return new ArrayList<>(frames);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "push-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        String user = null;
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b != '#') {
                    frame.write(b);
                    continue;
                }
                String f = frame.toString(StandardCharsets.UTF_8.name());
                frame.reset();
                synchronized (this) {
                    frames.add(f);
                }
                String cmd = f.contains(",") ? f.substring(f.indexOf(',') + 1) : "";
                if (cmd.startsWith("EA(")) {
                    user = login(socket, cmd);
                    if (user == null) return;
                } else if (cmd.startsWith("EC")) {
                    return;
                } else if (cmd.startsWith("ED,") && user != null) {
                    String[] parts = cmd.split("[,&]");
                    if (parts.length > 2 && parts[2].equalsIgnoreCase(PlatformServer.md5(PUSH_KEY))) {
                        synchronized (this) {
                            acked.computeIfAbsent(user, k -> new ArrayList<>()).add(parts[1]);
                        }
                    }
                }
                // "AH" 心跳: 只记下帧
            }
        } catch (IOException ignored) {
        } finally {
            synchronized (this) {
                if (user != null && online.get(user) == s) online.remove(user);
            }
        }
    }

    /** 校验登录帧,通过则回鉴权码、登记在线并发出积压的消息 */
    private String login(Socket socket, String cmd) throws IOException {
        Matcher m = LOGIN.matcher(cmd);
        if (!m.find()) return null;
        String uid = m.group(1), pwd = m.group(2), date = m.group(3), sign = m.group(4);
        if (!PlatformServer.md5(uid + date + LOGIN_KEY).equalsIgnoreCase(sign)) return null;
        if (platform != null && !platform.checkUser(uid, pwd)) return null;
        synchronized (this) {
            ByteArrayOutputStream reply = new ByteArrayOutputStream(); // 一次写出,客户端不会只读到半帧
            reply.writeBytes("EA00".getBytes(StandardCharsets.US_ASCII));
            reply.writeBytes(HexFormat.of().parseHex(PlatformServer.md5(uid + date + PUSH_KEY))); // 鉴权码: MD5 的 16 个字节
            reply.write('#');
            OutputStream out = socket.getOutputStream();
            out.write(reply.toByteArray());
            out.flush();
            online.put(uid, socket);
            flush(uid);
        }
        return uid;
    }

    private void flush(String userId) {
        Socket s = online.get(userId);
        List<String[]> list = pending.get(userId);
        if (s == null || list == null) return;
        try {
            OutputStream out = s.getOutputStream();
            while (!list.isEmpty()) {
                out.write(frame(userId, list.get(0)));
                out.flush();
                list.remove(0);
            }
        } catch (IOException e) {
            online.remove(userId);
        }
    }

    private static byte[] frame(String userId, String[] fields) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        String head = "*MG200168680" + "000000000".substring(Math.min(9, userId.length())) + userId + ",EB,";
        b.writeBytes(head.getBytes(StandardCharsets.US_ASCII));
        b.writeBytes(String.join("$$", fields).getBytes(StandardCharsets.UTF_16BE));
        b.writeBytes("#".getBytes(StandardCharsets.US_ASCII));
        return b.toByteArray();
    }
}
