/*
 * Follows a wallet from load to synced in two places. The first is the loading screen's status
 * text during a restore, followed by the main screen's height and balances. The second is the
 * loading service's foreground notification while a stored wallet syncs. Both tests collect every
 * text shown over time, because intermediate progress is gone by the time the final state is
 * checked.
 */
package org.solmetro.karbon

import android.app.Notification
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import eu.tesco.tescoin.R
import kotlinx.android.synthetic.main.activity_loading.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.solmetro.karbon.activities.LoadingActivity
import org.solmetro.karbon.activities.MainActivity
import org.solmetro.karbon.service.LoadingService

@RunWith(RobolectricTestRunner::class)
class SyncTest {

    private val harness = Harness("--fund", "$SEED_ADDRESS=$FUNDS")

    @After
    fun close() = harness.close()

    @Test
    fun `restore progress shows on the loading screen, then the main screen shows height and balance`() {
        val starter = LoadingActivity.createStarter("restored", "secret1".toCharArray(), SEED)
        val controller = Robolectric.buildActivity(LoadingActivity::class.java, starter.createIntent(harness.app)).create()
        val shown = mutableListOf<String>()
        // The watcher is added after create() but before start(), so status texts set from then on
        // are all recorded.
        controller.get().wallet_status.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { shown += s.toString() }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
        })
        controller.start().resume().visible()

        val main = next(controller.get(), MainActivity::class.java)
        // The list of shown texts is the failure message, so a miss prints what did appear.
        assertTrue(shown.toString(), shown.contains("Restoring: 51%"))
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        waitUntil(what = "the balance") { text(R.id.wallet_balance) == "Balance: 50.00 KRB" }
        assertEquals("Synced", text(R.id.wallet_status))
        assertEquals("Height: 40", text(R.id.blockchain_height))
        assertEquals("Unlocked: 50.00 KRB", text(R.id.unlocked_balance))
        assertEquals("Locked: 0.00 KRB", text(R.id.locked_balance))
    }

    @Test
    fun `sync progress shows in the loading service's notification until the wallet is synced`() {
        harness.storedWallet("alice", "secret1")
        val service = Robolectric.buildService(LoadingService::class.java).create().get()
        service.onBind(Intent())
        val texts = mutableListOf<String>()
        // Reads the text of the latest foreground notification and appends it only when it differs
        // from the last entry, so repeated polls of one state leave a single entry.
        fun record() = shadowOf(service).lastForegroundNotification?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()
                ?.let { if (texts.lastOrNull() != it) texts += it }
        record()
        harness.open("alice", "secret1")
        // Sampling inside the wait loop catches each notification state before the service stops
        // itself.
        waitUntil(what = "the service to stop") { record(); shadowOf(service).isStoppedBySelf }
        assertEquals("Loading the wallet", texts.first())
        assertTrue(texts.toString(), texts.contains("Syncing: 20/40"))
    }
}
