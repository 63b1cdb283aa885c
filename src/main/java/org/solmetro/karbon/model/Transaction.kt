/*
 * Holds one wallet transaction whose identity rests on its hash: equals compares only txHash.
 */
package org.solmetro.karbon.model

class Transaction(
        val address: String,
        val amount: Long,
        val blockIndex: Long,
        val fee: Long,
        val isOutput: Boolean,
        val paymentId: String,
        val time: Long,
        val txHash: String,
        val unlockTime: Long
) {
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is Transaction -> false
        else -> txHash == other.txHash
    }

    /**
     * Integer.decode accepts decimal, 0x or # hex, or leading-0 octal that fits in an Int; any
     * other hash yields 0. The result still agrees with equals, because equal hashes decode to
     * equal values.
     */
    override fun hashCode(): Int = try {
        Integer.decode(txHash)
    } catch (e: NumberFormatException) {
        0
    }

    override fun toString(): String {
        return "Transaction(address=$address, amount=$amount, blockIndex=$blockIndex, fee=$fee, isOutput=$isOutput," +
                " paymentId=$paymentId, time=$time, txHash=$txHash, unlockTime=$unlockTime)"
    }
}
