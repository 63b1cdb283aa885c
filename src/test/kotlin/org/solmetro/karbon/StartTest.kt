/*
 * Checks app start-up: crash reporting is initialised and the wallet manager is the CLI-backed
 * one. The splash screen then sends a user with no stored wallet to password creation.
 */
package org.solmetro.karbon

import android.net.Uri
import io.fabric.sdk.android.Fabric
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.solmetro.karbon.activities.CreatePasswordActivity
import org.solmetro.karbon.activities.LoginActivity
import org.solmetro.karbon.activities.SplashActivity
import org.solmetro.karbon.data.wallet.CliWallet

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val harness = Harness()

    @After
    fun close() = harness.close()

    @Test
    fun `the launcher sends a new user to the create screen and one with wallets, with the payment link, to login`() {
        assertTrue(Fabric.isInitialized())
        assertTrue(harness.app.manager is CliWallet)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        next(splash, CreatePasswordActivity::class.java)
        assertTrue(splash.isFinishing)

        // Once a wallet is stored, the splash screen goes to login instead and carries the
        // launching payment link as the intent's data, unchanged.
        harness.storedWallet("alice", "secret1")
        val link = Uri.parse("karbowanec:$SEED_ADDRESS?amount=2.5")
        val fromLink = Robolectric.buildActivity(SplashActivity::class.java, SplashActivity.createStarter(link).createIntent(harness.app)).setup().get()
        val login = next(fromLink, LoginActivity::class.java)
        assertEquals(link, login.intent.data)
    }
}
