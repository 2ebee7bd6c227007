/*
 * Stand-in for the cloud API host that CloudApiClient names (https://api[-stg][-cn].example/api/)
 * and for the storage its upload URLs point at; neither can be reached here. A small HTTP server on
 * 127.0.0.1 that does the work of the calls the client makes (the paths of the Retrofit interfaces
 * in src/main/java/api, under /api/), answering JSON {status, message, data} with status 0 for OK:
 *   POST   v1/smartphones/authorize           issues a session token (data)
 *   POST   v1/printers                         registers a printer (cameraId)
 *   PUT    v1/analytics-status                 keeps the phone's analytics consent
 *   GET    v1/videos/{uid}/upload-urls         hands out {imageUrl, videoUrl} under /files/{uid}/
 *   PUT    /files/{uid}/{video|image}          stores an upload; GET serves it back
 *   POST   v1/videos, v1/images                upload status: checks the stored file against the
 *                                             MD5 checksum sent, answers the expiry date (data)
 *   POST   v1/videos/download-count            counts a download, answers the count (data)
 *   DELETE v1/videos/{uid}                     deletes the video, its image and its status
 *   GET    /share/{uid}                        the share page of a video (the link its QR code
 *                                             shows): sends the phone on to the app's deep link
 * Every call but authorize needs a token this server issued: an unknown one gets HTTP 401, which
 * the client takes as an expired token, and so does one older than the system property
 * "cloudserver.token.seconds" (a token lifetime; without it tokens never expire). Requests
 * without the x-api-key header get HTTP 403.
 * Unknown videos answer 8008 (no data found); a bad body or checksum answers 5002.
 * With the system property "cloudserver.video.seconds" (a video's lifetime), the expiry date a
 * video's upload answers is that many seconds after it (else retentionPeriod years), and past it
 * the video is gone, as the real host deletes expired videos: its files, share page and download
 * count answer as for an unknown video. A video an earlier run stored lives from its file's time.
 * start() sets the system property "cloudapi.base.url", the setting CloudApiClient reads, so the
 * app talks to this server. With the system property "cloudserver.dir" set, each stored upload is
 * also written there as {uid}-{video|image}, and a server started later holds them again, as the
 * real storage keeps them between runs.
 */
package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudReplacementServer {
    public static final String BASE_URL_PROPERTY = "cloudapi.base.url";
    public static final String DIR_PROPERTY = "cloudserver.dir";
    public static final String LIFETIME_PROPERTY = "cloudserver.video.seconds";

    private static final int OK = 0;
    private static final int INVALID_USER_INPUT = 5002;
    private static final int NO_DATA_FOUND = 8008;

    /** One shared video: its upload URLs were handed out; files and status arrive later. */
    public static final class Video {
        public final String uid;
        public final Map<String, byte[]> files = new HashMap<>();
        public JSONObject videoStatus;
        public JSONObject imageStatus;
        public String expiryDate;
        public int downloadCount;
        /** When the server drops it (ms since the epoch), with cloudserver.video.seconds; else never. */
        public long expiresAt = Long.MAX_VALUE;

        Video(String uid) {
            this.uid = uid;
        }
    }

    private final HttpServer server;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Long> issuedAt = new HashMap<>();
    private int expiredAnswers;
    private final Map<String, JSONObject> printers = new LinkedHashMap<>();
    private final Map<String, JSONObject> analyticsStatus = new HashMap<>();
    private final Map<String, Video> videos = new LinkedHashMap<>();

    private CloudReplacementServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on the given port (0 picks a free one) and points the app at it. */
    public static CloudReplacementServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CloudReplacementServer cloud = new CloudReplacementServer(http);
        http.createContext("/api/", cloud::handleApi);
        http.createContext("/files/", cloud::handleFile);
        http.createContext("/share/", cloud::handleShare);
        cloud.load();
        http.start();
        System.setProperty(BASE_URL_PROPERTY, cloud.getBaseUrl());
        return cloud;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The base URL the client takes (ends in "/"). */
    public String getBaseUrl() {
        return getUrl() + "api/";
    }

    public void stop() {
        server.stop(0);
        if (getBaseUrl().equals(System.getProperty(BASE_URL_PROPERTY))) {
            System.clearProperty(BASE_URL_PROPERTY);
        }
    }

    /** Forgets every token issued so far, as the real host does when sessions expire. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    public synchronized int getTokenCount() {
        return tokens.size();
    }

    /** How often a call came with a token past its lifetime (answered 401). */
    public synchronized int getExpiredAnswers() {
        return expiredAnswers;
    }

    /** The uids of the videos held, in the order they came. */
    public synchronized java.util.List<String> getVideoUids() {
        return new java.util.ArrayList<>(videos.keySet());
    }

    /**
     * The deep link a video's share page opens the app with: its uid and the Base64 URLs of its
     * files on this server; isChina tells which regional server holds it (this one: the global).
     */
    public String getDeepLink(String uid) {
        String files = getUrl() + "files/" + uid;
        try {
            return "com.elsadex.instaxbod://video?isInstaxBO23Video=true&uid=" + URLEncoder.encode(uid, "UTF-8")
                    + "&videoUrl=" + URLEncoder.encode(Base64.getEncoder().encodeToString((files + "/video").getBytes(StandardCharsets.UTF_8)), "UTF-8")
                    + "&imageUrl=" + URLEncoder.encode(Base64.getEncoder().encodeToString((files + "/image").getBytes(StandardCharsets.UTF_8)), "UTF-8")
                    + "&isChina=false";
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The videos an earlier run stored under cloudserver.dir, with both files: held again, uploaded. */
    private synchronized void load() {
        String dir = System.getProperty(DIR_PROPERTY);
        String[] names = dir != null ? new File(dir).list() : null;
        if (names == null) {
            return;
        }
        java.util.Arrays.sort(names);
        for (String name : names) {
            File image = new File(dir, name.replaceAll("-video$", "-image"));
            if (!name.endsWith("-video") || !image.isFile()) {
                continue;
            }
            Video video = new Video(name.substring(0, name.length() - "-video".length()));
            try {
                video.files.put("video", java.nio.file.Files.readAllBytes(new File(dir, name).toPath()));
                video.files.put("image", java.nio.file.Files.readAllBytes(image.toPath()));
                video.videoStatus = new JSONObject().put("uid", video.uid);
                video.imageStatus = new JSONObject().put("uid", video.uid);
                Long lifetime = Long.getLong(LIFETIME_PROPERTY);
                if (lifetime != null) video.expiresAt = new File(dir, name).lastModified() + lifetime * 1000;
            } catch (IOException | JSONException e) {
                continue;
            }
            videos.put(video.uid, video);
        }
    }

    /** The share page: sends the phone on to the app with the video's deep link. */
    private void handleShare(HttpExchange exchange) throws IOException {
        String uid = URLDecoder.decode(exchange.getRequestURI().getPath().substring("/share/".length()), "UTF-8");
        if (live(uid) == null) {
            status(exchange, 404);
            return;
        }
        exchange.getResponseHeaders().set("Location", getDeepLink(uid));
        status(exchange, 302);
    }

    public synchronized JSONObject getPrinter(String cameraId) {
        return printers.get(cameraId);
    }

    public synchronized JSONObject getAnalyticsStatus(String smartphoneId) {
        return analyticsStatus.get(smartphoneId);
    }

    /** The video shared under uid, or null (never handed upload URLs, or deleted). */
    public synchronized Video getVideo(String uid) {
        return videos.get(uid);
    }

    public synchronized int getVideoCount() {
        return videos.size();
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestHeaders().getFirst("x-api-key") == null) {
                status(exchange, 403);
                return;
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            byte[] body = readAll(exchange.getRequestBody());
            JSONObject request = body.length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject();
            if (method.equals("POST") && path.equals("v1/smartphones/authorize")) {
                respond(exchange, authorize(request));
                return;
            }
            if (!knownToken(exchange.getRequestHeaders().getFirst("x-access-token"))) {
                respond(exchange, 401, reply(401, "TOKEN_EXPIRED", null));
                return;
            }
            String[] parts = path.split("/");
            JSONObject answer;
            if (method.equals("POST") && path.equals("v1/printers")) {
                answer = registerPrinter(request);
            } else if (method.equals("PUT") && path.equals("v1/analytics-status")) {
                answer = updateAnalyticsStatus(request);
            } else if (method.equals("GET") && parts.length == 4 && parts[1].equals("videos") && parts[3].equals("upload-urls")) {
                answer = uploadUrls(URLDecoder.decode(parts[2], "UTF-8"));
            } else if (method.equals("POST") && path.equals("v1/videos")) {
                answer = uploadStatus(request, "video");
            } else if (method.equals("POST") && path.equals("v1/images")) {
                answer = uploadStatus(request, "image");
            } else if (method.equals("POST") && path.equals("v1/videos/download-count")) {
                answer = countDownload(request.optString("uid"));
            } else if (method.equals("DELETE") && parts.length == 3 && parts[1].equals("videos")) {
                answer = delete(URLDecoder.decode(parts[2], "UTF-8"));
            } else {
                status(exchange, 404);
                return;
            }
            respond(exchange, answer);
        } catch (JSONException e) {
            respond(exchange, 400, reply(INVALID_USER_INPUT, "bad request body", null));
        }
    }

    private synchronized JSONObject authorize(JSONObject request) throws JSONException {
        String smartphoneId = request.optString("smartphoneId");
        if (smartphoneId.isEmpty()) {
            return reply(INVALID_USER_INPUT, "smartphoneId missing", null);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, smartphoneId);
        issuedAt.put(token, System.currentTimeMillis());
        return reply(OK, "OK", token);
    }

    private synchronized boolean knownToken(String token) {
        Long seconds = Long.getLong("cloudserver.token.seconds");
        if (token != null && seconds != null && tokens.containsKey(token) && System.currentTimeMillis() - issuedAt.get(token) > seconds * 1000) {
            tokens.remove(token);
            expiredAnswers++;
        }
        return token != null && tokens.containsKey(token);
    }

    private synchronized JSONObject registerPrinter(JSONObject request) throws JSONException {
        String cameraId = request.optString("cameraId");
        if (cameraId.isEmpty()) {
            return reply(INVALID_USER_INPUT, "cameraId missing", null);
        }
        printers.put(cameraId, request);
        return reply(OK, "OK", null);
    }

    private synchronized JSONObject updateAnalyticsStatus(JSONObject request) throws JSONException {
        analyticsStatus.put(request.optString("smartphoneId"), request);
        return reply(OK, "OK", null);
    }

    private synchronized JSONObject uploadUrls(String uid) throws JSONException {
        if (uid.isEmpty()) {
            return reply(INVALID_USER_INPUT, "uid missing", null);
        }
        videos.computeIfAbsent(uid, Video::new);
        JSONObject urls = new JSONObject();
        urls.put("imageUrl", getUrl() + "files/" + uid + "/image");
        urls.put("videoUrl", getUrl() + "files/" + uid + "/video");
        return reply(OK, "OK", urls);
    }

    /** The status of an upload: the file must be stored and match the checksum sent. */
    private synchronized JSONObject uploadStatus(JSONObject request, String kind) throws JSONException {
        Video video = videos.get(request.optString("uid"));
        byte[] file = video != null ? video.files.get(kind) : null;
        if (file == null) {
            return reply(NO_DATA_FOUND, kind + " not uploaded", null);
        }
        if (!md5Base64(file).equals(request.optString("checksum"))) {
            return reply(INVALID_USER_INPUT, "checksum does not match", null);
        }
        if (kind.equals("video")) {
            video.videoStatus = request;
            Calendar expiry = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Long lifetime = Long.getLong(LIFETIME_PROPERTY);
            if (lifetime != null) {
                expiry.add(Calendar.SECOND, lifetime.intValue());
                video.expiresAt = expiry.getTimeInMillis();
            } else {
                expiry.add(Calendar.YEAR, request.optInt("retentionPeriod", 2));
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            video.expiryDate = format.format(expiry.getTime());
        } else {
            video.imageStatus = request;
        }
        return reply(OK, "OK", video.expiryDate);
    }

    /** The video under uid, or null: unknown, or past its lifetime (then dropped with its files). */
    private synchronized Video live(String uid) {
        Video video = videos.get(uid);
        if (video != null && System.currentTimeMillis() > video.expiresAt) {
            try {
                delete(uid);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return null;
        }
        return video;
    }

    private synchronized JSONObject countDownload(String uid) throws JSONException {
        Video video = live(uid);
        if (video == null || video.videoStatus == null) {
            return reply(NO_DATA_FOUND, "no such video", null);
        }
        video.downloadCount++;
        return reply(OK, "OK", String.valueOf(video.downloadCount));
    }

    private synchronized JSONObject delete(String uid) throws JSONException {
        Video video = videos.remove(uid);
        if (video == null) {
            return reply(NO_DATA_FOUND, "no such video", null);
        }
        String dir = System.getProperty(DIR_PROPERTY);
        for (String kind : video.files.keySet()) {
            if (dir != null) {
                new File(dir, uid + "-" + kind).delete();
            }
        }
        return reply(OK, "OK", null);
    }

    /** PUT stores an upload to a URL handed out before; GET serves a stored one back. */
    private void handleFile(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/files/".length()).split("/");
        if (parts.length != 2 || !(parts[1].equals("video") || parts[1].equals("image"))) {
            status(exchange, 404);
            return;
        }
        String uid = URLDecoder.decode(parts[0], "UTF-8");
        String kind = parts[1];
        if (exchange.getRequestMethod().equals("PUT")) {
            byte[] body = readAll(exchange.getRequestBody());
            status(exchange, store(uid, kind, body) ? 200 : 403);
            return;
        }
        byte[] file;
        synchronized (this) {
            Video video = live(uid);
            file = video != null ? video.files.get(kind) : null;
        }
        if (!exchange.getRequestMethod().equals("GET") || file == null) {
            status(exchange, 404);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", kind.equals("video") ? "video/mp4" : "image/jpeg");
        exchange.sendResponseHeaders(200, file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file);
        }
    }

    private synchronized boolean store(String uid, String kind, byte[] body) throws IOException {
        Video video = videos.get(uid);
        if (video == null) {
            return false;
        }
        video.files.put(kind, body);
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir != null) {
            new File(dir).mkdirs();
            try (OutputStream out = new FileOutputStream(new File(dir, uid + "-" + kind))) {
                out.write(body);
            }
        }
        return true;
    }

    private static String md5Base64(byte[] bytes) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject reply(int status, String message, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("message", message);
            if (data != null) {
                json.put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static void respond(HttpExchange exchange, JSONObject json) throws IOException {
        respond(exchange, 200, json);
    }

    private static void respond(HttpExchange exchange, int code, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void status(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
