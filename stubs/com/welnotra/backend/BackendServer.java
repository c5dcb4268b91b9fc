// Stand-in for the service's backend server (it cannot be had here): an HTTP server on this
// machine's loopback that does the work behind what the app asks, in the JSON form the app reads,
// {"ok": ..., "data": ...}: the app version check, the VOD contents and their play counts, and
// the wallet's orders and their payment.
package com.welnotra.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class BackendServer {
    public static final String CURRENT_VERSION = "1.2.0";

    /**
     * The VOD contents: id to media URL.
     */
    public static final Map<Long, String> CONTENTS = Map.of(
            1L, "https://media.welnotra.example/vod/1/intro.mp4",
            2L, "https://media.welnotra.example/vod/2/live.m3u8",
            3L, "https://media.welnotra.example/vod/3/talk.webm");

    private final HttpServer server;
    private final String currentVersion;
    private final Map<Long, Integer> playCounts = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final List<String> moids = new CopyOnWriteArrayList<>();
    private final AtomicInteger lastOrder = new AtomicInteger();

    private static class Order {
        final String store;
        final int cash, point, bonus;
        String tid;

        Order(String store, int cash, int point, int bonus) {
            this.store = store;
            this.cash = cash;
            this.point = point;
            this.bonus = bonus;
        }
    }

    /**
     * Starts serving on the loopback port given (0 for any free one); the version check answers
     * true only for currentVersion.
     */
    public BackendServer(int port, String currentVersion) throws IOException {
        this.currentVersion = currentVersion;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getURI() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPlayCount(long contentsId) {
        return playCounts.getOrDefault(contentsId, 0);
    }

    /**
     * The order ids handed out, oldest first.
     */
    public List<String> getMoids() {
        return moids;
    }

    /**
     * The payment's transaction id once the order is paid, else null.
     */
    public String getPaidTid(String moid) {
        Order order = orders.get(moid);
        return order == null ? null : order.tid;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        int status = 200;
        String body;
        try {
            JSONObject answer = new JSONObject();
            if (path.equals("/ajax/version")) {
                answer.put("ok", true).put("data", currentVersion.equals(query.get("version")));
            } else if (path.equals("/ajax/contents")) {
                String mediaUrl = CONTENTS.get(Long.parseLong(query.get("contentsId")));
                answer.put("ok", mediaUrl != null);
                if (mediaUrl != null) {
                    answer.put("data", new JSONObject().put("mediaUrl", mediaUrl));
                }
            } else if (path.equals("/ajax/add/playCount")) {
                answer.put("ok", true).put("data", playCounts.merge(Long.parseLong(query.get("contentsId")), 1, Integer::sum));
            } else if (path.startsWith("/wallet/payment/moid/")) {
                // /wallet/payment/moid/{AOS|ONESTORE}/{cash}/{point}/{bonus}
                String[] parts = path.substring("/wallet/payment/moid/".length()).split("/");
                if (parts.length != 4 || !(parts[0].equals("AOS") || parts[0].equals("ONESTORE"))) {
                    throw new IllegalArgumentException(path);
                }
                String moid = parts[0] + String.format("%08d", lastOrder.incrementAndGet());
                orders.put(moid, new Order(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
                moids.add(moid);
                answer.put("ok", true).put("data", new JSONObject().put("moid", moid));
            } else if (path.equals("/wallet/payment/mobilePaymentV2") && exchange.getRequestMethod().equals("POST")) {
                JSONObject payment = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer.put("ok", pay(payment.getString("order_no"), payment.getString("tid")));
            } else if (path.equals("/wallet/payment/mobilePayment")) {
                answer.put("ok", pay(query.get("order_no"), query.get("tid")));
            } else {
                status = 404;
                answer.put("ok", false);
            }
            body = answer.toString();
        } catch (Exception e) {
            status = 400;
            body = "{\"ok\":false}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Marks a known, unpaid order paid with the payment's transaction id; false for any other.
     */
    private synchronized boolean pay(String moid, String tid) {
        Order order = orders.get(moid);
        if (order == null || order.tid != null || tid == null || tid.isEmpty()) {
            return false;
        }
        order.tid = tid;
        return true;
    }
}
