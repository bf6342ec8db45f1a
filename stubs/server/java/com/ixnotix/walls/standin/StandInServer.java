// A stand-in for the app's server, run on this machine for the start command and the tests.
package com.ixnotix.walls.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    private final File folder;
    private final HttpServer server;
    private final ExecutorService pool;
    private final Gson gson = new Gson();

    private StandInServer(File folder, int port) throws IOException {
        this.folder = folder;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(File folder) throws IOException {
        return new StandInServer(folder, 0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StandInServer s = new StandInServer(folder, port);
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex);
            if (path.equals("/awstart")) {
                json(ex, 200, read("meta.json"));
            } else if (path.equals("/awimages")) {
                awimages(ex, params);
            } else if (path.equals("/moreapps")) {
                JsonArray apps = read("apps.json").getAsJsonArray();
                JsonObject o = new JsonObject();
                o.addProperty("statuscode", apps.size() > 0 ? 1 : 0);
                o.add("data", apps);
                json(ex, 200, o);
            } else if (path.startsWith("/images/") && ex.getRequestMethod().equals("GET")) {
                image(ex, path.substring("/images/".length()), params.get("height"));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void awimages(HttpExchange ex, Map<String, String> params) throws IOException {
        int start, count;
        try {
            start = Integer.parseInt(params.get("start"));
            count = Integer.parseInt(params.get("count"));
        } catch (NumberFormatException e) {
            send(ex, 400, "text/plain", "bad start/count".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The account state is the one meta.json gives: 3 disabled (no page), disabled_ad 1 ads off.
        JsonObject meta = read("meta.json").getAsJsonObject();
        boolean disabled = meta.has("statuscode") && meta.get("statuscode").getAsInt() == 3;
        boolean adsOff = meta.has("disabled_ad") && meta.get("disabled_ad").getAsInt() == 1;
        String[] names = disabled ? new String[0] : imageNames();
        JsonObject o = new JsonObject();
        JsonArray data = new JsonArray();
        boolean ok = start >= 0 && start < names.length;
        o.addProperty("statuscode", disabled ? 3 : !ok ? 0 : adsOff ? 2 : 1);
        o.addProperty("total_count", String.valueOf(names.length));
        for (int i = start; ok && i < names.length && i < (long) start + count; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(i + 1));
            item.addProperty("file", names[i]);
            data.add(item);
        }
        o.add("data", data);
        json(ex, 200, o);
    }

    private void image(HttpExchange ex, String name, String height) throws IOException {
        File f = new File(new File(folder, "images"), name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")
                || !isImage(name) || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase();
        boolean png = lower.endsWith(".png");
        byte[] bytes = Files.readAllBytes(f.toPath());
        int h = 0;
        try {
            if (height != null) h = Integer.parseInt(height);
        } catch (NumberFormatException ignored) {
        }
        if (h > 0) {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
            if (src != null && src.getHeight() != h) {
                int w = Math.max(1, Math.round((float) src.getWidth() * h / src.getHeight()));
                BufferedImage dst = new BufferedImage(w, h,
                        png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
                Graphics2D g = dst.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(src, 0, 0, w, h, null);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(dst, png ? "png" : "jpg", out);
                bytes = out.toByteArray();
            }
        }
        send(ex, 200, png ? "image/png" : "image/jpeg", bytes);
    }

    private String[] imageNames() {
        String[] names = new File(folder, "images").list((d, n) -> isImage(n));
        if (names == null) return new String[0];
        Arrays.sort(names);
        return names;
    }

    private static boolean isImage(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg");
    }

    private JsonElement read(String file) throws IOException {
        String text = new String(Files.readAllBytes(new File(folder, file).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text);
    }

    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        parseInto(map, ex.getRequestURI().getRawQuery());
        if (ex.getRequestMethod().equals("POST")) {
            parseInto(map, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void parseInto(Map<String, String> map, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
