// Stand-in for the Firebase Realtime Database SDK (not served here): a transaction's working copy of a node.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class MutableData {
    private final Object[] holder; // holder[0]: the transaction node's data, shared by its children
    private final List<String> path;

    MutableData(Object value) {
        this(new Object[]{value}, new ArrayList<String>());
    }

    private MutableData(Object[] holder, List<String> path) {
        this.holder = holder;
        this.path = path;
    }

    public MutableData child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        childPath.addAll(Mapper.split(path));
        return new MutableData(holder, childPath);
    }

    public void setValue(Object value) {
        holder[0] = Mapper.put(holder[0], path, 0, Mapper.toTree(value));
    }

    Object value() {
        return Mapper.at(holder[0], path);
    }
}
