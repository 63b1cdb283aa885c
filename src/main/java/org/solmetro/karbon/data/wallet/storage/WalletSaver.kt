package org.solmetro.karbon.data.wallet.storage

import io.reactivex.Completable
import logging.core.Logger
import org.solmetro.karbon.data.wallet.WalletNotSavedException
import org.solmetro.karbon.data.wallet.rpc.WalletApi
import org.solmetro.karbon.data.wallet.rpc.model.RpcRequest
import org.reactivestreams.Publisher
import java.net.SocketTimeoutException

class WalletSaver(
        private val api: WalletApi
) {

    fun save(): Completable {
        // Sends the "store" RPC call.
        return api.save(RpcRequest("store"))
                .b {
                    val result = it.result
                    // An unsaved result is turned into an error so the retry below can catch it.
                    if (!result.isSaved) {
                        Logger.debug("notSaved $it")
                        throw WalletNotSavedException()
                    }
                    Logger.debug("saved $it")
                }
                .f { errors ->
                    // Retries the request as long as the wallet reports it was not saved
                    errors.a { error ->
                        Publisher<Unit> { subscriber ->
                            if (error is WalletNotSavedException) {
                                Logger.debug("wallet not saved retry")
                                subscriber.onNext(Unit)
                            } else {
                                subscriber.onError(error)
                            }
                        }
                    }
                }
                .b()
                .a {
                    // A socket timeout is logged and does not reach the caller. Every other error
                    // is passed on unchanged.
                    if (it is SocketTimeoutException) {
                        Logger.error("failed to save wallet")
                        Completable.a()
                    } else {
                        Completable.error(it)
                    }
                }
    }
}
