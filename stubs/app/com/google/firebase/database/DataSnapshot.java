// Stand-in for the Firebase Realtime Database SDK (not served here): an immutable copy of a node's data.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    final Object value; // tree form: Map, String, Long, Double, Boolean or null; never shared with the database
    private final List<String> order; // child order of a query result, else null (key order)

    DataSnapshot(String key, Object value, List<String> order) {
        this.key = key;
        this.value = value;
        this.order = order;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return Mapper.toApp(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return Mapper.toClass(value, valueType);
    }

    public DataSnapshot child(String path) {
        List<String> parts = Mapper.split(path);
        return new DataSnapshot(parts.get(parts.size() - 1), Mapper.at(value, parts), null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            for (String childKey : order != null ? order : Mapper.sortedKeys(map)) {
                children.add(new DataSnapshot(childKey, map.get(childKey), null));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public boolean exists() {
        return value != null;
    }
}
