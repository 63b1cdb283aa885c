/*
 * Drives the create-password screen under Robolectric. One test follows a new wallet through
 * loading to its seed and main screens, checking both against the wallet's keys file. The other
 * checks the form's errors field by field, plus the name field's filtering. The harness is closed
 * after each test.
 */
package org.solmetro.karbon

import android.widget.TextView
import eu.tesco.tescoin.R
import kotlinx.android.synthetic.main.activity_create_password.*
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
import org.solmetro.karbon.activities.CreatePasswordActivity
import org.solmetro.karbon.activities.LoadingActivity
import org.solmetro.karbon.activities.MainActivity
import org.solmetro.karbon.activities.SeedActivity
import org.solmetro.karbon.data.wallet.WalletState
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CreateWalletTest {

    private val harness = Harness()

    @After
    fun close() = harness.close()

    /**
     * Builds a fresh create screen on each call, submits the form, and returns that activity.
     */
    private fun create(name: String, password: String, confirm: String = password, seed: String? = null) =
            Robolectric.buildActivity(CreatePasswordActivity::class.java).setup().get().submit(name, password, confirm, seed)

    @Test
    fun `a new wallet is generated, opened, its seed shown once and the main screen reached`() {
        // Follows LoadingActivity's order, which starts the main screen and then the seed screen.
        val loading = next(create("alice", "secret1"), LoadingActivity::class.java)
        // Started last, so it shows over the main screen.
        val seed = next(loading, SeedActivity::class.java)
        val main = next(loading, MainActivity::class.java)

        waitUntil(what = "the seed") { seed.mnemonic_seed.text.isNotEmpty() }
        // The keys file in the wallet data folder is JSON holding the seed and address that the
        // screens must show.
        val keys = JSONObject(File(harness.app.manager.getWalletFiles().getDataDir(), "alice.keys").readText())
        assertEquals(keys.getString("seed"), seed.mnemonic_seed.text.toString())
        // Back alone does not close the seed screen; ticking the agreement box does.
        seed.onBackPressed()
        assertFalse(seed.isFinishing)
        seed.agree_checkBox.performClick()
        assertTrue(seed.isFinishing)

        waitUntil(what = "the address") { main.findViewById<TextView>(R.id.wallet_address).text.toString() == keys.getString("address") }
        waitUntil(what = "the sync") { harness.walletState() is WalletState.InitializedWithInfo }
    }

    @Test
    fun `the create screen checks each field in turn`() {
        fun errors(activity: CreatePasswordActivity) = with(activity) {
            listOf(field_name_wrapper, field_seed_wrapper, field_password_wrapper, field_password_confirm_wrapper)
                    .map { it.error?.toString() }
        }
        val noName = create("  ", "secret1")
        // A blank name shows only its own error, so the later fields are not checked once one
        // fails.
        assertEquals(listOf(noName.getString(R.string.create_error_name_empty), null, null, null), errors(noName))
        val shortSeed = create("bob", "secret1", seed = "one two three")
        assertEquals(shortSeed.getString(R.string.create_error_seed_wrong), errors(shortSeed)[1])
        assertEquals(noName.getString(R.string.error_password_empty), errors(create("bob", ""))[2])
        assertEquals(noName.getString(R.string.error_password_short), errors(create("bob", "abc"))[2])
        // The denied-symbol message lists the offending characters in the order they appear: "a
        // b#cd" has a space, then '#'.
        assertEquals(noName.getString(R.string.error_password_denied_symbols) + " space, '#'", errors(create("bob", "a b#cd"))[2])
        val mismatch = create("bob", "secret1", "secret2")
        assertEquals(noName.getString(R.string.create_error_confirm_password), errors(mismatch)[3])
        // A failed check keeps the form open.
        assertFalse(mismatch.isFinishing)

        val named = Robolectric.buildActivity(CreatePasswordActivity::class.java).setup().get()
        "my/wallet*name-that-is-far-too-long".forEach { named.field_name.append(it.toString()) }
        // The '/' and '*' are dropped, and the rest is cut to 25 characters, ending at "far-".
        assertEquals("mywalletname-that-is-far-", named.field_name.text.toString())
    }
}
