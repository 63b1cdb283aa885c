/*
 * Restores a wallet through the create screen with the seed box ticked. The known seed has to
 * yield its address on the main screen, while a phrase whose last word is changed returns to the
 * splash screen with a toast.
 */
package org.solmetro.karbon

import android.widget.TextView
import eu.tesco.tescoin.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.solmetro.karbon.activities.CreatePasswordActivity
import org.solmetro.karbon.activities.LoadingActivity
import org.solmetro.karbon.activities.MainActivity
import org.solmetro.karbon.activities.SplashActivity

@RunWith(RobolectricTestRunner::class)
class RestoreWalletTest {

    private val harness = Harness()

    @After
    fun close() = harness.close()

    private fun restore(seed: String) = next(Robolectric.buildActivity(CreatePasswordActivity::class.java).setup().get()
            .submit("restored", "secret1", seed = seed), LoadingActivity::class.java)

    @Test
    fun `a wallet restored from its seed has the seed's address`() {
        val main = next(restore(SEED), MainActivity::class.java)
        waitUntil(what = "the address") { main.findViewById<TextView>(R.id.wallet_address).text.toString() == SEED_ADDRESS }
    }

    @Test
    fun `a phrase the wallet program rejects is an error the user sees`() {
        // Keeps the first 24 words and swaps the last for another word, so the phrase is
        // well-formed but the wallet program refuses it.
        val wrongChecksum = SEED.substringBeforeLast(' ') + " bih"
        val loading = restore(wrongChecksum)
        next(loading, SplashActivity::class.java)
        assertEquals(loading.getString(R.string.error_seed_rejected), ShadowToast.getTextOfLatestToast())
    }
}
