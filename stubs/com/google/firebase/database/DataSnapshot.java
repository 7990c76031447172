// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database is not served):
// an unchanging view of one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    /**
     * As Firebase does: a leaf gives its value; a node whose keys are the indexes of an array gives a
     * List (null where an index is missing), any other node a Map.
     */
    public Object getValue() {
        return toJava(node);
    }

    @SuppressWarnings("unchecked")
    private static Object toJava(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        int max = -1;
        boolean array = true;
        for (String k : map.keySet()) {
            try {
                int i = Integer.parseInt(k);
                if (i < 0 || !String.valueOf(i).equals(k)) { array = false; break; }
                max = Math.max(max, i);
            } catch (NumberFormatException e) {
                array = false;
                break;
            }
        }
        if (array && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toJava(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), toJava(e.getValue()));
        }
        return out;
    }
}
