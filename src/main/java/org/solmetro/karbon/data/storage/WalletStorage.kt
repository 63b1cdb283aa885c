package org.solmetro.karbon.data.storage

import org.solmetro.karbon.model.Node

/**
 * What the wallet records of its use.
 */
interface WalletStorage {
    /**
     * Receives the node the wallet was loaded from.
     */
    fun onWalletLoaded(node: Node)

    fun onTransferSent()

    fun onRestoreSkipped()
}
