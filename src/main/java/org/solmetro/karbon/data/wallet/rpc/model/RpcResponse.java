/*
 * Receives the JSON-RPC reply envelope for any WalletRpcApi call, with the typed payload in result
 * and a failure in error.
 */
package org.solmetro.karbon.data.wallet.rpc.model;

import com.google.gson.annotations.SerializedName;

public class RpcResponse<T> {

    @SerializedName("id")
    private String id;

    @SerializedName("jsonrpc")
    private String jsonRpcVersion;

    @SerializedName("error")
    private RpcError error;

    @SerializedName("result")
    private T result;

    /**
     * Only the result is exposed; when a reply has no result field, Gson leaves it null and this
     * returns null.
     */
    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "RpcResponse{" +
                "mId='" + id + '\'' +
                ", mJsonRpcVersion='" + jsonRpcVersion + '\'' +
                ", mError=" + error +
                ", mResult=" + result +
                '}';
    }

}
