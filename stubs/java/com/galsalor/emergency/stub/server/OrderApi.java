// Part of the stand-in for the app's REST server, which can't be had.
package com.galsalor.emergency.stub.server;

import static com.galsalor.emergency.stub.server.StandInServer.EXPIRED;
import static com.galsalor.emergency.stub.server.StandInServer.fail;
import static com.galsalor.emergency.stub.server.StandInServer.ok;
import static com.galsalor.emergency.stub.server.StandInServer.page;
import static com.galsalor.emergency.stub.server.StandInServer.pick;

import com.galsalor.emergency.stub.server.StandInState.Order;
import com.galsalor.emergency.stub.server.StandInState.Point;
import com.galsalor.emergency.stub.server.StandInState.Service;
import com.galsalor.emergency.stub.server.StandInState.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The user's orders: lists, search, detail, creating an order and paying it through the PaymentProvider.
 */
final class OrderApi {

    private final StandInServer server;
    private final StandInState s;

    OrderApi(StandInServer server) {
        this.server = server;
        this.s = server.state;
    }

    void register() {
        server.auth("order/list", (r, u) -> ok("成功", page(orders(u, r.p("OrderType"), null), r, OrderApi::brief)));
        server.auth("order/search", (r, u) -> ok("成功", page(orders(u, r.p("OrderType"), r.p("Content")), r, OrderApi::brief)));
        server.post("api/orders", r -> {
            User u = s.userByName(r.p("userName"));
            return u == null ? fail(401, EXPIRED) : ok("成功", page(orders(u, r.p("orderStatus"), search(r)), r, OrderApi::brief));
        });
        server.auth("order/detail", (r, u) -> {
            Order o = s.order(u, r.i("orderId", -1));
            return o == null ? fail(404, "订单不存在") : ok("成功", pick(o, "orderid", "terminalname", "orderstate", "servicename",
                    "serviceintroduce", "orderprice", "servicestartdate", "serviceenddate", "ordernumber", "payway",
                    "tradenumber", "paytime", "creattime"));
        });
        server.auth("service/order", (r, u) -> {
            Order o = s.order(u, r.i("orderId", -1));
            return o == null ? fail(404, "订单不存在") : ok("成功", pick(o, "servicename", "terminalname", "servicestartdate",
                    "serviceenddate", "ordernumber", "ordersource", "tradenumber", "paytime", "orderprice", "buyername",
                    "serviceContent"));
        });
        server.auth("order/create", this::create);
        server.auth("order/pay", this::pay);
    }

    static JsonObject brief(Order o) {
        return pick(o, "orderid", "ordernumber", "servicename", "orderprice", "orderstate", "terminalname", "creattime");
    }

    /** The user's orders, newest first; state "-1", "", null or no number = all; keyword matches number, service or point name. */
    private List<Order> orders(User u, String state, String keyword) {
        int wanted = Req.toInt(state, -1);
        return s.orders.stream()
                .filter(o -> o.userid.equals(u.userid) && (wanted == -1 || o.orderstate == wanted))
                .filter(o -> Req.blank(keyword) || o.ordernumber.contains(keyword) || o.servicename.contains(keyword)
                        || o.terminalname.contains(keyword))
                .sorted(StandInState.NEWEST_ORDER)
                .collect(Collectors.toList());
    }

    /** "search" of the JSON body of api/orders, or null. */
    private static String search(Req r) {
        try {
            JsonElement body = new JsonParser().parse(new String(r.body, StandardCharsets.UTF_8));
            JsonElement search = body.isJsonObject() ? body.getAsJsonObject().get("search") : null;
            return search == null || search.isJsonNull() ? null : search.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject create(Req r, User u) {
        Service sv = s.services.get(r.i("serviceId", -1));
        if (sv == null) {
            return fail(404, "套餐不存在");
        }
        Point p = s.point(u, r.i("monitorId", -1));
        if (p == null) {
            return fail(404, "监控点不存在");
        }
        LocalDateTime now = LocalDateTime.now();
        Order o = s.addOrder(0, u, p, sv, s.newOrderNumber(now), now.format(StandInState.TIME));
        return ok("下单成功", brief(o));
    }

    private JsonObject pay(Req r, User u) {
        Order o = s.order(u, r.i("orderId", -1));
        if (o == null) {
            return fail(404, "订单不存在");
        }
        if (o.orderstate != 0) {
            return fail(400, "订单不是待支付状态");
        }
        boolean paid;
        server.lock.unlock();                   // the provider may take its time or call back
        try {
            paid = server.payment.pay(o.ordernumber, o.orderprice);
        } finally {
            server.lock.lock();
        }
        if (!paid) {
            return fail(402, "支付未完成");
        }
        if (o.orderstate != 0) {
            return fail(400, "订单不是待支付状态");
        }
        Service sv = s.services.get(o.serviceId);
        StandInState.markPaid(o, u, sv, LocalDateTime.now(), s.digits(20));
        Point p = s.points.get(Integer.parseInt(o.monitorId));
        p.serviceid = sv.serviceId;
        p.endDate = o.serviceenddate;
        p.orderid = o.orderid;
        return ok("支付成功");
    }
}
