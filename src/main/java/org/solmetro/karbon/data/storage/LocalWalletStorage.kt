/*
 * Each event writes one preference key, saved in the background by apply.
 */
package org.solmetro.karbon.data.storage

import android.content.Context
import org.solmetro.karbon.model.Node

/**
 * Keeps the records in the app's preferences.
 */
class LocalWalletStorage(context: Context) : WalletStorage {

    /**
     * The same file that NodeRepository reads the node address from.
     */
    private val prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE)

    override fun onWalletLoaded(node: Node) = prefs.edit().putString("last_node", node.url).apply()

    /**
     * Reads the count and writes it back plus one, starting from 0, so after two sends it holds 2.
     */
    override fun onTransferSent() = prefs.edit().putInt("transfers_sent", prefs.getInt("transfers_sent", 0) + 1).apply()

    override fun onRestoreSkipped() = prefs.edit().putBoolean("restore_skipped", true).apply()
}
