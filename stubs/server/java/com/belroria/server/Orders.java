// Part of the server stand-in: buying. The cart, confirming and committing an order (coupons,
// points, study coins and balance at checkout), paying (balance is real work on the store; the
// Alipay, UnionPay and WeChat answers are stand-ins that leave the order unpaid), recharging, and
// the addresses (areas from Me's "regions", whose getCityAll lists them). The money, study coins
// and points that checkout uses are Wallet's "wallets"; coupons are Wallet's "coupons".
package com.belroria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.belroria.server.Shop.money;
import static com.belroria.server.Shop.num;
import static com.belroria.server.Shop.rows;
import static com.belroria.server.Shop.text;
import static com.belroria.server.Shop.userId;

final class Orders {
    private Orders() {
    }

    /** Points worth one yuan at checkout. */
    static final int POINTS_PER_YUAN = 100;

    static void register(StandInServer server) {
        final Store store = server.store;

        server.on("addShopCar", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject goods = store.find("goods", "goods_id", r.param("goods_id"));
            if (goods == null) {
                return Api.fail("商品不存在或已下架");
            }
            int count = r.intParam("goods_num", 0);
            if (count < 1) {
                return Api.fail("请选择购买数量");
            }
            JsonObject line = null;
            for (JsonObject one : cart(store, userId(r))) {
                if (one.get("goods_id").getAsInt() == goods.get("goods_id").getAsInt()) {
                    line = one;
                }
            }
            int total = count + (line == null ? 0 : line.get("goods_num").getAsInt());
            if (total > goods.get("store_count").getAsInt()) {
                return Api.fail("库存不足");
            }
            if (line == null) {
                line = new JsonObject();
                line.addProperty("id", store.nextId("cart", "id"));
                line.addProperty("user_id", userId(r));
                line.add("goods_id", goods.get("goods_id"));
                store.table("cart").add(line);
            }
            line.addProperty("goods_num", total);
            line.addProperty("selected", 1);
            return Api.ok(null, "已加入购物车");
        });

        // The cart. goods_num[id] and cart_select[id] in the request set each line's count and
        // tick first (a line without cart_select=1 is unticked); an empty request only reads.
        server.on("getShopCarList", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            List<JsonObject> lines = cart(store, userId(r));
            for (JsonObject line : lines) {
                String count = r.params.get("goods_num[" + line.get("id").getAsInt() + "]");
                if (count == null) {
                    continue;
                }
                JsonObject goods = goodsOf(store, line);
                if (Shop.num(count) < 1) {
                    return Api.fail("商品数量不能少于1件");
                }
                if (Shop.num(count) > goods.get("store_count").getAsInt()) {
                    return Api.fail(text(goods, "goods_name") + "库存不足");
                }
            }
            for (JsonObject line : lines) {
                String count = r.params.get("goods_num[" + line.get("id").getAsInt() + "]");
                if (count != null) {
                    line.addProperty("goods_num", (int) Shop.num(count));
                    line.addProperty("selected", "1".equals(r.params.get("cart_select[" + line.get("id").getAsInt() + "]")) ? 1 : 0);
                }
            }
            JsonArray list = new JsonArray();
            double total = 0;
            int ticked = 0;
            for (JsonObject line : lines) {
                JsonObject goods = goodsOf(store, line);
                JsonObject item = lineView(goods, line.get("goods_num").getAsInt(), num(goods, "shop_price"));
                item.add("id", line.get("id"));
                item.add("store_count", goods.get("store_count"));
                item.add("selected", line.get("selected"));
                list.add(item);
                if (line.get("selected").getAsInt() == 1) {
                    total += num(goods, "shop_price") * line.get("goods_num").getAsInt();
                    ticked += line.get("goods_num").getAsInt();
                }
            }
            JsonObject price = new JsonObject();
            price.addProperty("total_fee", money(total));
            price.addProperty("num", ticked);
            JsonObject data = new JsonObject();
            data.add("cartList", list);
            data.add("total_price", price);
            return Api.ok(data);
        });

        server.on("deleteCarProduct", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            List<String> ids = java.util.Arrays.asList(r.param("ids").split(","));
            List<JsonObject> gone = new ArrayList<>();
            for (JsonObject line : cart(store, userId(r))) {
                if (ids.contains(line.get("id").getAsString())) {
                    gone.add(line);
                }
            }
            if (gone.isEmpty()) {
                return Api.fail("请勾选商品");
            }
            for (JsonObject line : gone) {
                store.table("cart").remove(line);
            }
            return Api.ok(null, "删除成功");
        });

        server.on("ComfirmOrder", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            Checkout checkout = new Checkout(store, r);
            if (checkout.error != null) {
                return Api.fail(checkout.error);
            }
            remember(store, userId(r), checkout.goodsFee);
            JsonObject wallet = Wallet.wallet(store, userId(r));
            JsonObject data = new JsonObject();
            data.addProperty("is_offline", checkout.offline ? 1 : 0);
            JsonArray coupons = new JsonArray();
            for (JsonObject coupon : coupons(store, userId(r))) {
                if (usable(coupon, checkout.goodsFee)) {
                    coupons.add(couponView(coupon, true));
                }
            }
            data.add("couponList", coupons);
            JsonObject total = new JsonObject();
            total.addProperty("total_fee", money(checkout.goodsFee + checkout.postFee()));
            data.add("total_price", total);
            JsonObject user = new JsonObject();
            user.addProperty("pay_points", num(wallet, "points"));
            user.addProperty("user_money", money(num(wallet, "money")));
            user.addProperty("coin", money(num(wallet, "wabi")));
            data.add("user", user);
            // Nothing from the wallet is used until the buyer asks for it.
            data.addProperty("pay_points", 0);
            data.addProperty("user_money", "0.00");
            data.addProperty("coin", "0.00");
            JsonArray lines = new JsonArray();
            for (int i = 0; i < checkout.goods.size(); i++) {
                lines.add(lineView(checkout.goods.get(i), checkout.counts.get(i), checkout.prices.get(i)));
            }
            data.add("cartList", lines);
            if (!checkout.offline) {
                JsonObject address = null;
                for (JsonObject one : addresses(store, userId(r))) {
                    if (address == null || one.get("is_default").getAsInt() == 1) {
                        address = one;
                    }
                }
                if (address != null) {
                    data.add("address", addressView(store, address));
                }
            }
            return Api.ok(data);
        });

        // Without act: works out what the order costs with the coupon, points, coins and balance
        // asked for. With act=submit_order: makes the order, takes what it uses from the wallet
        // and the stock, and answers its number ("paid" when nothing is left to pay).
        server.on("CommitOrder", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            Checkout checkout = new Checkout(store, r);
            if (checkout.error != null) {
                return Api.fail(checkout.error);
            }
            JsonObject coupon = null;
            if (!r.param("coupon_id").isEmpty()) {
                coupon = store.find("coupons", "coupon_id", r.param("coupon_id"));
                if (coupon == null || coupon.get("user_id").getAsInt() != userId(r) || !usable(coupon, checkout.goodsFee)) {
                    return Api.fail("优惠券不可用");
                }
            }
            JsonObject wallet = Wallet.wallet(store, userId(r));
            double askedPoints = Math.max(0, Math.floor(Shop.num(r.param("pay_points"))));
            double askedCoin = Math.max(0, Shop.num(r.param("coin")));
            double askedMoney = Math.max(0, Shop.num(r.param("user_money")));
            if (askedPoints > num(wallet, "points")) {
                return Api.fail("积分不足");
            }
            if (askedCoin > num(wallet, "wabi") + 0.001) {
                return Api.fail("学习币不足");
            }
            if (askedMoney > num(wallet, "money") + 0.001) {
                return Api.fail("余额不足");
            }
            double couponFee = coupon == null ? 0 : Math.min(num(coupon, "money"), checkout.goodsFee);
            double left = checkout.goodsFee + checkout.postFee() - couponFee;
            int points = (int) Math.min(askedPoints, Math.floor(left * POINTS_PER_YUAN + 1e-6));
            left -= (double) points / POINTS_PER_YUAN;
            double coin = Math.min(askedCoin, left);
            left -= coin;
            double balance = Math.min(askedMoney, left);
            left = Math.max(0, left - balance);
            if (!"submit_order".equals(r.param("act"))) {
                JsonObject data = new JsonObject();
                data.addProperty("payables", money(left));
                data.addProperty("goodsFee", money(checkout.goodsFee));
                data.addProperty("postFee", money(checkout.postFee()));
                data.addProperty("couponFee", money(couponFee));
                data.addProperty("pointsFee", String.valueOf(points));
                data.addProperty("balance", money(balance));
                data.addProperty("coin", money(coin));
                return Api.ok(data);
            }
            for (int i = 0; i < checkout.goods.size(); i++) {
                if (checkout.counts.get(i) > checkout.goods.get(i).get("store_count").getAsInt()) {
                    return Api.fail(text(checkout.goods.get(i), "goods_name") + "库存不足");
                }
            }
            JsonObject address = store.find("addresses", "address_id", r.param("address_id"));
            if (!checkout.offline && (address == null || address.get("user_id").getAsInt() != userId(r))) {
                return Api.fail("请选择收货地址");
            }
            JsonObject pin = null;
            if (checkout.group != null && Shop.num(r.param("pin_order_id")) > 0) {
                pin = store.find("pin_orders", "pin_order_id", r.param("pin_order_id"));
                if (pin == null || !Shop.runningPins(store, checkout.goods.get(0).get("goods_id").getAsInt()).contains(pin)) {
                    return Api.fail("该拼团已结束或已满员");
                }
                if (Shop.inPin(store, pin, userId(r))) {
                    return Api.fail("您已参加该拼团");
                }
            }
            if (points + coin + balance > 0) {
                JsonObject refusal = checkPayPassword(r);
                if (refusal != null) {
                    return refusal;
                }
            }
            JsonObject order = newOrder(store, r, checkout, address);
            order.addProperty("coupon_id", coupon == null ? 0 : coupon.get("coupon_id").getAsInt());
            order.addProperty("coupon_price", money(couponFee));
            order.addProperty("integral", points);
            order.addProperty("integral_money", money((double) points / POINTS_PER_YUAN));
            order.addProperty("coin", money(coin));
            order.addProperty("user_money", money(balance));
            order.addProperty("order_amount", money(left));
            if (coupon != null) {
                coupon.addProperty("status", 1);
                coupon.add("order_id", order.get("order_id"));
            }
            String why = "订单" + order.get("order_sn").getAsString() + "抵扣";
            spend(store, userId(r), "points", -points, why);
            spend(store, userId(r), "wabi", -coin, why);
            spend(store, userId(r), "money", -balance, why);
            if (checkout.group != null) {
                if (pin == null) {
                    pin = new JsonObject();
                    pin.addProperty("pin_order_id", store.nextId("pin_orders", "pin_order_id"));
                    pin.add("goods_id", checkout.goods.get(0).get("goods_id"));
                    pin.add("user_id", order.get("user_id"));
                    pin.add("order_id", order.get("order_id"));
                    pin.add("pin_count", checkout.group.get("pin_count"));
                    pin.addProperty("end_time", Math.min(Shop.now() + 24 * 3600, checkout.group.get("end_time").getAsLong()));
                    store.table("pin_orders").add(pin);
                }
                order.add("pin_order_id", pin.get("pin_order_id"));
            }
            for (int i = 0; i < checkout.goods.size(); i++) {
                JsonObject goods = checkout.goods.get(i);
                goods.addProperty("store_count", goods.get("store_count").getAsInt() - checkout.counts.get(i));
                goods.addProperty("sales_sum", goods.get("sales_sum").getAsInt() + checkout.counts.get(i));
            }
            for (JsonObject line : checkout.cartLines) {
                store.table("cart").remove(line);
            }
            store.table("orders").add(order);
            if (left < 0.005) {
                paid(order, "余额支付");
                return Api.ok(order.get("order_sn").getAsString(), "paid");
            }
            return Api.ok(order.get("order_sn").getAsString(), "待支付");
        });

        // The coupons for the order being confirmed: type "" the usable ones, "1" the others.
        server.on("geShopcartCouponList", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject pending = store.find("checkouts", "user_id", String.valueOf(userId(r)));
            double fee = pending == null ? 0 : num(pending, "goods_fee");
            boolean wantUsable = r.param("type").isEmpty();
            JsonArray list = new JsonArray();
            for (JsonObject coupon : coupons(store, userId(r))) {
                boolean usable = usable(coupon, fee);
                if (usable == wantUsable) {
                    list.add(couponView(coupon, usable));
                }
            }
            return Api.ok(list);
        });

        // Alipay, UnionPay and WeChat are stand-ins: each answers what its SDK takes, no payment
        // is made and the order or recharge stays unpaid.
        server.on("payOrder", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            String payType = r.param("pay_type");
            if (!"alipay".equals(payType) && !"wechatpay".equals(payType) && !"unionpay".equals(payType)) {
                return Api.fail("请选择支付方式");
            }
            String sn;
            double amount;
            if ("recharge".equals(r.param("item"))) {
                JsonObject recharge = store.find("recharges", "id", r.param("item_id"));
                if (recharge == null || recharge.get("user_id").getAsInt() != userId(r)) {
                    return Api.fail("充值单不存在");
                }
                if (recharge.get("pay_status").getAsInt() == 1) {
                    return Api.fail("该充值单已支付");
                }
                sn = recharge.get("recharge_sn").getAsString();
                amount = num(recharge, "amount");
            } else {
                JsonObject order = order(store, r.param("item_id"), userId(r));
                if (order == null) {
                    return Api.fail("订单不存在");
                }
                if (order.get("order_status").getAsInt() == 3) {
                    return Api.fail("订单已取消");
                }
                if (order.get("pay_status").getAsInt() == 1) {
                    return Api.fail("订单已支付，请勿重复支付");
                }
                sn = order.get("order_sn").getAsString();
                amount = num(order, "order_amount");
            }
            if ("wechatpay".equals(payType)) {
                JsonObject wx = new JsonObject();
                wx.addProperty("appid", "stand-in");
                wx.addProperty("partnerid", "stand-in");
                wx.addProperty("prepayid", "prepay-" + sn);
                wx.addProperty("package", "Sign=WXPay");
                wx.addProperty("noncestr", Long.toHexString(Shop.now()));
                wx.addProperty("timestamp", Shop.now());
                wx.addProperty("sign", "stand-in");
                return Api.ok(wx);
            }
            return Api.ok(payType + ":out_trade_no=" + sn + "&total_amount=" + money(amount));
        });

        server.on("getCZPrice", r -> Api.ok(store.table("recharge_prices")));

        // A recharge to be paid through PayActivity: its id is the answer.
        server.on("CZ", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            double amount = Shop.num(r.param("amount"));
            if (amount <= 0) {
                return Api.fail("请选择充值金额");
            }
            JsonObject recharge = new JsonObject();
            int id = store.nextId("recharges", "id");
            recharge.addProperty("id", id);
            recharge.addProperty("user_id", userId(r));
            recharge.addProperty("recharge_sn", "CZ" + day() + String.format(Locale.US, "%04d", id));
            recharge.addProperty("amount", money(amount));
            recharge.addProperty("pay_status", 0);
            recharge.addProperty("add_time", Shop.now());
            store.table("recharges").add(recharge);
            return Api.ok(String.valueOf(id));
        });

        server.on("getAddressList", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonArray list = new JsonArray();
            for (JsonObject address : addresses(store, userId(r))) {
                if (address.get("is_default").getAsInt() == 1) {
                    list.add(addressView(store, address));
                }
            }
            for (JsonObject address : addresses(store, userId(r))) {
                if (address.get("is_default").getAsInt() != 1) {
                    list.add(addressView(store, address));
                }
            }
            return Api.ok(list);
        });

        server.on("addAddress", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject address = new JsonObject();
            address.addProperty("address_id", store.nextId("addresses", "address_id"));
            address.addProperty("user_id", userId(r));
            String refusal = fillAddress(store, address, r);
            if (refusal != null) {
                return Api.fail(refusal);
            }
            store.table("addresses").add(address);
            keepOneDefault(store, address);
            return Api.ok(address.get("address_id").getAsString(), "添加成功");
        });

        server.on("EditAddress", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject address = store.find("addresses", "address_id", r.param("id"));
            if (address == null || address.get("user_id").getAsInt() != userId(r)) {
                return Api.fail("地址不存在");
            }
            JsonObject changed = address.deepCopy();
            String refusal = fillAddress(store, changed, r);
            if (refusal != null) {
                return Api.fail(refusal);
            }
            for (String key : changed.keySet()) {
                address.add(key, changed.get(key));
            }
            keepOneDefault(store, address);
            return Api.ok(null, "修改成功");
        });

        server.on("DeleteAddress", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject address = store.find("addresses", "address_id", r.param("id"));
            if (address == null || address.get("user_id").getAsInt() != userId(r)) {
                return Api.fail("地址不存在");
            }
            store.table("addresses").remove(address);
            List<JsonObject> left = addresses(store, userId(r));
            if (address.get("is_default").getAsInt() == 1 && !left.isEmpty()) {
                left.get(0).addProperty("is_default", 1);
            }
            return Api.ok(null, "已删除");
        });
    }

    /** What is being bought: the product in the request (a direct or group buy) or the cart's ticked lines. */
    static final class Checkout {
        final List<JsonObject> goods = new ArrayList<>();
        final List<Integer> counts = new ArrayList<>();
        final List<Double> prices = new ArrayList<>();
        final List<JsonObject> cartLines = new ArrayList<>();
        JsonObject group;
        boolean offline;
        double goodsFee;
        String error;

        Checkout(Store store, StandInServer.Request r) {
            if (!r.param("goods_id").isEmpty()) {
                JsonObject one = store.find("goods", "goods_id", r.param("goods_id"));
                if (one == null) {
                    error = "商品不存在或已下架";
                    return;
                }
                if (r.intParam("goods_num", 0) < 1) {
                    error = "请选择购买数量";
                    return;
                }
                if ("pin".equals(r.param("promotion_type"))) {
                    group = Shop.groupBuy(store, one.get("goods_id").getAsInt());
                }
                add(one, r.intParam("goods_num", 0), group != null ? num(group, "price") : num(one, "shop_price"));
            } else {
                for (JsonObject line : cart(store, userId(r))) {
                    if (line.get("selected").getAsInt() == 1) {
                        JsonObject one = goodsOf(store, line);
                        add(one, line.get("goods_num").getAsInt(), num(one, "shop_price"));
                        cartLines.add(line);
                    }
                }
            }
            if (goods.isEmpty()) {
                error = "请选择要购买的商品";
                return;
            }
            offline = true;
            for (JsonObject one : goods) {
                offline &= one.get("is_offline").getAsInt() == 1;
            }
        }

        private void add(JsonObject one, int count, double price) {
            goods.add(one);
            counts.add(count);
            prices.add(price);
            goodsFee += price * count;
        }

        /** Free delivery from 99 yuan, and for goods picked up in the shop. */
        double postFee() {
            return offline || goodsFee >= 99 ? 0 : 10;
        }
    }

    private static JsonObject newOrder(Store store, StandInServer.Request r, Checkout checkout, JsonObject address) {
        JsonObject order = new JsonObject();
        int id = store.nextId("orders", "order_id");
        order.addProperty("order_id", id);
        order.addProperty("order_sn", day() + String.format(Locale.US, "%04d", id));
        order.addProperty("user_id", userId(r));
        order.addProperty("order_status", 0);
        order.addProperty("pay_status", 0);
        order.addProperty("shipping_status", 0);
        order.addProperty("is_offline", checkout.offline ? 1 : 0);
        order.addProperty("deleted", 0);
        order.addProperty("pin_order_id", 0);
        JsonObject where = address == null ? null : addressView(store, address);
        for (String key : new String[]{"consignee", "mobile", "province_desc", "city_desc", "district_desc", "address"}) {
            order.addProperty(key, where == null ? (key.equals("consignee") ? text(r.user, "nickname")
                    : key.equals("mobile") ? text(r.user, "mobile") : "") : text(where, key));
        }
        order.addProperty("goods_price", money(checkout.goodsFee));
        order.addProperty("shipping_price", money(checkout.postFee()));
        order.addProperty("add_time", Shop.now());
        order.addProperty("pay_name", "");
        order.addProperty("user_note", r.param("user_note"));
        order.addProperty("invoice_title", r.param("invoice_title"));
        order.addProperty("invoice_number", r.param("invoice_number"));
        order.addProperty("shipping_name", "");
        order.addProperty("shipping_number", "");
        order.add("track", new JsonArray());
        JsonArray lines = new JsonArray();
        for (int i = 0; i < checkout.goods.size(); i++) {
            JsonObject goods = checkout.goods.get(i);
            JsonObject line = new JsonObject();
            line.addProperty("rec_id", nextRecId(store) + i);
            line.addProperty("order_id", id);
            line.add("goods_id", goods.get("goods_id"));
            line.add("goods_name", goods.get("goods_name"));
            line.add("thumb", goods.get("thumb"));
            line.addProperty("spec_key_name", "");
            line.addProperty("goods_price", money(checkout.prices.get(i)));
            line.addProperty("goods_num", checkout.counts.get(i));
            line.addProperty("is_comment", 0);
            lines.add(line);
        }
        order.add("goods_list", lines);
        return order;
    }

    static void paid(JsonObject order, String payName) {
        order.addProperty("pay_status", 1);
        order.addProperty("pay_name", payName);
        order.addProperty("pay_time", Shop.now());
    }

    private static int nextRecId(Store store) {
        int max = 0;
        for (JsonElement order : store.table("orders")) {
            for (JsonElement line : order.getAsJsonObject().getAsJsonArray("goods_list")) {
                max = Math.max(max, line.getAsJsonObject().get("rec_id").getAsInt());
            }
        }
        return max + 1;
    }

    /** Status -6 no pay password set yet, -7 none given, -8 a wrong one. */
    private static JsonObject checkPayPassword(StandInServer.Request r) {
        JsonObject refusal = null;
        if (!r.user.has("pay_password")) {
            refusal = Api.fail("请先设置支付密码");
            refusal.addProperty("status", -6);
        } else if (r.param("paypwd").isEmpty()) {
            refusal = Api.fail("请输入支付密码");
            refusal.addProperty("status", -7);
        } else if (!Accounts.md5(r.param("paypwd")).equals(r.user.get("pay_password").getAsString())) {
            refusal = Api.fail("支付密码错误");
            refusal.addProperty("status", -8);
        }
        return refusal;
    }

    /** The user's order by its number or its id, or null. */
    static JsonObject order(Store store, String id, int userId) {
        JsonObject order = store.find("orders", "order_sn", id);
        if (order == null) {
            order = store.find("orders", "order_id", id);
        }
        return order == null || order.get("user_id").getAsInt() != userId ? null : order;
    }

    /** Takes (negative) or gives back (positive) an amount of the wallet's field, with its record. */
    static void spend(Store store, int userId, String field, double amount, String why) {
        if (Math.abs(amount) >= 0.005) {
            Wallet.change(store, userId, field, java.math.BigDecimal.valueOf(amount).setScale(2, java.math.RoundingMode.HALF_UP),
                    amount < 0 ? "order" : "refund", why);
        }
    }

    private static List<JsonObject> cart(Store store, int userId) {
        return rows(store, "cart", c -> c.get("user_id").getAsInt() == userId);
    }

    private static JsonObject goodsOf(Store store, JsonObject line) {
        return store.find("goods", "goods_id", line.get("goods_id").getAsString());
    }

    private static JsonObject lineView(JsonObject goods, int count, double price) {
        JsonObject item = new JsonObject();
        item.add("goods_id", goods.get("goods_id"));
        item.add("goods_name", goods.get("goods_name"));
        item.add("goods_img", goods.get("thumb"));
        item.addProperty("spec_key_name", "");
        item.addProperty("goods_price", money(price));
        item.addProperty("member_goods_price", money(price));
        item.addProperty("goods_num", count);
        return item;
    }

    private static void remember(Store store, int userId, double goodsFee) {
        JsonObject pending = store.find("checkouts", "user_id", String.valueOf(userId));
        if (pending == null) {
            pending = new JsonObject();
            pending.addProperty("user_id", userId);
            store.table("checkouts").add(pending);
        }
        pending.addProperty("goods_fee", money(goodsFee));
    }

    /** The user's unused coupons, those past their end time too (Wallet's "coupons" table). */
    private static List<JsonObject> coupons(Store store, int userId) {
        return rows(store, "coupons", c -> c.get("user_id").getAsInt() == userId && c.get("status").getAsInt() == 0);
    }

    private static boolean usable(JsonObject coupon, double goodsFee) {
        return Wallet.couponStatus(coupon) == 0 && num(coupon, "condition") <= goodsFee + 0.001;
    }

    private static JsonObject couponView(JsonObject coupon, boolean usable) {
        JsonObject item = Wallet.couponRow(coupon);
        item.addProperty("type", usable ? 1 : 0);
        return item;
    }

    private static List<JsonObject> addresses(Store store, int userId) {
        return rows(store, "addresses", a -> a.get("user_id").getAsInt() == userId);
    }

    private static JsonObject addressView(Store store, JsonObject address) {
        JsonObject view = address.deepCopy();
        view.addProperty("province_desc", areaName(store, address.get("province").getAsInt()));
        view.addProperty("city_desc", areaName(store, address.get("city").getAsInt()));
        view.addProperty("district_desc", areaName(store, address.get("district").getAsInt()));
        return view;
    }

    private static String areaName(Store store, int id) {
        JsonObject area = store.find("regions", "id", String.valueOf(id));
        return area == null ? "" : area.get("name").getAsString();
    }

    /** Copies the request's fields into the address; a refusal message when one is wrong. */
    private static String fillAddress(Store store, JsonObject address, StandInServer.Request r) {
        if (r.param("consignee").trim().isEmpty()) {
            return "请填写姓名";
        }
        if (!r.param("mobile").trim().matches("1\\d{10}")) {
            return "手机号格式不正确";
        }
        JsonObject province = store.find("regions", "id", r.param("province"));
        JsonObject city = store.find("regions", "id", r.param("city"));
        JsonObject district = store.find("regions", "id", r.param("district"));
        if (province == null || city == null || district == null
                || city.get("parent_id").getAsInt() != province.get("id").getAsInt()
                || district.get("parent_id").getAsInt() != city.get("id").getAsInt()) {
            return "请选择地址";
        }
        if (r.param("address").trim().isEmpty()) {
            return "请填写详细地址";
        }
        address.addProperty("consignee", r.param("consignee").trim());
        address.addProperty("mobile", r.param("mobile").trim());
        address.add("province", province.get("id"));
        address.add("city", city.get("id"));
        address.add("district", district.get("id"));
        address.addProperty("address", r.param("address").trim());
        address.addProperty("is_default", "1".equals(r.param("is_default")) ? 1 : 0);
        return null;
    }

    /** A new default address takes the mark from the others; a user's only address is the default. */
    private static void keepOneDefault(Store store, JsonObject address) {
        List<JsonObject> all = addresses(store, address.get("user_id").getAsInt());
        if (all.size() == 1) {
            address.addProperty("is_default", 1);
        }
        if (address.get("is_default").getAsInt() == 1) {
            for (JsonObject other : all) {
                if (other != address) {
                    other.addProperty("is_default", 0);
                }
            }
        }
    }

    private static String day() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
