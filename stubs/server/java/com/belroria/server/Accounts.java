// Part of the server stand-in: sign-up, sign-in, SMS codes, passwords, phone binding, the update
// offer and the new-user check.
package com.belroria.server;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Accounts {
    private Accounts() {
    }

    static void register(StandInServer server) {
        final Store store = server.store;

        // The sign is checked for presence only: the real signing secret isn't part of the app.
        server.on("sendSms", r -> {
            String mobile = r.param("mobile");
            if (mobile.isEmpty() && r.user != null) {
                mobile = r.user.get("mobile").getAsString();
            }
            if (mobile.isEmpty() || r.param("sign").isEmpty() || r.param("time").isEmpty()) {
                return Api.fail("参数错误");
            }
            if ("user_auth".equals(r.param("type")) && r.user == null) {
                return Api.notSignedIn();
            }
            store.sendSms(mobile);
            return Api.ok(null, "发送成功");
        });

        server.on("register", r -> {
            String mobile = r.param("mobile");
            if (store.find("users", "mobile", mobile) != null) {
                return Api.fail("该手机号已注册");
            }
            JsonObject invitor = null;
            if (!r.param("invite_code").isEmpty()) {
                invitor = store.find("users", "invite_code", r.param("invite_code"));
                if (invitor == null) {
                    return Api.fail("邀请码不存在");
                }
            }
            // The code is spent only by a registration that goes through.
            if (!store.useSms(mobile, r.param("mobile_code"))) {
                return Api.fail("验证码错误");
            }
            JsonObject user = new JsonObject();
            int id = store.nextId("users", "user_id");
            user.addProperty("user_id", id);
            user.addProperty("mobile", mobile);
            user.addProperty("nickname", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
            user.addProperty("head_pic", "");
            user.addProperty("invite_code", "B" + (100000 + id));
            user.addProperty("first_leader", invitor == null ? 0 : invitor.get("user_id").getAsInt());
            user.addProperty("is_new", 1);
            copyWechat(r.param("wechat_info"), user);
            store.table("users").add(user);
            return signedIn(store, user);
        });

        server.on("mobileLogin", r -> {
            JsonObject user = store.find("users", "mobile", r.param("mobile"));
            if (user == null) {
                return Api.fail("该手机号未注册");
            }
            if (!store.useSms(r.param("mobile"), r.param("mobile_code"))) {
                return Api.fail("验证码错误");
            }
            return signedIn(store, user);
        });

        server.on("test", r -> {
            JsonObject user = store.find("users", "mobile", r.param("mobile"));
            if (user == null || !user.has("password") || !md5(r.param("password")).equals(user.get("password").getAsString())) {
                return Api.fail("账号或密码错误");
            }
            return signedIn(store, user);
        });

        // A WeChat code stands for the WeChat user whose openid it carries: no WeChat server is
        // reached. An unknown openid has to register first.
        server.on("login", r -> {
            String code = r.param("wechat_code");
            if (code.isEmpty()) {
                return Api.fail("no_wechat_auth");
            }
            JsonObject user = store.find("users", "openid", code);
            if (user == null) {
                JsonObject wechat = new JsonObject();
                wechat.addProperty("openid", code);
                wechat.addProperty("nickname", "微信用户");
                wechat.addProperty("invite_code", "");
                JsonObject answer = Api.fail("no_reg");
                answer.add("data", wechat);
                return answer;
            }
            return signedIn(store, user);
        });

        // A share from the lottery page earns one more draw.
        server.on("shareLuckdraw", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            int times = r.user.has("luckdraw_times") ? r.user.get("luckdraw_times").getAsInt() : 0;
            r.user.addProperty("luckdraw_times", times + 1);
            return Api.ok(null);
        });

        server.on("updateApk", r -> {
            // The release with the highest version code above the app's.
            JsonObject newest = null;
            int version = r.intParam("version_code", 0);
            for (com.google.gson.JsonElement release : store.table("apk")) {
                if (release.getAsJsonObject().get("version_code").getAsInt() > version) {
                    newest = release.getAsJsonObject();
                    version = newest.get("version_code").getAsInt();
                }
            }
            if (newest == null) {
                return Api.fail("已是最新版本");
            }
            JsonObject offer = newest.deepCopy();
            offer.addProperty("link", r.base + newest.get("file").getAsString());
            return Api.ok(offer);
        });

        // The update's file, as ApkDownLoadActivity fetches it.
        server.on("app.apk", r -> "stand-in update package".getBytes(StandardCharsets.UTF_8));

        // Status 1 once for a new user: the new-user gift is offered at the first start only.
        server.on("isNewUser", r -> {
            if (r.user == null || !r.user.has("is_new") || r.user.get("is_new").getAsInt() != 1) {
                return Api.fail("不是新用户");
            }
            r.user.addProperty("is_new", 0);
            return Api.ok(null);
        });

        server.on("setPayPassword", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            if (r.param("new_password").length() != 6 || !r.param("new_password").equals(r.param("confirm_password"))) {
                return Api.fail("两次输入的6位密码不一致");
            }
            if (!store.useSms(r.user.get("mobile").getAsString(), r.param("mobile_code"))) {
                return Api.fail("验证码错误");
            }
            r.user.addProperty("pay_password", md5(r.param("new_password")));
            return Api.ok("支付密码设置成功");
        });

        server.on("checkPhonenum", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            if (!store.useSms(r.user.get("mobile").getAsString(), r.param("mobile_code"))) {
                return Api.fail("验证码错误");
            }
            r.user.addProperty("phone_checked", true);
            return Api.ok(null);
        });

        server.on("bindPhoneNum", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            if (!r.user.has("phone_checked")) {
                return Api.fail("请先验证原手机号");
            }
            String mobile = r.param("mobile");
            if (store.find("users", "mobile", mobile) != null) {
                return Api.fail("该手机号已被绑定");
            }
            if (!store.useSms(mobile, r.param("code"))) {
                return Api.fail("验证码错误");
            }
            r.user.addProperty("mobile", mobile);
            r.user.remove("phone_checked");
            return Api.ok(null);
        });
    }

    /** A new token for the user, and the fields the app keeps after signing in. */
    private static JsonObject signedIn(Store store, JsonObject user) {
        user.addProperty("token", store.newToken());
        JsonObject data = new JsonObject();
        for (String key : new String[]{"user_id", "nickname", "head_pic", "token"}) {
            data.add(key, user.get(key));
        }
        return Api.ok(data, "登录成功");
    }

    private static void copyWechat(String wechatInfo, JsonObject user) {
        if (wechatInfo.isEmpty()) {
            return;
        }
        try {
            JsonObject wechat = com.google.gson.JsonParser.parseString(wechatInfo).getAsJsonObject();
            if (wechat.has("openid")) {
                user.add("openid", wechat.get("openid"));
            }
            if (wechat.has("nickname")) {
                user.add("nickname", wechat.get("nickname"));
            }
        } catch (RuntimeException e) {
            // Not a WeChat answer: the user is made from the mobile alone.
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
