/*
 * Carries a node's status counters: block index and difficulty, peer list sizes, connection counts
 * and transaction figures. It is Parcelable, so writeToParcel and NodeInfoCreator.createFromParcel
 * must match field for field in the same order, with difficulty the only Long. Reordering a field
 * or changing its type on one side shifts every later value read from the parcel. Node embeds
 * these fields inside its own parcel.
 */
package org.solmetro.karbon.model

import android.os.Parcel
import android.os.Parcelable

data class NodeInfo(
        val altBlocksCount: Int,
        val difficulty: Long,
        val greyPeerListSize: Int,
        val incomingConnectionsCount: Int,
        val lastKnownBlockIndex: Int,
        val outgoingConnectionsCount: Int,
        val txCount: Int,
        val txPoolSize: Int,
        val whitePeerListSize: Int
): Parcelable {

    companion object {

        @JvmField
        val CREATOR = NodeInfoCreator()
    }

    /**
     * No special objects such as file descriptors are written, so the contents bitmask is 0.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(altBlocksCount)
        parcel.writeLong(difficulty)
        parcel.writeInt(greyPeerListSize)
        parcel.writeInt(incomingConnectionsCount)
        parcel.writeInt(lastKnownBlockIndex)
        parcel.writeInt(outgoingConnectionsCount)
        parcel.writeInt(txCount)
        parcel.writeInt(txPoolSize)
        parcel.writeInt(whitePeerListSize)
    }

    class NodeInfoCreator : Parcelable.Creator<NodeInfo> {

        override fun createFromParcel(parcel: Parcel) = NodeInfo(
                parcel.readInt(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
        )

        override fun newArray(size: Int): Array<NodeInfo?> = arrayOfNulls(size)
    }
}
