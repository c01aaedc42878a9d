// Part of the server stand-in: the answer shapes the app reads ({"status":1,"msg":...,"data":...}).
package com.belroria.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class Api {
    private Api() {
    }

    static JsonObject ok(Object data) {
        return ok(data, "ok");
    }

    static JsonObject ok(Object data, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.addProperty("msg", msg);
        answer.add("data", data instanceof JsonElement ? (JsonElement) data
                : data == null ? new JsonObject() : new JsonPrimitive(String.valueOf(data)));
        return answer;
    }

    static JsonObject fail(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("msg", msg);
        answer.add("data", new JsonObject());
        return answer;
    }

    /** The answer to a request that needs a signed-in user and has none. */
    static JsonObject notSignedIn() {
        JsonObject answer = fail("请先登录");
        answer.addProperty("status", -1);
        return answer;
    }
}
