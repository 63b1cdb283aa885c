package org.solmetro.karbon.data.wallet

/**
 * Implemented by anything that has a text label.
 */
interface Labeled {
    val label: String
}
