package com.zensatra.host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zensatra.common.utils.Utils;
import com.zensatra.h5.JZAPI;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Stand-in for the game's server behind JZAPI.API_JZYX, on 127.0.0.1 at a free port. It answers
 * sdk/device/init (device number, menu URL, tab pages), the menu URL s/um (hide window and unread
 * counts of each menu), auth/binding and log/report. client() is an OkHttp client that sends the
 * requests for the API host here, for HttpClient.initClient.
 */
public final class GameServer {
    private static GameServer sInstance;

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final AtomicInteger devices = new AtomicInteger();
    private final Map<String, Map<String, Integer>> unread = new ConcurrentHashMap<>();
    private final Set<String> boundCodes = ConcurrentHashMap.newKeySet();
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    /** The one server of this process, started on the first call. */
    public static synchronized GameServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new GameServer();
        }
        return sInstance;
    }

    private GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public OkHttpClient client() {
        final String apiHost = HttpUrl.get(JZAPI.API_JZYX).host();
        final int port = server.getAddress().getPort();
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            if (request.url().host().equals(apiHost)) {
                HttpUrl local = request.url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
                request = request.newBuilder().url(local).build();
            }
            return chain.proceed(request);
        }).build();
    }

    /** The reports received on log/report, each with its event, type and data. */
    public List<Map<String, String>> reports() {
        return reports;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = Utils.getUrlParams("?" + body);
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer = new LinkedHashMap<>();
        int httpStatus = 200;
        switch (path) {
            case "/sdk/device/init":
                deviceInit(form, answer);
                break;
            case "/s/um":
                userMenu(form, answer);
                break;
            case "/auth/binding":
                httpStatus = binding(form, answer);
                break;
            case "/log/report":
                reports.add(form);
                answer.put("statusCode", 200);
                break;
            default:
                httpStatus = 404;
                answer.put("statusCode", 404);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void deviceInit(Map<String, String> form, Map<String, Object> answer) {
        String gid = form.getOrDefault("gid", "");
        if (gid.isEmpty()) {
            answer.put("statusCode", 400);
            answer.put("message", "gid required");
            return;
        }
        String deviceno = form.getOrDefault(JZAPI.SAVE_DATA_KEY_DEVICENO, "");
        if (deviceno.isEmpty()) {
            deviceno = "JZ" + (100001 + devices.getAndIncrement());
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deviceno", deviceno);
        data.put("url", JZAPI.USER_MENU);
        answer.put("statusCode", 200);
        answer.put("data", data);
        answer.put("fpages", List.of(
                page("我的", "message", "message", "h5sdk/user.html", ""),
                page("红包", "hongbao", "hb", "h5sdk/hb.html", "hb")));
    }

    private static Map<String, Object> page(String title, String menu, String res, String path, String type) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (String key : new String[]{"gid", "uid", "username", "ctype"}) {
            params.put(key, "");
        }
        params.put("type", type);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("title", title);
        page.put("menu", menu);
        page.put("res", res);
        page.put("url", JZAPI.API_JZYX + path);
        page.put("params", params);
        return page;
    }

    /** The unread count of each menu for a user; a new user starts with one red packet. */
    public Map<String, Integer> unread(String uid) {
        return unread.computeIfAbsent(uid, id -> {
            Map<String, Integer> start = new ConcurrentHashMap<>();
            start.put("hongbao", 1);
            start.put("message", 0);
            return start;
        });
    }

    /** The menu state of a user: the hide window is one day. */
    private void userMenu(Map<String, String> form, Map<String, Object> answer) {
        Map<String, Integer> counts = unread(form.getOrDefault("uid", ""));
        List<Map<String, Object>> menus = new ArrayList<>();
        int anyUnread = 0;
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            Map<String, Object> menu = new LinkedHashMap<>();
            menu.put("menu", count.getKey());
            menu.put("red_num", count.getValue());
            menu.put("reduce_num", 0);
            menu.put("is_show_red", count.getValue() > 0 ? 1 : 0);
            menus.add(menu);
            anyUnread |= count.getValue() > 0 ? 1 : 0;
        }
        answer.put("statusCode", 200);
        answer.put("message", "成功");
        answer.put("hide_day", "86400");
        answer.put("is_show_red", anyUnread);
        answer.put("menus", menus);
    }

    /** A request without a code is refused; a code binds once. */
    private int binding(Map<String, String> form, Map<String, Object> answer) {
        String code = form.getOrDefault("code", "");
        if (code.isEmpty()) {
            answer.put("statusCode", 400);
            answer.put("message", "code required");
            return 400;
        }
        boolean added = boundCodes.add(code);
        answer.put("statusCode", added ? 200 : 409);
        answer.put("message", added ? "绑定成功" : "该微信已绑定");
        return 200;
    }
}
