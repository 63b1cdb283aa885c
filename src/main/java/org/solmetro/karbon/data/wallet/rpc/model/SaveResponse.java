/*
 * Holds the outcome of a save call, mapping the JSON field stored to saved; it stays false if the
 * field is absent.
 */
package org.solmetro.karbon.data.wallet.rpc.model;

import com.google.gson.annotations.SerializedName;

public class SaveResponse {

    @SerializedName("stored")
    private boolean saved;

    public boolean isSaved() {
        return saved;
    }

    @Override
    public String toString() {
        return "SaveResponse{" +
                "mSaved=" + saved +
                '}';
    }

}
