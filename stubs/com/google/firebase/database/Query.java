// Stand-in for Firebase Realtime Database's Query (not served here): a read of the in-memory tree.
package com.google.firebase.database;

/**
 * A path with an order (by key unless orderByChild), an optional equalTo filter on the ordered-by
 * value and an optional limit applied after ordering. Each call returns a new query.
 */
public class Query {

    final String path;
    String orderBy;
    String equalTo;
    int first;
    int last;

    Query(String path) {
        this.path = path;
    }

    public Query orderByChild(String child) {
        Query q = copy();
        q.orderBy = child;
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderBy = null;
        return q;
    }

    public Query equalTo(String value) {
        Query q = copy();
        q.equalTo = value;
        return q;
    }

    public Query limitToFirst(int limit) {
        Query q = copy();
        q.first = limit;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.last = limit;
        return q;
    }

    /** The listener gets the current value once, on the main thread after this call returns. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Store.listen(this, listener, false);
    }

    /** As addListenerForSingleValueEvent, and again after every write that changes the result. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Store.unlisten(this, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.equalTo = equalTo;
        q.first = first;
        q.last = last;
        return q;
    }
}
