/*
 * Maps a Loading wallet state to its UpdateStatus as an RxJava Function for map operators.
 */
package org.solmetro.karbon.service

import io.reactivex.functions.Function
import org.solmetro.karbon.data.wallet.UpdateStatus
import org.solmetro.karbon.data.wallet.WalletState

internal object UpdateStatusAccessor : Function<WalletState.Loading, UpdateStatus> {
    override fun apply(state: WalletState.Loading) = state.updateStatus
}
