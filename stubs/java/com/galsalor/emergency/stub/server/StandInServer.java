// Part of the stand-in for the app's REST server, which can't be had.
package com.galsalor.emergency.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

/**
 * A small working stand-in for the app's REST server: the endpoints of the app's Retrofit interfaces,
 * answered from an in-memory state seeded from /standin/seed.json. Requests are handled one at a time
 * under {@link #lock}; API answers are JSON with HTTP 200 and the result in "code".
 */
public class StandInServer {

    static final String JSON = "application/json; charset=utf-8";
    static final String EXPIRED = "登录已失效，请重新登录";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Endpoint {
        JsonObject handle(Req r);
    }

    interface UserEndpoint {
        JsonObject handle(Req r, StandInState.User u);
    }

    final StandInState state;
    final ReentrantLock lock = new ReentrantLock();
    private final int port;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService pool;
    // The billing service can't be had: the default stand-in never reports an order as paid.
    volatile PaymentProvider payment = (orderNumber, amount) -> false;
    // The SMS gateway can't be had: the default stand-in only logs the message.
    volatile SmsGateway sms = (phone, text) -> System.out.println("[SMS] " + phone + ": " + text);

    public StandInServer(int port) {
        this.port = port;
        this.state = StandInState.load();
        new AccountApi(this).register();
        new OrderApi(this).register();
        new StoreApi(this).register();
    }

    public void start() {
        try {
            // HttpServer opens a ServerSocketChannel, which sets SO_REUSEADDR on this platform.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("无法在端口 " + port + " 启动替身服务器", e);
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
        }
    }

    public String baseUrl() {
        int p = server != null ? server.getAddress().getPort() : port;
        return "http://127.0.0.1:" + p + "/";
    }

    public void setPaymentProvider(PaymentProvider p) {
        payment = p;
    }

    public void setSmsGateway(SmsGateway g) {
        sms = g;
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 18086);
        s.start();
        System.out.println("stand-in server at " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- routing ----

    void post(String path, Endpoint e) {
        routes.put("POST " + path, e);
    }

    void get(String path, Endpoint e) {
        routes.put("GET " + path, e);
    }

    /** A POST endpoint that needs a live accessToken. */
    void auth(String path, UserEndpoint e) {
        post(path, r -> {
            StandInState.User u = state.tokens.get(r.p("accessToken"));
            return u == null ? fail(401, EXPIRED) : e.handle(r, u);
        });
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Endpoint e = routes.get(ex.getRequestMethod() + " " + path);
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("files/")) {
                serveFile(ex, path.substring("files/".length()));
            } else if (e == null) {
                send(ex, 404, JSON, json(fail(404, "接口不存在")));
            } else {
                Req r = Req.parse(ex);
                JsonObject answer;
                lock.lock();
                try {
                    answer = e.handle(r);
                } finally {
                    lock.unlock();
                }
                send(ex, 200, JSON, json(answer));
            }
        } catch (Exception err) {
            err.printStackTrace();
            try {
                send(ex, 500, JSON, json(fail(500, "服务器内部错误")));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        String type = "application/octet-stream";
        lock.lock();
        try {
            if (name.startsWith("avatar/")) {
                bytes = state.avatars.get(name.substring("avatar/".length()));
                type = "image/jpeg";
            } else if (name.matches("attachment/\\d{1,9}\\.pdf")
                    && state.attachment(Integer.parseInt(name.replaceAll("\\D", ""))) != null) {
                bytes = state.pdf;
                type = "application/pdf";
            }
        } finally {
            lock.unlock();
        }
        if (bytes == null) {
            send(ex, 404, JSON, json(fail(404, "文件不存在")));
        } else {
            send(ex, 200, type, bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] json(JsonObject o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    // ---- answers ----

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject ok(String msg) {
        return fail(200, msg);
    }

    static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = ok(msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    /** The named fields of an object, as Gson writes them. */
    static JsonObject pick(Object source, String... names) {
        JsonObject all = GSON.toJsonTree(source).getAsJsonObject();
        JsonObject o = new JsonObject();
        for (String n : names) {
            o.add(n, all.get(n));
        }
        return o;
    }

    /** One page (0-based "page", "pageSize" default 20) of a list; past the end it is empty. */
    static <T> JsonArray page(List<T> list, Req r, Function<T, JsonObject> shape) {
        int page = Math.max(0, r.i("page", 0));
        int size = r.i("pageSize", 20);
        if (size <= 0) {
            size = 20;
        }
        JsonArray a = new JsonArray();
        for (long i = (long) page * size; i < list.size() && i < (long) (page + 1) * size; i++) {
            a.add(shape.apply(list.get((int) i)));
        }
        return a;
    }
}
