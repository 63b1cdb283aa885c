/*
 * WalletSaver throws this when store reports unsaved, which triggers a retry.
 */
package org.solmetro.karbon.data.wallet

class WalletNotSavedException : IllegalStateException("Wallet was not saved after request")
