/*
 * Gson model of a node's info reply. It holds counts of alternative blocks, transactions, pool
 * entries, peers in each list and connections in each direction, plus difficulty, last known block
 * index and a version string. Each field is filled from the JSON key in its annotation, and a key
 * missing from the reply leaves numbers at 0 and version null. The status check comes from
 * BaseResponse.
 */
package org.solmetro.karbon.data.response;

import com.google.gson.annotations.SerializedName;

public class NodeInfoResponse extends BaseResponse {

    @SerializedName("alt_blocks_count")
    private int altBlocksCount;

    /**
     * Parsed as a long, unlike the int counters, so values beyond int range still fit.
     */
    @SerializedName("difficulty")
    private long difficulty;

    @SerializedName("grey_peerlist_size")
    private int greyPeerListSize;

    @SerializedName("incoming_connections_count")
    private int incomingConnectionsCount;

    @SerializedName("last_known_block_index")
    private int lastKnownBlockIndex;

    @SerializedName("outgoing_connections_count")
    private int outgoingConnectionsCount;

    @SerializedName("tx_count")
    private int txCount;

    @SerializedName("tx_pool_size")
    private int txPoolSize;

    @SerializedName("white_peerlist_size")
    private int whitePeerListSize;

    @SerializedName("version")
    private String version;

    public int getAltBlocksCount() {
        return altBlocksCount;
    }

    public long getDifficulty() {
        return difficulty;
    }

    public int getGreyPeerListSize() {
        return greyPeerListSize;
    }

    public int getIncomingConnectionsCount() {
        return incomingConnectionsCount;
    }

    public int getLastKnownBlockIndex() {
        return lastKnownBlockIndex;
    }

    public int getOutgoingConnectionsCount() {
        return outgoingConnectionsCount;
    }

    public int getTxCount() {
        return txCount;
    }

    public int getTxPoolSize() {
        return txPoolSize;
    }

    public int getWhitePeerListSize() {
        return whitePeerListSize;
    }

    @Override
    public String toString() {
        // The labels carry an m prefix that the field names lack, and version can be read only
        // through this text.
        return "NodeInfoResponse{" + "mAltBlocksCount=" + altBlocksCount + ", mDifficulty=" + difficulty +
               ", mGreyPeerListSize=" + greyPeerListSize + ", mIncomingConnectionsCount=" + incomingConnectionsCount +
               ", mLastKnownBlockIndex=" + lastKnownBlockIndex + ", mOutgoingConnectionsCount=" + outgoingConnectionsCount +
               ", mTxCount=" + txCount + ", mTxPoolSize=" + txPoolSize + ", mWhitePeerListSize=" + whitePeerListSize +
               ", mVersion='" + version + '\'' + '}';
    }
}
