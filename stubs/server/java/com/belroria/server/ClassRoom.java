// Part of the server stand-in: the classes' live room. The chat room connects with socket.io to the
// stand-in's own address (namespace /getsocketUrl, the path getsocketUrl gives); the requests under
// /socket.io/ are handed on to a socket.io server (netty-socketio, long-polling) started at the
// first of them. A client's "login" (user id, class id) joins it to the class's room, listed in the
// table class_online until it leaves; the class's new messages and gifts are sent to every client in
// that room.
package com.belroria.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ClassRoom implements HttpHandler, Closeable {
    static final String NAMESPACE = "/getsocketUrl";

    /** Long polls wait here, not on the stand-in's one request thread. */
    private final ExecutorService relay = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "class-room-relay");
        thread.setDaemon(true);
        return thread;
    });
    private final Store store;
    private SocketIOServer io;
    private int port;

    ClassRoom(Store store) {
        this.store = store;
    }

    /** Sends event + classId with the JSON text to the class's room, if anyone is connected. */
    synchronized void send(String classId, String event, String json) {
        if (io != null) {
            io.getNamespace(NAMESPACE).getRoomOperations(classId).sendEvent(event + classId, json);
        }
    }

    private synchronized int started() throws IOException {
        if (io == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            config.setPort(port);
            config.setTransports(Transport.POLLING);
            // The client's HTTP reads give up after 10 s, so a poll must be answered sooner: each
            // ping the client sends every 5 s answers it.
            config.setPingInterval(5000);
            config.setBossThreads(1);
            config.setWorkerThreads(2);
            io = new SocketIOServer(config);
            SocketIONamespace room = io.addNamespace(NAMESPACE);
            room.addMultiTypeEventListener("login", (client, args, ack) -> {
                String classId = args.get(1);
                client.joinRoom(classId);
                JsonObject online = new JsonObject();
                online.addProperty("session", client.getSessionId().toString());
                online.addProperty("user_id", (String) args.get(0));
                online.addProperty("course_id", classId);
                synchronized (store) {
                    store.table("class_online").add(online);
                }
            }, String.class, String.class);
            room.addDisconnectListener(client -> {
                synchronized (store) {
                    for (JsonElement online : store.table("class_online")) {
                        if (online.getAsJsonObject().get("session").getAsString().equals(client.getSessionId().toString())) {
                            store.table("class_online").remove(online);
                            break;
                        }
                    }
                }
            });
            io.start();
        }
        return port;
    }

    @Override
    public void handle(HttpExchange exchange) {
        relay.execute(() -> forward(exchange));
    }

    private void forward(HttpExchange exchange) {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + started()
                    + exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query)).openConnection();
            c.setRequestMethod(exchange.getRequestMethod());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null) {
                c.setRequestProperty("Content-Type", type);
            }
            if ("POST".equals(exchange.getRequestMethod())) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(readAll(exchange.getRequestBody()));
                }
            }
            int code = c.getResponseCode();
            byte[] body = readAll(code >= 400 ? c.getErrorStream() : c.getInputStream());
            if (c.getContentType() != null) {
                exchange.getResponseHeaders().set("Content-Type", c.getContentType());
            }
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (IOException e) {
            try {
                exchange.sendResponseHeaders(502, -1);
            } catch (IOException ignored) {
                // The app has gone.
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return out.toByteArray();
    }

    @Override
    public synchronized void close() {
        relay.shutdownNow();
        if (io != null) {
            io.stop();
            io = null;
        }
    }
}
