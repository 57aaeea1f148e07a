// Stands in for Firebase Realtime Database's DataSnapshot: the data at a place, as it was when read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    /** The child snapshots in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) {
                children.add(child((String) key));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public DataSnapshot child(String child) {
        return new DataSnapshot(ref.child(child), value instanceof Map ? ((Map<?, ?>) value).get(child) : null);
    }

    /** The raw value: a Map, String, Long, Double or Boolean; null when there is no data. */
    public Object getValue() {
        return value;
    }

    /** The value mapped onto type (fields by name); a number read as String gives its text. */
    public <T> T getValue(Class<T> type) {
        return value == null ? null : FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), type);
    }

    public boolean exists() {
        return value != null;
    }

    /** The key of this place (null at the root). */
    public String getKey() {
        return ref.path.isEmpty() ? null : ref.path.substring(ref.path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
