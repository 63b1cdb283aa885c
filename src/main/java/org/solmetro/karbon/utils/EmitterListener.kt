/*
 * Bridges Firebase value events into an RxJava emitter. Each data change becomes onNext, and a
 * cancellation becomes a terminal error.
 */
package org.solmetro.karbon.utils

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import io.reactivex.ObservableEmitter

/**
 * Value event listener that forwards Firebase changes to a given emitter
 */
class EmitterListener(private val emitter: ObservableEmitter<DataSnapshot?>) :
        ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // The disposed check drops events that arrive after the subscriber has gone but before the
        // listener is removed.
        if (!emitter.isDisposed) emitter.onNext(snapshot)
    }

    override fun onCancelled(error: DatabaseError) {
        // onError ends the stream, so later changes are not forwarded.
        if (!emitter.isDisposed) emitter.onError(error.toException())
    }
}
