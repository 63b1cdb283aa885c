/*
 * Holds total, unlocked and locked wallet amounts, each with a matching display string.
 */
package org.solmetro.karbon.model

data class Balance(val balance: Krbshi, val balanceStr: String,
                   val unlockedBalance: Krbshi, val unlockedBalanceStr: String,
                   val lockedBalance: Krbshi, val lockedBalanceStr: String)
