/*
 * Defines the closed set of wallet lifecycle states that WalletManager.observeState emits, so a
 * when over them can be exhaustive. Restoring and Loading carry sync progress, InitializedWithInfo
 * carries a height and an optional balance, and the other states are singletons.
 */
package org.solmetro.karbon.data.wallet

import org.solmetro.karbon.model.Balance
import org.solmetro.karbon.utils.SimpleClassName

sealed class WalletState {

    object Empty : WalletState() {
        /**
         * Singleton states override toString with a SimpleClassName built from their class,
         * because objects lack the toString that data classes generate.
         */
        override fun toString() = describer.toString()

        private val describer = SimpleClassName(Empty::class)
    }

    data class Restoring(
            val updateStatus: UpdateStatus
    ) : WalletState()

    data class Loading(
            val updateStatus: UpdateStatus
    ) : WalletState()

    object Ready : WalletState() {
        override fun toString() = describer.toString()

        private val describer = SimpleClassName(Ready::class)
    }

    data class InitializedWithInfo(
            val height: Int,
            val balance: Balance?
    ) : WalletState()

    object Saving : WalletState() {
        override fun toString() = describer.toString()

        private val describer = SimpleClassName(Saving::class)
    }

    object Failed : WalletState() {
        override fun toString() = describer.toString()

        private val describer = SimpleClassName(Failed::class)
    }

    object NotInitialized : WalletState() {
        override fun toString() = describer.toString()
        private val describer = SimpleClassName(NotInitialized::class)
    }
}
