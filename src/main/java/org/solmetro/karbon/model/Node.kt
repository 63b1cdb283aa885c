/*
 * Describes a node by URL, an optional fee address and optional status info, and makes it
 * Parcelable. Writing and reading must keep one field order: url, feeAddress, then an int flag,
 * followed by NodeInfo's fields only when that flag is nonzero. The fee rule charges nothing when
 * the fee address is empty.
 */
package org.solmetro.karbon.model

import android.os.Parcel
import android.os.Parcelable

data class Node(
        val url: String,
        val feeAddress: String = "",
        val info: NodeInfo? = null
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR = NodeCreator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(feeAddress)

        if (info != null) {
            parcel.writeInt(1)
            info.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents() = 0

    class NodeCreator : Parcelable.Creator<Node> {
        override fun createFromParcel(parcel: Parcel) = Node(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    NodeInfo.CREATOR.createFromParcel(parcel)
                } else {
                    null
                }
        )

        override fun newArray(size: Int): Array<Node?> = arrayOfNulls(size)

    }

    fun isFeeAddressEmpty() = feeAddress.isEmpty()

    // 0.25% of the sent amount, capped at 10 Krb
    fun calculateFee(send: Krbshi): Krbshi = if (isFeeAddressEmpty()) {
        Krbshi()
    } else {
        // Sending 2,000,000,000,000 Krbshi (2 Krb) gives a fee of 5,000,000,000 Krbshi; the 10 Krb
        // cap starts to apply once 4000 Krb are sent.
        val fee = (send.amount * 0.0025).toLong()
        if (fee > 10000000000000L) {
            Krbshi(10000000000000L)
        } else {
            Krbshi(fee)
        }
    }
}
