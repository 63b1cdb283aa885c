/*
 * Checks a password and reports only the first broken rule as a Completable error.
 */
package org.solmetro.karbon.utils

import io.reactivex.Completable

fun validatePassword(password: String?): Completable {
    // Null counts as empty and yields EmptyPassword. Order matters: "a b" fails TooShort before
    // the space check.
    val pwd = password ?: ""
    return when {
        pwd.isEmpty() -> Completable.error(PasswordError.EmptyPassword)
        pwd.length < 4 -> Completable.error(PasswordError.TooShort)
        containsDeniedSymbol(pwd) -> Completable.error(PasswordError.DeniedSymbols())
        else -> Completable.complete()
    }
}

private fun containsDeniedSymbol(pwd: String) : Boolean
        = PasswordError.DeniedSymbols().forbiddenChars.any { pwd.contains(it) }
