/*
 * Callback that receives one result of type T through onResult.
 */
package org.solmetro.karbon.data;

public interface ResultCallback<T> {
    void onResult(T result);
}
