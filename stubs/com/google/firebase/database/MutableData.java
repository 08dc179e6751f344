// Stand-in for Firebase Realtime Database's MutableData (not served here): a transaction's working value.
package com.google.firebase.database;

/** The value a transaction handler reads and replaces. */
public class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Store.fromStored(value, valueType);
    }

    public void setValue(Object value) {
        this.value = Store.toStored(value);
    }
}
