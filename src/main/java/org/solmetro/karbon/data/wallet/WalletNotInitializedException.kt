/*
 * Exception signalling that a wallet operation ran before initialization.
 */
package org.solmetro.karbon.data.wallet

class WalletNotInitializedException : IllegalStateException("Wallet should be initialized first")
