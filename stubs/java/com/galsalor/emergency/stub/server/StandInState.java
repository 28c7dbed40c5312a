// Part of the stand-in for the app's REST server, which can't be had.
package com.galsalor.emergency.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory state of the stand-in server, seeded from /standin/seed.json. Field names of the
 * records are the JSON field names of the app's models, so answers can pick them directly.
 */
final class StandInState {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static final class User {
        String userid;
        String username;
        String password;
        String nickname = "";
        String phone;
        boolean bandWX;
        String userhead = "";
        List<Integer> points = new ArrayList<>();
        transient String uuid;
        transient String registrationId;
        transient String codePhone;
        transient String code;
        transient int avatarCount;
    }

    static final class Service {
        int serviceId;
        String serviceName;
        String servicePrice;
        String serviceTerm;
        int years;
        String introduce;
        String content;
    }

    /** A monitor point, which is also a store (same id). */
    static final class Point {
        int id;
        String name;
        String address;
        String imageUrl = "";
        String time = "";
        int state;
        List<String> deviceIds = new ArrayList<>();
        JsonObject contract;
        List<JsonArray> cameras = new ArrayList<>();      // [cameraType, channelNumber, serial]
        List<JsonObject> attachments = new ArrayList<>();
        int serviceid;                                     // current subscription, 0 = none
        String endDate = "";
        int orderid;                                       // order of the current service, 0 = none
    }

    static final class Order {
        int orderid;
        String ordernumber;
        String servicename;
        String serviceintroduce;
        String orderprice;
        int orderstate;                                    // 0 awaiting payment, 1 paid, 2 closed
        String terminalname;
        String monitorId;
        String servicestartdate = "";
        String serviceenddate = "";
        String creattime;
        String payway = "";
        String tradenumber = "";
        String paytime = "";
        String ordersource = "";
        String buyername = "";
        String serviceContent = "";
        transient String userid;
        transient int serviceId;
    }

    static final class Message {
        int pointId;
        String alarmtype;
        String alarmdetail;
        String alarmtime;
        String deviceInfo;
        String sectorname;
        LocalDateTime at;
        int seq;
    }

    private static final class Seed {
        JsonObject company;
        List<Service> services;
        List<User> users;
        List<Point> points;
        List<JsonArray> orders;                            // [orderid, userid, pointId, serviceId, state, ordernumber, creattime, paytime, tradenumber]
        List<JsonArray> messages;                          // [pointId, alarmtype, alarmdetail, alarmtime, deviceInfo, sectorname]
    }

    static final Comparator<Order> NEWEST_ORDER = Comparator.comparing((Order o) -> o.creattime)
            .thenComparingInt(o -> o.orderid).reversed();
    static final Comparator<Message> NEWEST_MESSAGE = Comparator.comparing((Message m) -> m.at)
            .thenComparingInt(m -> m.seq).reversed();

    final SecureRandom random = new SecureRandom();
    final JsonObject company;
    final Map<Integer, Service> services = new LinkedHashMap<>();
    final List<User> users;
    final Map<Integer, Point> points = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, byte[]> avatars = new HashMap<>();
    final byte[] pdf;
    private int nextOrderId = 1;

    static StandInState load() {
        try (InputStream seed = resource("/standin/seed.json"); InputStream pdf = resource("/standin/attachment.pdf")) {
            return new StandInState(StandInServer.GSON.fromJson(new InputStreamReader(seed, StandardCharsets.UTF_8), Seed.class),
                    pdf.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static InputStream resource(String name) {
        InputStream in = StandInState.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("找不到替身服务器的数据文件 " + name);
        }
        return in;
    }

    private StandInState(Seed seed, byte[] pdf) {
        this.pdf = pdf;
        company = seed.company;
        users = seed.users;
        for (Service s : seed.services) {
            services.put(s.serviceId, s);
        }
        for (Point p : seed.points) {
            points.put(p.id, p);
        }
        for (JsonArray a : seed.orders) {
            User u = userById(a.get(1).getAsString());
            Service s = services.get(a.get(3).getAsInt());
            Order o = addOrder(a.get(0).getAsInt(), u, points.get(a.get(2).getAsInt()), s,
                    a.get(5).getAsString(), a.get(6).getAsString());
            o.orderstate = a.get(4).getAsInt();
            if (o.orderstate == 1) {
                markPaid(o, u, s, LocalDateTime.parse(a.get(7).getAsString(), TIME), a.get(8).getAsString());
            }
        }
        for (JsonArray a : seed.messages) {
            addMessage(a.get(0).getAsInt(), a.get(1).getAsString(), a.get(2).getAsString(),
                    LocalDateTime.parse(a.get(3).getAsString(), TIME), a.get(4).getAsString(), a.get(5).getAsString());
        }
    }

    User userById(String id) {
        return users.stream().filter(u -> u.userid.equals(id)).findFirst().orElse(null);
    }

    User userByName(String name) {
        return users.stream().filter(u -> u.username.equals(name)).findFirst().orElse(null);
    }

    /** The user's own point, or null. */
    Point point(User u, int id) {
        return u.points.contains(id) ? points.get(id) : null;
    }

    /** The user's own order, or null. */
    Order order(User u, int id) {
        return orders.stream().filter(o -> o.orderid == id && o.userid.equals(u.userid)).findFirst().orElse(null);
    }

    /** The attachment with that id, or null. */
    JsonObject attachment(int id) {
        for (Point p : points.values()) {
            for (JsonObject a : p.attachments) {
                if (a.get("enclosureid").getAsInt() == id) {
                    return a;
                }
            }
        }
        return null;
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    String newOrderNumber(LocalDateTime now) {
        String stamp = "DD" + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        while (true) {
            String n = stamp + digits(3);
            if (orders.stream().noneMatch(o -> o.ordernumber.equals(n))) {
                return n;
            }
        }
    }

    /** A new order awaiting payment. */
    Order addOrder(int id, User u, Point p, Service s, String number, String creattime) {
        Order o = new Order();
        o.orderid = id > 0 ? id : nextOrderId;
        o.ordernumber = number;
        o.servicename = s.serviceName;
        o.serviceintroduce = s.introduce;
        o.orderprice = s.servicePrice;
        o.terminalname = p.name;
        o.monitorId = String.valueOf(p.id);
        o.creattime = creattime;
        o.userid = u.userid;
        o.serviceId = s.serviceId;
        nextOrderId = Math.max(nextOrderId, o.orderid + 1);
        orders.add(o);
        return o;
    }

    static void markPaid(Order o, User u, Service s, LocalDateTime paidAt, String tradenumber) {
        o.orderstate = 1;
        o.payway = "在线支付";
        o.ordersource = "在线支付";
        o.tradenumber = tradenumber;
        o.paytime = paidAt.format(TIME);
        o.buyername = u.username;
        o.servicestartdate = paidAt.toLocalDate().format(DAY);
        o.serviceenddate = paidAt.toLocalDate().plusYears(s.years).format(DAY);
        o.serviceContent = s.content;
    }

    void addMessage(int pointId, String type, String detail, LocalDateTime at, String deviceInfo, String sectorname) {
        Message m = new Message();
        m.pointId = pointId;
        m.alarmtype = type;
        m.alarmdetail = detail;
        m.at = at;
        m.alarmtime = at.format(TIME);
        m.deviceInfo = deviceInfo;
        m.sectorname = sectorname;
        m.seq = messages.size();
        messages.add(m);
    }
}
