// Stand-in for the app's own server, which can't be had: a small working replacement on the JDK's
// HTTP server. It answers at the paths UrlManager gives (base address + the method's name) with the
// {"status","msg","data"} JSON the app reads, computed from an in-memory store seeded from
// stubs/server/seed.json. The user of a request is the one whose token it carries.
package com.belroria.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class StandInServer {

    /** One endpoint: computes the answer from the store and the request. */
    public interface Endpoint {
        Object handle(Request request);
    }

    private final HttpServer http;
    public final Store store;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, HttpHandler> contexts = new HashMap<>();

    public StandInServer(int port) throws IOException {
        store = Store.seeded();
        Accounts.register(this);
        Me.register(this);
        Wallet.register(this);
        Shop.register(this);
        Orders.register(this);
        OrderCare.register(this);
        Community.register(this);
        Vip.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        for (Map.Entry<String, HttpHandler> context : contexts.entrySet()) {
            http.createContext(context.getKey(), context.getValue());
        }
        http.setExecutor(Executors.newSingleThreadExecutor());
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** The endpoint serving name, so that a test can answer around it. */
    public Endpoint endpoint(String name) {
        return endpoints.get(name);
    }

    /**
     * Serves the addresses under path with a handler of its own, which answers in its own time
     * (the classes' socket.io transport); closed with the server when it is Closeable.
     */
    public void context(String path, HttpHandler handler) {
        contexts.put(path, handler);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        for (HttpHandler handler : contexts.values()) {
            if (handler instanceof Closeable) {
                try {
                    ((Closeable) handler).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address that the app's UrlManager setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Object answer;
        int code = 200;
        try {
            Request request = Request.read(exchange, store);
            Endpoint endpoint = endpoints.get(name);
            if (endpoint == null) {
                code = 404;
                answer = Api.fail("no such address: " + name);
            } else {
                synchronized (store) {
                    answer = endpoint.handle(request);
                    if (answer instanceof JsonElement) {
                        answer = addressed(((JsonElement) answer).deepCopy(), request.base);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            answer = Api.fail(String.valueOf(e.getMessage()));
        }
        byte[] body = answer instanceof byte[] ? (byte[]) answer
                : (answer instanceof String ? (String) answer : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[]
                ? "application/octet-stream" : answer instanceof String && ((String) answer).startsWith("<")
                ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static final Pattern PICTURE = Pattern.compile("[\\w.-]+\\.(png|jpg|jpeg|gif)");

    /** The answer with each picture kept by a bare name (as the seed keeps them) given as its full address here. */
    private static JsonElement addressed(JsonElement element, String base) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                field.setValue(addressed(field.getValue(), base));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, addressed(array.get(i), base));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && PICTURE.matcher(element.getAsString()).matches()) {
            return new JsonPrimitive(base + element.getAsString());
        }
        return element;
    }

    /** Starts the stand-in alone, on the port given as argument or as property belroria.port (8090 if none). */
    public static void main(String[] args) throws IOException {
        String port = args.length > 0 ? args[0] : System.getProperty("belroria.port", "8090");
        StandInServer server = new StandInServer(Integer.parseInt(port)).start();
        System.out.println("server stand-in answering at " + server.baseUrl());
    }

    /** The parts of one request: its form fields and files, and the user its token names. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public JsonObject user;
        /** The address the request came to, for links that point back at this server. */
        public String base;

        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        public int intParam(String key, int fallback) {
            try {
                return Integer.parseInt(param(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        static Request read(HttpExchange exchange, Store store) throws IOException {
            Request request = new Request();
            request.base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            parseForm(exchange.getRequestURI().getRawQuery(), request.params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), request);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), request.params);
            }
            String token = exchange.getRequestHeaders().getFirst("token");
            if (token == null || token.isEmpty()) {
                token = request.params.get("token");
            }
            synchronized (store) {
                request.user = store.userByToken(token);
            }
            return request;
        }

        private static void parseForm(String form, Map<String, String> into) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
