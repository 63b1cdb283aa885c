package org.melsatia;

import org.reactivestreams.Subscription;

/**
 * Callback contract for a stream: a subscription arrives first, then values, ending with either an
 * error or completion.
 */
public interface Observer<T> {
    /**
     * Receives a subscription on this Observer.
     *
     * @param subscription the subscription received
     */
    void onSubscribe(Subscription subscription);

    /**
     * Receives a value.
     *
     * @param value the value received
     */
    void onNext(T value);

    /**
     * Receives an error.
     *
     * @param throwable the received error
     */
    void onError(Throwable throwable);

    /**
     * Signals that the stream has completed.
     */
    void onComplete();
}
