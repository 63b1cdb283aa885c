/*
 * Drives the send screen against a funded test node. It opens a wallet restored from SEED and
 * waits for the balance, then checks the not-enough-money toast, the fee preview, payment id
 * generation and the send-all box. After a real transfer it reads each address's ledger from the
 * node over HTTP to confirm that the amount, node fee and network fee each landed where expected.
 */
package org.solmetro.karbon

import android.widget.Toast
import kotlinx.android.synthetic.main.activity_send.*
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.solmetro.karbon.activities.SendActivity
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SendTest {

    /**
     * A 95-character address handed to the harness as --fee-address, so the arrival of the node
     * fee can be read back from its ledger.
     */
    private val feeAddress = "K" + "3".repeat(94)

    private val harness = Harness("--fund", "$SEED_ADDRESS=$FUNDS", "--fee-address", feeAddress)

    @After
    fun close() = harness.close()

    /**
     * Fetches the node's JSON record for one address; the tests read its transfers array and its
     * available amount, counted so that 1 KRB is 1_000_000_000_000, as the sums below show.
     */
    private fun ledger(address: String) = JSONObject(URL("http://${harness.nodeAddress}/transfers?address=$address").readText())

    @Test
    fun `a transfer goes out with the node's fee as a second destination, and its hash comes back`() {
        val node = harness.open("restored", "secret1", SEED)
        val send = Robolectric.buildActivity(SendActivity::class.java, SendActivity.createStarter(node = node).createIntent(harness.app)).setup().get()
        waitUntil(what = "the balance") { send.available_text.text.toString() == "Available: 50.00 KRB" }

        send.address_input.setText(OTHER_ADDRESS)
        send.amount_input.setText("60")
        send.send.performClick()
        // 60 KRB is over the 50 KRB available, so the send is refused with a toast and the screen
        // stays open.
        assertEquals("Not enough money", ShadowToast.getTextOfLatestToast())

        send.amount_input.setText("1000")
        // The preview is 0.25% of the amount plus a flat 0.1 KRB: 1000 gives 2.5 + 0.1 = 2.60, and
        // 10 below gives 0.025 + 0.1 = 0.125.
        assertEquals("Fee: 2.60 KRB", send.fee_text.text.toString())
        send.amount_input.setText("10")
        assertEquals("Fee: 0.125 KRB", send.fee_text.text.toString())
        send.generate_pid.performClick()
        assertTrue(send.pid_input.text.matches(Regex("[0-9a-f]{64}")))
        send.privacy_level.progress = 5
        send.send.performClick()

        waitUntil(what = "the transfer") { send.isFinishing }
        val transfer = ledger(OTHER_ADDRESS).getJSONArray("transfers").getJSONObject(0)
        assertEquals("Transferred: " + transfer.getString("hash"), ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        assertEquals(send.pid_input.text.toString(), transfer.getString("payment_id"))
        // The privacy slider's value reaches the node as the transfer's mixin.
        assertEquals(5, transfer.getInt("mixin"))
        assertEquals(25_000_000_000L, ledger(feeAddress).getLong("available"))
        // The seed address pays 10 KRB to the recipient, 0.025 KRB to the fee address and 0.1 KRB
        // to the network.
        assertEquals(FUNDS - 10_000_000_000_000 - 25_000_000_000 - 100_000_000_000, ledger(SEED_ADDRESS).getLong("available"))
    }

    @Test
    fun `send all fills in the balance less the network reserve and the node fee`() {
        val node = harness.open("restored", "secret1", SEED)
        val send = Robolectric.buildActivity(SendActivity::class.java, SendActivity.createStarter(node = node).createIntent(harness.app)).setup().get()
        waitUntil(what = "the balance") { send.available_text.text.isNotEmpty() }
        send.send_all_check.isChecked = true
        // 49.9 KRB less 0.25% of 49.9 / 1.0025
        assertEquals("49.775561097257", send.amount_input.text.toString())
        assertTrue(!send.amount_input.isEnabled)
        send.send_all_check.isChecked = false
        assertTrue(send.amount_input.isEnabled)
    }
}
