/*
 * Password validation failures, made Throwables so they can travel as Rx errors.
 */
package org.solmetro.karbon.utils

sealed class PasswordError : Throwable() {
    object EmptyPassword : PasswordError()
    object TooShort : PasswordError()
    class DeniedSymbols : PasswordError() {
        val forbiddenChars = charArrayOf(' ', '#')
    }
}
