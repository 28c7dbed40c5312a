// Part of the stand-in for the app's REST server, which can't be had.
package com.galsalor.emergency.stub.server;

import static com.galsalor.emergency.stub.server.StandInServer.fail;
import static com.galsalor.emergency.stub.server.StandInServer.ok;
import static com.galsalor.emergency.stub.server.StandInServer.page;
import static com.galsalor.emergency.stub.server.StandInServer.pick;

import com.galsalor.emergency.stub.server.StandInState.Message;
import com.galsalor.emergency.stub.server.StandInState.Point;
import com.galsalor.emergency.stub.server.StandInState.Service;
import com.galsalor.emergency.stub.server.StandInState.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Monitor points (= stores): arming, cameras, service packages and subscriptions, contracts,
 * attachments and the message list.
 */
final class StoreApi {

    private final StandInServer server;
    private final StandInState s;

    StoreApi(StandInServer server) {
        this.server = server;
        this.s = server.state;
    }

    void register() {
        server.auth("monitor/list", (r, u) -> ok("成功", points(u, "id", "name", "imageUrl", "address", "time", "deviceIds", "state")));
        server.auth("monitor/instruction", this::instruction);
        server.auth("store/list", (r, u) -> ok("成功", points(u, "id", "name", "address", "orderid")));
        server.auth("store/detail", (r, u) -> {
            Point p = s.point(u, r.i("storeId", -1));
            return p == null ? fail(404, "门店不存在") : ok("成功", pick(p, "id", "name", "address", "orderid"));
        });
        server.auth("store/cameras", this::cameras);
        server.auth("service/list", (r, u) -> {
            JsonArray a = new JsonArray();
            for (Service sv : s.services.values()) {
                a.add(pick(sv, "serviceId", "serviceName", "servicePrice", "serviceTerm"));
            }
            return ok("成功", a);
        });
        server.auth("service/current", (r, u) -> {
            Point p = s.point(u, r.i("storeId", -1));
            boolean valid = p != null && p.serviceid != 0 && !Req.blank(p.endDate)
                    && !LocalDate.parse(p.endDate).isBefore(LocalDate.now());
            JsonObject data = new JsonObject();
            data.addProperty("serviceid", p == null ? 0 : p.serviceid);
            data.addProperty("state", valid ? 1 : 0);
            return ok("成功", data);
        });
        server.auth("store/contract", (r, u) -> {
            Point p = s.point(u, r.i("storeId", -1));
            return ok("成功", p == null ? null : p.contract);
        });
        server.auth("attachment/list", (r, u) -> {
            Point p = s.point(u, r.i("terminalId", -1));
            JsonArray a = new JsonArray();
            if (p != null) {
                p.attachments.forEach(a::add);
            }
            return bare(a);
        });
        server.auth("attachment/detail", (r, u) -> {
            int id = r.i("attachmentId", -1);
            boolean own = u.points.stream().anyMatch(pid -> s.points.get(pid).attachments.stream()
                    .anyMatch(a -> a.get("enclosureid").getAsInt() == id));
            return own ? bare(new JsonPrimitive(server.baseUrl() + "files/attachment/" + id + ".pdf")) : fail(404, "附件不存在");
        });
        server.auth("message/list", this::messages);
    }

    /** The attachment answers carry only code and data. */
    private static JsonObject bare(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("data", data);
        return o;
    }

    private JsonArray points(User u, String... fields) {
        JsonArray a = new JsonArray();
        for (int id : u.points) {
            a.add(pick(s.points.get(id), fields));
        }
        return a;
    }

    private JsonObject instruction(Req r, User u) {
        Point p = s.point(u, Req.toInt(r.p("monitorId"), -1));
        if (p == null) {
            return fail(404, "监控点不存在");
        }
        if (p.state == 2 || p.state == 3) {
            return fail(400, "设备离线，无法操作");
        }
        int instruction = r.i("instruction", -1);
        int[] states = {5, 4, 6};
        String[] details = {"撤防", "布防", "留守布防"};
        String[] answers = {"撤防成功", "布防成功", "留守成功"};
        if (instruction < 0 || instruction > 2) {
            return fail(400, "未知指令");
        }
        LocalDateTime now = LocalDateTime.now().withNano(0);
        p.state = states[instruction];
        p.time = now.format(StandInState.TIME);
        String device = p.deviceIds.isEmpty() ? "" : p.deviceIds.get(0);
        s.addMessage(p.id, "2", details[instruction], now, "报警主机/" + device, "");
        return ok(answers[instruction]);
    }

    private JsonObject cameras(Req r, User u) {
        Point p = s.point(u, r.i("storeId", -1));
        if (p == null) {
            return fail(404, "门店不存在");
        }
        JsonArray a = new JsonArray();
        for (JsonArray c : p.cameras) {
            JsonObject o = new JsonObject();
            o.addProperty("cameraType", c.get(0).getAsInt());
            o.addProperty("channelNumber", c.get(1).getAsInt());
            o.addProperty("ipAddress", c.get(2).getAsString());
            o.addProperty("username", "admin");
            o.addProperty("userPassword", "admin123");
            o.addProperty("appKey", c.get(0).getAsInt() == 1 ? "ezkey-demo" : "");
            a.add(o);
        }
        return ok("成功", a);
    }

    private JsonObject messages(Req r, User u) {
        LocalDateTime begin;
        LocalDateTime end;
        try {
            begin = time(r.p("beginTime"), 0);
            end = time(r.p("endTime"), 59);
        } catch (DateTimeParseException e) {
            return fail(400, "时间格式错误");
        }
        int type = r.i("type", 0);
        String storeId = Req.blank(r.p("storeId")) || "-1".equals(r.p("storeId").trim()) ? null : r.p("storeId").trim();
        Set<String> storeIds = Req.blank(r.p("storeIds")) ? null
                : Arrays.stream(r.p("storeIds").split(",")).map(String::trim).collect(Collectors.toSet());
        List<Message> list = s.messages.stream()
                .filter(m -> u.points.contains(m.pointId))
                .filter(m -> type < 1 || type > 3 || m.alarmtype.equals(String.valueOf(type)))
                .filter(m -> storeId == null || storeId.equals(String.valueOf(m.pointId)))
                .filter(m -> storeIds == null || storeIds.contains(String.valueOf(m.pointId)))
                .filter(m -> (begin == null || !m.at.isBefore(begin)) && (end == null || !m.at.isAfter(end)))
                .sorted(StandInState.NEWEST_MESSAGE)
                .collect(Collectors.toList());
        return ok("成功", page(list, r, this::message));
    }

    /** "yyyy-MM-dd HH:mm" (seconds taken as given) or "yyyy-MM-dd HH:mm:ss"; blank = open. */
    private static LocalDateTime time(String text, int seconds) {
        if (Req.blank(text)) {
            return null;
        }
        String t = text.trim();
        return LocalDateTime.parse(t.length() == 16 ? t + String.format(":%02d", seconds) : t, StandInState.TIME);
    }

    private JsonObject message(Message m) {
        Point p = s.points.get(m.pointId);
        JsonObject o = new JsonObject();
        o.addProperty("alarmtype", m.alarmtype);
        o.addProperty("alarmdetail", m.alarmdetail);
        o.addProperty("alarmtime", m.alarmtime);
        o.addProperty("deviceInfo", m.deviceInfo);
        o.addProperty("sectorname", m.sectorname);
        o.addProperty("terminalname", p.name);
        o.addProperty("address", p.address);
        o.addProperty("terminalId", p.id);
        return o;
    }
}
