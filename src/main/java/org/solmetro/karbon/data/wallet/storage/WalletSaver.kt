/*
 * Asks the wallet RPC to store its state and turns the reply into a Completable. An unsaved reply
 * becomes WalletNotSavedException and is retried, other errors pass through, and a socket timeout
 * is logged and treated as success.
 */
package org.solmetro.karbon.data.wallet.storage

import io.reactivex.Completable
import org.solmetro.karbon.data.wallet.WalletNotSavedException
import org.solmetro.karbon.data.wallet.rpc.WalletRpcApi
import org.solmetro.karbon.data.wallet.rpc.model.RpcRequest
import org.reactivestreams.Publisher
import java.net.SocketTimeoutException
import timber.log.Timber

class WalletSaver(
        private val api: WalletRpcApi
) {

    fun save(): Completable {
        return api.saveWallet(RpcRequest<Nothing>("store"))
                .doOnSuccess {
                    val result = it.result
                    // Throwing inside doOnSuccess turns a successful reply with isSaved false into
                    // an error that retryWhen can act on.
                    if (!result.isSaved) {
                        Timber.d("notSaved $it")
                        throw WalletNotSavedException()
                    }
                    Timber.d("saved $it")
                }
                .retryWhen { errors ->
                    // Retries the request as long as the wallet reports it was not saved
                    errors.flatMap { error ->
                        Publisher<Unit> { subscriber ->
                            if (error is WalletNotSavedException) {
                                Timber.d("wallet not saved retry")
                                // Each emission resubscribes to the save request. There is no
                                // retry limit, so repeated unsaved replies keep retrying.
                                subscriber.onNext(Unit)
                            } else {
                                subscriber.onError(error)
                            }
                        }
                    }
                }
                .ignoreElement()
                .onErrorResumeNext {
                    // This step comes after retryWhen, so a timeout is not retried and instead
                    // ends the save as completed.
                    if (it is SocketTimeoutException) {
                        Timber.e("failed to save wallet")
                        Completable.complete()
                    } else {
                        Completable.error(it)
                    }
                }
    }
}
