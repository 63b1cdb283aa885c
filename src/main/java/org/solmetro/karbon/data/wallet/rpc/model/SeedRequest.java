/*
 * Params for the seed call; every instance asks for key_type mnemonic, since the constructor fixes
 * it and nothing can change it.
 */
package org.solmetro.karbon.data.wallet.rpc.model;

import com.google.gson.annotations.SerializedName;

public class SeedRequest implements RpcParams {

    @SerializedName("key_type")
    private final String keyType;

    public SeedRequest() {
        this.keyType = "mnemonic";
    }

    @Override
    public String toString() {
        return "SeedRequest{" +
                "mKeyType='" + keyType + '\'' +
                '}';
    }

}
