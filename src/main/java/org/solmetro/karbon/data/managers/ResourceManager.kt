/*
 * Builds a Balance from a wallet balance response, pairing each amount with its localized text.
 */
package org.solmetro.karbon.data.managers

import android.content.res.Resources
import eu.tesco.tescoin.R
import org.solmetro.karbon.data.wallet.rpc.model.BalanceResponse
import org.solmetro.karbon.model.Balance
import org.solmetro.karbon.model.Krbshi
import org.solmetro.karbon.model.formatKrbshi

class ResourceManager(private val resources: Resources) {

    fun toBalance(response: BalanceResponse): Balance {
        // Total, unlocked and locked come from totalBalance, availableBalance and lockedAmount.
        val total = Krbshi(response.totalBalance)
        val unlocked = Krbshi(response.availableBalance)
        val locked = Krbshi(response.lockedAmount)
        return Balance(total, format(R.string.balance_total, total),
                unlocked, format(R.string.balance_unlocked, unlocked),
                locked, format(R.string.balance_locked, locked))
    }

    /**
     * Each amount is formatted by formatKrbshi and placed into the given string resource.
     */
    private fun format(id: Int, amount: Krbshi) = resources.getString(id, amount.formatKrbshi())
}
