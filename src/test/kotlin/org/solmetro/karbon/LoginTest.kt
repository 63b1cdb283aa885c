/*
 * Drives the login screen against wallets the harness stores on disk through the wallet program,
 * each test with its own harness that is closed afterwards. The login helper starts the screen,
 * waits for the wallet list to fill, types a password and taps login. The tests then follow the
 * started screens with next: a correct password reaches the main screen and carries a payment link
 * on to the send screen, a wrong one returns to the splash screen with a toast, and the last test
 * checks the wallet choice, an empty password and the new wallet button.
 */
package org.solmetro.karbon

import android.net.Uri
import android.support.design.widget.TextInputLayout
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import eu.tesco.tescoin.R
import kotlinx.android.synthetic.main.activity_send.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.solmetro.karbon.activities.CreatePasswordActivity
import org.solmetro.karbon.activities.LoadingActivity
import org.solmetro.karbon.activities.LoginActivity
import org.solmetro.karbon.activities.MainActivity
import org.solmetro.karbon.activities.SendActivity
import org.solmetro.karbon.activities.SplashActivity

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val harness = Harness()

    @After
    fun close() = harness.close()

    /**
     * Only the spinner's entries are waited on; the selection is left alone, so login goes to
     * whichever wallet the screen selects by itself. A uri, when given, rides in the starting
     * intent.
     */
    private fun login(password: String, uri: Uri? = null) =
            Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.createStarter(uri).createIntent(harness.app)).setup().get().apply {
                waitUntil(what = "the wallets") { findViewById<Spinner>(org.solmetro.karbon.R.id.spinner_wallets).count > 0 }
                findViewById<EditText>(org.solmetro.karbon.R.id.field_password).setText(password)
                findViewById<Button>(org.solmetro.karbon.R.id.button_login).performClick()
            }

    @Test
    fun `the stored wallet opens with its password, and a payment link travels on to the send screen`() {
        harness.storedWallet("alice", "secret1")
        harness.storedWallet("bob", "secret2")
        // Marks bob as the current wallet, so the login screen selects bob and secret2 is the
        // matching password.
        harness.app.getSharedPreferences("PREFS", 0).edit().putString("current_wallet", "bob").commit()
        val link = Uri.parse("karbowanec:$SEED_ADDRESS?amount=2.5")

        // The link enters at the login screen and has to survive two hand-offs, login to loading
        // and loading to main, before the send screen fills it in.
        val loading = next(login("secret2", link), LoadingActivity::class.java)
        val main = next(loading, MainActivity::class.java)
        val send = next(main, SendActivity::class.java)
        waitUntil(what = "the filled-in request") { send.address_input.text.toString() == SEED_ADDRESS }
        assertEquals("2.5", send.amount_input.text.toString())
    }

    @Test
    fun `a wrong password brings the user back with an error`() {
        harness.storedWallet("alice", "secret1")
        val loading = next(login("wrong-password"), LoadingActivity::class.java)
        next(loading, SplashActivity::class.java)
        assertEquals(loading.getString(R.string.error_wrong_password), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `the login screen remembers the chosen wallet, checks the password rules and offers a new wallet`() {
        harness.storedWallet("alice", "secret1")
        harness.storedWallet("bob", "secret2")
        harness.app.getSharedPreferences("PREFS", 0).edit().putString("current_wallet", "bob").commit()
        val screen = login("")
        val spinner = screen.findViewById<Spinner>(org.solmetro.karbon.R.id.spinner_wallets)
        assertEquals("bob", spinner.selectedItem)
        assertEquals(screen.getString(R.string.error_password_empty), screen.findViewById<TextInputLayout>(org.solmetro.karbon.R.id.field_password_wrapper).error)
        assertFalse(screen.isFinishing)

        // With exactly two stored wallets at positions 0 and 1, one minus the current position
        // picks the other one, here alice.
        spinner.setSelection(1 - spinner.selectedItemPosition)
        waitUntil { true }
        screen.findViewById<Button>(org.solmetro.karbon.R.id.button_login).performClick()
        // The choice is saved on the login tap even though the password field is still empty.
        assertEquals("alice", screen.getSharedPreferences("PREFS", 0).getString("current_wallet", null))

        screen.findViewById<Button>(org.solmetro.karbon.R.id.button_new_wallet).performClick()
        next(screen, CreatePasswordActivity::class.java)
    }
}
