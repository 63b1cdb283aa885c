/*
 * Maps a node-info response to the NodeInfo model, copying each field in constructor order.
 */
package org.solmetro.karbon.model

import org.solmetro.karbon.data.response.NodeInfoResponse

fun NodeInfoResponse.toNodeInfo() = NodeInfo(
        altBlocksCount,
        difficulty,
        greyPeerListSize,
        incomingConnectionsCount,
        lastKnownBlockIndex,
        outgoingConnectionsCount,
        txCount,
        txPoolSize,
        whitePeerListSize
)
