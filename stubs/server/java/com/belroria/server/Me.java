// Part of the server stand-in: the me tab's user info and inviter, the profile (area, family,
// child, interests), the personal center with its sign-in calendar, real-name verification,
// messages, customer service, help questions and the task center.
// Per-user tables: profiles, children, realnames, messages, signins, task_logs; shared ones:
// regions, interests, kefu, help_categories, help_questions, tasks, center_brands, me_banners,
// links. Balances and points live in Wallet's tables.
package com.belroria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

final class Me {
    private Me() {
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StandInServer server) {
        final Store store = server.store;

        server.on("getUserInfo", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            int id = Wallet.userId(r.user);
            JsonObject profile = profile(store, r.user);
            JsonObject wallet = Wallet.wallet(store, id);
            JsonObject data = new JsonObject();
            for (String key : new String[]{"nickname", "head_pic", "mobile", "invite_code"}) {
                data.add(key, r.user.get(key));
            }
            data.add("is_super", profile.get("is_super"));
            data.addProperty("user_money", Wallet.text(Wallet.get(wallet, "money")));
            data.addProperty("frozen_money", Wallet.text(Wallet.get(wallet, "frozen")));
            data.addProperty("total_money", Wallet.text(Wallet.get(wallet, "money").add(Wallet.get(wallet, "frozen"))));
            data.addProperty("pay_points", Wallet.get(wallet, "points").intValue());
            data.addProperty("coin", Wallet.text(Wallet.get(wallet, "wabi")));
            data.addProperty("coupon_count", Wallet.couponCount(store, id));
            int waitPay = 0;
            int waitSend = 0;
            for (JsonElement element : store.table("orders")) {
                JsonObject order = element.getAsJsonObject();
                if (order.get("user_id").getAsInt() == id && order.get("deleted").getAsInt() == 0
                        && order.get("is_offline").getAsInt() == 0 && order.get("order_status").getAsInt() == OrderCare.PLACED) {
                    if (order.get("pay_status").getAsInt() == 1) {
                        waitSend++;
                    } else {
                        waitPay++;
                    }
                }
            }
            int returns = 0;
            for (JsonElement element : store.table("returns")) {
                JsonObject request = element.getAsJsonObject();
                int status = request.get("status").getAsInt();
                if (request.get("user_id").getAsInt() == id && status >= 0 && status < 3) {
                    returns++;
                }
            }
            data.addProperty("wait_pay", waitPay);
            data.addProperty("wait_send", waitSend);
            data.addProperty("return_count", returns);
            data.add("share_qrcode", profile.get("share_qrcode"));
            data.add("banner", store.table("me_banners"));
            return Api.ok(data);
        });

        server.on("getInvitor", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject invitor = store.find("users", "user_id", r.user.get("first_leader").getAsString());
            if (invitor == null) {
                return Api.fail("暂无推荐人");
            }
            JsonObject data = new JsonObject();
            for (String key : new String[]{"nickname", "head_pic", "mobile"}) {
                data.add(key, invitor.get(key));
            }
            return Api.ok(data);
        });

        server.on("addInviteCode", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            if (r.user.get("first_leader").getAsInt() != 0) {
                return Api.fail("您已有推荐人");
            }
            JsonObject invitor = store.find("users", "invite_code", r.param("invite_code").trim());
            if (invitor == null) {
                return Api.fail("邀请码不存在");
            }
            // Neither oneself nor anyone invited down one's own line.
            for (JsonObject up = invitor; up != null; up = store.find("users", "user_id", up.get("first_leader").getAsString())) {
                if (up == r.user) {
                    return Api.fail("不能填写自己或下级的邀请码");
                }
            }
            r.user.addProperty("first_leader", invitor.get("user_id").getAsInt());
            return Api.ok("添加成功");
        });

        server.on("getYVip_url", r -> link(store, r, "vip"));
        server.on("getYBuy_url", r -> link(store, r, "buy"));

        // Without an area it answers how far the profile is filled in.
        server.on("UpdateArea", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject profile = profile(store, r.user);
            if (r.param("province").isEmpty()) {
                JsonObject data = new JsonObject();
                data.addProperty("parental_status", profile.get("parental_status").getAsInt() == 0 ? 0 : 1);
                data.addProperty("childen_status", child(store, r.user) == null ? 0 : 1);
                data.addProperty("interest_status", profile.get("interests").getAsString().isEmpty() ? 0 : 1);
                data.add("province", profile.get("province"));
                return Api.ok(data);
            }
            JsonObject province = store.find("regions", "id", r.param("province"));
            JsonObject city = store.find("regions", "id", r.param("city"));
            JsonObject district = store.find("regions", "id", r.param("district"));
            if (province == null || province.get("parent_id").getAsInt() != 0
                    || city == null || city.get("parent_id").getAsInt() != province.get("id").getAsInt()
                    || district == null || district.get("parent_id").getAsInt() != city.get("id").getAsInt()) {
                return Api.fail("请选择正确的地区");
            }
            profile.add("province", province.get("id"));
            profile.add("city", city.get("id"));
            profile.add("district", district.get("id"));
            return Api.ok("保存成功");
        });

        server.on("getCityAll", r -> Api.ok(regions(store, 0)));

        // 1 father, 2 mother, 3 grandfather, 4 grandmother; without one it answers the saved one.
        server.on("SaveParental", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject profile = profile(store, r.user);
            if (r.param("parental_status").isEmpty()) {
                JsonObject data = new JsonObject();
                data.add("parental_status", profile.get("parental_status"));
                return Api.ok(data);
            }
            int status = r.intParam("parental_status", 0);
            if (status < 1 || status > 4) {
                return Api.fail("请选择家庭身份");
            }
            profile.addProperty("parental_status", status);
            return Api.ok("保存成功");
        });

        // Without fields it answers the saved child (null if none); the birthday is kept in seconds.
        server.on("saveChildren", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject child = child(store, r.user);
            if (!r.params.containsKey("username")) {
                if (child == null) {
                    return Api.ok(JsonNull.INSTANCE);
                }
                JsonObject data = child.deepCopy();
                data.remove("user_id");
                return Api.ok(data);
            }
            int sex = r.intParam("sex", 0);
            String[] fields = {"username", "grade", "achievement"};
            for (String key : fields) {
                if (r.param(key).trim().isEmpty()) {
                    return Api.fail("请填写完整的孩子信息");
                }
            }
            if (sex != 1 && sex != 2) {
                return Api.fail("请选择孩子性别");
            }
            LocalDate birthday;
            try {
                birthday = LocalDate.parse(r.param("birthday").trim(), DateTimeFormatter.ofPattern("yyyy-M-d"));
            } catch (DateTimeParseException e) {
                return Api.fail("请选择正确的生日");
            }
            if (birthday.isAfter(LocalDate.now())) {
                return Api.fail("生日不能晚于今天");
            }
            if (child == null) {
                child = new JsonObject();
                child.addProperty("user_id", Wallet.userId(r.user));
                store.table("children").add(child);
            }
            for (String key : fields) {
                child.addProperty(key, r.param(key).trim());
            }
            child.addProperty("sex", sex);
            child.addProperty("birthday", String.valueOf(birthday.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()));
            return Api.ok("保存成功");
        });

        server.on("getInterestList", r -> Api.ok(store.table("interests")));

        // interestlist "3,7,12" replaces the saved ids; without it the saved ids are answered.
        server.on("saveInterestList", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject profile = profile(store, r.user);
            String list = r.param("interestlist").trim();
            if (list.isEmpty()) {
                JsonArray ids = new JsonArray();
                for (String id : profile.get("interests").getAsString().split(",")) {
                    if (!id.isEmpty()) {
                        ids.add(id);
                    }
                }
                return Api.ok(ids);
            }
            for (String id : list.split(",")) {
                if (store.find("interests", "id", id.trim()) == null) {
                    return Api.fail("兴趣不存在");
                }
            }
            profile.addProperty("interests", list.replace(" ", ""));
            return Api.ok("保存成功");
        });

        // The personal center: the sign-in days make the calendar's punch list.
        server.on("userInfo", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject profile = profile(store, r.user);
            JsonObject data = new JsonObject();
            for (String key : new String[]{"head_pic", "nickname", "invite_code"}) {
                data.add(key, r.user.get(key));
            }
            data.add("reg_time", profile.get("reg_time"));
            data.add("vip_level", profile.get("vip_level"));
            data.add("brand", store.table("center_brands"));
            JsonArray punches = new JsonArray();
            for (String day : signDays(store, r.user)) {
                JsonObject punch = new JsonObject();
                punch.addProperty("sgin_at", day);
                punch.addProperty("about_class", 0);
                punch.addProperty("finish", 2);
                punches.add(punch);
            }
            data.add("punch_list", punches);
            return Api.ok(data);
        });

        // Review: 0 waiting, 1 passed, -1 refused with a reason.
        server.on("RealnameInfo", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject record = store.find("realnames", "user_id", String.valueOf(Wallet.userId(r.user)));
            if (record == null) {
                return Api.fail("尚未提交实名认证");
            }
            JsonObject data = record.deepCopy();
            data.remove("user_id");
            return Api.ok(data);
        });

        server.on("Realname", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            String id = String.valueOf(Wallet.userId(r.user));
            JsonObject record = store.find("realnames", "user_id", id);
            if (record != null && record.get("status").getAsInt() != -1) {
                return Api.fail("实名认证已提交，请勿重复提交");
            }
            if (r.param("name").trim().isEmpty()) {
                return Api.fail("请填写真实姓名");
            }
            if (!r.param("id_card_number").trim().matches("\\d{17}[\\dXx]")) {
                return Api.fail("身份证号格式不正确");
            }
            byte[] front = r.files.get("id_card_front");
            byte[] back = r.files.get("id_card_back");
            if (front == null || front.length == 0 || back == null || back.length == 0) {
                return Api.fail("请上传身份证正反面照片");
            }
            if (record == null) {
                record = new JsonObject();
                record.addProperty("user_id", Wallet.userId(r.user));
                store.table("realnames").add(record);
            }
            record.addProperty("name", r.param("name").trim());
            record.addProperty("id_card_number", r.param("id_card_number").trim().toUpperCase());
            record.addProperty("id_card_front", picture(server, "idcard-" + id + "-front-" + System.nanoTime() + ".jpg", front));
            record.addProperty("id_card_back", picture(server, "idcard-" + id + "-back-" + System.nanoTime() + ".jpg", back));
            record.addProperty("status", 0);
            record.addProperty("reason", "");
            return Api.ok("提交成功，请等待审核");
        });

        server.on("getMsgList", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            List<JsonObject> mine = messages(store, r.user);
            mine.sort((a, b) -> Long.compare(b.get("send_time").getAsLong(), a.get("send_time").getAsLong()));
            JsonArray page = new JsonArray();
            for (JsonObject message : Wallet.page(mine, r)) {
                JsonObject row = message.deepCopy();
                row.remove("user_id");
                page.add(row);
            }
            return Api.ok(page);
        });

        server.on("readedMsg", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject message = message(store, r);
            if (message == null) {
                return Api.fail("消息不存在");
            }
            message.addProperty("status", 1);
            return Api.ok(null);
        });

        server.on("readedMsgAll", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            for (JsonObject message : messages(store, r.user)) {
                message.addProperty("status", 1);
            }
            return Api.ok(null);
        });

        server.on("deleteMsg", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject message = message(store, r);
            if (message == null) {
                return Api.fail("消息不存在");
            }
            store.table("messages").remove(message);
            return Api.ok(null);
        });

        server.on("kefu", r -> Api.ok(store.table("kefu")));

        server.on("getHelpService", r -> {
            JsonArray hot = new JsonArray();
            for (JsonElement element : store.table("help_questions")) {
                JsonObject question = element.getAsJsonObject();
                if (question.get("is_hot").getAsInt() == 1) {
                    JsonObject row = new JsonObject();
                    row.add("article_id", question.get("article_id"));
                    row.add("title", question.get("title"));
                    hot.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("category", store.table("help_categories"));
            data.add("hot", hot);
            return Api.ok(data);
        });

        server.on("SignIn", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            String today = LocalDate.now().toString();
            if (signDays(store, r.user).contains(today)) {
                return Api.fail("今日已签到");
            }
            JsonObject signin = new JsonObject();
            signin.addProperty("user_id", Wallet.userId(r.user));
            signin.addProperty("date", today);
            store.table("signins").add(signin);
            return Api.ok(null, "签到成功，获得" + reward(store, r.user, 0) + "积分");
        });

        server.on("getTaskCenter", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject profile = profile(store, r.user);
            JsonObject data = new JsonObject();
            for (String key : new String[]{"user_id", "nickname", "head_pic"}) {
                data.add(key, r.user.get(key));
            }
            data.add("vip_level", profile.get("vip_level"));
            data.addProperty("user_level", profile.get("vip_level").getAsInt() + 1);
            data.add("wechat_num", profile.get("wechat_num"));
            data.addProperty("sign_day", streak(store, r.user));
            data.addProperty("info_status", profile.get("parental_status").getAsInt() != 0
                    && profile.get("province").getAsInt() != 0 && !profile.get("interests").getAsString().isEmpty()
                    && child(store, r.user) != null ? 1 : 0);
            data.addProperty("wechat_status", profile.get("wechat_num").getAsString().isEmpty() ? 0 : 1);
            data.addProperty("tutorial_status", done(store, r.user, 1) ? 1 : 0);
            data.addProperty("article_status", done(store, r.user, 2) ? 1 : 0);
            data.addProperty("share_status", done(store, r.user, 3) ? 1 : 0);
            data.addProperty("answer_status", done(store, r.user, 5) ? 1 : 0);
            data.addProperty("square_status", done(store, r.user, 6) ? 1 : 0);
            data.addProperty("reg_status", invitedToday(store, r.user) ? 1 : 0);
            return Api.ok(data);
        });

        server.on("getVideo", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("url", url(r, linkRecord(store, "tutorial")));
            return Api.ok(data);
        });

        server.on("answerLink", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            return Api.ok(url(r, linkRecord(store, "answer")) + "?user_id=" + Wallet.userId(r.user));
        });

        server.on("saveWechat", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            String wechat = r.param("wechat_num").trim();
            if (wechat.isEmpty()) {
                return Api.fail("请输入微信号");
            }
            JsonObject profile = profile(store, r.user);
            boolean first = profile.get("wechat_num").getAsString().isEmpty();
            profile.addProperty("wechat_num", wechat);
            if (first) {
                reward(store, r.user, 4);
            }
            return Api.ok("保存成功");
        });

        // Tasks the app reports: 1 watched the tutorial, 3 shared, 6 joined a square discussion...
        server.on("userTask", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            return complete(store, r.user, r.intParam("type", -1));
        });

        // The tutorial video that getVideo hands out: one still frame, standing in for the real one.
        server.on("tutorial.mp4", r -> {
            try {
                return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/video/tutorial.mp4"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });

        // The survey page that answerLink hands out (with the user's id); its submit records the
        // survey task.
        server.on("survey.html", r -> "<html><head><meta charset=\"utf-8\"><title>问卷调查</title></head><body>"
                + "<form method=\"post\" action=\"surveySubmit\"><input type=\"hidden\" name=\"user_id\" value=\""
                + r.intParam("user_id", 0) + "\"><p>孩子的年龄段</p>"
                + "<label><input type=\"radio\" name=\"age\" value=\"0-3\" required>0-3岁</label>"
                + "<label><input type=\"radio\" name=\"age\" value=\"3-6\">3-6岁</label>"
                + "<label><input type=\"radio\" name=\"age\" value=\"6+\">6岁以上</label>"
                + "<p><button type=\"submit\">提交</button></p></form></body></html>");

        server.on("surveySubmit", r -> {
            JsonObject user = store.find("users", "user_id", String.valueOf(r.intParam("user_id", 0)));
            JsonObject answer = user == null ? Api.fail("问卷链接无效") : complete(store, user, 5);
            return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + answer.get("msg").getAsString() + "</h3></body></html>";
        });
    }

    /** Records a task the user has done, once (a daily one once a day), and pays its points. */
    private static JsonObject complete(Store store, JsonObject user, int type) {
        JsonObject rule = store.find("tasks", "type", String.valueOf(type));
        if (rule == null || rule.get("reported").getAsInt() != 1) {
            return Api.fail("任务不存在");
        }
        if (done(store, user, type)) {
            return Api.fail(rule.get("daily").getAsInt() == 1 ? "今日任务已完成" : "任务已完成");
        }
        JsonObject log = new JsonObject();
        log.addProperty("user_id", Wallet.userId(user));
        log.addProperty("type", type);
        log.addProperty("date", LocalDate.now().toString());
        store.table("task_logs").add(log);
        return Api.ok(null, "任务完成，获得" + reward(store, user, type) + "积分");
    }

    /** The user's profile record, made at first use for a user who signed up while running. */
    static JsonObject profile(Store store, JsonObject user) {
        JsonObject profile = store.find("profiles", "user_id", user.get("user_id").getAsString());
        if (profile == null) {
            profile = new JsonObject();
            profile.add("user_id", user.get("user_id"));
            profile.addProperty("reg_time", LocalDateTime.now().format(TIME));
            profile.addProperty("vip_level", 0);
            profile.addProperty("is_super", 0);
            profile.addProperty("province", 0);
            profile.addProperty("city", 0);
            profile.addProperty("district", 0);
            profile.addProperty("parental_status", 0);
            profile.addProperty("interests", "");
            profile.addProperty("wechat_num", "");
            profile.addProperty("share_qrcode", "");
            store.table("profiles").add(profile);
        }
        return profile;
    }

    private static JsonObject child(Store store, JsonObject user) {
        return store.find("children", "user_id", user.get("user_id").getAsString());
    }

    private static JsonArray regions(Store store, int parent) {
        JsonArray list = new JsonArray();
        for (JsonElement element : store.table("regions")) {
            JsonObject region = element.getAsJsonObject();
            if (region.get("parent_id").getAsInt() == parent) {
                JsonObject row = new JsonObject();
                row.add("id", region.get("id"));
                row.add("name", region.get("name"));
                row.add("children", regions(store, region.get("id").getAsInt()));
                list.add(row);
            }
        }
        return list;
    }

    private static JsonObject linkRecord(Store store, String name) {
        return store.find("links", "name", name);
    }

    private static String url(StandInServer.Request r, JsonObject link) {
        String path = link.get("url").getAsString();
        return path.startsWith("http") ? path : r.base + path;
    }

    private static JsonObject link(Store store, StandInServer.Request r, String name) {
        if (r.user == null) {
            return Api.notSignedIn();
        }
        JsonObject link = linkRecord(store, name);
        JsonObject data = new JsonObject();
        data.addProperty("webview", url(r, link) + "?invite_code=" + r.user.get("invite_code").getAsString());
        data.add("title", link.get("title"));
        return Api.ok(data);
    }

    /** Serves the uploaded picture at its own name and answers that name. */
    private static String picture(StandInServer server, String name, byte[] bytes) {
        server.on(name, r -> bytes);
        return name;
    }

    private static List<JsonObject> messages(Store store, JsonObject user) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : store.table("messages")) {
            if (element.getAsJsonObject().get("user_id").getAsInt() == Wallet.userId(user)) {
                mine.add(element.getAsJsonObject());
            }
        }
        return mine;
    }

    private static JsonObject message(Store store, StandInServer.Request r) {
        JsonObject message = store.find("messages", "rec_id", r.param("id"));
        return message != null && message.get("user_id").getAsInt() == Wallet.userId(r.user) ? message : null;
    }

    /** The user's sign-in days, yyyy-MM-dd, oldest first. */
    private static List<String> signDays(Store store, JsonObject user) {
        List<String> days = new ArrayList<>();
        for (JsonElement element : store.table("signins")) {
            if (element.getAsJsonObject().get("user_id").getAsInt() == Wallet.userId(user)) {
                days.add(element.getAsJsonObject().get("date").getAsString());
            }
        }
        days.sort(null);
        return days;
    }

    /** Days signed in a row, up to today (or yesterday when today isn't signed yet). */
    private static int streak(Store store, JsonObject user) {
        List<String> days = signDays(store, user);
        LocalDate day = LocalDate.now();
        if (!days.contains(day.toString())) {
            day = day.minusDays(1);
        }
        int count = 0;
        while (days.contains(day.toString())) {
            count++;
            day = day.minusDays(1);
        }
        return count;
    }

    /** A daily task counts when done today, any other once done. */
    private static boolean done(Store store, JsonObject user, int type) {
        JsonObject rule = store.find("tasks", "type", String.valueOf(type));
        String today = LocalDate.now().toString();
        for (JsonElement element : store.table("task_logs")) {
            JsonObject log = element.getAsJsonObject();
            if (log.get("user_id").getAsInt() == Wallet.userId(user) && log.get("type").getAsInt() == type
                    && (rule.get("daily").getAsInt() != 1 || today.equals(log.get("date").getAsString()))) {
                return true;
            }
        }
        return false;
    }

    /** Whether someone signed up today with the user's invite code. */
    private static boolean invitedToday(Store store, JsonObject user) {
        for (JsonElement element : store.table("users")) {
            JsonObject invitee = element.getAsJsonObject();
            if (invitee.get("first_leader").getAsInt() == Wallet.userId(user)
                    && profile(store, invitee).get("reg_time").getAsString().startsWith(LocalDate.now().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Adds the task's points to the user's and answers them. */
    private static int reward(Store store, JsonObject user, int type) {
        JsonObject rule = store.find("tasks", "type", String.valueOf(type));
        int points = rule.get("points").getAsInt();
        Wallet.change(store, Wallet.userId(user), "points", new BigDecimal(points), "task", rule.get("name").getAsString());
        return points;
    }
}
