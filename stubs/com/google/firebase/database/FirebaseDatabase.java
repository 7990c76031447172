// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database is not
// served): one in-memory JSON tree shared by the process. Writes store plain values (maps, lists as
// index-keyed nodes, public fields and getters of model objects); listeners are called on the main
// thread, as the Android SDK calls them: a single-value read with the node's value, child listeners
// with the children present when attached and then with each child added, changed or removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Object root;
    private final List<ChildRegistration> childListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final class ChildRegistration {
        final List<String> path;
        final ChildEventListener listener;

        ChildRegistration(List<String> path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    /** Firebase's key order: array-index keys first, by number, then the others as strings. */
    private static final java.util.Comparator<String> KEY_ORDER = new java.util.Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            // Only zero and one- to nine-digit keys without a leading zero sort as numbers here,
            // while Firebase also sorts negative keys and ten-digit keys within the 32-bit range
            // by number.
            boolean na = a.matches("0|[1-9][0-9]{0,8}"), nb = b.matches("0|[1-9][0-9]{0,8}");
            if (na && nb) return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            if (na != nb) return na ? -1 : 1;
            return a.compareTo(b);
        }
    };

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Stand-in only (not a Firebase member): forgets the tree and its listeners, as a fresh process. */
    public static synchronized void resetInstance() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    static List<String> join(List<String> base, String pathString) {
        List<String> out = new ArrayList<>(base);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                out.add(part);
            }
        }
        return out;
    }

    /**
     * onCancelled is never called on any listener here, while Firebase calls it when the server
     * refuses a read, for example under its security rules.
     */
    synchronized void readOnce(List<String> path, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(last(path), nodeAt(root, path));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    synchronized void addChildListener(List<String> path, ChildEventListener listener) {
        childListeners.add(new ChildRegistration(path, listener));
        fireChildEvents(listener, null, nodeAt(root, path));
    }

    synchronized void removeChildListener(List<String> path, ChildEventListener listener) {
        for (java.util.Iterator<ChildRegistration> it = childListeners.iterator(); it.hasNext(); ) {
            ChildRegistration reg = it.next();
            if (reg.listener == listener && reg.path.equals(path)) {
                it.remove();
            }
        }
    }

    synchronized void write(Map<List<String>, Object> writes) {
        Object before = root;
        for (Map.Entry<List<String>, Object> e : writes.entrySet()) {
            root = with(root, e.getKey(), 0, plain(e.getValue()));
        }
        for (ChildRegistration reg : childListeners) {
            fireChildEvents(reg.listener, nodeAt(before, reg.path), nodeAt(root, reg.path));
        }
    }

    private void fireChildEvents(final ChildEventListener listener, Object before, Object after) {
        Map<String, Object> old = children(before);
        Map<String, Object> now = children(after);
        String previous = null;
        for (final Map.Entry<String, Object> e : now.entrySet()) {
            final String prev = previous;
            final DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
            if (!old.containsKey(e.getKey())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildAdded(snapshot, prev);
                    }
                });
            } else if (!old.get(e.getKey()).equals(e.getValue())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildChanged(snapshot, prev);
                    }
                });
            }
            previous = e.getKey();
        }
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!now.containsKey(e.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildRemoved(snapshot);
                    }
                });
            }
        }
    }

    private static String last(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        if (node instanceof Map) {
            return (Map<String, Object>) node;
        }
        return Collections.emptyMap();
    }

    private static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            node = children(node).get(key);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /** Copy-on-write: returns a new node with value at path; stored nodes are never changed. */
    private static Object with(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> copy = new java.util.TreeMap<>(KEY_ORDER);
        copy.putAll(children(node));
        Object child = with(copy.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            copy.remove(path.get(index));
        } else {
            copy.put(path.get(index), child);
        }
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }

    /** Turns a value into the tree's plain form, or null when it holds nothing. */
    private static Object plain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (value instanceof Double || value instanceof Float) {
                double d = n.doubleValue();
                return d == Math.rint(d) ? (Object) (long) d : (Object) d;
            }
            return n.longValue();
        }
        Map<String, Object> out = new java.util.TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Non-string keys are turned into their string form here, while Firebase's mapper
                // throws DatabaseException for a map whose keys are not strings.
                put(out, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                put(out, String.valueOf(i), list.get(i));
            }
        } else {
            try {
                for (Field f : value.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        put(out, f.getName(), f.get(value));
                    }
                }
                // Only get-prefixed getters are read here, while Firebase's mapper also reads
                // boolean is-getters and honours @Exclude and @PropertyName.
                for (Method m : value.getClass().getMethods()) {
                    String name = m.getName();
                    if (m.getParameterTypes().length == 0 && !Modifier.isStatic(m.getModifiers())
                            && name.startsWith("get") && name.length() > 3 && !name.equals("getClass")) {
                        put(out, Character.toLowerCase(name.charAt(3)) + name.substring(4), m.invoke(value));
                    }
                }
            } catch (Exception e) {
                throw new DatabaseException("Failed to convert value of type " + value.getClass().getName());
            }
        }
        return out.isEmpty() ? null : Collections.unmodifiableMap(out);
    }

    private static void put(Map<String, Object> out, String key, Object value) {
        Object p = plain(value);
        if (p != null) {
            out.put(key, p);
        }
    }
}
