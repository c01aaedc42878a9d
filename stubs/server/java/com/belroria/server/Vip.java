// Part of the server stand-in: the VIP tab (its web page and data), the distribution figures and the
// invite pages. A user's team is the users invited by them (first_leader), three levels down; a
// paid, not cancelled order of a team member earns the user the level's rate of its goods price,
// settled once the order is received. Tables: vip_privileges, vip_goods, distribute_levels; users,
// orders, goods and Me's profiles (vip_level, reg_time) are read.
package com.belroria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.belroria.server.Shop.array;
import static com.belroria.server.Community.num;
import static com.belroria.server.Community.page;
import static com.belroria.server.Shop.rows;
import static com.belroria.server.Shop.text;

final class Vip {
    private Vip() {
    }

    static void register(StandInServer server) {
        final Store store = server.store;

        // Anyone may look at the VIP tab; a signed-in VIP is marked is_distribut 1.
        server.on("vip", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("webview", r.base + "vipPage");
            JsonObject user = new JsonObject();
            user.addProperty("is_distribut", r.user != null && vip(store, r.user) ? 1 : 0);
            data.add("user", user);
            data.add("privilege", store.table("vip_privileges"));
            data.add("product", array(products(store)));
            return Api.ok(data);
        });

        // The VIP tab's page: its buttons call the app's goToGoods and shareGoods handlers.
        server.on("vipPage", r -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>VIP</title></head><body><h3>VIP特权</h3>");
            for (JsonObject privilege : rows(store, "vip_privileges", p -> true)) {
                html.append("<p>").append(text(privilege, "title")).append("：").append(text(privilege, "description")).append("</p>");
            }
            html.append("<h3>VIP专享</h3>");
            for (JsonObject goods : products(store)) {
                String call = "WebViewJavascriptBridge.callHandler('%s',{goods_id:" + text(goods, "goods_id") + "})";
                html.append("<p>").append(text(goods, "goods_name")).append(" ￥").append(text(goods, "shop_price"))
                        .append(" <button onclick=\"").append(String.format(call, "goToGoods")).append("\">购买</button>")
                        .append(" <button onclick=\"").append(String.format(call, "shareGoods")).append("\">分享</button></p>");
            }
            return html.append("</body></html>").toString();
        });

        // The pages Me's invite links point at (h5/vip.html, h5/buy.html).
        server.on("vip.html", r -> invitePage(store, r.param("invite_code"), "邀请你开通VIP，自购省钱、分享赚钱"));
        server.on("buy.html", r -> invitePage(store, r.param("invite_code"), "邀请你一起选购母婴好物"));

        server.on("getAchieveIndex", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            LocalDate today = LocalDate.now();
            JsonObject data = new JsonObject();
            data.add("day", figures(store, r.user, seconds(today.atStartOfDay())));
            data.add("month", figures(store, r.user, seconds(today.withDayOfMonth(1).atStartOfDay())));
            data.add("all", figures(store, r.user, 0));
            return Api.ok(data);
        });

        server.on("getAchievesell", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            return Api.ok(page(earnings(store, r.user), r.intParam("page", 1), r.intParam("per", 20), e -> {
                JsonObject item = new JsonObject();
                item.addProperty("description", text(e, "level_title") + text(e, "nickname") + "购买" + text(e, "goods_name")
                        + "（" + text(e, "status_desc") + "）");
                item.add("money", e.get("money"));
                item.add("create_time", e.get("create_time"));
                return item;
            }));
        });

        server.on("getAchievegroup", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            boolean wantVip = "1".equals(r.param("is_vip"));
            List<JsonObject> members = new ArrayList<>();
            for (JsonObject member : team(store, r.user)) {
                if (vip(store, member) == wantVip) {
                    members.add(member);
                }
            }
            return Api.ok(page(members, r.intParam("page", 1), r.intParam("per", 20), m -> member(m,
                    level(store, num(m, "level")) + " · " + Me.profile(store, m).get("reg_time").getAsString().substring(0, 10) + "加入")));
        });

        server.on("distribute", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            int[] counts = new int[4];
            BigDecimal[] bonus = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            for (JsonObject member : team(store, r.user)) {
                counts[num(member, "level")]++;
            }
            for (JsonObject e : earnings(store, r.user)) {
                bonus[num(e, "level")] = bonus[num(e, "level")].add(new BigDecimal(text(e, "money")));
            }
            JsonObject data = new JsonObject();
            String[] names = {"", "first", "second", "third"};
            for (int level = 1; level <= 3; level++) {
                data.addProperty(names[level] + "_count", counts[level]);
                data.addProperty(names[level] + "_bonus", bonus[level].setScale(2, RoundingMode.HALF_UP).toPlainString());
            }
            return Api.ok(data);
        });

        // The members the user invited directly.
        server.on("getMemberList", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            List<JsonObject> first = rows(store, "users", u -> num(u, "first_leader") == num(r.user, "user_id"));
            return Api.ok(page(first, r.intParam("page", 1), 10, m -> member(m, vip(store, m) ? "VIP会员" : "普通会员")));
        });

        server.on("getMemberMoneyList", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            return Api.ok(page(earnings(store, r.user), r.intParam("page", 1), 10, e -> {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"nickname", "money", "status_desc", "create_time"}) {
                    item.add(key, e.get(key));
                }
                JsonObject buyer = new JsonObject();
                buyer.add("head_pic", e.get("head_pic"));
                item.add("buyer", buyer);
                return item;
            }));
        });
    }

    static boolean vip(Store store, JsonObject user) {
        return Me.profile(store, user).get("vip_level").getAsInt() > 0;
    }

    private static List<JsonObject> products(Store store) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject entry : rows(store, "vip_goods", g -> true)) {
            JsonObject goods = store.find("goods", "goods_id", text(entry, "goods_id"));
            if (goods != null) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"goods_id", "goods_name", "thumb", "shop_price"}) {
                    item.add(key, goods.get(key));
                }
                list.add(item);
            }
        }
        return list;
    }

    private static String invitePage(Store store, String code, String words) {
        JsonObject inviter = code.isEmpty() ? null : store.find("users", "invite_code", code);
        if (inviter == null) {
            return "<html><body>邀请链接无效</body></html>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>好友邀请</title></head><body><h3>" + text(inviter, "nickname")
                + words + "</h3><p>注册时填写邀请码：" + code + "</p></body></html>";
    }

    /** The user's team, three levels down, each member a copy of its user record with its level. */
    private static List<JsonObject> team(Store store, JsonObject user) {
        List<JsonObject> team = new ArrayList<>();
        List<JsonObject> leaders = new ArrayList<>();
        leaders.add(user);
        for (int level = 1; level <= 3; level++) {
            List<JsonObject> next = new ArrayList<>();
            for (JsonObject leader : leaders) {
                for (JsonObject u : rows(store, "users", x -> num(x, "first_leader") == num(leader, "user_id"))) {
                    next.add(u);
                    JsonObject member = u.deepCopy();
                    member.addProperty("level", level);
                    team.add(member);
                }
            }
            leaders = next;
        }
        return team;
    }

    /** What the user earned from the team's orders, newest first. */
    private static List<JsonObject> earnings(Store store, JsonObject user) {
        List<JsonObject> team = team(store, user);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : rows(store, "orders", o -> num(o, "pay_status") == 1 && num(o, "order_status") != 3)) {
            for (JsonObject member : team) {
                if (num(member, "user_id") != num(order, "user_id")) {
                    continue;
                }
                JsonObject level = store.find("distribute_levels", "level", text(member, "level"));
                BigDecimal price = new BigDecimal(text(order, "goods_price"));
                JsonObject e = new JsonObject();
                e.add("level", member.get("level"));
                e.add("user_id", member.get("user_id"));
                e.addProperty("level_title", text(level, "title"));
                e.add("nickname", member.get("nickname"));
                e.add("head_pic", member.get("head_pic"));
                e.add("goods_name", order.getAsJsonArray("goods_list").get(0).getAsJsonObject().get("goods_name"));
                e.add("price", order.get("goods_price"));
                e.addProperty("money", price.multiply(new BigDecimal(text(level, "rate"))).setScale(2, RoundingMode.HALF_UP).toPlainString());
                int status = num(order, "order_status");
                e.addProperty("status_desc", status == 2 || status == 4 ? "已到账" : "待结算");
                e.addProperty("create_time", text(order, order.has("pay_time") ? "pay_time" : "add_time"));
                list.add(e);
            }
        }
        list.sort((a, b) -> Long.compare(Long.parseLong(text(b, "create_time")), Long.parseLong(text(a, "create_time"))));
        return list;
    }

    /** The achievement figures since the time (seconds). */
    private static JsonObject figures(Store store, JsonObject user, long since) {
        int orders = 0;
        BigDecimal sales = BigDecimal.ZERO;
        BigDecimal bonus = BigDecimal.ZERO;
        Set<String> buyers = new HashSet<>();
        for (JsonObject e : earnings(store, user)) {
            if (Long.parseLong(text(e, "create_time")) >= since) {
                orders++;
                sales = sales.add(new BigDecimal(text(e, "price")));
                bonus = bonus.add(new BigDecimal(text(e, "money")));
                buyers.add(text(e, "user_id"));
            }
        }
        int users = 0;
        int vips = 0;
        for (JsonObject member : team(store, user)) {
            String joined = Me.profile(store, member).get("reg_time").getAsString();
            if (seconds(LocalDateTime.parse(joined, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))) >= since) {
                users++;
                vips += vip(store, member) ? 1 : 0;
            }
        }
        JsonObject figures = new JsonObject();
        figures.addProperty("order_count", orders);
        figures.addProperty("sale_amount", sales);
        figures.addProperty("total_bonus", bonus);
        figures.addProperty("order_people", buyers.size());
        figures.addProperty("user_count", users);
        figures.addProperty("vip_count", vips);
        return figures;
    }

    private static JsonObject member(JsonObject user, String title) {
        JsonObject item = new JsonObject();
        item.add("nickname", user.get("nickname"));
        item.addProperty("title", title);
        item.addProperty("head_pic", text(user, "head_pic"));
        return item;
    }

    private static String level(Store store, int level) {
        return text(store.find("distribute_levels", "level", String.valueOf(level)), "title");
    }

    private static long seconds(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}
