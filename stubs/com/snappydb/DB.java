/*
 * Stand-in for SnappyDB's DB (com.snappydb): SnappyDB's native library is built for Android devices
 * only and does not load on this host. Keeps each object as JSON (Gson) under its key, in one file.
 */
package com.snappydb;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;

public class DB {

    private static final Gson GSON = new Gson();

    private final File file;
    private final TreeMap<String, String> values;
    private boolean closed;

    DB(File file) throws SnappydbException {
        this.file = file;
        try {
            values = file.exists()
                    ? GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                            new TypeToken<TreeMap<String, String>>() { }.getType())
                    : new TreeMap<>();
        } catch (IOException e) {
            throw new SnappydbException(e.toString());
        }
    }

    public void put(String key, Object value) throws SnappydbException {
        checkOpen();
        // Objects are stored as Gson JSON here, whereas SnappyDB serializes them with Kryo.
        values.put(key, GSON.toJson(value));
        try {
            Files.write(file.toPath(), GSON.toJson(values).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new SnappydbException(e.toString());
        }
    }

    public <T> T getObject(String key, Class<T> className) throws SnappydbException {
        checkOpen();
        String json = values.get(key);
        if (json == null) {
            throw new SnappydbException("Key not found: " + key);
        }
        return GSON.fromJson(json, className);
    }

    // The keys that start with prefix, in order
    public String[] findKeys(String prefix) throws SnappydbException {
        checkOpen();
        return values.subMap(prefix, prefix + Character.MAX_VALUE).keySet().toArray(new String[0]);
    }

    public void close() throws SnappydbException {
        closed = true;
    }

    private void checkOpen() throws SnappydbException {
        if (closed) {
            throw new SnappydbException("Database is closed");
        }
    }
}
