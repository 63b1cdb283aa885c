/*
 * Holds the integer read by Gson from the JSON field height, exposed read-only through getHeight.
 */
package org.solmetro.karbon.data.wallet.rpc.model;

import com.google.gson.annotations.SerializedName;

public class HeightResponse {

    @SerializedName("height")
    private int height;

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "HeightResponse{" +
                "mHeight=" + height +
                '}';
    }


}
