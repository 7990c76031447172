// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database is not
// served): a path into FirebaseDatabase's in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference {

    private final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    public DatabaseReference child(String pathString) {
        // No path check happens here, while Firebase's child throws DatabaseException for a path
        // holding '.', '#', '$', '[' or ']'.
        return new DatabaseReference(database, FirebaseDatabase.join(path, pathString));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        database.write(Collections.singletonMap(path, value));
    }

    public void updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(FirebaseDatabase.join(path, e.getKey()), e.getValue());
        }
        database.write(writes);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(new ArrayList<>(path), listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(new ArrayList<>(path), listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(path, listener);
    }
}
