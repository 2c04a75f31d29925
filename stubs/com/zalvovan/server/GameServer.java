/*
 * Stand-in for the SDK's game server, not the real one: a small HTTP server on a free loopback
 * port. It answers the SDK's constants, sign-in, the notice count and list page, and takes the
 * kit log and the crash uploader's reports, keeping every request body it received.
 */
package com.zalvovan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class GameServer {
    private final HttpServer server;
    private final String url;
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private int playerCount = 0;

    /** The notices the list page and the count are computed from, one title each. */
    public final List<String> notices = new CopyOnWriteArrayList<>();
    public volatile int rtnCode = 0;
    /** The constant "skipCount"; null leaves it out. */
    public volatile String skipCount = null;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return url;
    }

    /** The bodies received at a path (crash reports decoded), oldest first. */
    public List<String> received(String path) {
        List<String> bodies = received.get(path);
        return bodies == null ? new ArrayList<String>() : bodies;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (path.startsWith("/crash/")) {
            body = decode(body);
        }
        String query = exchange.getRequestURI().getRawQuery();
        received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>())
                .add(query == null ? body : query + (body.isEmpty() ? "" : "\n" + body));
        String type = "application/json";
        String answer;
        try {
            if (path.equals("/constants")) {
                JSONObject constants = new JSONObject()
                        .put("noticeUrl", url + "/notice")
                        .put("webviewUrl", url + "/webview")
                        .put("gameInfoUrl", url + "/gameinfo")
                        .put("signInUrl", url + "/signin");
                if (skipCount != null) {
                    constants.put("skipCount", skipCount);
                }
                answer = constants.toString();
            } else if (path.equals("/signin")) {
                String playerID = body.isEmpty() ? "" : new JSONObject(body).optString("playerID");
                if (playerID.isEmpty()) {
                    playerID = "player" + (++playerCount);
                }
                answer = new JSONObject().put("playerID", playerID).toString();
            } else if (path.startsWith("/webview/") && path.endsWith("/count")) {
                answer = new JSONObject().put("rtnCode", rtnCode).put("totalCount", notices.size()).toString();
            } else if (path.startsWith("/notice/") && path.endsWith("/list")) {
                type = "text/html";
                StringBuilder page = new StringBuilder("<html><body><ul>");
                for (String notice : notices) {
                    page.append("<li>").append(notice).append("</li>");
                }
                answer = page.append("</ul></body></html>").toString();
            } else {
                answer = "{}";
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Reverses the crash uploader's encoding: Base64, then gzip. */
    private static String decode(String body) throws IOException {
        byte[] zipped = Base64.getMimeDecoder().decode(body.trim());
        return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(zipped))), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) > -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }
}
