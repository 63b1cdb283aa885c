/*
 * Contract for wallet file storage: the data directory, preparing it, listing and checking wallet
 * names, restoring wallets and exposing the RPC config provider.
 */
package org.solmetro.karbon.data.wallet.files

import io.reactivex.Completable
import io.reactivex.Single
import org.solmetro.karbon.data.wallet.config.RpcConfigProvider

interface WalletFiles {

    fun getConfigProvider(): RpcConfigProvider

    fun getDataDir(): String

    fun hasWallets(): Single<Boolean>

    fun prepare(): Completable

    fun restoreWallets(): Completable

    fun getWallets(): Single<List<String>>

    fun hasWallet(name: String): Single<Boolean>

}
