// Stand-in for the Firebase Realtime Database SDK (not served here): a node, optionally ordered by a child and filtered.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final String start;
    private final String end;

    Query(FirebaseDatabase database, List<String> path, String orderBy, String start, String end) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String path) {
        return new Query(database, this.path, path, start, end);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value, value);
    }

    public Query startAt(String value) {
        return new Query(database, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(database, path, orderBy, start, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    /** The current result: the node's data, or with orderByChild the matching children ordered by that child's value, then key. */
    DataSnapshot snapshot() {
        Object value = database.read(path);
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (orderBy == null || !(value instanceof Map)) {
            return new DataSnapshot(key, value, null);
        }
        @SuppressWarnings("unchecked") final Map<String, Object> map = (Map<String, Object>) value;
        final List<String> childPath = Mapper.split(orderBy);
        List<String> keys = new ArrayList<>();
        for (String childKey : Mapper.sortedKeys(map)) {
            Object childValue = Mapper.at(map.get(childKey), childPath);
            if ((start == null || Mapper.compareValues(childValue, start) >= 0)
                    && (end == null || Mapper.compareValues(childValue, end) <= 0)) {
                keys.add(childKey);
            }
        }
        // The keys are already in key order and the sort is stable, so ties stay in key order.
        Collections.sort(keys, (a, b) -> Mapper.compareValues(Mapper.at(map.get(a), childPath), Mapper.at(map.get(b), childPath)));
        map.keySet().retainAll(keys);
        return new DataSnapshot(key, map.isEmpty() ? null : map, keys);
    }
}
