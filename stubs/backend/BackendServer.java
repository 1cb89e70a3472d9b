/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers the app's API (BackendApi, seed data in seed.json) and serves what the data's URLs
 * point at: placeholder cover images, a short WAV file, the two pinyin CSV files, the H5 pages, the
 * update APK, files uploaded through the Qiniu-style form upload (or a plain PUT) and the upload
 * itself. Start it with BackendServer.start(port) in tests, or run main with the port (0 = free).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {
    private static final int[] COLOURS = {0x8FA8C8, 0xC8A88F, 0x9CC89A, 0xC89AB8, 0xB8B8B8, 0xD8C47A};

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendApi api = new BackendApi();
    private final Map<Integer, byte[]> images = new HashMap<>();
    private final Object gate = new Object();
    private String heldPath;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Holds the answers to requests for this path (for example "/client/video/hotSearch", or "/"
     * for the form upload) until release(), as a slow network would.
     */
    public void hold(String path) {
        synchronized (gate) {
            heldPath = path;
        }
    }

    /** Answers the held requests and no longer holds any. */
    public void release() {
        synchronized (gate) {
            heldPath = null;
            gate.notifyAll();
        }
    }

    /** Adds a video, in the seed's form, to the live catalogue (for lists longer than a page). */
    public void addVideo(JsonObject video) {
        api.addVideo(video);
    }

    /** Takes a video out of the live catalogue. */
    public void removeVideo(int id) {
        api.removeVideo(id);
    }

    /** The live seed data (config, version, ads, ...); changes apply to the next request. */
    public JsonObject data() {
        return api.data;
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> query = decodeForm(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            synchronized (gate) {
                while (path.equals(heldPath)) {
                    gate.wait();
                }
            }
            if (path.startsWith("/client/")) {
                api(ex, path, query, body, type);
            } else if (method.equals("POST") && type.startsWith("multipart/form-data")) {
                upload(ex, body, type);
            } else if (method.equals("PUT")) {
                api.files.put(path.substring(1), body);
                ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
                send(ex, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", image(path));
            } else if (path.equals("/media/sample.wav")) {
                send(ex, 200, "audio/wav", wav());
            } else if (path.equals("/media/long.wav")) {
                send(ex, 200, "audio/wav", wav(64000, 6));
            } else if (path.startsWith("/files/") && api.files.containsKey(path.substring(7))) {
                send(ex, 200, mime(path), api.files.get(path.substring(7)));
            } else if (path.equals("/pinyin/video.csv") || path.equals("/pinyin/small.csv")) {
                send(ex, 200, "text/csv; charset=utf-8", api.pinyinCsv(path.contains("small")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/apk/update.apk")) {
                byte[] emptyZip = new byte[22];
                System.arraycopy(new byte[]{'P', 'K', 5, 6}, 0, emptyZip, 0, 4);
                send(ex, 200, "application/vnd.android.package-archive", emptyZip);
            } else if (path.equals("/community/guide")) {
                html(ex, api.guidePage(query));
            } else if (path.startsWith("/h5/") || path.equals("/privacy.html")) {
                String name = path.equals("/privacy.html") ? "privacy" : path.substring(4);
                if (method.equals("POST")) api.feedback(decodeForm(new String(body, StandardCharsets.UTF_8)).getOrDefault("text", ""));
                String page = api.h5(name);
                if (page == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else html(ex, method.equals("POST") ? BackendApi.html("已提交", "感谢您的反馈。", "") : page);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close();
        }
    }

    /** An API call: POST bodies are JSON, GET parameters come in the (unencoded) query. */
    private void api(HttpExchange ex, String path, Map<String, String> query, byte[] body, String type) throws IOException {
        JsonObject params = new JsonObject();
        query.forEach(params::addProperty);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) params.add(e.getKey(), e.getValue());
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(text).forEach(params::addProperty);
        }
        Map<String, String> cookie = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Cookie");
        for (String part : header == null ? new String[0] : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) cookie.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
        }
        JsonObject reply = api.call(path, params, cookie.get("user_id"), cookie.get("sid"));
        if (reply == null) json(ex, 404, BackendApi.obj("code", 404, "msg", "no such endpoint: " + path, "data", ""));
        else json(ex, 200, reply);
    }

    /** The Qiniu-style form upload: fields token, key and file; answers JSON with key and hash. */
    private void upload(HttpExchange ex, byte[] body, String type) throws IOException {
        Map<String, byte[]> parts = multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        String token = new String(parts.getOrDefault("token", new byte[0]), StandardCharsets.UTF_8);
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        ex.getResponseHeaders().set("X-Reqid", "local" + System.nanoTime());
        try {
            json(ex, 200, api.upload(token, key, parts.getOrDefault("file", new byte[0])));
        } catch (BackendApi.ApiError e) {
            json(ex, e.code, BackendApi.obj("error", e.getMessage()));
        }
    }

    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // after the delimiter and its CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0 || start >= body.length) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                int from = headerEnd + 4, to = Math.max(from, next - 2); // the CRLF before the next delimiter
                byte[] value = new byte[to - from];
                System.arraycopy(body, from, value, 0, value.length);
                parts.put(name, value);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s; // an unencoded value holding a bare '%'
        }
    }

    private void json(HttpExchange ex, int status, JsonObject o) throws IOException {
        // {named_base}: the same server under a host name, for clients (the OSS SDK) that treat an IP endpoint apart
        send(ex, status, "application/json; charset=utf-8", BackendApi.GSON.toJson(o).replace("{base}", baseUrl())
                .replace("{named_base}", "http://localhost:" + port()).getBytes(StandardCharsets.UTF_8));
    }

    private void html(HttpExchange ex, String page) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", page.replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String mime(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : p.endsWith(".mp4") ? "video/mp4"
                : p.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
    }

    // ------------------------------------------------------------------------- generated files

    /** A 160x90 placeholder PNG of one solid colour, picked from the path. */
    private synchronized byte[] image(String path) {
        int rgb = COLOURS[Math.abs(path.hashCode() % COLOURS.length)];
        return images.computeIfAbsent(rgb, c -> png(160, 90, c));
    }

    static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Half a second of a soft 440 Hz tone: 8 kHz, 8-bit mono PCM, 4044 bytes. */
    static byte[] wav() {
        return wav(4000, 1);
    }

    /**
     * n samples (8000 a second) in WAV format 1 (PCM, the tone) or 6 (A-law, silence). long.wav is
     * 8 s of A-law: an episode that outlasts the player's 1 s start, and one the test host has no
     * decoder for, so the player runs it on its own clock in step with the device's time.
     */
    static byte[] wav(int n, int format) {
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1));
        b.putInt(16).putShort((short) format).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(n);
        for (int i = 0; i < n; i++) b.put(format == 6 ? (byte) 0xD5 : (byte) (128 + (int) (20 * Math.sin(2 * Math.PI * 440 * i / 8000.0))));
        return b.array();
    }
}
