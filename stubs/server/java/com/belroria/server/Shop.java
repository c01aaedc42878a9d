// Part of the server stand-in: the catalog. Categories, brands, products with their prices and
// stock, group buys, share material, comments, collections and the home tab's data. Also the small
// helpers the shop's files share (money, paging, uploads).
package com.belroria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

final class Shop {
    private Shop() {
    }

    static void register(StandInServer server) {
        final Store store = server.store;

        server.on("getProductDetail", r -> {
            JsonObject goods = store.find("goods", "goods_id", r.param("id"));
            if (goods == null) {
                return Api.fail("商品不存在或已下架");
            }
            JsonObject data = new JsonObject();
            data.addProperty("link", r.base + "goodsInfo?id=" + goods.get("goods_id").getAsInt());
            JsonObject group = groupBuy(store, goods.get("goods_id").getAsInt());
            int number = 0;
            if (group != null) {
                data.add("group_buy_info", group);
                for (JsonObject pin : runningPins(store, goods.get("goods_id").getAsInt())) {
                    number += pinMembers(store, pin);
                }
            }
            data.addProperty("number", number);
            data.add("goods", goods);
            JsonArray images = new JsonArray();
            for (JsonElement image : goods.getAsJsonArray("images")) {
                JsonObject one = new JsonObject();
                one.add("image_url", image);
                images.add(one);
            }
            data.add("goods_images_list", images);
            return Api.ok(data);
        });

        // The product's description page that the detail screen's web view shows: the text,
        // pictures, the buyers' comments and the share material, with buttons that call the
        // screen's bridge handlers (share, sell, cart, buy now, share or save material).
        server.on("goodsInfo", r -> {
            JsonObject goods = store.find("goods", "goods_id", r.param("id"));
            if (goods == null) {
                return "<html><body>商品不存在</body></html>";
            }
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>")
                    .append(text(goods, "goods_name")).append("</h3><p>￥").append(text(goods, "shop_price"))
                    .append("</p><p>").append(text(goods, "extra")).append("</p>");
            for (JsonElement image : goods.getAsJsonArray("images")) {
                html.append("<img width=\"100%\" src=\"").append(image.getAsString()).append("\">");
            }
            html.append("<h4>商品评价</h4>");
            for (JsonObject comment : rows(store, "goods_comments", c -> c.get("goods_id").getAsInt() == goods.get("goods_id").getAsInt())) {
                html.append("<p>").append(text(comment, "nickname")).append(" ")
                        .append(stars(comment.get("goods_rank").getAsInt())).append("<br>")
                        .append(text(comment, "content"));
                for (JsonElement image : comment.getAsJsonArray("img")) {
                    html.append("<img width=\"30%\" src=\"").append(image.getAsString()).append("\">");
                }
                html.append("</p>");
            }
            int id = goods.get("goods_id").getAsInt();
            html.append("<h4>推广素材</h4>");
            for (JsonObject material : rows(store, "materials", m -> m.get("goods_id").getAsInt() == id)) {
                html.append("<p>").append(text(material, "text")).append("<br>")
                        .append(button("shareMaterial", "{id:" + material.get("id").getAsInt() + "}", "分享素材"))
                        .append(button("downloadMaterial", "{id:" + material.get("id").getAsInt() + "}", "下载图片")).append("</p>");
            }
            html.append("<p>").append(button("shareGoods", "{goods_id:" + id + "}", "分享"))
                    .append(button("sellGoods", "{goods_id:" + id + "}", "我要卖"))
                    .append(button("goToCart", "{}", "购物车"))
                    .append(button("directBuyGoods", "{goods_id:" + id + ",goods_num:1,is_offline:"
                            + goods.get("is_offline").getAsInt() + ",spec_key:''}", "立即购买")).append("</p>");
            return html.append("</body></html>").toString();
        });

        server.on("getMaterialDetail", r -> {
            JsonObject material = store.find("materials", "id", r.param("id"));
            if (material == null) {
                return Api.fail("素材不存在");
            }
            return Api.ok(material);
        });

        server.on("shareWx", r -> share(store, r, true));
        server.on("sharesell", r -> share(store, r, false));

        server.on("pinTuanRunList", r -> {
            JsonArray list = new JsonArray();
            int goodsId = r.intParam("goods_id", 0);
            JsonObject group = groupBuy(store, goodsId);
            for (JsonObject pin : runningPins(store, goodsId)) {
                JsonObject leader = store.find("users", "user_id", pin.get("user_id").getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("is_own", r.user != null && inPin(store, pin, r.user.get("user_id").getAsInt()) ? 1 : 0);
                item.addProperty("order_id", pin.get("order_id").getAsInt());
                item.add("user_id", pin.get("user_id"));
                item.addProperty("order_prom_type", 2);
                item.addProperty("order_prom_id", group == null ? 0 : group.get("id").getAsInt());
                item.addProperty("pin_data", "");
                item.add("pin_order_id", pin.get("pin_order_id"));
                item.add("nickname", leader == null ? null : leader.get("nickname"));
                item.add("head_pic", leader == null ? null : leader.get("head_pic"));
                item.addProperty("pin_end_time", pin.get("end_time").getAsLong() * 1000L);
                item.add("pin_count", pin.get("pin_count"));
                item.addProperty("surplus_num", pin.get("pin_count").getAsInt() - pinMembers(store, pin));
                list.add(item);
            }
            return Api.ok(list);
        });

        // The group a paid order belongs to: by the group's id, or by the id of an order in it.
        server.on("payRsl", r -> {
            String id = r.param("pin_order_id");
            JsonObject pin = store.find("pin_orders", "pin_order_id", id);
            if (pin == null) {
                JsonObject order = store.find("orders", "order_sn", id);
                if (order == null) {
                    order = store.find("orders", "order_id", id);
                }
                if (order != null && order.get("pin_order_id").getAsInt() > 0) {
                    pin = store.find("pin_orders", "pin_order_id", order.get("pin_order_id").getAsString());
                }
            }
            if (pin == null) {
                return Api.fail("拼团不存在");
            }
            JsonObject goods = store.find("goods", "goods_id", pin.get("goods_id").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("share_url", r.base + "goodsInfo?id=" + pin.get("goods_id").getAsInt());
            data.add("goods_name", goods.get("goods_name"));
            data.add("thumb", goods.get("thumb"));
            data.addProperty("end_time", new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                    .format(new Date(pin.get("end_time").getAsLong() * 1000L)));
            data.addProperty("num", Math.max(0, pin.get("pin_count").getAsInt() - pinMembers(store, pin)));
            return Api.ok(data);
        });

        server.on("homeIndex", r -> Api.ok(home(store, r)));

        // The new-user gift: the goods of the gift table, each with how many come with it.
        server.on("getXrlbList", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            JsonArray gifts = new JsonArray();
            for (JsonElement element : store.table("xrlb")) {
                JsonObject goods = store.find("goods", "goods_id", text(element.getAsJsonObject(), "goods_id"));
                JsonObject gift = content(goods);
                gift.add("goods_remark", goods.get("extra"));
                gift.add("original_img", goods.get("original_img"));
                gift.add("image", goods.get("thumb"));
                gift.add("num", element.getAsJsonObject().get("num"));
                gifts.add(gift);
            }
            return Api.ok(gifts);
        });

        // The lottery page's address; the page tells the user's draws left.
        server.on("lottery", r -> Api.ok(r.base + "luckdraw" + (r.user == null ? "" : "?token=" + text(r.user, "token"))));
        server.on("luckdraw", r -> {
            int times = r.user == null || !r.user.has("luckdraw_times") ? 0 : r.user.get("luckdraw_times").getAsInt();
            return "<html><head><meta charset=\"utf-8\"></head><body><h3>幸运大抽奖</h3><p>"
                    + (r.user == null ? "登录后参与抽奖" : "您还有" + times + "次抽奖机会，分享可再得一次</p>"
                    + "<p><button onclick=\"app.share()\">分享给微信好友</button>")
                    + "</p><p>奖品：优惠券、学习币、绘本礼盒</p></body></html>";
        });

        // Top categories, each with its second level (tmenu) and under that the third level.
        server.on("getClassifyTxt", r -> Api.ok(classify(store, r, false)));
        // The same, with the brands of each second level's goods in place of the third level.
        server.on("getClassifyNewTxt", r -> Api.ok(classify(store, r, true)));

        server.on("getClassifyList", r -> {
            JsonObject category = store.find("categories", "id", r.param("category_id"));
            if (category == null) {
                return Api.ok(new JsonArray());
            }
            return Api.ok(page(rows(store, "goods", g -> under(store, g.get("cat_id").getAsInt(), category.get("id").getAsInt())),
                    r, "per", 10));
        });

        // Products by category (with is_offline), brand, new, hot, points, promotion or keywords.
        server.on("getProductList", r -> {
            final JsonObject category = store.find("categories", "id", r.param("category_id"));
            final boolean byCategory = !r.param("category_id").isEmpty();
            if (byCategory && category == null && r.param("is_offline").isEmpty()) {
                return Api.ok(new JsonArray());
            }
            final String keywords = r.param("keywords").trim();
            List<JsonObject> list = rows(store, "goods", g -> (category == null
                    || under(store, g.get("cat_id").getAsInt(), category.get("id").getAsInt()))
                    && (r.param("is_offline").isEmpty() || text(g, "is_offline").equals(r.param("is_offline")))
                    && (r.param("brand_id").isEmpty() || text(g, "brand_id").equals(r.param("brand_id")))
                    && (r.param("is_new").isEmpty() || g.get("is_new").getAsInt() == 1)
                    && (r.param("is_hot").isEmpty() || g.get("is_hot").getAsInt() == 1)
                    && (r.param("is_point").isEmpty() || g.get("is_point").getAsInt() == 1)
                    && (r.param("prom_goods").isEmpty() || text(g, "prom_id").equals(r.param("prom_goods")))
                    && (keywords.isEmpty() || text(g, "goods_name").contains(keywords) || text(g, "extra").contains(keywords)));
            if (!r.param("is_hot").isEmpty()) {
                list.sort((a, b) -> b.get("sales_sum").getAsInt() - a.get("sales_sum").getAsInt());
            }
            return Api.ok(page(list, r, "per", 10));
        });

        // Goods with a running group buy: type "" as set up, "new" newest first, "comment" most
        // reviewed first.
        server.on("getGroupProductList", r -> {
            List<JsonObject> groups = rows(store, "group_buys", g -> g.get("end_time").getAsLong() > now());
            if ("new".equals(r.param("type"))) {
                groups.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
            } else if ("comment".equals(r.param("type"))) {
                groups.sort((a, b) -> reviews(store, b) - reviews(store, a));
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject group : groups) {
                JsonObject goods = store.find("goods", "goods_id", group.get("goods_id").getAsString());
                JsonObject item = new JsonObject();
                item.add("goods_id", goods.get("goods_id"));
                item.add("goods_name", goods.get("goods_name"));
                item.add("goods_thumb", goods.get("thumb"));
                item.addProperty("extra", group.get("pin_count").getAsInt() + "人团");
                item.add("goods_price", group.get("price"));
                item.add("buy_num", group.get("buy_num"));
                list.add(item);
            }
            return Api.ok(page(list, r, "per", 10));
        });

        server.on("getBrandInfo", r -> {
            JsonObject brand = store.find("brands", "id", r.param("brand_id"));
            if (brand == null) {
                return Api.fail("品牌不存在");
            }
            return Api.ok(brand);
        });

        // The stand-in picture: one light solid square.
        server.on("placeholder.png", r -> placeholder());

        server.on("getBrandComment", r -> Api.ok(page(rows(store, "brand_articles",
                a -> text(a, "brand_id").equals(r.param("brand_id"))), r, "per", 10)));

        server.on("myCollectProductList", r -> {
            if (r.user == null) {
                return Api.notSignedIn();
            }
            List<JsonObject> list = new ArrayList<>();
            List<JsonObject> collects = rows(store, "collects", c -> c.get("user_id").getAsInt() == userId(r));
            java.util.Collections.reverse(collects);
            for (JsonObject collect : collects) {
                JsonObject goods = store.find("goods", "goods_id", collect.get("goods_id").getAsString());
                if (goods != null) {
                    list.add(goods);
                }
            }
            return Api.ok(page(list, r, "per", 10));
        });
    }

    /** shareWx names the picture new_image and image (two screens read one each); sharesell image. */
    private static JsonObject share(Store store, StandInServer.Request r, boolean wx) {
        JsonObject goods = store.find("goods", "goods_id", r.param("goods_id"));
        if (goods == null) {
            return Api.fail("商品不存在或已下架");
        }
        String link = r.base + "goodsInfo?id=" + goods.get("goods_id").getAsInt();
        if (r.user != null) {
            link += "&invite_code=" + r.user.get("invite_code").getAsString();
        }
        JsonObject data = new JsonObject();
        String image = goods.get("original_img").getAsString();
        data.addProperty("image", image);
        if (wx) {
            data.addProperty("new_image", image);
        }
        data.add("title", goods.get("goods_name"));
        data.addProperty("description", wx ? text(goods, "extra")
                : "￥" + text(goods, "shop_price") + " " + text(goods, "extra"));
        data.add("thumb", goods.get("thumb"));
        data.addProperty("share_url", link);
        return Api.ok(data);
    }

    /** The home tab's blocks, built from the home tables and the goods. */
    private static JsonObject home(Store store, StandInServer.Request r) {
        JsonObject data = new JsonObject();
        JsonArray slides = new JsonArray();
        for (JsonElement slide : store.table("home_slides")) {
            slides.add(slide);
        }
        List<JsonObject> ads = rows(store, "home_ads", a -> "ad".equals(text(a, "position")));
        data.add("ad", ads.isEmpty() ? null : ads.get(0));
        data.add("slider", slides);
        data.add("menu", store.table("home_menu"));
        JsonObject vip = new JsonObject();
        // The VIP goods are the ones Vip lists in "vip_goods".
        vip.add("product", array(rows(store, "goods", g -> store.find("vip_goods", "goods_id", text(g, "goods_id")) != null)));
        data.add("vip", vip);
        JsonArray prom = new JsonArray();
        for (JsonObject goods : rows(store, "goods", g -> g.get("prom_id").getAsInt() > 0)) {
            JsonObject item = content(goods);
            item.addProperty("extra", money(num(goods, "shop_price") / 10));
            item.addProperty("commission", money(num(goods, "shop_price") / 10));
            prom.add(item);
        }
        JsonObject promGoods = new JsonObject();
        promGoods.add("product", prom);
        data.add("prom_goods", promGoods);
        data.add("big_pic", array(rows(store, "home_ads", a -> "big_pic".equals(text(a, "position")))));
        data.add("pic_block", array(rows(store, "home_ads", a -> "pic_block".equals(text(a, "position")))));
        data.add("time_group", flashSales(store));
        data.add("zero_goods", block(store, "point", g -> g.get("is_point").getAsInt() == 1));
        data.add("group_goods", block(store, "group", g -> groupBuy(store, g.get("goods_id").getAsInt()) != null));
        data.add("new_goods", block(store, "new", g -> g.get("is_new").getAsInt() == 1));
        data.add("self_goods", block(store, "hot", g -> g.get("is_hot").getAsInt() == 1));
        JsonArray cards = new JsonArray();
        for (JsonObject goods : rows(store, "goods", g -> g.get("is_recommend").getAsInt() == 1)) {
            cards.add(card(goods));
        }
        data.add("product", cards);
        List<JsonObject> liked = rows(store, "goods", g -> true);
        liked.sort((a, b) -> b.get("sales_sum").getAsInt() - a.get("sales_sum").getAsInt());
        JsonArray like = new JsonArray();
        for (JsonObject goods : liked.subList(0, Math.min(6, liked.size()))) {
            like.add(content(goods));
        }
        data.add("like", like);
        return data;
    }

    /** A goods section whose "more" opens the list of its type. */
    private static JsonObject block(Store store, String type, Predicate<JsonObject> test) {
        JsonObject block = new JsonObject();
        block.addProperty("thumb", "");
        block.addProperty("type", type);
        block.addProperty("item_id", 0);
        JsonArray product = new JsonArray();
        for (JsonObject goods : rows(store, "goods", test)) {
            product.add(card(goods));
        }
        block.add("product", product);
        return block;
    }

    /** A picture entry that opens the product. */
    private static JsonObject card(JsonObject goods) {
        JsonObject card = content(goods);
        card.add("ad_name", goods.get("goods_name"));
        card.addProperty("type", "goods_show");
        card.add("item_id", goods.get("goods_id"));
        JsonObject about = new JsonObject();
        about.add("shop_price", goods.get("shop_price"));
        about.add("extra", goods.get("extra"));
        about.add("sales_sum", goods.get("sales_sum"));
        card.add("goods", about);
        return card;
    }

    private static JsonObject content(JsonObject goods) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"goods_id", "goods_name", "thumb", "shop_price", "extra"}) {
            item.add(key, goods.get(key));
        }
        return item;
    }

    /**
     * Today's time-limited sale slots: the one running now is checked; goods of a slot not
     * begun can't be bought yet, those of a slot over or sold out no longer.
     */
    private static JsonArray flashSales(Store store) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        int hour = now.get(java.util.Calendar.HOUR_OF_DAY);
        List<Integer> hours = new ArrayList<>();
        for (JsonElement sale : store.table("flash_sales")) {
            int start = sale.getAsJsonObject().get("start_hour").getAsInt();
            if (!hours.contains(start)) {
                hours.add(start);
            }
        }
        java.util.Collections.sort(hours);
        int current = hours.isEmpty() ? -1 : hours.get(0);
        for (int start : hours) {
            if (start <= hour) {
                current = start;
            }
        }
        JsonArray slots = new JsonArray();
        for (final int start : hours) {
            JsonObject slot = new JsonObject();
            slot.addProperty("time", String.format(Locale.US, "%02d:00", start));
            slot.addProperty("desc", start == current && start <= hour ? "抢购中" : start > hour ? "即将开始" : "已结束");
            slot.addProperty("ischecked", start == current);
            JsonArray product = new JsonArray();
            for (JsonObject sale : rows(store, "flash_sales", f -> f.get("start_hour").getAsInt() == start)) {
                JsonObject goods = store.find("goods", "goods_id", sale.get("goods_id").getAsString());
                JsonObject item = content(goods);
                item.add("price", sale.get("price"));
                item.add("goods_price", goods.get("shop_price"));
                int sold = sale.get("sold_num").getAsInt();
                int total = sale.get("goods_num").getAsInt();
                item.addProperty("percent", (total == 0 ? 100 : sold * 100 / total) + "%");
                boolean running = start == current && start <= hour;
                int button = start > hour ? 2 : running && sold < total ? 1 : 0;
                item.addProperty("btn_status", button);
                item.addProperty("btn_desc", button == 2 ? "即将开始" : button == 1 ? "马上抢" : sold >= total ? "已抢光" : "已结束");
                product.add(item);
            }
            slot.add("product", product);
            slots.add(slot);
        }
        return slots;
    }

    private static JsonArray classify(Store store, StandInServer.Request r, boolean brands) {
        JsonArray tops = new JsonArray();
        for (JsonObject top : rows(store, "categories", c -> c.get("parent_id").getAsInt() == 0)) {
            JsonObject one = category(top);
            JsonArray tmenu = new JsonArray();
            for (JsonObject second : rows(store, "categories", c -> c.get("parent_id").getAsInt() == top.get("id").getAsInt())) {
                JsonObject two = category(second);
                JsonArray sub = new JsonArray();
                if (brands) {
                    for (JsonObject brand : rows(store, "brands", b -> !rows(store, "goods", g -> g.get("brand_id").getAsInt() == b.get("id").getAsInt()
                            && under(store, g.get("cat_id").getAsInt(), second.get("id").getAsInt())).isEmpty())) {
                        JsonObject three = new JsonObject();
                        three.add("id", brand.get("id"));
                        three.add("name", brand.get("name"));
                        three.add("mobile_name", brand.get("name"));
                        three.add("image", brand.get("logo"));
                        three.addProperty("type", "brand");
                        sub.add(three);
                    }
                } else {
                    for (JsonObject third : rows(store, "categories", c -> c.get("parent_id").getAsInt() == second.get("id").getAsInt())) {
                        JsonObject three = category(third);
                        three.add("image", third.get("image"));
                        three.add("type", third.get("type"));
                        sub.add(three);
                    }
                }
                two.add("sub_menu", sub);
                tmenu.add(two);
            }
            one.add("tmenu", tmenu);
            tops.add(one);
        }
        return tops;
    }

    private static JsonObject category(JsonObject record) {
        JsonObject item = new JsonObject();
        item.add("id", record.get("id"));
        item.add("name", record.get("name"));
        item.add("mobile_name", record.get("mobile_name"));
        return item;
    }

    /** True when the category is the ancestor or the category itself. */
    private static boolean under(Store store, int category, int ancestor) {
        for (JsonObject c = store.find("categories", "id", String.valueOf(category)); c != null;
             c = store.find("categories", "id", c.get("parent_id").getAsString())) {
            if (c.get("id").getAsInt() == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static int reviews(Store store, JsonObject group) {
        return rows(store, "goods_comments", c -> c.get("goods_id").getAsInt() == group.get("goods_id").getAsInt()).size();
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }

    /** The product's group buy while it runs, or null. */
    static JsonObject groupBuy(Store store, int goodsId) {
        for (JsonObject group : rows(store, "group_buys", g -> g.get("goods_id").getAsInt() == goodsId)) {
            if (group.get("end_time").getAsLong() > now()) {
                return group;
            }
        }
        return null;
    }

    /** The product's groups that are still open: not ended, not full, with a paid member. */
    static List<JsonObject> runningPins(Store store, int goodsId) {
        return rows(store, "pin_orders", p -> p.get("goods_id").getAsInt() == goodsId
                && p.get("end_time").getAsLong() > now()
                && pinMembers(store, p) > 0 && pinMembers(store, p) < p.get("pin_count").getAsInt());
    }

    /** The paid orders in the group. */
    static int pinMembers(Store store, JsonObject pin) {
        return rows(store, "orders", o -> o.get("pin_order_id").getAsInt() == pin.get("pin_order_id").getAsInt()
                && o.get("pay_status").getAsInt() == 1 && o.get("order_status").getAsInt() != 3).size();
    }

    static boolean inPin(Store store, JsonObject pin, int userId) {
        return !rows(store, "orders", o -> o.get("pin_order_id").getAsInt() == pin.get("pin_order_id").getAsInt()
                && o.get("user_id").getAsInt() == userId && o.get("order_status").getAsInt() != 3).isEmpty();
    }

    // ---- helpers shared by the shop's files ----

    /** One pale rectangle, as wide as a banner's 5:2 (a banner takes its picture's proportions). */
    private static byte[] placeholder() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(30, 12, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0xE8, 0xF0, 0xF8));
        g.fillRect(0, 0, 30, 12);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value + 1e-9);
    }

    /** A number kept as a string ("12.50") or a number; 0 when absent or not a number. */
    static double num(JsonObject record, String key) {
        try {
            return record.has(key) && !record.get(key).isJsonNull() ? Double.parseDouble(record.get(key).getAsString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String text(JsonObject record, String key) {
        return record.has(key) && !record.get(key).isJsonNull() ? record.get(key).getAsString() : "";
    }

    /** A page button that calls the app's bridge handler with the data. */
    private static String button(String handler, String data, String label) {
        return "<button onclick=\"WebViewJavascriptBridge.callHandler('" + handler + "'," + data + ")\">" + label + "</button> ";
    }

    private static String stars(int rank) {
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < rank; i++) {
            stars.append('★');
        }
        return stars.toString();
    }

    static List<JsonObject> rows(Store store, String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : store.table(table)) {
            if (test.test(element.getAsJsonObject())) {
                rows.add(element.getAsJsonObject());
            }
        }
        return rows;
    }

    static int userId(StandInServer.Request r) {
        return r.user.get("user_id").getAsInt();
    }

    /** One page of the rows: page numbers start at 1; a missing or bad size takes the default. */
    static JsonArray page(List<JsonObject> rows, StandInServer.Request r, String sizeKey, int defaultSize) {
        int page = Math.max(1, r.intParam("page", 1));
        int size = r.intParam(sizeKey, defaultSize);
        if (size <= 0) {
            size = defaultSize;
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /**
     * Keeps the request's uploaded files whose field starts with the name, each served back at
     * its own address, and gives those addresses.
     */
    static JsonArray uploads(StandInServer server, StandInServer.Request r, String field) {
        JsonArray urls = new JsonArray();
        for (final java.util.Map.Entry<String, byte[]> file : r.files.entrySet()) {
            if (file.getKey().startsWith(field)) {
                String name = "upload-" + (++uploads) + ".jpg";
                final byte[] bytes = file.getValue();
                server.on(name, q -> bytes);
                urls.add(r.base + name);
            }
        }
        return urls;
    }

    private static int uploads;
}
