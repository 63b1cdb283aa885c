/*
 * Exercises the main screen of a wallet restored from SEED: showing the seed again behind a
 * password dialog, and the wallet service's save and close commands. unlock opens the seed screen
 * from the menu, answers its dialog and idles the main looper once before returning. The service
 * checks read back the foreground notification text, then the wallet file or the state the wallet
 * program leaves.
 */
package org.solmetro.karbon

import android.app.Notification
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.widget.EditText
import eu.tesco.tescoin.R
import kotlinx.android.synthetic.main.activity_seed.*
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.solmetro.karbon.activities.LoginActivity
import org.solmetro.karbon.activities.MainActivity
import org.solmetro.karbon.activities.SeedActivity
import org.solmetro.karbon.data.wallet.WalletState
import org.solmetro.karbon.service.SimpleWalletService
import timber.log.Timber
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SeedAndCloseTest {

    private val harness = Harness()

    @After
    fun close() = harness.close()

    /**
     * Opens the wallet through the harness first, then starts the main screen with the Node that
     * open returns.
     */
    private fun mainScreen() = Robolectric.buildActivity(MainActivity::class.java,
            MainActivity.createStarter(harness.open("restored", "secret1", SEED)).createIntent(harness.app)).setup().get()

    private fun unlock(main: MainActivity, password: String): SeedActivity {
        main.onOptionsItemSelected(RoboMenuItem(R.id.nav_seed))
        val seed = next(main, SeedActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.unlock_sensitive_input)!!.setText(password)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        return seed
    }

    @Test
    fun `the seed shows again behind the wallet password, and a wrong one closes the screen`() {
        val main = mainScreen()
        // A wrong password finishes the seed screen it opened and leaves the error toast.
        val refused = unlock(main, "wrong")
        assertTrue(refused.isFinishing)
        assertEquals(main.getString(R.string.error_wrong_password), ShadowToast.getTextOfLatestToast())

        // Every message logged while the seed is revealed is collected. This shows that logging
        // does happen, yet no message contains the phrase.
        val logged = loggedMessages()
        val shown = unlock(main, "secret1")
        waitUntil(what = "the seed") { shown.mnemonic_seed.text.toString() == SEED }
        Timber.uprootAll()
        assertTrue(logged.isNotEmpty())
        assertFalse(logged.any { SEED in it })
        assertFalse(shown.isFinishing)
    }

    @Test
    fun `the wallet service saves the wallet, then closes it, each with its notification`() {
        val main = mainScreen()
        waitUntil(what = "the sync") { harness.walletState() is WalletState.InitializedWithInfo }
        val walletFile = File(harness.app.manager.getWalletFiles().getDataDir(), "restored.wallet")
        // Overwrites the file with height 7, so a saved height of 40, the node's height in the
        // harness, shows that the save wrote the file anew.
        walletFile.writeText("{\"height\": 7}")

        // Builds a fresh service for each action, starts it with that intent and waits for it to
        // stop itself, then returns its foreground notification text.
        fun run(action: String): String {
            val service = Robolectric.buildService(SimpleWalletService::class.java).create().get()
            service.onStartCommand(Intent(action), 0, 1)
            waitUntil(what = action) { shadowOf(service).isStoppedBySelf }
            return shadowOf(service).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        }
        assertEquals("Saving the wallet", run("ACTION_SAVE_WALLET"))
        assertEquals(40, JSONObject(walletFile.readText()).getInt("height"))
        waitUntil(what = "the state after saving") { harness.walletState() is WalletState.InitializedWithInfo }

        main.onOptionsItemSelected(RoboMenuItem(R.id.nav_close))
        // Drains the started services until one carries the close action; next then checks that
        // the login screen follows.
        assertTrue(generateSequence { shadowOf(main).nextStartedService }.any { it.action == "ACTION_CLOSE_WALLET" })
        next(main, LoginActivity::class.java)
        assertEquals("Closing the wallet", run("ACTION_CLOSE_WALLET"))
        assertEquals(WalletState.Empty, harness.walletState())
    }
}
