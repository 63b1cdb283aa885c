/*
 * Gson model for a reply that carries a fee_address string along with the inherited status check;
 * toString appends the base text.
 */
package org.solmetro.karbon.data.response;

import com.google.gson.annotations.SerializedName;

public class FeeAddressResponse extends BaseResponse {

    @SerializedName("fee_address")
    private String feeAddress;

    public String getFeeAddress() {
        return feeAddress;
    }

    @Override
    public String toString() {
        return "FeeAddressResponse{" + "mFeeAddress='" + feeAddress + '\'' + "} " + super.toString();
    }

}
