package org.solmetro.karbon.model

/**
 * Main solmetro currency unit.
 */
data class Krb(val amount: Double = 0.0)
