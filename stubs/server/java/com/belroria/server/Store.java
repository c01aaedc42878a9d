// Part of the server stand-in: the in-memory store, seeded from the data files in stubs/server/seed
// (each a JSON object of tables, each table an array of records), and the SMS codes it has sent.
package com.belroria.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Store {
    private final JsonObject tables;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();

    Store(JsonObject tables) {
        this.tables = tables;
    }

    static Store seeded() throws IOException {
        JsonObject tables = new JsonObject();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/server/seed"), "*.json")) {
            for (Path file : files) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> table : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        tables.add(table.getKey(), table.getValue());
                    }
                }
            }
        }
        return new Store(tables);
    }

    public synchronized JsonArray table(String name) {
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    /** The first record of the table whose field equals value, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonElement element : table(table)) {
            JsonObject record = element.getAsJsonObject();
            if (record.has(field) && !record.get(field).isJsonNull()
                    && record.get(field).getAsString().equals(value)) {
                return record;
            }
        }
        return null;
    }

    /** One more than the largest id of the table. */
    public synchronized int nextId(String table, String idField) {
        int max = 0;
        for (JsonElement element : table(table)) {
            JsonObject record = element.getAsJsonObject();
            if (record.has(idField)) {
                max = Math.max(max, record.get(idField).getAsInt());
            }
        }
        return max + 1;
    }

    JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : find("users", "token", token);
    }

    /** Makes a new six-digit code for the mobile and writes it to the log, standing in for the SMS gateway. */
    String sendSms(String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }

    /** The last code sent to the mobile, as the phone would show it. */
    public synchronized String lastSms(String mobile) {
        return smsCodes.get(mobile);
    }

    /** True once, when the code is the one last sent to the mobile. */
    boolean useSms(String mobile, String code) {
        if (code != null && !code.isEmpty() && code.equals(smsCodes.get(mobile))) {
            smsCodes.remove(mobile);
            return true;
        }
        return false;
    }

    String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
    }
}
