/*
 * Wraps a Long count of Krbshi with plus, minus and comparison operators, so amounts can be
 * written with +, -, < and >.
 */
package org.solmetro.karbon.model

/**
 * Minimal unit of solmetro currency, 1 Krb is equal to 1,000,000,000,000 Krbshi.
 */
data class Krbshi(val amount: Long = 0) {

    operator fun plus(another: Krbshi) = Krbshi(this.amount + another.amount)

    operator fun minus(another: Krbshi) = Krbshi(this.amount - another.amount)

    operator fun compareTo(another: Krbshi): Int = when {
        amount < another.amount -> -1
        amount == another.amount -> 0
        else -> 1
    }

    /**
     * Lets an amount be compared with an Int literal, so Krbshi(5) > 0 is true.
     */
    operator fun compareTo(amount: Int): Int = when {
        this.amount < amount -> -1
        this.amount == amount.toLong() -> 0
        else -> 1
    }
}
