// Stand-in for the Firebase Realtime Database client, which can't be had here: one value held in
// memory, handed to each listener when it is added and whenever it is set.
package com.google.firebase.database;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseReference {

    private final List<ValueEventListener> listeners = new CopyOnWriteArrayList<>();

    private volatile Object value;

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        // Synchronous here; Firebase delivers asynchronously on the main thread.
        listener.onDataChange(new DataSnapshot(value));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    public void setValue(Object value) {
        this.value = value;
        for (ValueEventListener listener : listeners) {
            listener.onDataChange(new DataSnapshot(value));
        }
    }

}
