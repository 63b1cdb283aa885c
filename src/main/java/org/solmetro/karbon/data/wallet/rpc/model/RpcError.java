/*
 * Holds the code and message of a JSON-RPC error object; it has no getters, so its content is
 * visible only through toString.
 */
package org.solmetro.karbon.data.wallet.rpc.model;

import com.google.gson.annotations.SerializedName;

public class RpcError {

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @Override
    public String toString() {
        return "RpcError{" +
                "mCode=" + code +
                ", mMessage='" + message + '\'' +
                '}';
    }

}
