// Part of the server stand-in: balance, wa-coins (学习币) and points with their records, balance to
// wa-coins, withdrawals, transfers to another user, and coupons.
// Tables: wallets (user_id, money, frozen, wabi, points; amounts as strings), account_log (one
// change of one of them), withdrawals, tx_accounts (the last withdrawal account), money_types,
// coupons (coupon_id, user_id, name, description, money, condition, use_start_time,
// use_end_time in seconds, status 0 unused / 1 used / 2 expired).
package com.belroria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

final class Wallet {
    private Wallet() {
    }

    static void register(StandInServer server) {
        final Store store = server.store;

        server.on("getMoneyType", r -> {
            JsonObject types = new JsonObject();
            for (JsonElement type : store.table("money_types")) {
                types.add(type.getAsJsonObject().get("type").getAsString(), type.getAsJsonObject().get("name"));
            }
            return Api.ok(types);
        });

        server.on("getMoneylists", r -> r.user == null ? Api.notSignedIn()
                : Api.ok(records(store, r, "user_money", r.param("type"))));
        server.on("getPointlists", r -> r.user == null ? Api.notSignedIn()
                : Api.ok(records(store, r, "pay_points", "")));
        server.on("getWabiDetailList", r -> r.user == null ? Api.notSignedIn()
                : Api.ok(records(store, r, "coin", "")));

        server.on("money_to_Wabi", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject wallet = wallet(store, userId(r.user));
            BigDecimal amount = amount(r.param("coin"));
            if (amount == null) {
                return Api.fail("请输入正确的金额");
            }
            if (amount.compareTo(get(wallet, "money")) > 0) {
                return Api.fail("余额不足");
            }
            if (!store.useSms(r.user.get("mobile").getAsString(), r.param("mobile_code"))) {
                return Api.fail("验证码错误");
            }
            change(store, userId(r.user), "money", amount.negate(), "wabi", "余额转学习币");
            change(store, userId(r.user), "wabi", amount, "wabi", "余额转入");
            return Api.ok("转换成功");
        });

        server.on("TX_cardinfo", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject account = store.find("tx_accounts", "user_id", String.valueOf(userId(r.user)));
            if (account == null) {
                return Api.fail("暂无提现账户");
            }
            JsonObject data = account.deepCopy();
            data.remove("user_id");
            return Api.ok(data);
        });

        // The amount leaves the balance at once and stays frozen until the withdrawal is paid out.
        server.on("TX", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            String type = r.param("account_type");
            if (!"bank".equals(type) && !"alipay".equals(type)) {
                return Api.fail("请选择提现方式");
            }
            if (r.param("account_bank").trim().isEmpty() || r.param("account_name").trim().isEmpty()
                    || r.param("bank_name").trim().isEmpty()) {
                return Api.fail("请填写完整的提现账户");
            }
            if ("bank".equals(type) && !r.param("account_bank").matches("\\d{12,19}")) {
                return Api.fail("银行卡号格式不正确");
            }
            int userId = userId(r.user);
            BigDecimal amount = amount(r.param("money"));
            if (amount == null) {
                return Api.fail("请输入正确的提现金额");
            }
            if (amount.compareTo(get(wallet(store, userId), "money")) > 0) {
                return Api.fail("可提现余额不足");
            }
            if (!store.useSms(r.user.get("mobile").getAsString(), r.param("mobile_code"))) {
                return Api.fail("验证码错误");
            }
            JsonObject account = store.find("tx_accounts", "user_id", String.valueOf(userId));
            if (account == null) {
                account = new JsonObject();
                account.addProperty("user_id", userId);
                store.table("tx_accounts").add(account);
            }
            for (String key : new String[]{"account_type", "account_bank", "account_name", "bank_name"}) {
                account.addProperty(key, r.param(key).trim());
            }
            change(store, userId, "money", amount.negate(), "withdraw", "提现申请");
            JsonObject wallet = wallet(store, userId);
            wallet.addProperty("frozen", text(get(wallet, "frozen").add(amount)));
            JsonObject record = new JsonObject();
            record.addProperty("id", store.nextId("withdrawals", "id"));
            record.addProperty("user_id", userId);
            record.addProperty("create_time", String.valueOf(now()));
            record.addProperty("bank_name", r.param("bank_name").trim());
            record.addProperty("account_bank", r.param("account_bank").trim());
            record.addProperty("money", text(amount));
            record.addProperty("status_desc", "审核中");
            record.addProperty("remark", "");
            store.table("withdrawals").add(record);
            return Api.ok("提交成功");
        });

        server.on("TX_record", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement element : store.table("withdrawals")) {
                if (element.getAsJsonObject().get("user_id").getAsInt() == userId(r.user)) {
                    mine.add(element.getAsJsonObject());
                }
            }
            mine.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
            JsonArray page = new JsonArray();
            for (JsonObject record : page(mine, r)) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"create_time", "bank_name", "money", "status_desc", "remark"}) {
                    row.add(key, record.get(key));
                }
                page.add(row);
            }
            return Api.ok(page);
        });

        server.on("transferMoney", r -> transfer(store, r, "money", r.param("money")));
        // With only a mobile it also looks the receiver up for the coupon gift.
        server.on("TransWabi", r -> transfer(store, r, "wabi", r.param("coin")));

        server.on("getCouponList", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            String status = r.param("type").isEmpty() ? "0" : r.param("type");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement element : store.table("coupons")) {
                JsonObject coupon = element.getAsJsonObject();
                if (coupon.get("user_id").getAsInt() == userId(r.user) && status.equals(String.valueOf(couponStatus(coupon)))) {
                    mine.add(coupon);
                }
            }
            mine.sort((a, b) -> Long.compare(a.get("use_end_time").getAsLong(), b.get("use_end_time").getAsLong()));
            JsonArray page = new JsonArray();
            for (JsonObject coupon : page(mine, r)) {
                page.add(couponRow(coupon));
            }
            return Api.ok(page);
        });

        server.on("TransCoupon", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject coupon = store.find("coupons", "coupon_id", r.param("user_coupon_id"));
            if (coupon == null || coupon.get("user_id").getAsInt() != userId(r.user)) {
                return Api.fail("优惠券不存在");
            }
            if (couponStatus(coupon) != 0) {
                return Api.fail("该优惠券已使用或已过期");
            }
            JsonObject receiver = store.find("users", "mobile", r.param("mobile"));
            if (receiver == null) {
                return Api.fail("对方账号不存在");
            }
            if (receiver == r.user) {
                return Api.fail("不能赠送给自己");
            }
            coupon.addProperty("user_id", userId(receiver));
            return Api.ok("赠送成功");
        });
    }

    /**
     * A mobile alone answers the receiver's profile for the confirm page; with an amount and the
     * SMS code sent to the sender's mobile, the amount moves from the sender's field to the
     * receiver's.
     */
    private static JsonObject transfer(Store store, StandInServer.Request r, String field, String amountText) {
        if (r.user == null) {
            return Api.notSignedIn();
        }
        JsonObject receiver = store.find("users", "mobile", r.param("mobile").trim());
        if (receiver == null) {
            return Api.fail("对方账号不存在");
        }
        if (receiver == r.user) {
            return Api.fail("不能转账给自己");
        }
        if (amountText.isEmpty() && r.param("mobile_code").isEmpty()) {
            JsonObject data = new JsonObject();
            for (String key : new String[]{"nickname", "head_pic", "mobile"}) {
                data.add(key, receiver.get(key));
            }
            return Api.ok(data);
        }
        BigDecimal amount = amount(amountText);
        if (amount == null) {
            return Api.fail("请输入正确的转账金额");
        }
        if (amount.compareTo(get(wallet(store, userId(r.user)), field)) > 0) {
            return Api.fail("money".equals(field) ? "余额不足" : "学习币不足");
        }
        if (!store.useSms(r.user.get("mobile").getAsString(), r.param("mobile_code"))) {
            return Api.fail("验证码错误");
        }
        change(store, userId(r.user), field, amount.negate(), "transfer", "转账给" + receiver.get("nickname").getAsString());
        change(store, userId(receiver), field, amount, "transfer", "收到" + r.user.get("nickname").getAsString() + "的转账");
        return Api.ok("转账成功");
    }

    /** The user's records of one kind (user_money, pay_points or coin), newest first, one page. */
    private static JsonArray records(Store store, StandInServer.Request r, String kind, String type) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : store.table("account_log")) {
            JsonObject log = element.getAsJsonObject();
            if (log.get("user_id").getAsInt() == userId(r.user) && log.has(kind)
                    && (type.isEmpty() || type.equals(log.get("type").getAsString()))) {
                mine.add(log);
            }
        }
        mine.sort((a, b) -> a.get("change_time").getAsLong() != b.get("change_time").getAsLong()
                ? Long.compare(b.get("change_time").getAsLong(), a.get("change_time").getAsLong())
                : Integer.compare(b.get("log_id").getAsInt(), a.get("log_id").getAsInt()));
        JsonArray page = new JsonArray();
        for (JsonObject log : page(mine, r)) {
            JsonObject row = new JsonObject();
            row.addProperty("change_time", log.get("change_time").getAsString());
            row.add("desc", log.get("desc"));
            row.add(kind, log.get(kind));
            page.add(row);
        }
        return page;
    }

    /** One page of the list by the request's page (from 1) and per (10 if absent). */
    static <T> List<T> page(List<T> all, StandInServer.Request r) {
        int per = Math.max(1, r.intParam("per", 10));
        int from = (Math.max(1, r.intParam("page", 1)) - 1) * per;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + per));
    }

    /** The user's wallet, made empty at first use. */
    static JsonObject wallet(Store store, int userId) {
        JsonObject wallet = store.find("wallets", "user_id", String.valueOf(userId));
        if (wallet == null) {
            wallet = new JsonObject();
            wallet.addProperty("user_id", userId);
            wallet.addProperty("money", "0.00");
            wallet.addProperty("frozen", "0.00");
            wallet.addProperty("wabi", "0.00");
            wallet.addProperty("points", "0");
            store.table("wallets").add(wallet);
        }
        return wallet;
    }

    static BigDecimal get(JsonObject wallet, String field) {
        return wallet.has(field) ? new BigDecimal(wallet.get(field).getAsString()) : BigDecimal.ZERO;
    }

    /**
     * Adds the signed amount to the wallet's field (money, wabi or points) and records the change
     * under its record kind.
     */
    static void change(Store store, int userId, String field, BigDecimal amount, String type, String desc) {
        JsonObject wallet = wallet(store, userId);
        BigDecimal value = get(wallet, field).add(amount);
        JsonObject log = new JsonObject();
        log.addProperty("log_id", store.nextId("account_log", "log_id"));
        log.addProperty("user_id", userId);
        if ("points".equals(field)) {
            wallet.addProperty(field, value.setScale(0, RoundingMode.DOWN).toPlainString());
            log.addProperty("pay_points", amount.intValue());
        } else {
            wallet.addProperty(field, text(value));
            log.addProperty("money".equals(field) ? "user_money" : "coin", (amount.signum() > 0 ? "+" : "") + text(amount));
        }
        log.addProperty("type", type);
        log.addProperty("desc", desc);
        log.addProperty("change_time", now());
        store.table("account_log").add(log);
    }

    /** A positive amount with at most two decimals, or null. */
    /** A coupon as the coupon lists show it. */
    static JsonObject couponRow(JsonObject coupon) {
        JsonObject row = new JsonObject();
        row.add("id", coupon.get("coupon_id"));
        row.add("name", coupon.get("name"));
        row.add("description", coupon.get("description"));
        row.add("money", coupon.get("money"));
        row.addProperty("use_end_time", coupon.get("use_end_time").getAsString());
        return row;
    }

    static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 && amount.scale() <= 2 ? amount : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String text(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** 0 unused, 1 used, 2 expired: an unused coupon past its end time counts as expired. */
    static int couponStatus(JsonObject coupon) {
        int status = coupon.get("status").getAsInt();
        return status == 0 && coupon.get("use_end_time").getAsLong() < now() ? 2 : status;
    }

    static int couponCount(Store store, int userId) {
        int count = 0;
        for (JsonElement element : store.table("coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            if (coupon.get("user_id").getAsInt() == userId && couponStatus(coupon) == 0) {
                count++;
            }
        }
        return count;
    }

    static int userId(JsonObject user) {
        return user.get("user_id").getAsInt();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
