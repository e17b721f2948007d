// Stand-in for the cloud-trade HTTP service on loopback: registration, account binding and conditions, the ring of each
// push type and uploaded crash logs (kept in memory), the caller's public address, the app-update query (stubs/app_update.json)
// and the start's config center, native data and H5 home page config (stubs/config_center.json, stubs/nativedata/, stubs/h5_homepage.json).
package com.galrero.stubs.cloudtrade;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers the requests CloudTradeInterface builds, under {base}android/{JGID}/:
 * POST registration/detail → token; binding/list (GET), binding/detail (POST, PUT /id, DELETE /id);
 * condition/detail (POST, PUT /id), condition/status/id (POST or PUT {"command":"start|pause|stop"}),
 * condition/undonelist and condition/donelist (GET). Every request but registration must carry the
 * uid/sid headers of a registration. Replies: {"code":0|error,"msg":text,"data":...}.
 * A binding made with a trade token is bound (status 0); without one it waits for the check (-3).
 * Without uid/sid: POST push/ring {"pushType","ring"} keeps the ring of the push type and answers all kept rings;
 * POST crashlog/{JGID} (multipart, part "file") keeps the zip; GET ip/v4, ip/v6 answer the caller's address
 * (v6: the IPv4-mapped form when it came over IPv4); GET appupdate answers the update data file
 * {"RemoteAppVer","Force","Info"}, read at each request; GET configcenter and h5homepage answer their data files
 * as they are, GET nativedata a zip of the files of the folder stubs/nativedata, made at each request.
 */
public class PbStubCloudTradeServer {

    private static final long TOKEN_LIFE_MS = 24L * 3600 * 1000;

    private final HttpServer mServer;
    private final Map<String, Long> mTokens = new HashMap<>();
    private final List<JSONObject> mBindings = new ArrayList<>();
    private final List<JSONObject> mConditions = new ArrayList<>();
    private final Map<String, String> mRings = new HashMap<>();
    private final Map<String, byte[]> mCrashLogs = new HashMap<>();
    private final String mUpdateData;
    private long mNextUid = 10001;
    private long mNextId = 1;

    private PbStubCloudTradeServer(int port, String updateData) throws IOException {
        mUpdateData = updateData;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    /** Starts on loopback; port 0 picks a free port. */
    public static PbStubCloudTradeServer start(int port) throws IOException {
        return start(port, "stubs/app_update.json");
    }

    /** Starts on loopback with the update data of that class-path file (a test update server offers its own build). */
    public static PbStubCloudTradeServer start(int port, String updateData) throws IOException {
        PbStubCloudTradeServer s = new PbStubCloudTradeServer(port, updateData);
        s.mServer.start();
        return s;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** A base URL for the cloud-trade URL setting: http://127.0.0.1:port/ (any path prefix may follow). */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    private static String ok(Object data) {
        JSONObject jo = new JSONObject();
        jo.put("code", 0);
        jo.put("msg", "");
        jo.put("data", data);
        return jo.toJSONString();
    }

    private static String fail(int code, String msg) {
        JSONObject jo = new JSONObject();
        jo.put("code", code);
        jo.put("msg", msg);
        return jo.toJSONString();
    }

    private void handle(HttpExchange ex) throws IOException {
        String out;
        int status = 200;
        String path = ex.getRequestURI().getPath();
        try {
            if (path.matches("/ip/v[46]")) {
                out = callerAddress(ex.getRemoteAddress().getAddress(), path.endsWith("6"));
            } else if (path.endsWith("/appupdate")) {
                out = update();
            } else if (path.endsWith("/configcenter") || path.endsWith("/h5homepage")) {
                out = new String(resource(path.endsWith("/configcenter") ? "stubs/config_center.json" : "stubs/h5_homepage.json"), StandardCharsets.UTF_8);
            } else if (path.endsWith("/nativedata")) {
                byte[] zip = nativeData();
                ex.getResponseHeaders().set("Content-Type", "application/zip");
                ex.sendResponseHeaders(200, zip.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(zip);
                }
                return;
            } else if (path.startsWith("/crashlog/") && "POST".equals(ex.getRequestMethod())) {
                out = crashLog(path.substring("/crashlog/".length()), ex);
                status = out == null ? 400 : 200;
                out = out == null ? fail(400, "没有日志文件") : out;
            } else {
                out = route(ex);
            }
        } catch (RuntimeException e) {
            out = fail(500, "服务器内部错误");
        }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", path.startsWith("/ip/") ? "text/plain;charset=UTF-8" : "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static byte[] bytes(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return buf.toByteArray();
        }
    }

    private static JSONObject body(HttpExchange ex) throws IOException {
        Object o = JSONValue.parse(new String(bytes(ex), StandardCharsets.UTF_8));
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
    }

    /** The caller's address in the family asked; an IPv4 caller's IPv6 is its mapped form ::ffff:a.b.c.d. */
    private static String callerAddress(InetAddress caller, boolean v6) {
        if (caller instanceof Inet4Address) {
            return v6 ? "::ffff:" + caller.getHostAddress() : caller.getHostAddress();
        }
        return v6 ? caller.getHostAddress() : "";
    }

    private byte[] resource(String name) throws IOException {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    /** A zip of the files of the class-path folder stubs/nativedata, named by their paths in it. */
    private byte[] nativeData() throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            Path dir = Paths.get(getClass().getClassLoader().getResource("stubs/nativedata").toURI());
            for (Path f : Files.walk(dir).filter(Files::isRegularFile).sorted().toArray(Path[]::new)) {
                zip.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return buf.toByteArray();
    }

    /** The update data file as it is now: the latest version, whether it is forced and where to get it. */
    private String update() throws IOException {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(mUpdateData)) {
            JSONObject d = (JSONObject) JSONValue.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject r = new JSONObject();
            r.put("RemoteAppVer", d.getAsString("RemoteAppVer"));
            r.put("Force", d.getAsString("Force"));
            r.put("Info", d.getAsString("Info"));
            return r.toJSONString();
        }
    }

    /** Keeps the multipart part "file" under broker/file name; null when the request holds none. */
    private synchronized String crashLog(String broker, HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] body = bytes(ex);
        byte[] sep = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        for (int start = indexOf(body, sep, 0); start >= 0; ) {
            int next = indexOf(body, sep, start + sep.length);
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            int name = headers.indexOf("filename=\"");
            if (headers.contains("name=\"file\"") && name >= 0) {
                String file = headers.substring(name + 10, headers.indexOf('"', name + 10));
                byte[] zip = java.util.Arrays.copyOfRange(body, head + 4, next - 2);
                mCrashLogs.put(broker + "/" + file, zip);
                JSONObject d = new JSONObject();
                d.put("file", file);
                d.put("size", zip.length);
                d.put("logs", mCrashLogs.size());
                return ok(d);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        for (int i = Math.max(from, 0); i <= in.length - what.length; i++) {
            int k = 0;
            while (k < what.length && in[i + k] == what[k]) {
                k++;
            }
            if (k == what.length) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return q;
        }
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private synchronized String route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        // [any base path /] android / {JGID} / resource / action [/ id]
        String path = ex.getRequestURI().getPath();
        int at = path.indexOf("/android/");
        String[] p = at < 0 ? new String[0] : path.substring(at + 1).split("/");
        if (p.length < 4) {
            return fail(404, "接口不存在");
        }
        String res = p[2];
        String action = p[3];
        String id = p.length > 4 ? p[4] : null;
        if ("registration".equals(res) && "POST".equals(method)) {
            return register(body(ex));
        }
        if ("push".equals(res) && "ring".equals(action) && "POST".equals(method)) {
            return ring(body(ex));
        }
        String uid = ex.getRequestHeaders().getFirst("uid");
        String sid = ex.getRequestHeaders().getFirst("sid");
        Long expire = sid == null ? null : mTokens.get(uid + "/" + sid);
        if (expire == null || expire < System.currentTimeMillis()) {
            return fail(401, "认证过期");
        }
        if ("binding".equals(res)) {
            if ("list".equals(action) && "GET".equals(method)) {
                return ok(bindingList(query(ex)));
            }
            if ("detail".equals(action)) {
                if ("POST".equals(method) && id == null) {
                    return bind(body(ex));
                }
                if ("PUT".equals(method) && id != null) {
                    return rebind(id, body(ex));
                }
                if ("DELETE".equals(method) && id != null) {
                    return unbind(id);
                }
            }
        } else if ("condition".equals(res)) {
            if ("detail".equals(action)) {
                if ("POST".equals(method) && id == null) {
                    return newCondition(body(ex));
                }
                if ("PUT".equals(method) && id != null) {
                    return reviseCondition(id, body(ex));
                }
            }
            if ("status".equals(action) && id != null && ("POST".equals(method) || "PUT".equals(method))) {
                return conditionCommand(id, body(ex));
            }
            if (("undonelist".equals(action) || "donelist".equals(action)) && "GET".equals(method)) {
                return ok(conditionList(query(ex), "donelist".equals(action)));
            }
        }
        return fail(404, "接口不存在");
    }

    private String register(JSONObject b) {
        long uid = mNextUid++;
        String token = "tk" + uid + "x" + Long.toHexString(System.nanoTime());
        long expire = System.currentTimeMillis() + TOKEN_LIFE_MS;
        mTokens.put(uid + "/" + token, expire);
        JSONObject d = new JSONObject();
        d.put("uid", uid);
        d.put("token", token);
        d.put("expireTime", expire);
        d.put("mobile", b.getAsString("mobile"));
        return ok(d);
    }

    /** Keeps the ring of the push type ("" = no ring) and answers the rings of every push type. */
    private String ring(JSONObject b) {
        String type = b.getAsString("pushType");
        if (type == null || type.isEmpty()) {
            return fail(400, "推送类型不能为空");
        }
        mRings.put(type, b.getAsString("ring") == null ? "" : b.getAsString("ring"));
        JSONObject d = new JSONObject();
        d.putAll(mRings);
        return ok(d);
    }

    private static JSONObject publicBinding(JSONObject b) {
        JSONObject r = new JSONObject();
        r.putAll(b);
        r.remove("pwd");
        r.remove("tradeToken");
        r.remove("clientInfo");
        return r;
    }

    private static boolean matches(JSONObject row, Map<String, String> q, String key, String field) {
        String v = q.get(key);
        return v == null || v.isEmpty() || v.equals(row.getAsString(field));
    }

    private JSONArray bindingList(Map<String, String> q) {
        JSONArray a = new JSONArray();
        for (JSONObject b : mBindings) {
            if (matches(b, q, "accountType", "accountType") && matches(b, q, "loginType", "loginType")
                    && matches(b, q, "account", "account") && matches(b, q, "seatNum", "seatNum")) {
                a.add(publicBinding(b));
            }
        }
        return a;
    }

    private JSONObject findBinding(String id) {
        for (JSONObject b : mBindings) {
            if (b.getAsString("bindID").equals(id)) {
                return b;
            }
        }
        return null;
    }

    private String bind(JSONObject b) {
        String account = b.getAsString("account");
        if (account == null || account.isEmpty()) {
            return fail(400, "交易账号不能为空");
        }
        for (JSONObject o : mBindings) {
            if (account.equals(o.getAsString("account")) && String.valueOf(b.getAsString("loginType")).equals(o.getAsString("loginType"))) {
                return fail(409, "该账号已绑定");
            }
        }
        JSONObject n = new JSONObject();
        n.put("bindID", String.valueOf(mNextId++));
        n.put("account", account);
        n.put("accountType", b.getAsString("accountType"));
        n.put("loginType", b.getAsString("loginType"));
        n.put("seatNum", b.getAsString("seatNum"));
        n.put("seatGroupName", "6".equals(b.getAsString("loginType")) ? "股票期权" : "交易");
        n.put("pwd", b.getAsString("pwd"));
        String token = b.getAsString("tradeToken");
        n.put("status", token == null || token.isEmpty() ? -3 : 0);
        mBindings.add(n);
        return ok(publicBinding(n));
    }

    private String rebind(String id, JSONObject b) {
        JSONObject o = findBinding(id);
        if (o == null) {
            return fail(404, "绑定不存在");
        }
        o.put("pwd", b.getAsString("pwd"));
        o.put("seatNum", b.getAsString("seatNum"));
        o.put("status", 0);
        return ok(publicBinding(o));
    }

    private String unbind(String id) {
        JSONObject o = findBinding(id);
        if (o == null) {
            return fail(404, "绑定不存在");
        }
        mBindings.remove(o);
        for (Iterator<JSONObject> it = mConditions.iterator(); it.hasNext(); ) {
            if (id.equals(it.next().getAsString("bindID"))) {
                it.remove();
            }
        }
        return ok(null);
    }

    private String newCondition(JSONObject b) {
        String bindID = b.getAsString("bindID");
        if (findBinding(bindID) == null) {
            return fail(404, "绑定不存在");
        }
        JSONObject c = new JSONObject();
        c.putAll(b);
        c.put("conditionID", String.valueOf(mNextId++));
        c.put("status", "0");
        c.put("done", false);
        mConditions.add(c);
        return ok(c);
    }

    private JSONObject findCondition(String id) {
        for (JSONObject c : mConditions) {
            if (c.getAsString("conditionID").equals(id)) {
                return c;
            }
        }
        return null;
    }

    private String reviseCondition(String id, JSONObject b) {
        JSONObject c = findCondition(id);
        if (c == null || Boolean.TRUE.equals(c.get("done"))) {
            return fail(404, "条件不存在或已完成");
        }
        for (String k : new String[]{"conditionValue", "contractName", "name", "status", "subType"}) {
            if (b.containsKey(k)) {
                c.put(k, b.getAsString(k));
            }
        }
        return ok(c);
    }

    private String conditionCommand(String id, JSONObject b) {
        JSONObject c = findCondition(id);
        if (c == null || Boolean.TRUE.equals(c.get("done"))) {
            return fail(404, "条件不存在或已完成");
        }
        String cmd = b.getAsString("command");
        if ("start".equals(cmd)) {
            c.put("status", "0");
        } else if ("pause".equals(cmd)) {
            c.put("status", "2");
        } else if ("stop".equals(cmd)) {
            c.put("status", "3");
            c.put("done", true);
        } else {
            return fail(400, "命令错误");
        }
        return ok(c);
    }

    private JSONArray conditionList(Map<String, String> q, boolean done) {
        JSONArray a = new JSONArray();
        for (JSONObject c : mConditions) {
            if (Boolean.TRUE.equals(c.get("done")) != done) {
                continue;
            }
            if (!"-1".equals(q.get("type")) && !matches(c, q, "type", "type")) {
                continue;
            }
            if (matches(c, q, "bindId", "bindID") && matches(c, q, "subType", "subType")
                    && matches(c, q, "contractCode", "contractCode")) {
                a.add(c);
            }
        }
        return a;
    }
}
