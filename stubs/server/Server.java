// Stand-in for the app's own servers, which can't be had here: the API host (ApiConstants.API_BASE_URL,
// /comic/... and /comic_v2/...), the pay host (PAY_BASE_URL), the key host (ENCRYPTION_KEY_URL), the upload
// hosts, the activity host, the bubble host and the log hosts, all on one port of 127.0.0.1 (their paths
// don't clash). Replies are computed from the JSON files of a data folder (setting server.data, default
// stubs/server/data) and from what the app sends; what the app writes is kept in memory while it runs.
// It speaks the protocol as the client does: a key per device, a token per key, AES-framed bodies and
// "info", the {"code","info","code_msg"} envelope. Each part of the app registers its paths in its own
// class (Store, Reader, Novels, Community, Pay).
package server;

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
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Server {

    /**
     * What a path answers with: an envelope, a bare JSON value or bytes (see Reply); null passes the
     * request on to the next handler of the same path (parts answer only the cases they own).
     */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    public static final String KEY_PATH = "/App.Interface/api/Encryption/GetKey";
    public static final String TOKEN_PATH = "/comic_v2/gettoken";

    public final Data data;
    private final HttpServer http;
    private final Map<String, List<Handler>> routes = new HashMap<String, List<Handler>>();
    /** Every key issued (32 chars: key then IV) with its device; token -> AES key; token -> device id. */
    final List<String[]> deviceKeys = new ArrayList<String[]>();
    final Map<String, String> tokenKeys = new HashMap<String, String>();
    final Map<String, String> tokenDevices = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    public Server(File dataDir) throws IOException {
        data = new Data(dataDir);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        on(KEY_PATH, new Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return issueKey(req);
            }
        });
        on(TOKEN_PATH, new Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                return issueToken(req);
            }
        });
        on("/files/", new Handler() {
            @Override
            public Object handle(Req req) throws Exception {
                File file = data.file(req.path.substring("/files/".length()));
                return file == null ? Reply.status(404) : Reply.file(file);
            }
        });
        // the parts that answer only some cases of a shared path come first
        Novels.register(this);
        Reader.register(this);
        Community.register(this);
        Pay.register(this);
        Store.register(this);
    }

    /** Starts a server on a free port of 127.0.0.1 with the given data folder. */
    public static Server start(File dataDir) throws IOException {
        Server server = new Server(dataDir);
        server.http.start();
        log("serving " + server.url() + " from " + dataDir.getAbsolutePath());
        return server;
    }

    /** Runs the server by itself: java server.Server [dataDir]. */
    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : System.getProperty("server.data", "stubs/server/data")));
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The address at which the server serves a file of the data folder's files/ folder. */
    public String fileUrl(String name) {
        return url() + "/files/" + name;
    }

    /** Registers a path (after its earlier handlers); a path ending in "/" serves every path under it. */
    public synchronized void on(String path, Handler handler) {
        List<Handler> list = routes.get(path);
        if (list == null) {
            list = new ArrayList<Handler>();
            routes.put(path, list);
        }
        list.add(handler);
    }

    public static void log(String line) {
        System.out.println("[server] " + line);
    }

    private synchronized List<Handler> route(String path) {
        List<Handler> handlers = routes.get(path);
        if (handlers == null) {
            for (Map.Entry<String, List<Handler>> entry : routes.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(path)
                        || entry.getKey().endsWith("/") && path.startsWith(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return handlers;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        try {
            Req req = new Req(this, ex, path);
            List<Handler> handlers = route(path);
            if (handlers == null) {
                log(ex.getRequestMethod() + " " + path + " -> 404 (not served)");
                reply = Reply.status(404);
            } else if (req.token.length() > 0 && !tokenKeys.containsKey(req.token) && req.needsToken()) {
                log(ex.getRequestMethod() + " " + path + " -> 901 (unknown token)");
                reply = Reply.fail("901", "token expired");
            } else if (req.sealed && req.key == null && !path.equals(TOKEN_PATH)) {
                log(ex.getRequestMethod() + " " + path + " -> 902 (unknown key)");
                reply = Reply.fail("902", "key expired");
            } else {
                Object result = null;
                for (int i = 0; result == null && i < handlers.size(); i++) {
                    result = handlers.get(i).handle(req);
                }
                reply = result == null ? Reply.status(404) : result instanceof Reply ? (Reply) result : Reply.ok(result);
                if (req.sealed && reply.envelope != null && reply.envelope.has("info")
                        && "200".equals(reply.envelope.get("code").getAsString())) {
                    JsonElement info = reply.envelope.get("info");
                    String text = info.isJsonPrimitive() ? info.getAsString() : info.toString();
                    reply.envelope.addProperty("info", seal(req.key, text));
                }
                log(ex.getRequestMethod() + " " + path + " " + req.params + " -> " + reply.summary());
            }
        } catch (Exception e) {
            log(ex.getRequestMethod() + " " + path + " -> 500 " + e);
            e.printStackTrace(System.out);
            reply = Reply.status(500);
        }
        reply.send(ex);
    }

    // ---- key and token ----------------------------------------------------------------------------

    private Object issueKey(Req req) throws Exception {
        String unicode = req.param("unicode");
        // the client may URL-encode the value twice
        if (unicode.contains("%")) {
            unicode = URLDecoder.decode(unicode, "UTF-8");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(new byte[0]), "AES"));
        String device = new String(cipher.doFinal(Base64.getMimeDecoder().decode(unicode)), "UTF-8");
        String key = randomText(32);
        synchronized (this) {
            deviceKeys.add(new String[] {device, key});
        }
        log("key issued for device " + device);
        return Reply.okPlain(new JsonPrimitive(key));
    }

    private Object issueToken(Req req) throws Exception {
        String body = req.rawBody;
        if (body.contains("%")) {
            body = URLDecoder.decode(body, "UTF-8");
        }
        synchronized (this) {
            // concurrent calls of one device may each have fetched a key: any key it was given opens it
            for (String[] issued : deviceKeys) {
                String plain = open(issued[1], body);
                if (plain != null && plain.contains(issued[0])) {
                    String token = randomText(24);
                    tokenKeys.put(token, issued[1]);
                    tokenDevices.put(token, issued[0]);
                    log("token issued for device " + issued[0]);
                    return Reply.okPlain(new JsonPrimitive(token));
                }
            }
        }
        return Reply.fail("902", "key expired");
    }

    private String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // ---- the AES frame: 16 marker bytes 0x0f,0xf5, 4-byte length, AES-128-CBC, Base64 ----------------

    static boolean isFramed(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            return bytes.length > 20 && bytes[0] == 0x0f && bytes[1] == (byte) 0xf5 && bytes[14] == 0x0f
                    && bytes[15] == (byte) 0xf5;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The text of a Base64 frame, or null when the key does not open it. */
    public static String open(String key, String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            int length = ByteBuffer.wrap(bytes, 16, 4).getInt();
            byte[] data = new byte[Math.min(length, bytes.length - 20)];
            System.arraycopy(bytes, 20, data, 0, data.length);
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String seal(String key, String text) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
        ByteBuffer frame = ByteBuffer.allocate(20 + data.length);
        for (int i = 0; i < 8; i++) {
            frame.put((byte) 0x0f).put((byte) 0xf5);
        }
        frame.putInt(data.length).put(data);
        return Base64.getEncoder().encodeToString(frame.array());
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(fit(key.substring(0, Math.min(16, key.length()))), "AES"),
                new IvParameterSpec(fit(key.length() > 16 ? key.substring(16) : "")));
        return cipher;
    }

    private static byte[] fit(String value) throws Exception {
        byte[] bytes = value.getBytes("UTF-8");
        byte[] result = new byte[16];
        System.arraycopy(bytes, 0, result, 0, Math.min(bytes.length, 16));
        return result;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- request -------------------------------------------------------------------------------------

    /** One request: its path, method, token, and its parameters from the query, a form or a JSON body. */
    public static class Req {
        public final Server server;
        public final HttpExchange exchange;
        public final String path;
        public final String method;
        public final String rawBody;
        public final byte[] bodyBytes;
        /** Query, form and JSON-body parameters, the body's winning over the query's. */
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        /** The JSON body (opened when it was framed), or an empty object. */
        public final JsonObject json;
        public final String token;
        /** Whether the body was an AES frame; the reply's info is then framed back with the same key. */
        public boolean sealed;
        public String key;

        Req(Server server, HttpExchange ex, String path) throws IOException {
            this.server = server;
            this.exchange = ex;
            this.path = path;
            this.method = ex.getRequestMethod();
            bodyBytes = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = contentType != null && contentType.startsWith("multipart/");
            rawBody = multipart ? "" : new String(bodyBytes, "UTF-8");
            parseForm(ex.getRequestURI().getRawQuery());
            token = params.containsKey("token") ? params.get("token") : "";
            key = server.tokenKeys.get(token);
            JsonObject body = null;
            String text = rawBody.trim();
            if (text.length() > 0) {
                String decoded = text.contains("%") ? URLDecoder.decode(text, "UTF-8") : text;
                if (!decoded.startsWith("{") && !decoded.startsWith("[") && isFramed(decoded)) {
                    sealed = true;
                    String plain = key == null ? null : open(key, decoded);
                    if (plain == null && token.length() > 0 && (plain = open(token, decoded)) != null) {
                        // blogadd and adddiscuss_v2 from DownloadService: sealed with the token itself
                        key = token;
                    }
                    if (plain == null) {
                        key = null;
                    } else {
                        decoded = plain;
                    }
                }
                if (decoded.startsWith("{")) {
                    body = parseObject(decoded);
                } else if (!sealed && !path.equals(TOKEN_PATH)) {
                    parseForm(text);
                }
            }
            json = body == null ? new JsonObject() : body;
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                JsonElement value = entry.getValue();
                params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString()
                        : value.isJsonNull() ? "" : value.toString());
            }
        }

        private static JsonObject parseObject(String text) {
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return null;
            }
        }

        private void parseForm(String text) throws IOException {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(name, value);
            }
        }

        /** Calls that carry a token are refused with 901 when the server does not know it. */
        boolean needsToken() {
            return sealed || path.startsWith("/comic_v2/") || path.startsWith("/comic/");
        }

        /** The parameter's text, "" when missing. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The device that the request's token was issued to, "" when none. */
        public String device() {
            String device = server.tokenDevices.get(token);
            return device == null ? "" : device;
        }
    }

    // ---- reply ---------------------------------------------------------------------------------------

    /** What goes back: an envelope {"code","info","code_msg"}, a bare JSON value, bytes or a status. */
    public static class Reply {
        int status = 200;
        JsonObject envelope;
        JsonElement bare;
        byte[] bytes;
        String contentType = "application/json; charset=utf-8";

        /** {"code":"200","info":info,"code_msg":""}; info is framed when the request was. */
        public static Reply ok(Object info) {
            Reply reply = new Reply();
            reply.envelope = new JsonObject();
            reply.envelope.addProperty("code", "200");
            reply.envelope.add("info", toJson(info));
            reply.envelope.addProperty("code_msg", "");
            return reply;
        }

        /** As ok, but the info is never framed. */
        public static Reply okPlain(Object info) {
            Reply reply = ok(info);
            reply.bare = reply.envelope;
            reply.envelope = null;
            return reply;
        }

        public static Reply fail(String code, String message) {
            Reply reply = new Reply();
            reply.envelope = new JsonObject();
            reply.envelope.addProperty("code", code);
            reply.envelope.addProperty("info", "");
            reply.envelope.addProperty("code_msg", message);
            return reply;
        }

        /** A JSON value with no envelope (bubble host, activity host). */
        public static Reply bare(Object value) {
            Reply reply = new Reply();
            reply.bare = toJson(value);
            return reply;
        }

        public static Reply file(File file) throws IOException {
            Reply reply = new Reply();
            FileInputStream in = new FileInputStream(file);
            try {
                reply.bytes = readAll(in);
            } finally {
                in.close();
            }
            String name = file.getName().toLowerCase();
            reply.contentType = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                    : name.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
            return reply;
        }

        public static Reply status(int status) {
            Reply reply = new Reply();
            reply.status = status;
            reply.bytes = new byte[0];
            return reply;
        }

        String summary() {
            if (envelope != null) {
                return "code " + envelope.get("code").getAsString();
            }
            return bytes != null ? status + " (" + bytes.length + " bytes)" : "200 (bare)";
        }

        void send(HttpExchange ex) throws IOException {
            byte[] out = bytes != null ? bytes : (envelope != null ? envelope : bare).toString().getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
    }

    private static final Gson GSON = new Gson();

    /** A JsonElement as it is, a String as a JSON string, anything else through gson. */
    public static JsonElement toJson(Object value) {
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value == null) {
            return new JsonPrimitive("");
        }
        if (value instanceof String) {
            return new JsonPrimitive((String) value);
        }
        return GSON.toJsonTree(value);
    }

    /** An empty JSON array, for lists. */
    public static JsonArray array() {
        return new JsonArray();
    }
}
