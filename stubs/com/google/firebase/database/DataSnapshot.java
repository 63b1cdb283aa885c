// Stand-in for the Firebase Realtime Database client, which can't be had here.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    /**
     * Public here; Firebase builds snapshots itself.
     */
    public DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
