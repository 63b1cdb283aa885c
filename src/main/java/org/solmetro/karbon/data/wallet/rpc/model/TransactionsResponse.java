/*
 * Holds the list of transfers returned by the transactions call. Gson fills each element as a
 * TransactionInfo, which WalletMapper.toTransaction then copies field by field into the app's
 * Transaction model. Neither class has setters, so both are read-only after parsing.
 */
package org.solmetro.karbon.data.wallet.rpc.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TransactionsResponse {

    @SerializedName("transfers")
    private List<TransactionInfo> transfers;

    /**
     * Returns the parsed list as is; it is null if the reply had no transfers field.
     */
    public List<TransactionInfo> getTransfers() {
        return transfers;
    }

    @Override
    public String toString() {
        return "TransactionsResponse{" +
                "mTransfers=" + transfers +
                '}';
    }

    /**
     * One transfer entry. Unlike the snake_case names elsewhere, its JSON keys are camelCase, such
     * as blockIndex and transactionHash, so renaming a SerializedName value breaks parsing of that
     * field.
     */
    public static class TransactionInfo {

        @SerializedName("address")
        private String address;

        /**
         * The amount and fee are raw longs with no unit conversion, and WalletMapper copies them
         * untouched.
         */
        @SerializedName("amount")
        private long amount;

        @SerializedName("blockIndex")
        private long blockIndex;

        @SerializedName("fee")
        private long fee;

        /**
         * The JSON flag output is kept as is, and WalletMapper passes it on unchanged through
         * isOutput.
         */
        @SerializedName("output")
        private boolean output;

        @SerializedName("paymentId")
        private String paymentId;

        @SerializedName("time")
        private long time;

        @SerializedName("transactionHash")
        private String transactionHash;

        @SerializedName("unlockTime")
        private long unlockTime;

        public String getAddress() {
            return address;
        }

        public long getAmount() {
            return amount;
        }

        public long getBlockIndex() {
            return blockIndex;
        }

        public long getFee() {
            return fee;
        }

        public boolean isOutput() {
            return output;
        }

        public String getPaymentId() {
            return paymentId;
        }

        public long getTime() {
            return time;
        }

        public String getTransactionHash() {
            return transactionHash;
        }

        public long getUnlockTime() {
            return unlockTime;
        }

        @Override
        public String toString() {
            return "Transaction{" +
                    "mAddress='" + address + '\'' +
                    ", mAmount=" + amount +
                    ", mBlockIndex=" + blockIndex +
                    ", mFee=" + fee +
                    ", mIsOutpot=" + output +
                    ", mPaymentId='" + paymentId + '\'' +
                    ", mTime=" + time +
                    ", mTransactionHash='" + transactionHash + '\'' +
                    ", mUnlockTime=" + unlockTime +
                    '}';
        }

    }

}
