/*
 * Holds the result of an address query, read by Gson from the JSON field address and exposed
 * read-only through getAddress.
 */
package org.solmetro.karbon.data.wallet.rpc.model;

import com.google.gson.annotations.SerializedName;

public class AddressResponse {

    @SerializedName("address")
    private String address;

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "AddressResponse{" +
                "mAddress='" + address + '\'' +
                '}';
    }

}
