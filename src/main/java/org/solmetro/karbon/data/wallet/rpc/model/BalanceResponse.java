/*
 * Holds a balance query result as two long amounts, read by Gson from available_balance and
 * locked_amount, with no setters.
 */
package org.solmetro.karbon.data.wallet.rpc.model;

import com.google.gson.annotations.SerializedName;

public class BalanceResponse {

    @SerializedName("available_balance")
    private long availableBalance;

    @SerializedName("locked_amount")
    private long lockedAmount;

    /**
     * The total is the sum of both parts, e.g. 700 available plus 300 locked gives 1000.
     */
    public long getTotalBalance() {
        return availableBalance + lockedAmount;
    }

    public long getLockedAmount() {
        return lockedAmount;
    }

    public long getAvailableBalance() {
        return availableBalance;
    }

    @Override
    public String toString() {
        return "BalanceResponse{" +
                "mAvailableBalance=" + availableBalance +
                ", mLockedAmount=" + lockedAmount +
                '}';
    }

}
