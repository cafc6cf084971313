// Stands in for the Firebase Realtime Database snapshot (not served here), written from this app's calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps a key and a node of the in-memory tree; child walks a slash path, and getValue gives plain
 * maps and lists, turning only maps keyed exactly "0".."n-1" into lists.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        String childKey = key;
        Object node = value;
        for (String k : path.split("/")) {
            if (k.isEmpty()) continue;
            childKey = k;
            node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        }
        return new DataSnapshot(childKey, node);
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return plain(value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        }
        return children;
    }

    // Stored maps keyed 0..n-1 come back as lists, other maps as plain maps.
    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int i = 0;
        boolean isList = true;
        for (Object k : map.keySet()) isList &= k.equals(String.valueOf(i++));
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (Object v : map.values()) list.add(plain(v));
            return list;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) copy.put((String) e.getKey(), plain(e.getValue()));
        return copy;
    }
}
