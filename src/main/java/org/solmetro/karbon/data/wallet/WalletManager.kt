/*
 * Declares the wallet operations the app relies on: restoring, transfers, balance, transactions,
 * address, password check, saving and closing. Most calls return RxJava Single or Completable
 * values that run when subscribed. checkPassword and getWalletFiles answer directly, and
 * observeState streams WalletState changes.
 */
package org.solmetro.karbon.data.wallet

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import org.solmetro.karbon.data.wallet.files.WalletFiles
import org.solmetro.karbon.model.Balance
import org.solmetro.karbon.model.Destination
import org.solmetro.karbon.model.Node
import org.solmetro.karbon.model.Transaction
import org.solmetro.karbon.model.WalletStatus

interface WalletManager {
    val recoveryPhrase: Single<String>

    fun transfer(destinations: List<Destination>, pid: String, mixin: Int): Single<String>

    fun restoreWallet(node: Node, name: String, password: CharArray, seed: String): Single<WalletStatus>

    fun checkPassword(password: CharArray): Boolean

    fun getBalance(): Single<Balance>

    fun getTransactions(): Single<List<Transaction>>

    fun getAddress(): Single<String>

    fun getWalletFiles(): WalletFiles

    fun observeState(): Observable<WalletState>

    fun save(): Completable

    fun close(): Completable
}
