// Part of the server stand-in: after buying. Order lists by status (online and picked up in the
// shop), the detail and the actions each order allows (cancel, delete, confirm receipt, pick up),
// shipping tracking, reviews, and after-sales requests.
package com.belroria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.belroria.server.Shop.money;
import static com.belroria.server.Shop.num;
import static com.belroria.server.Shop.rows;
import static com.belroria.server.Shop.userId;

final class OrderCare {
    private OrderCare() {
    }

    /** order_status: 0 placed, 1 shipped, 2 received or picked up, 3 cancelled, 4 all reviewed. */
    static final int PLACED = 0, SHIPPED = 1, RECEIVED = 2, CANCELLED = 3, DONE = 4;

    static final String[] RETURN_TYPES = {"仅退款", "退货退款", "换货"};

    static void register(final StandInServer server) {
        final Store store = server.store;

        // Online orders by type (WAITPAY, WAITSEND, WAITRECEIVE, WAITCCOMMENT, "" all), or with
        // order_type=offline the shop pick-up orders by offline_status; newest first, paged.
        server.on("getMyOrderList", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            final boolean offline = "offline".equals(r.param("order_type"));
            final String type = offline ? r.param("offline_status") : r.param("type");
            List<JsonObject> list = rows(store, "orders", o -> o.get("user_id").getAsInt() == userId(r)
                    && o.get("deleted").getAsInt() == 0 && (o.get("is_offline").getAsInt() == 1) == offline
                    && ofType(o, type));
            Collections.reverse(list);
            List<JsonObject> views = new ArrayList<>();
            for (JsonObject order : list) {
                views.add(view(order));
            }
            return Api.ok(Shop.page(views, r, "per", 20));
        });

        server.on("getOrderDetail", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject order = Orders.order(store, r.param("id"), userId(r));
            if (order == null) {
                return Api.fail("订单不存在");
            }
            JsonObject data = new JsonObject();
            data.add("order_info", view(order));
            return Api.ok(data);
        });

        server.on("cancelOrder", r -> act(store, r, "id", o -> button(o, "cancel_btn"), "该订单不能取消", o -> {
            o.addProperty("order_status", CANCELLED);
            String why = "取消订单" + o.get("order_sn").getAsString() + "退回";
            Orders.spend(store, o.get("user_id").getAsInt(), "points", o.get("integral").getAsInt(), why);
            Orders.spend(store, o.get("user_id").getAsInt(), "wabi", num(o, "coin"), why);
            Orders.spend(store, o.get("user_id").getAsInt(), "money", num(o, "user_money"), why);
            JsonObject coupon = store.find("coupons", "coupon_id", o.get("coupon_id").getAsString());
            if (coupon != null) {
                coupon.addProperty("status", 0);
                coupon.remove("order_id");
            }
            for (JsonElement element : o.getAsJsonArray("goods_list")) {
                JsonObject line = element.getAsJsonObject();
                JsonObject goods = store.find("goods", "goods_id", line.get("goods_id").getAsString());
                if (goods != null) {
                    goods.addProperty("store_count", goods.get("store_count").getAsInt() + line.get("goods_num").getAsInt());
                    goods.addProperty("sales_sum", Math.max(0, goods.get("sales_sum").getAsInt() - line.get("goods_num").getAsInt()));
                }
            }
        }));

        // A deleted order leaves the lists; its detail still opens.
        server.on("deleteOrder", r -> {
            JsonObject order = r.user == null ? null : Orders.order(store, r.param("id"), userId(r));
            if (order != null && order.get("deleted").getAsInt() == 1) {
                return Api.fail("该订单已删除");
            }
            return act(store, r, "id", o -> o.get("order_status").getAsInt() == CANCELLED,
                    "只能删除已取消的订单", o -> o.addProperty("deleted", 1));
        });

        server.on("receiverOrder", r -> act(store, r, "id", o -> button(o, "receive_btn"), "该订单不能确认收货", o -> {
            o.addProperty("order_status", RECEIVED);
            o.addProperty("confirm_time", Shop.now());
        }));

        server.on("pickOrder", r -> act(store, r, "order_id", o -> button(o, "picking_btn"), "该订单不能提货", o -> {
            o.addProperty("order_status", RECEIVED);
            o.addProperty("confirm_time", Shop.now());
        }));

        // An order not shipped yet answers with no carrier and no steps.
        server.on("getOrderTransport", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject order = Orders.order(store, r.param("order_id"), userId(r));
            if (order == null) {
                return Api.fail("订单不存在");
            }
            JsonObject data = new JsonObject();
            data.add("shipping_name", order.get("shipping_name"));
            data.add("shipping_number", order.get("shipping_number"));
            JsonArray steps = order.getAsJsonArray("track").deepCopy();
            data.add("info", steps);
            return Api.ok(data);
        });

        // The goods of received orders: status -1 all, 0 not reviewed, 1 reviewed.
        server.on("getCommentOrderList", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            int status = r.intParam("status", -1);
            List<JsonObject> lines = new ArrayList<>();
            List<JsonObject> orders = rows(store, "orders", o -> o.get("user_id").getAsInt() == userId(r)
                    && o.get("deleted").getAsInt() == 0 && o.get("order_status").getAsInt() >= RECEIVED
                    && o.get("order_status").getAsInt() != CANCELLED);
            Collections.reverse(orders);
            for (JsonObject order : orders) {
                for (JsonElement line : order.getAsJsonArray("goods_list")) {
                    if (status == -1 || line.getAsJsonObject().get("is_comment").getAsInt() == status) {
                        lines.add(line.getAsJsonObject());
                    }
                }
            }
            return Api.ok(Shop.page(lines, r, "per", 20));
        });

        server.on("addComment", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject order = Orders.order(store, r.param("order_id"), userId(r));
            JsonObject line = order == null ? null : line(order, "goods_id", r.param("goods_id"));
            if (line == null) {
                return Api.fail("订单不存在");
            }
            int status = order.get("order_status").getAsInt();
            if (status != RECEIVED && status != DONE) {
                return Api.fail("确认收货后才能评价");
            }
            if (line.get("is_comment").getAsInt() == 1) {
                return Api.fail("该商品已评价");
            }
            if (r.param("content").trim().isEmpty()) {
                return Api.fail("请填写评价");
            }
            // The stars come as the rating bar's float text, "4.0".
            int[] ranks = new int[3];
            String[] names = {"goods_rank", "service_rank", "deliver_rank"};
            for (int i = 0; i < names.length; i++) {
                ranks[i] = (int) Math.round(Shop.num(r.param(names[i])));
                if (ranks[i] < 1 || ranks[i] > 5) {
                    return Api.fail("评分应为1到5星");
                }
            }
            boolean hidden = "1".equals(r.param("hide_username"));
            JsonObject comment = new JsonObject();
            comment.addProperty("comment_id", store.nextId("goods_comments", "comment_id"));
            comment.add("goods_id", line.get("goods_id"));
            comment.add("order_id", order.get("order_id"));
            comment.addProperty("user_id", userId(r));
            comment.addProperty("nickname", hidden ? "匿名用户" : Shop.text(r.user, "nickname"));
            comment.addProperty("content", r.param("content").trim());
            comment.addProperty("goods_rank", ranks[0]);
            comment.addProperty("service_rank", ranks[1]);
            comment.addProperty("deliver_rank", ranks[2]);
            comment.add("img", Shop.uploads(server, r, "comment_img_file"));
            comment.addProperty("add_time", Shop.now());
            store.table("goods_comments").add(comment);
            line.addProperty("is_comment", 1);
            boolean all = true;
            for (JsonElement one : order.getAsJsonArray("goods_list")) {
                all &= one.getAsJsonObject().get("is_comment").getAsInt() == 1;
            }
            if (all) {
                order.addProperty("order_status", DONE);
            }
            return Api.ok(null, "评价成功");
        });

        // The form for an after-sales request on one ordered product (rec_id).
        server.on("returnBeforeOrder", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject line = ownLine(store, r.param("order_goods_id"), userId(r));
            if (line == null) {
                return Api.fail("订单商品不存在");
            }
            JsonObject data = new JsonObject();
            JsonArray types = new JsonArray();
            for (String type : RETURN_TYPES) {
                types.add(type);
            }
            data.add("return_type", types);
            data.addProperty("shop_info_address", "广东省深圳市南山区科技园贝乐售后中心（请勿寄到付件）");
            data.add("goods", line);
            return Api.ok(data);
        });

        server.on("returnOrder", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject line = ownLine(store, r.param("order_goods_id"), userId(r));
            if (line == null) {
                return Api.fail("订单商品不存在");
            }
            JsonObject order = store.find("orders", "order_id", line.get("order_id").getAsString());
            if (!button(order, "return_btn")) {
                return Api.fail("该订单不能申请售后");
            }
            int type = r.intParam("type", -1);
            if (type < 0 || type >= RETURN_TYPES.length) {
                return Api.fail("请选择服务类型");
            }
            int count = r.intParam("goods_num", 0);
            if (count < 1 || count > line.get("goods_num").getAsInt()) {
                return Api.fail("申请数量不正确");
            }
            if (r.param("reason").trim().isEmpty()) {
                return Api.fail("请描述详细问题");
            }
            for (JsonObject old : rows(store, "returns", x -> x.get("rec_id").getAsInt() == line.get("rec_id").getAsInt())) {
                if (old.get("status").getAsInt() >= 0 && old.get("status").getAsInt() < 3) {
                    return Api.fail("该商品已申请售后，请勿重复提交");
                }
            }
            JsonObject request = new JsonObject();
            request.addProperty("id", store.nextId("returns", "id"));
            request.addProperty("user_id", userId(r));
            request.add("order_id", order.get("order_id"));
            request.add("order_sn", order.get("order_sn"));
            request.add("rec_id", line.get("rec_id"));
            request.add("goods_id", line.get("goods_id"));
            request.addProperty("type", type);
            request.addProperty("goods_num", count);
            request.addProperty("is_receive", r.intParam("is_receive", 0));
            request.addProperty("reason", r.param("reason").trim());
            request.addProperty("remark", "");
            request.add("imgs", Shop.uploads(server, r, "return_imgs"));
            request.addProperty("status", 0);
            request.addProperty("addtime", Shop.now());
            store.table("returns").add(request);
            return Api.ok(request.get("id").getAsString(), "提交成功");
        });

        server.on("getBuyedServiceList", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject request : rows(store, "returns", x -> x.get("user_id").getAsInt() == userId(r))) {
                JsonObject goods = store.find("goods", "goods_id", request.get("goods_id").getAsString());
                JsonObject item = new JsonObject();
                item.add("id", request.get("id"));
                item.add("goods_name", goods.get("goods_name"));
                item.add("thumb", goods.get("thumb"));
                item.addProperty("status_desc", returnStatus(request));
                item.addProperty("addtime", request.get("addtime").getAsString());
                item.addProperty("cancel_btn", request.get("status").getAsInt() == 0 ? 1 : 0);
                item.addProperty("receive_btn", canReceive(request) ? 1 : 0);
                list.add(item);
            }
            Collections.reverse(list);
            return Api.ok(Shop.page(list, r, "per", 10));
        });

        server.on("DetailReturn", r -> {
            JsonObject request = ownReturn(store, r);
            if (request == null) {
                return r.user == null ? Api.notSignedIn() : Api.fail("售后单不存在");
            }
            JsonObject goods = store.find("goods", "goods_id", request.get("goods_id").getAsString());
            JsonObject data = request.deepCopy();
            data.addProperty("status_desc", returnStatus(request));
            data.addProperty("type_desc", RETURN_TYPES[request.get("type").getAsInt()]);
            JsonObject about = new JsonObject();
            about.add("goods_name", goods.get("goods_name"));
            about.add("shop_price", goods.get("shop_price"));
            about.add("thumb", goods.get("thumb"));
            data.add("goods", about);
            return Api.ok(data);
        });

        server.on("cancelReturn", r -> {
            JsonObject request = ownReturn(store, r);
            if (request == null) {
                return r.user == null ? Api.notSignedIn() : Api.fail("售后单不存在");
            }
            if (request.get("status").getAsInt() != 0) {
                return Api.fail("该售后单当前不能取消");
            }
            request.addProperty("status", -1);
            return Api.ok(null, "取消成功");
        });

        // Confirms receipt of the goods the shop sent back for an exchange.
        server.on("receiveReturn", r -> {
            JsonObject request = ownReturn(store, r);
            if (request == null) {
                return r.user == null ? Api.notSignedIn() : Api.fail("售后单不存在");
            }
            if (!canReceive(request)) {
                return Api.fail("商家尚未发货");
            }
            request.addProperty("status", 3);
            return Api.ok(null, "确认收货");
        });
    }

    private interface Rule {
        boolean allows(JsonObject order);
    }

    private interface Change {
        void apply(JsonObject order);
    }

    /** An action on one of the user's orders, done when the rule allows it, else refused. */
    private static JsonObject act(Store store, StandInServer.Request r, String key, Rule rule, String refusal, Change change) {
        if (r.user == null) {
            return Api.notSignedIn();
        }
        JsonObject order = Orders.order(store, r.param(key), userId(r));
        if (order == null) {
            return Api.fail("订单不存在");
        }
        if (!rule.allows(order)) {
            return Api.fail(refusal);
        }
        change.apply(order);
        return Api.ok(null);
    }

    private static boolean ofType(JsonObject o, String type) {
        int status = o.get("order_status").getAsInt();
        boolean paid = o.get("pay_status").getAsInt() == 1;
        switch (type) {
            case "WAITPAY":
                return status == PLACED && !paid;
            case "WAITSEND":
                return status == PLACED && paid;
            case "WAITRECEIVE":
                return o.get("is_offline").getAsInt() == 1 ? status == PLACED && paid : status == SHIPPED;
            case "WAITCCOMMENT":
                return status == RECEIVED;
            default:
                return true;
        }
    }

    private static boolean button(JsonObject order, String name) {
        return view(order).get(name).getAsInt() == 1;
    }

    /** The order as the lists and the detail show it: its state in words and the actions it allows. */
    static JsonObject view(JsonObject o) {
        JsonObject v = o.deepCopy();
        int status = o.get("order_status").getAsInt();
        boolean paid = o.get("pay_status").getAsInt() == 1;
        boolean offline = o.get("is_offline").getAsInt() == 1;
        String desc;
        if (status == CANCELLED) {
            desc = "已取消";
        } else if (!paid) {
            desc = "待支付";
        } else if (status == PLACED) {
            desc = offline ? "待提货" : "待发货";
        } else if (status == SHIPPED) {
            desc = "待收货";
        } else if (status == RECEIVED) {
            desc = offline ? "已提货" : "待评价";
        } else {
            desc = "已完成";
        }
        v.addProperty("order_status_desc", desc);
        v.addProperty("cancel_btn", status == PLACED && !paid ? 1 : 0);
        v.addProperty("pay_btn", status == PLACED && !paid ? 1 : 0);
        v.addProperty("receive_btn", status == SHIPPED && !offline ? 1 : 0);
        v.addProperty("shipping_btn", !offline && (status == SHIPPED || status == RECEIVED || status == DONE) ? 1 : 0);
        v.addProperty("picking_btn", offline && paid && status == PLACED ? 1 : 0);
        v.addProperty("return_btn", paid && (status == SHIPPED || status == RECEIVED || status == DONE) ? 1 : 0);
        int count = 0;
        for (JsonElement line : o.getAsJsonArray("goods_list")) {
            count += line.getAsJsonObject().get("goods_num").getAsInt();
        }
        v.addProperty("count_goods_num", count);
        v.remove("track");
        return v;
    }

    private static JsonObject line(JsonObject order, String key, String value) {
        for (JsonElement line : order.getAsJsonArray("goods_list")) {
            if (line.getAsJsonObject().get(key).getAsString().equals(value)) {
                return line.getAsJsonObject();
            }
        }
        return null;
    }

    /** The ordered product with that rec_id, when its order is the user's. */
    private static JsonObject ownLine(Store store, String recId, int userId) {
        for (JsonObject order : rows(store, "orders", o -> o.get("user_id").getAsInt() == userId)) {
            JsonObject line = line(order, "rec_id", recId);
            if (line != null) {
                return line;
            }
        }
        return null;
    }

    private static JsonObject ownReturn(Store store, StandInServer.Request r) {
        JsonObject request = store.find("returns", "id", r.param("id"));
        return r.user == null || request == null || request.get("user_id").getAsInt() != userId(r) ? null : request;
    }

    /** Status 0 waiting, 1 accepted, 2 the shop has sent the goods back, 3 done, -1 cancelled, -2 refused. */
    private static String returnStatus(JsonObject request) {
        switch (request.get("status").getAsInt()) {
            case 0:
                return "待审核";
            case 1:
                return "审核通过";
            case 2:
                return "商家已发货";
            case 3:
                return "已完成";
            case -1:
                return "已取消";
            default:
                return "审核未通过";
        }
    }

    private static boolean canReceive(JsonObject request) {
        return request.get("status").getAsInt() == 2 && request.get("type").getAsInt() == 2;
    }
}
