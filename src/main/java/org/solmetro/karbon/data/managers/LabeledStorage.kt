package org.solmetro.karbon.data.managers

import org.solmetro.karbon.data.wallet.Labeled

/**
 * Labels the wallet with the path of the program that runs it.
 */
class LabeledStorage(private val storage: WalletStorage) : Labeled {
    override val label: String
        get() = storage.walletBinary.path
}
