// Stands in for Firebase Realtime Database's Query: a place in the tree, optionally narrowed to the
// children whose child orderByChild(...) equals equalTo(text or number); addValueEventListener adds a live listener and
// removeEventListener removes it.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class Query {
    final String path;
    private final String orderBy;
    private final Object equal;

    Query(String path, String orderBy, Object equal) {
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
    }

    /** Orders by the given child; equalTo then keeps the children where it equals a value. */
    public Query orderByChild(String child) {
        return new Query(path, child, null);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    public Query equalTo(double value) {
        return new Query(path, orderBy, value);
    }

    /** Reads once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.post(listener, snapshot(value()));
    }

    /** Reads now and again after every change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.watch(this, listener);
        return listener;
    }

    /** Stops calling a listener that addValueEventListener added. */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unwatch(listener);
    }

    Object value() {
        Object node = FirebaseDatabase.get(path);
        if (equal == null || !(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> kept = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            Object v = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get(orderBy) : null;
            if (equal instanceof Double ? v instanceof Number && ((Number) v).doubleValue() == (Double) equal
                    : equal.equals(v)) {
                kept.put((String) e.getKey(), e.getValue());
            }
        }
        return kept.isEmpty() ? null : kept;
    }

    DataSnapshot snapshot(Object value) {
        return new DataSnapshot(new DatabaseReference(path), value);
    }
}
