package org.solmetro.karbon.data.managers

import org.solmetro.karbon.data.wallet.BinaryPathProvider

/**
 * Takes the wallet program's path from the storage.
 */
class StorageBinaryPathProvider(private val storage: WalletStorage) : BinaryPathProvider {
    /**
     * Read on every access, so it always follows the storage's current path.
     */
    override val binaryPath: String
        get() = storage.walletBinary.path
}
