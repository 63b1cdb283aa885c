package org.solmetro.karbon

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.solmetro.karbon.activities.CreatePasswordActivity
import org.solmetro.karbon.activities.LoginActivity
import org.solmetro.karbon.activities.MainActivity
import org.solmetro.karbon.activities.SplashActivity
import org.solmetro.karbon.data.wallet.WalletState
import java.io.File

/**
 * The start command's host (README): Robolectric plays the device, the stand-ins in stubs/ play the
 * wallet program and the node, and wallets stay in run/sdcard from one start to the next. It
 * launches the launcher screen and prints the screen reached; given -Dwallet.password (and
 * -Dwallet.name on the create screen) it goes on through that screen to the main screen, or prints
 * the app's answer to a mistake and the screen the user is left on.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {

    private val harness = Harness()

    @Test
    fun start() {
        // Set before any screen starts, so wallet files land in run/sdcard and persist between
        // starts.
        ShadowEnvironment.setExternalStorageDirectory(File("run/sdcard").absoluteFile.toPath())
        try {
            var screen = follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
            // Without a password the run ends at the first screen reached, and finally still
            // closes the harness.
            val password = System.getProperty("wallet.password") ?: return
            // Other screens get no input. The isFinishing check below then prints them and stops.
            when (screen) {
                is CreatePasswordActivity -> screen.submit(System.getProperty("wallet.name", "wallet"), password)
                is LoginActivity -> screen.run {
                    findViewById<EditText>(R.id.field_password).setText(password)
                    findViewById<Button>(R.id.button_login).performClick()
                }
            }
            // A form that refuses the input stays open with its error and starts no next screen.
            if (!screen.isFinishing) return printScreen(screen)
            val loading = follow(screen)
            // follow() consumes the newest intent each time. Screens in between, such as the seed
            // screen, are printed and passed over until main or splash is reached.
            while (screen !is MainActivity && screen !is SplashActivity) screen = follow(loading)
            // The loading screen sends the user back with a message, by way of the splash screen.
            if (screen is SplashActivity) {
                println("Message: ${ShadowToast.getTextOfLatestToast()}")
                follow(screen)
            }
        } finally {
            // Ends the wallet program and the node even when a wait times out.
            harness.close()
        }
    }

    private fun follow(from: Activity): Activity {
        // 60 seconds, because opening a wallet can take longer than the default 30.
        val intent = nextIntent(from, 60)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(type, intent).setup().get()
        // A 1500 ms pause lets the screen's background work show. The main screen also waits for
        // wallet info.
        val settled = System.currentTimeMillis() + 1500
        waitUntil(60, "the wallet to sync") {
            System.currentTimeMillis() > settled && (screen !is MainActivity || harness.walletState() is WalletState.InitializedWithInfo)
        }
        printScreen(screen)
        return screen
    }

    private fun printScreen(screen: Activity) {
        println("Screen: ${screen.javaClass.simpleName}")
        show(screen.window.decorView)
    }

    private fun show(view: View) {
        // Views without an id are named by their class.
        val name = if (view.id == View.NO_ID) view.javaClass.simpleName else view.resources.getResourceEntryName(view.id)
        when {
            // A hidden view hides its whole subtree, so its children are not visited.
            !view.isShown -> Unit
            // Spinner is tested before ViewGroup. A Spinner is a ViewGroup and would otherwise
            // print only its shown child instead of all items.
            view is Spinner -> println("  $name: " + (0 until view.count).map(view::getItemAtPosition))
            // Empty text falls back to the hint in brackets. Nothing is printed when both are
            // empty.
            view is TextView -> (view.text.ifEmpty { view.hint?.let { "[$it]" } ?: "" }).let { if (it.isNotEmpty()) println("  $name: $it") }
            view is ViewGroup -> (0 until view.childCount).forEach { show(view.getChildAt(it)) }
        }
    }
}
