/*
 * Holds the result of a transfer call, reading the JSON field tx_hash and exposing it read-only
 * through getTxHash.
 */
package org.solmetro.karbon.data.wallet.rpc.model;

import com.google.gson.annotations.SerializedName;

public class TransferResponse {

    @SerializedName("tx_hash")
    private String txHash;

    public String getTxHash() {
        return txHash;
    }

    @Override
    public String toString() {
        return "TransferResponse{" +
                "mTxHash='" + txHash + '\'' +
                '}';
    }

}
