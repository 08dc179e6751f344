// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A location; writes apply at once and their listeners are told on the main thread. */
public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path);
    }

    /** The location below this one; pathString may hold several '/'-separated keys. */
    public DatabaseReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String s : pathString.split("/"))
            if (!s.isEmpty()) sb.append(sb.length() == 0 ? "" : "/").append(s);
        return new DatabaseReference(sb.toString());
    }

    /** A child under a new key; keys sort in creation order. */
    public DatabaseReference push() {
        return child(Store.newKey());
    }

    /** The last key of the path, null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Stores the value (an object as its mapped properties); null removes the node. */
    public Task<Void> setValue(Object value) {
        Store.write(Collections.singletonMap(path, Store.toStored(value)));
        return Tasks.forResult(null);
    }

    /** Writes every entry (keys are paths below this node) together; listeners are told once. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet())
            values.put(child(e.getKey()).path, Store.toStored(e.getValue()));
        Store.write(values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Hands the handler the current value, writes what it returns, and calls onComplete on the main
     * thread; an exception from doTransaction is reported there as an error, nothing written.
     */
    public void runTransaction(Transaction.Handler handler) {
        MutableData data = new MutableData(Store.read(this));
        DatabaseError error = null;
        try {
            Store.write(Collections.singletonMap(path, handler.doTransaction(data).data.value));
        } catch (RuntimeException e) {
            error = new DatabaseError(e.toString());
        }
        DatabaseError result = error;
        DataSnapshot snapshot = new DataSnapshot(this, Store.read(this));
        Store.post(() -> handler.onComplete(result, result == null, snapshot));
    }
}
