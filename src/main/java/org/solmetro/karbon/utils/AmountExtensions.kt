package org.solmetro.karbon.utils

import java.security.SecureRandom
import org.solmetro.karbon.model.Krb
import org.solmetro.karbon.model.Krbshi
import org.solmetro.karbon.model.formatKrbshi
import org.solmetro.karbon.model.toKrbshi

/**
 * Amount text in Krb, such as "1.5", to Krbshi; text that is not a number gives zero.
 */
fun String.toKrbshi(): Krbshi = Krb(trim().toDoubleOrNull() ?: 0.0).toKrbshi()

/**
 * An atomic amount as Krb text.
 */
fun Long.formatPico(): String = Krbshi(this).formatKrbshi()

/**
 * A payment id: 32 random bytes as 64 hex characters.
 */
fun randomHexToken(): String = ByteArray(32)
        .also { SecureRandom().nextBytes(it) }
        .joinToString("") { String.format("%02x", it) }
