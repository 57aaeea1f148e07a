// Stands in for Firebase Realtime Database's entry point (com.google.firebase.database.FirebaseDatabase):
// an in-memory tree in this process, starting from initial-data.json, whose watchers (Query.c) are
// called on the main looper whenever the data they watch changes. Nodes are maps (key order),
// String, Long, Double or Boolean; an empty map is no node, as in Firebase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    static final Gson GSON = new Gson();
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final List<Watch> watches = new ArrayList<>();
    private static Object root;
    private static long keys;

    static {
        resetForTests();
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** Reloads the starting data and drops every listener. */
    public static synchronized void resetForTests() {
        watches.clear();
        root = toTree(JsonParser.parseReader(new InputStreamReader(
                FirebaseDatabase.class.getResourceAsStream("initial-data.json"), StandardCharsets.UTF_8)));
    }

    /** Turns JSON into tree nodes: numbers without a fraction become Long, others Double. */
    static Object toTree(JsonElement e) {
        if (e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                Object value = toTree(entry.getValue());
                if (value != null) {
                    map.put(entry.getKey(), value);
                }
            }
            return map.isEmpty() ? null : map;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isString()) {
            return p.getAsString();
        }
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        BigDecimal number = p.getAsBigDecimal();
        try {
            return number.longValueExact();
        } catch (ArithmeticException fraction) {
            return number.doubleValue();
        }
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static synchronized Object get(String path) {
        Object node = root;
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Writes value at path, then posts a snapshot to every watcher whose data changed. */
    static synchronized void set(String path, Object value) {
        root = with(root, segments(path), 0, value);
        for (Watch w : watches) {
            Object now = w.query.value();
            if (!Objects.equals(now, w.last)) {
                w.last = now;
                post(w, w.query.snapshot(now));
            }
        }
    }

    // Copies the maps along the path, so snapshots handed out earlier never change.
    @SuppressWarnings("unchecked")
    private static Object with(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = with(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A fresh child key, sorting after every key made before it. */
    static synchronized String newKey() {
        return String.format("-N%018d", ++keys);
    }

    static synchronized void watch(Query query, ValueEventListener listener) {
        Watch w = new Watch(query, listener);
        w.last = query.value();
        watches.add(w);
        post(w, query.snapshot(w.last));
    }

    static synchronized void unwatch(ValueEventListener listener) {
        watches.removeIf(w -> w.listener == listener);
    }

    // A removed listener gets none of the calls still waiting for the main looper, as in Firebase.
    private static void post(Watch w, DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (FirebaseDatabase.class) {
                if (!watches.contains(w)) {
                    return;
                }
            }
            w.listener.onDataChange(snapshot);
        });
    }

    static void post(ValueEventListener listener, DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    private static class Watch {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Watch(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
