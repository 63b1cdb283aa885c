/*
 * Params for the transfer call, filled through setters before being wrapped in an RpcRequest. Gson
 * writes destinations, fee, mixin, unlock_time and payment_id into the params object, and numeric
 * fields that are never set go out as 0.
 */
package org.solmetro.karbon.data.wallet.rpc.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TransferRequest implements RpcParams {

    @SerializedName("destinations")
    private List<Destination> destinations;

    @SerializedName("fee")
    private long fee;

    @SerializedName("mixin")
    private int mixin;

    @SerializedName("unlock_time")
    private long unlockTime;

    @SerializedName("payment_id")
    private String paymentId;

    /**
     * The list is stored by reference, not copied, so later changes to it show up in the
     * serialized body.
     */
    public void setDestinations(List<Destination> destinations) {
        this.destinations = destinations;
    }

    public void setFee(long fee) {
        this.fee = fee;
    }

    public void setMixin(int mixin) {
        this.mixin = mixin;
    }

    public void setUnlockTime(long unlockTime) {
        this.unlockTime = unlockTime;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    /**
     * One recipient as an amount plus an address; both are final and set only here, and
     * WalletMapper.toDestinations builds one per app-level Destination.
     */
    public static class Destination {

        @SerializedName("amount")
        private final long amount;

        @SerializedName("address")
        private final String address;

        public Destination(long amount, String address) {
            this.amount = amount;
            this.address = address;
        }
        
        @Override
        public String toString() {
            return "Destination{" +
                    "mAmount=" + amount +
                    ", mAddress='" + address + '\'' +
                    '}';
        }

    }

}
