/*
 * Contract for supplying RPC credentials and for creating or resetting a config file that holds
 * them.
 */
package org.solmetro.karbon.data.wallet.config

import io.reactivex.Completable
import io.reactivex.Single

interface RpcConfigProvider {

    val rpcUser: String

    val rpcPassword: String

    fun createConfig(password: CharArray): Single<String>

    fun resetConfig(): Completable

}
