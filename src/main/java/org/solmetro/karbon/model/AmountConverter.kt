/*
 * Converts amounts between Krb and Krbshi at 10^12 Krbshi per Krb, and formats Krb as text.
 */
package org.solmetro.karbon.model

import java.text.DecimalFormat

fun Krbshi.toKrb(): Krb {
    val amountF = amount.toDouble() / 1000000000000L
    return Krb(amountF)
}

fun Krbshi.formatKrbshi() = toKrb().formatKrb()

fun Krb.toKrbshi() = Krbshi((amount * 1000000000000L).toLong())

fun Krb.formatKrb(): String {
    // Two to twelve fraction digits are shown, so 1.5 gives "1.50"; the comma swap below keeps a
    // dot separator in any locale.
    val str =  DecimalFormat("0.00##########").format(amount)

    return str.replace(',', '.')
}
