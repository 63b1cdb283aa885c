/*
 * Holds the seed returned by the seed call, read by Gson from the JSON field key and exposed
 * through getSeed.
 */
package org.solmetro.karbon.data.wallet.rpc.model;

import com.google.gson.annotations.SerializedName;

public class SeedResponse {

    @SerializedName("key")
    private String seed;

    public String getSeed() {
        return seed;
    }

    @Override
    public String toString() {
        return "SeedResponse{" +
                "mSeed='" + seed + '\'' +
                '}';
    }

}
