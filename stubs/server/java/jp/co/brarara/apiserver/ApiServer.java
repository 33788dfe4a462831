/*
 * Stand-in for the master and API server that the controllers of
 * jp.co.brarara.livytalkforoffice talk to (it can't be had). HTTPS on this machine with the
 * self-signed key in stubs/server/api-server.p12, whose certificate is the app's
 * res/raw/certificate. Its state starts from stubs/server/seed.json and lives in memory.
 */
package jp.co.brarara.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server: TLS, routing, the JSON envelope, multipart uploads, sessions and stored files.
 * The routes themselves live in UserApi, ChatApi and CallApi.
 */
public final class ApiServer {
    /** Port used when none is given on the command line; R.string.default_master_server_url names it. */
    public static final int DEFAULT_PORT = 8443;
    private static final char[] KEY_PASSWORD = "livytalk".toCharArray();
    private static final int THUMBNAIL_SIZE = 160;

    /** A route: takes the request, answers the fields that go beside "code": 200. */
    interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** A refusal, answered as {"code": code, "error": {"message": message}}. */
    static final class ApiException extends Exception {
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A file part of a multipart request. */
    static final class Upload {
        final String name;
        final byte[] data;

        Upload(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    /**
     * What a route gets: the JSON fields, the uploaded files, the caller, this server's address
     * (host) and that address with the region path the request came through (baseUrl).
     */
    static final class Request {
        final JSONObject body;
        final Map<String, Upload> uploads;
        final String userId;
        final String token;
        final String host;
        final String baseUrl;

        Request(JSONObject body, Map<String, Upload> uploads, String userId, String token, String host,
                String baseUrl) {
            this.body = body;
            this.uploads = uploads;
            this.userId = userId;
            this.token = token;
            this.host = host;
            this.baseUrl = baseUrl;
        }
    }

    private static final class StoredFile {
        final String name;
        final byte[] data;
        String thumbnailId;

        StoredFile(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    final JSONObject seed;
    final Map<String, JSONObject> organizations = new LinkedHashMap<>();
    final Map<String, JSONObject> groups = new LinkedHashMap<>();
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Access token to user id. */
    final Map<String, String> sessions = new HashMap<>();
    final UserApi userApi;
    final ChatApi chatApi;
    final CallApi callApi;

    private final HttpsServer mServer;
    private final Map<String, Handler> mRoutes = new HashMap<>();
    private final Map<String, Boolean> mNeedsToken = new HashMap<>();
    private final Map<String, StoredFile> mFiles = new HashMap<>();
    private int mLastFileId;

    /**
     * Loads the seed and the key from dir (stubs/server) and starts listening on the loopback.
     *
     * @param dir  the folder holding seed.json, api-server.p12 and the stamp images
     * @param port the port, 0 for a free one
     */
    public ApiServer(Path dir, int port) throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8));
        index(seed.getJSONArray("organizations"), organizations);
        index(seed.getJSONArray("groups"), groups);
        index(seed.getJSONArray("users"), users);
        userApi = new UserApi(this);
        chatApi = new ChatApi(this, dir);
        callApi = new CallApi(this);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("api-server.p12"))) {
            keyStore.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // No executor: requests run one at a time, so the state needs no locks.
        mServer.createContext("/", this::exchange);
        mServer.start();
    }

    /**
     * Starts the server beside the app: {@code ApiServer [port] [dir]}.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        ApiServer server = new ApiServer(dir, port);
        System.out.println("API server stand-in on https://localhost:" + server.getPort());
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The master server address: what R.string.default_master_server_url holds. */
    public String getUrl() {
        return "https://localhost:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    void route(String path, boolean needsToken, Handler handler) {
        mRoutes.put(path, handler);
        mNeedsToken.put(path, needsToken);
    }

    JSONObject user(String id) throws ApiException {
        JSONObject user = users.get(id);
        if (user == null) {
            throw new ApiException(404, "No user " + id);
        }
        return user;
    }

    /** Stores a file, with a thumbnail when it is an image, and returns its id. */
    String saveFile(String name, byte[] data) {
        StoredFile file = new StoredFile(name, data);
        String id = String.valueOf(++mLastFileId);
        mFiles.put(id, file);
        byte[] thumbnail = thumbnail(data);
        if (thumbnail != null) {
            file.thumbnailId = String.valueOf(++mLastFileId);
            mFiles.put(file.thumbnailId, new StoredFile("thumbnail.png", thumbnail));
        }
        return id;
    }

    /** The URL a file is served from, "" for no file. Lower case, as AvatarImageView asks for it. */
    String fileUrl(String base, String id) {
        StoredFile file = id == null ? null : mFiles.get(id);
        if (file == null) {
            return "";
        }
        try {
            return base + "/files/" + id + "/" + URLEncoder.encode(file.name, "UTF-8").toLowerCase();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    String thumbnailUrl(String base, String id) {
        StoredFile file = id == null ? null : mFiles.get(id);
        return file == null ? "" : fileUrl(base, file.thumbnailId);
    }

    String fileName(String id) {
        StoredFile file = mFiles.get(id);
        return file == null ? "" : file.name;
    }

    long fileSize(String id) {
        StoredFile file = mFiles.get(id);
        return file == null ? 0 : file.data.length;
    }

    /** The device tokens that a user's apps registered and didn't remove. */
    public Set<String> deviceTokens(String userId) {
        return userApi.deviceTokens(userId);
    }

    /** The ids of a user's contacts. */
    public Set<String> contactIds(String userId) {
        return userApi.contactIds(userId);
    }

    /** The local contacts that a user's apps saved, by id. */
    public Map<String, JSONObject> localContacts(String userId) {
        return userApi.localContacts(userId);
    }

    /** The background status a user's app sent last: 1 background, 0 foreground, null none. */
    public Integer backgroundStatus(String userId) {
        return userApi.backgroundStatus(userId);
    }

    /**
     * Items by numeric id in the way the app pages lists: from "0" or "" the newest, from "-N" the
     * newest older than N, from "N" the oldest newer than N; limit 0 or less takes them all.
     */
    static <T> List<T> page(List<T> ascending, ToLongFunction<T> id, String from, int limit) {
        long start = from.isEmpty() ? 0 : Long.parseLong(from);
        List<T> list = new ArrayList<>();
        for (T item : ascending) {
            long itemId = id.applyAsLong(item);
            if (start == 0 || (start < 0 ? itemId < -start : itemId > start)) {
                list.add(item);
            }
        }
        if (limit <= 0 || list.size() <= limit) {
            return list;
        }
        return start > 0 ? list.subList(0, limit) : list.subList(list.size() - limit, list.size());
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static void index(JSONArray array, Map<String, JSONObject> map) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            map.put(array.getJSONObject(i).getString("id"), array.getJSONObject(i));
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        byte[] answer;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getRawPath();
            // GetPacket appends its parameters with "&" and no "?".
            int amp = path.indexOf('&');
            path = amp < 0 ? path : path.substring(0, amp);
            String host = "https://" + exchange.getRequestHeaders().getFirst("Host");
            String base = host;
            for (String region : userApi.regionPaths()) {
                if (path.startsWith(region + "/")) {
                    path = path.substring(region.length());
                    base += region;
                    break;
                }
            }
            if (path.startsWith("/files/")) {
                answer = file(exchange, path);
                type = "application/octet-stream";
            } else {
                answer = call(exchange, path, host, base).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiException e) {
            answer = ("{\"code\":" + e.code + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(e.code, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private byte[] file(HttpExchange exchange, String path) throws ApiException {
        if (caller(exchange) == null) {
            throw new ApiException(401, "");
        }
        String[] parts = path.split("/");
        StoredFile file = parts.length > 2 ? mFiles.get(parts[2]) : null;
        if (file == null) {
            throw new ApiException(404, "");
        }
        return file.data;
    }

    private String token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("token_access ") ? header.substring(13) : null;
    }

    private String caller(HttpExchange exchange) {
        String token = token(exchange);
        return token == null ? null : sessions.get(token);
    }

    private JSONObject call(HttpExchange exchange, String path, String host, String base) throws IOException {
        JSONObject answer;
        try {
            Handler handler = mRoutes.get(path);
            if (handler == null) {
                throw new ApiException(404, "No API " + path);
            }
            String userId = caller(exchange);
            if (mNeedsToken.get(path) && userId == null) {
                throw new ApiException(401, "Invalid access token");
            }
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, Upload> uploads = new HashMap<>();
            JSONObject body;
            if (contentType != null && contentType.startsWith("multipart/")) {
                uploads = multipart(bytes);
                Upload datas = uploads.remove("datas");
                body = datas == null || datas.data.length == 0 ? new JSONObject()
                        : new JSONObject(new String(datas.data, StandardCharsets.UTF_8));
            } else {
                body = bytes.length == 0 ? new JSONObject() : new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            }
            answer = handler.handle(new Request(body, uploads, userId, token(exchange), host, base));
            answer.put("code", 200);
        } catch (ApiException e) {
            answer = error(e.code, e.getMessage());
        } catch (JSONException | RuntimeException e) {
            answer = error(400, String.valueOf(e.getMessage()));
        } catch (Exception e) {
            answer = error(500, String.valueOf(e.getMessage()));
        }
        return answer;
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("error", new JSONObject().put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parts by field name; the boundary is taken from the body's first line. */
    private static Map<String, Upload> multipart(byte[] body) {
        Map<String, Upload> parts = new HashMap<>();
        int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (lineEnd < 0) {
            return parts;
        }
        byte[] delimiter = ("\r\n" + new String(body, 0, lineEnd, StandardCharsets.ISO_8859_1))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = lineEnd + 2;
        int end;
        while ((end = indexOf(body, delimiter, start)) >= 0) {
            int contentStart = indexOf(body, headerEnd, start) + 4;
            String headers = new String(body, start, contentStart - start, StandardCharsets.UTF_8);
            parts.put(attribute(headers, "name"), new Upload(attribute(headers, "filename"),
                    Arrays.copyOfRange(body, contentStart, end)));
            start = end + delimiter.length + 2;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        Matcher matcher = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] thumbnail(byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) {
                return null;
            }
            double scale = Math.min(1.0, (double) THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight()));
            int width = Math.max(1, (int) (image.getWidth() * scale));
            int height = Math.max(1, (int) (image.getHeight() * scale));
            BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = small.createGraphics();
            graphics.drawImage(image, 0, 0, width, height, null);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** A new access token for the user, as a log in from another device gets. */
    public String openSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }
}
