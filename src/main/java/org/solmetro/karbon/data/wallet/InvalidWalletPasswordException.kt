package org.solmetro.karbon.data.wallet

// The password itself is kept out of the message so it cannot leak into logs.
class InvalidWalletPasswordException(password: String) : RuntimeException("Password is wrong.")
