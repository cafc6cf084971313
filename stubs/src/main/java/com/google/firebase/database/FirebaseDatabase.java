// Stands in for the Firebase Realtime Database (not served here), written from this app's calls; holds the tree in memory.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the database as one in-memory tree of TreeMaps in KEY_ORDER behind synchronized methods;
 * write copies the maps along the path, turns ServerValue.TIMESTAMP into local clock time, stores
 * numbers as long or double, and drops nulls and emptied maps.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    // Keys that are 32-bit integers come first in numeric order, then the rest as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    // Maps along a written path are copied, never changed, so a read can hand out the tree as is.
    private Object root;
    private long lastPushTime;
    private int pushCount;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, normalise(value, System.currentTimeMillis()));
    }

    /**
     * Keys here have 12 characters, 8 from the time and 4 from a counter within the same
     * millisecond, where Firebase push IDs have 20 characters with a random tail.
     */
    synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        StringBuilder key = new StringBuilder();
        for (int shift = 42; shift >= 0; shift -= 6) key.append(PUSH_CHARS.charAt((int) (now >>> shift) & 63));
        for (int shift = 18; shift >= 0; shift -= 6) key.append(PUSH_CHARS.charAt((pushCount >>> shift) & 63));
        return key.toString();
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        if (value == null && !(node instanceof TreeMap)) return node;
        TreeMap<String, Object> map = node instanceof TreeMap
                ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<String, Object>(KEY_ORDER);
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    private static Object normalise(Object value, long now) {
        if (ServerValue.TIMESTAMP.equals(value)) return now;
        if (value instanceof Map || value instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) putChild(map, String.valueOf(i), list.get(i), now);
            } else {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) putChild(map, String.valueOf(e.getKey()), e.getValue(), now);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 0x1p63 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value == null || value instanceof Boolean || value instanceof String) return value;
        throw new IllegalArgumentException("Unsupported value: " + value.getClass().getName());
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object value, long now) {
        Object child = normalise(value, now);
        if (child != null) map.put(key, child);
    }

    private static Integer asInt(String key) {
        try {
            int n = Integer.parseInt(key);
            return String.valueOf(n).equals(key) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
