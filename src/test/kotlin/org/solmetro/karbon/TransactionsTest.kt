/*
 * Tests the main screen's transaction list. A restored, funded wallet sends one transfer, and the
 * list is then checked for order, amounts, search filtering, and tap and long-tap handling.
 * Separate tests check that the adapter applies new items only through the main looper, and that a
 * wallet without transfers shows one empty-list row.
 */
package org.solmetro.karbon

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import eu.tesco.tescoin.R
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.solmetro.karbon.activities.MainActivity
import org.solmetro.karbon.data.ResultCallback
import org.solmetro.karbon.data.adapter.TransactionAdapter
import org.solmetro.karbon.model.Destination
import org.solmetro.karbon.model.Krbshi
import org.solmetro.karbon.model.Node
import org.solmetro.karbon.model.Transaction

@RunWith(RobolectricTestRunner::class)
class TransactionsTest {

    private val harness = Harness("--fund", "$SEED_ADDRESS=$FUNDS")

    @After
    fun close() = harness.close()

    private fun main(node: Node) = Robolectric.buildActivity(MainActivity::class.java,
            MainActivity.createStarter(node).createIntent(harness.app)).setup().get()

    private fun hashes(main: MainActivity) = rows(main.transaction_list).map { it.findViewById<TextView>(R.id.txHash).text.toString() }

    @Test
    fun `the main screen lists transfers newest first, filters them, and hands taps to the adapter`() {
        val node = harness.open("restored", "secret1", SEED)
        val pid = "ab".repeat(32)
        // Sends 5 KRB with a 64-character payment id and a mixin of 3; blockingGet returns the
        // transfer's hash.
        val sent = harness.app.manager.transfer(listOf(Destination(Krbshi(5_000_000_000_000), OTHER_ADDRESS)), pid, 3).blockingGet()
        val main = main(node)
        // Both are checked: the adapter's item count and the rows actually laid out in the list.
        waitUntil(what = "two transfers") { main.transaction_list.adapter!!.itemCount == 2 && rows(main.transaction_list).size == 2 }

        val (newest, oldest) = rows(main.transaction_list)
        assertEquals(sent, newest.findViewById<TextView>(R.id.txHash).text.toString())
        assertEquals("-5.00 KRB", newest.findViewById<TextView>(R.id.txAmount).text.toString())
        assertEquals("50.00 KRB", oldest.findViewById<TextView>(R.id.txAmount).text.toString())

        // An upper-cased payment id still finds the sent transfer, so payment id matching ignores
        // case.
        main.search_transactions.setText(pid.uppercase())
        waitUntil(what = "the filter") { hashes(main) == listOf(sent) }
        // Nine characters from inside the older transfer's hash must match that transfer alone,
        // with the sent one excluded.
        main.search_transactions.setText(oldest.findViewById<TextView>(R.id.txHash).text.substring(3, 12))
        waitUntil(what = "the filter") { hashes(main).size == 1 && hashes(main) != listOf(sent) }
        main.search_transactions.setText("")
        waitUntil(what = "the whole list") { hashes(main).size == 2 }

        // A tap toasts the row's hash, and a long tap copies that hash to the clipboard.
        newest.performClick()
        assertEquals(sent, ShadowToast.getTextOfLatestToast())
        newest.performLongClick()
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(sent, clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun `the list's rows change on the main thread alone, with the change announced`() {
        val adapter = TransactionAdapter(ResultCallback {}, ResultCallback {})
        adapter.updateItems(listOf("a", "b").map { Transaction(SEED_ADDRESS, 1, 1, 0, false, "", 0, it, 0) })
        // Any background work has had time to run after the sleep, yet the count is still 1 rather
        // than 2; only idling the main looper applies the two items.
        Thread.sleep(300)
        assertEquals(1, adapter.itemCount)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, adapter.itemCount)
    }

    @Test
    fun `an empty wallet shows the empty row`() {
        harness.storedWallet("alice", "secret1")
        val main = main(harness.open("alice", "secret1"))
        // A non-empty height shows the sync has reached the screen before the rows are read.
        waitUntil(what = "the sync") { main.findViewById<TextView>(R.id.blockchain_height).text.isNotEmpty() }
        val only = rows(main.transaction_list).single() as TextView
        assertEquals(main.getString(R.string.tx_list_empty), only.text.toString())
    }
}
