/*
 * Pairs a Krbshi amount with the address it is sent to.
 */
package org.solmetro.karbon.model

data class Destination(val amount: Krbshi, val address: String)
