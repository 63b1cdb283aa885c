/*
 * Builds the JSON-RPC 2.0 envelope that Gson serializes as the body of each WalletRpcApi call,
 * with params limited to RpcParams types.
 */
package org.solmetro.karbon.data.wallet.rpc.model;

import com.google.gson.annotations.SerializedName;

public class RpcRequest<T extends RpcParams> {

    @SerializedName("id")
    private String id;

    @SerializedName("jsonrpc")
    private String jsonRpcVersion;

    @SerializedName("method")
    private final String method;

    @SerializedName("params")
    private T params;

    /**
     * Used for calls that need no params; it delegates so the id and version are set in one place.
     */
    public RpcRequest(String method) {
        this(method, null);
    }

    public RpcRequest(String method, T params) {
        // Every request carries this same fixed id and the version string 2.0.
        this.id = "EWF8aIFX0y9w";
        this.jsonRpcVersion = "2.0";

        this.method = method;
        this.params = params;
    }

    @Override
    public String toString() {
        return "RpcRequest{" +
                "mId='" + id + '\'' +
                ", mJsonRpcVersion='" + jsonRpcVersion + '\'' +
                ", mMethod='" + method + '\'' +
                ", mParams=" + params +
                '}';
    }

}
