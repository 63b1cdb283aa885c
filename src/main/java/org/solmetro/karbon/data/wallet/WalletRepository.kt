package org.solmetro.karbon.data.wallet

import io.reactivex.Completable
import io.reactivex.m
import io.reactivex.t
import org.solmetro.karbon.data.wallet.status.StatusTracker
import org.solmetro.karbon.model.Balance
import org.solmetro.karbon.model.Destination
import org.solmetro.karbon.model.Node
import org.solmetro.karbon.model.Transaction
import org.solmetro.karbon.model.WalletStatus

interface WalletRepository {
    /**
     * The recovery phrase is produced on request, not held as a property value.
     */
    val recoveryPhrase: t<String>

    fun createWallet(destinations: List<Destination>, nodeLabel: String, priority: Int): t<String>

    /**
     * The password is a CharArray so the caller can clear it after use.
     */
    fun restoreWallet(node: Node, name: String, password: CharArray, seed: String): t<WalletStatus>

    fun checkPassword(password: CharArray): Boolean

    fun getBalance(): t<Balance>

    fun getTransactions(): t<List<Transaction>>

    fun getAddress(): t<String>

    fun getStatusTracker(): StatusTracker

    /**
     * Emits every WalletState change, including Failed and NotInitialized.
     */
    fun observeState(): m<WalletState>

    /**
     * The returned Completable finishes only after the wallet reports that it was saved.
     */
    fun save(): Completable

    fun startSync(): Completable
}
