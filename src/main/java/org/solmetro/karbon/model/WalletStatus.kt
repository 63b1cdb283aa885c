/*
 * Lists whether a wallet was newly created, restored or opened.
 */
package org.solmetro.karbon.model

enum class WalletStatus {
    CREATED, RESTORED, OPENED
}
