package org.solmetro.karbon.utils

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import io.reactivex.Observable

/**
 * Observes data change of the current Firebase reference and notifies
 * when new the result arrived
 */
fun DatabaseReference.observeValue(): Observable<DataSnapshot?> =
        Observable.create<DataSnapshot?> { emitter ->
            val valueListener = EmitterListener(emitter)
            // The listener is attached on every subscription, and each subscriber gets its own.
            this.addValueEventListener(valueListener)
            // Detaches the listener on dispose, so Firebase stops delivering to a finished stream.
            emitter.setCancellable { this.removeEventListener(valueListener) }
        }
