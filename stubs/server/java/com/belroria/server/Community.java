// Part of the server stand-in: the ping-ce tab (slides, recommended articles, article sections),
// hot topics with their comments and likes, articles with like and share, store stories, liked
// courses and articles, the course table with its punches, the classes (list, content, comments,
// read marks; live messages and gifts go out through ClassRoom) and the material list.
// Tables: pingce_slides, article_cats, articles, topics, topic_comments, likes (type 1 article,
// 2 goods, 3 topic comment), course_table, classes, class_members, class_messages, class_reads,
// class_comments, class_online (ClassRoom's); goods and materials are Shop's.
package com.belroria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.belroria.server.Shop.array;
import static com.belroria.server.Shop.now;
import static com.belroria.server.Shop.rows;
import static com.belroria.server.Shop.text;

final class Community {
    private Community() {
    }

    /** Articles a ping-ce section shows at a time. */
    private static final int SECTION_PER = 3;

    static void register(StandInServer server) {
        final Store store = server.store;
        final ClassRoom room = new ClassRoom(store);
        server.context("/socket.io/", room);

        server.on("PingCeIndex", r -> {
            JsonObject data = new JsonObject();
            data.add("slider", store.table("pingce_slides"));
            return Api.ok(data);
        });

        server.on("PingCeTJ", r -> Api.ok(page(rows(store, "articles", a -> num(a, "is_recommend") == 1),
                r.intParam("page", 1), 10, Community::article)));

        // With a cat_id: one more page of that section; without: the sections of the cate_type,
        // each with its first page and the page to ask for next.
        server.on("PingCeZT", r -> {
            if (!r.param("cat_id").isEmpty()) {
                return Api.ok(page(rows(store, "articles", a -> text(a, "cat_id").equals(r.param("cat_id"))),
                        r.intParam("page", 1), SECTION_PER, Community::article));
            }
            JsonArray sections = new JsonArray();
            for (JsonObject cat : rows(store, "article_cats", c -> text(c, "cate_type").equals(r.param("cate_type")))) {
                JsonObject section = new JsonObject();
                section.add("cat_id", cat.get("cat_id"));
                section.add("title", cat.get("title"));
                section.addProperty("page", 2);
                section.add("atrile", page(rows(store, "articles", a -> num(a, "cat_id") == num(cat, "cat_id")),
                        1, SECTION_PER, Community::article));
                sections.add(section);
            }
            return Api.ok(sections);
        });

        server.on("getAircleList", r -> Api.ok(page(rows(store, "articles", a -> text(a, "cat_id").equals(r.param("cat_id"))),
                r.intParam("page", 1), r.intParam("per", 20), Community::article)));

        server.on("getAircleDetail", r -> {
            JsonObject article = store.find("articles", "article_id", r.param("id"));
            return article == null ? Api.fail("文章不存在") : Api.ok(r.base + "articlePage?id=" + text(article, "article_id"));
        });

        // The page the article screen's web view shows; its button asks the app to share.
        server.on("articlePage", r -> {
            JsonObject article = store.find("articles", "article_id", r.param("id"));
            if (article == null) {
                return "<html><body>文章不存在</body></html>";
            }
            return "<html><head><meta charset=\"utf-8\"><title>" + text(article, "title") + "</title></head><body><h3>"
                    + text(article, "title") + "</h3><p>" + text(article, "content") + "</p>"
                    + "<button onclick=\"WebViewJavascriptBridge.callHandler('article_share')\">分享给好友</button></body></html>";
        });

        server.on("getAircleShare", r -> {
            JsonObject article = store.find("articles", "article_id", r.param("id"));
            if (article == null) {
                return Api.fail("文章不存在");
            }
            JsonObject data = new JsonObject();
            data.add("title", article.get("title"));
            data.add("description", article.get("description"));
            data.add("thumb", article.get("thumb"));
            data.addProperty("share_url", r.base + "articlePage?id=" + text(article, "article_id")
                    + (r.user == null ? "" : "&invite_code=" + text(r.user, "invite_code")));
            return Api.ok(data);
        });

        server.on("isArticleLike", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("is_point", r.user != null && like(store, r.user, r.intParam("type", 1), r.param("id")) != null ? 1 : 0);
            return Api.ok(data);
        });

        // is_point 1 likes, 2 takes the like back; the answer's is_point 1 says it was done.
        server.on("userClick", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            int type = r.intParam("type", 0);
            String id = r.param("id");
            JsonObject target = type == 1 ? store.find("articles", "article_id", id)
                    : type == 2 ? store.find("goods", "goods_id", id)
                    : type == 3 ? store.find("topic_comments", "comment_id", id) : null;
            if (target == null) {
                return Api.fail("内容不存在");
            }
            JsonObject like = like(store, r.user, type, id);
            boolean add = r.intParam("is_point", 1) == 1;
            if (add == (like != null)) {
                return Api.fail(add ? "您已经点过赞了" : "您还没有点赞");
            }
            if (add) {
                like = new JsonObject();
                like.add("user_id", r.user.get("user_id"));
                like.addProperty("type", type);
                like.addProperty("id", Integer.parseInt(id));
                store.table("likes").add(like);
            } else {
                store.table("likes").remove(like);
            }
            if (type == 3) {
                target.addProperty("zan_num", Math.max(0, num(target, "zan_num") + (add ? 1 : -1)));
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            data.addProperty("is_point", 1);
            return Api.ok(data, add ? "点赞成功" : "已取消");
        });

        // For topic comments: 2 liked, 1 not.
        server.on("clickStatus", r -> {
            JsonArray list = new JsonArray();
            for (String id : r.param("id").split(",")) {
                if (id.isEmpty()) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("is_point", r.user != null && like(store, r.user, r.intParam("type", 3), id) != null ? 2 : 1);
                list.add(item);
            }
            return Api.ok(list);
        });

        server.on("userLike", r -> {
            if (r.user == null) {
                return failList(Api.notSignedIn());
            }
            boolean goods = "goods".equals(r.param("type"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject like : rows(store, "likes", l -> num(l, "user_id") == num(r.user, "user_id") && num(l, "type") == (goods ? 2 : 1))) {
                JsonObject item = goods ? store.find("goods", "goods_id", text(like, "id")) : store.find("articles", "article_id", text(like, "id"));
                if (item != null) {
                    list.add(goods ? item : article(item));
                }
            }
            Collections.reverse(list);
            return Api.ok(array(list));
        });

        server.on("hotTopic", r -> {
            List<JsonObject> topics = rows(store, "topics", t -> true);
            topics.sort((a, b) -> Long.compare(b.get("utime").getAsLong(), a.get("utime").getAsLong()));
            return Api.ok(page(topics, r.intParam("page", 1), 10, t -> t));
        });

        server.on("hotTopicInfo", r -> {
            JsonObject topic = store.find("topics", "id", r.param("id"));
            return topic == null ? Api.fail("话题不存在") : Api.ok(topic);
        });

        // A topic's comments, newest first, each with its replies in the order they came.
        server.on("commentList", r -> {
            List<JsonObject> top = rows(store, "topic_comments", c -> text(c, "topic_id").equals(r.param("goods_id")) && num(c, "parent_id") == 0);
            Collections.reverse(top);
            return Api.ok(page(top, r.intParam("page", 1), 10, c -> {
                JsonObject view = comment(store, c);
                JsonArray replies = new JsonArray();
                for (JsonObject reply : rows(store, "topic_comments", x -> num(x, "parent_id") == num(c, "comment_id"))) {
                    replies.add(comment(store, reply));
                }
                view.add("childrenList", replies);
                return view;
            }));
        });

        server.on("addTopicComment", r -> {
            if (r.user == null) {
                return failText(Api.notSignedIn());
            }
            JsonObject topic = store.find("topics", "id", r.param("goods_id"));
            String content = r.param("content").trim();
            if (topic == null) {
                return failText(Api.fail("话题不存在"));
            }
            if (content.isEmpty()) {
                return failText(Api.fail("请填写评论"));
            }
            if (content.length() > 100) {
                return failText(Api.fail("评论不能超过100字"));
            }
            int parent = 0;
            if (!r.param("parent_id").isEmpty()) {
                JsonObject to = store.find("topic_comments", "comment_id", r.param("parent_id"));
                if (to == null || num(to, "topic_id") != num(topic, "id")) {
                    return failText(Api.fail("回复的评论不存在"));
                }
                parent = num(to, "parent_id") == 0 ? num(to, "comment_id") : num(to, "parent_id");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("comment_id", store.nextId("topic_comments", "comment_id"));
            comment.add("topic_id", topic.get("id"));
            comment.addProperty("parent_id", parent);
            comment.add("user_id", r.user.get("user_id"));
            comment.addProperty("content", content);
            comment.addProperty("zan_num", 0);
            comment.addProperty("service_rank", 0);
            comment.addProperty("add_time", now());
            store.table("topic_comments").add(comment);
            topic.addProperty("utime", now());
            return Api.ok("评论成功", "评论成功");
        });

        // The course table (3), the courses studied (2: class punched in or finished) and the ones
        // still to study (1).
        server.on("goodsList", r -> {
            if (r.user == null) {
                return failList(Api.notSignedIn());
            }
            String type = r.param("type");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject course : courses(store, r.user)) {
                boolean studied = num(course, "about_class") == 1 || num(course, "finish") == 1;
                JsonObject goods = store.find("goods", "goods_id", text(course, "goods_id"));
                if (goods != null && ("3".equals(type) || "2".equals(type) == studied)) {
                    JsonObject item = goods.deepCopy();
                    item.add("about_class", course.get("about_class"));
                    item.add("finish", course.get("finish"));
                    list.add(item);
                }
            }
            return Api.ok(array(list));
        });

        server.on("curriculumSatatus", r -> {
            if (r.user == null) {
                return failList(Api.notSignedIn());
            }
            List<JsonObject> list = new ArrayList<>();
            for (String id : r.param("goods_id").split(",")) {
                for (JsonObject course : courses(store, r.user)) {
                    if (text(course, "goods_id").equals(id)) {
                        list.add(course);
                    }
                }
            }
            return Api.ok(array(list));
        });

        // Type 1 punches in at the start of class, 2 out at its end (after punching in).
        server.on("punch", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject course = null;
            for (JsonObject c : courses(store, r.user)) {
                if (text(c, "goods_id").equals(r.param("goods_id"))) {
                    course = c;
                }
            }
            String field = "1".equals(r.param("type")) ? "about_class" : "2".equals(r.param("type")) ? "finish" : null;
            if (course == null || field == null) {
                return Api.fail("课程表中没有该课程");
            }
            if (num(course, field) == 1) {
                return Api.fail("已经打过卡了");
            }
            if ("finish".equals(field) && num(course, "about_class") == 0) {
                return Api.fail("请先上课打卡");
            }
            course.addProperty(field, 1);
            course.addProperty(field + "_time", now());
            return Api.ok(null, "打卡成功");
        });

        server.on("getClassList", r -> {
            if (r.user == null) {
                return failList(Api.notSignedIn());
            }
            List<JsonObject> list = rows(store, "classes", c -> member(store, r.user, c));
            list.sort((a, b) -> text(b, "start_date").compareTo(text(a, "start_date")));
            return Api.ok(page(list, r.intParam("page", 1), 10, c -> {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "name", "state", "start_date", "picture"}) {
                    item.addProperty(key, text(c, key));
                }
                return item;
            }));
        });

        // A live class (state 1) pages back from the newest: page 1 in time order, each older page
        // newest first, as the chat room puts those rows one by one on top.
        server.on("getClassDetail", r -> {
            JsonObject course = store.find("classes", "id", r.param("id"));
            if (r.user == null) {
                return failList(Api.notSignedIn());
            }
            if (course == null || !member(store, r.user, course)) {
                return failList(Api.fail("您还没有报名该课程"));
            }
            List<JsonObject> messages = rows(store, "class_messages", m -> num(m, "course_id") == num(course, "id"));
            int page = Math.max(1, r.intParam("page", 1));
            int per = r.intParam("per", 15);
            List<JsonObject> list = new ArrayList<>();
            if ("1".equals(r.param("state"))) {
                for (int i = messages.size() - (page - 1) * per - 1; i >= 0 && i >= messages.size() - page * per; i--) {
                    list.add(message(store, r.user, course, messages.get(i)));
                }
                if (page == 1) {
                    Collections.reverse(list);
                }
                return Api.ok(array(list));
            }
            return Api.ok(page(messages, page, per, m -> message(store, r.user, course, m)));
        });

        server.on("setIs_read", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject message = store.find("class_messages", "id", r.param("content_id"));
            if (message == null || !text(message, "course_id").equals(r.param("course_id"))) {
                return Api.fail("消息不存在");
            }
            if (!read(store, r.user, message)) {
                JsonObject mark = new JsonObject();
                mark.add("user_id", r.user.get("user_id"));
                mark.add("content_id", message.get("id"));
                store.table("class_reads").add(mark);
            }
            return Api.ok(null);
        });

        // The teacher's words become the class's content and go out live; anyone else's are
        // comments, and a gift also goes out live to the room.
        server.on("sendClassComment", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonObject course = store.find("classes", "id", r.param("course_id"));
            String content = r.param("content").trim();
            if (course == null || !member(store, r.user, course)) {
                return Api.fail("您还没有报名该课程");
            }
            if (content.isEmpty()) {
                return Api.fail("内容不能为空");
            }
            String id = text(course, "id");
            boolean gift = "gift".equals(r.param("type"));
            if (!gift && num(course, "teacher_id") == num(r.user, "user_id")) {
                JsonObject message = new JsonObject();
                message.addProperty("id", store.nextId("class_messages", "id"));
                message.add("course_id", course.get("id"));
                message.addProperty("type", "text");
                message.addProperty("content", content);
                message.addProperty("addtime", now());
                store.table("class_messages").add(message);
                room.send(id, "new_msg_", message(store, r.user, course, message).toString());
                return Api.ok("发送成功", "发送成功");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", store.nextId("class_comments", "id"));
            comment.add("course_id", course.get("id"));
            comment.add("user_id", r.user.get("user_id"));
            comment.addProperty("type", gift ? "gift" : "text");
            comment.addProperty("content", content);
            comment.addProperty("addtime", now());
            store.table("class_comments").add(comment);
            if (gift) {
                JsonObject host = new JsonObject();
                host.add("name", r.user.get("nickname"));
                host.add("avatar", r.user.get("head_pic"));
                JsonObject live = new JsonObject();
                live.add("host", host);
                live.addProperty("content", content);
                room.send(id, "new_gift_", live.toString());
            }
            return Api.ok("评论成功", "评论成功");
        });

        server.on("getClassComment", r -> {
            List<JsonObject> comments = rows(store, "class_comments", c -> text(c, "course_id").equals(r.param("course_id")));
            Collections.reverse(comments);
            return Api.ok(page(comments, r.intParam("page", 1), r.intParam("per", 15), c -> {
                JsonObject user = store.find("users", "user_id", text(c, "user_id"));
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "course_id", "content", "addtime", "user_id"}) {
                    item.addProperty(key.equals("user_id") ? "userid" : key, text(c, key));
                }
                item.addProperty("name", user == null ? "" : text(user, "nickname"));
                item.addProperty("avatar", user == null ? "" : text(user, "head_pic"));
                return item;
            }));
        });
    }

    /** The user's like of the thing, or null. */
    private static JsonObject like(Store store, JsonObject user, int type, String id) {
        for (JsonObject like : rows(store, "likes", l -> num(l, "type") == type && text(l, "id").equals(id))) {
            if (num(like, "user_id") == num(user, "user_id")) {
                return like;
            }
        }
        return null;
    }

    private static JsonObject article(JsonObject a) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"article_id", "cat_id", "title", "thumb", "description"}) {
            item.add(key, a.get(key));
        }
        return item;
    }

    private static JsonObject comment(Store store, JsonObject c) {
        JsonObject user = store.find("users", "user_id", text(c, "user_id"));
        JsonObject view = new JsonObject();
        for (String key : new String[]{"comment_id", "parent_id", "content", "zan_num", "service_rank"}) {
            view.add(key, c.get(key));
        }
        view.addProperty("username", user == null ? "" : text(user, "nickname"));
        view.addProperty("head_pic", user == null ? "" : text(user, "head_pic"));
        return view;
    }

    private static List<JsonObject> courses(Store store, JsonObject user) {
        return rows(store, "course_table", c -> num(c, "user_id") == num(user, "user_id"));
    }

    /** Whether the user teaches or has joined the class. */
    private static boolean member(Store store, JsonObject user, JsonObject course) {
        return num(course, "teacher_id") == num(user, "user_id") || !rows(store, "class_members",
                m -> num(m, "course_id") == num(course, "id") && num(m, "user_id") == num(user, "user_id")).isEmpty();
    }

    private static boolean read(Store store, JsonObject user, JsonObject message) {
        return !rows(store, "class_reads", m -> num(m, "content_id") == num(message, "id")
                && num(m, "user_id") == num(user, "user_id")).isEmpty();
    }

    /** A class message as the chat room shows it: the class's host, times as text, read mark. */
    private static JsonObject message(Store store, JsonObject user, JsonObject course, JsonObject m) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "course_id", "type", "content", "addtime", "duration", "duration_txt"}) {
            item.addProperty(key, text(m, key));
        }
        item.add("host", course.get("host"));
        if (m.has("info")) {
            item.add("info", m.get("info"));
        }
        item.addProperty("is_read", read(store, user, m) ? 1 : 0);
        return item;
    }

    /** A failed answer whose data is an empty list, for screens that read the list whatever the status. */
    private static JsonObject failList(JsonObject answer) {
        answer.add("data", new JsonArray());
        return answer;
    }

    /** A failed answer whose data is text, for screens that read it as a string. */
    private static JsonObject failText(JsonObject answer) {
        answer.addProperty("data", "");
        return answer;
    }

    /** One page of the list (pages count from 1), each row shown through view. */
    static JsonArray page(List<JsonObject> list, int page, int per, java.util.function.Function<JsonObject, JsonObject> view) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (page - 1) * per); i < Math.min(list.size(), page * per); i++) {
            out.add(view.apply(list.get(i)));
        }
        return out;
    }

    static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(text(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
