/*
 * Shows the wallet's recovery phrase on a screen protected from screenshots, either straight after
 * setup (first-time mode) or after the user re-enters the wallet password. The mode travels in an
 * intent extra written and read by Starter. In first-time mode onCreate shows a disabled agreement
 * checkbox and loads the phrase at once; otherwise a password dialog must succeed before loadSeed
 * runs. loadSeed enables the checkbox once the phrase is shown, and ticking it closes the screen.
 */
package org.solmetro.karbon.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import eu.tesco.tescoin.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_seed.*
import org.solmetro.karbon.data.wallet.WalletManager
import org.solmetro.karbon.utils.ActivityStarter
import org.solmetro.karbon.utils.argsLazy
import org.solmetro.karbon.utils.hide
import org.solmetro.karbon.utils.onClick
import org.solmetro.karbon.utils.show
import org.solmetro.karbon.utils.showToast
import org.solmetro.karbon.utils.walletManager
import timber.log.Timber

class SeedActivity : AppCompatActivity() {

    private val wallet: WalletManager by lazy { walletManager() }

    /**
     * Parsed from the launching intent by starterFactory, so an intent without the extra behaves
     * as firstTime = false.
     */
    private val args: Starter by argsLazy(Starter.starterFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // recreated from a saved state: restart from the splash screen
            SplashActivity.createStarter().start(this)
            finish()
        }
        // to avoid screen sharing and screenshots
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE)

        setContentView(R.layout.activity_seed)
        setSupportActionBar(seed_toolbar)
        val actionbar = supportActionBar
        actionbar?.run {
            setDisplayHomeAsUpEnabled(true)
            // In first-time mode the home icon and title are hidden, though the up arrow stays
            // enabled.
            setDisplayShowHomeEnabled(!args.firstTime)
            setDisplayShowTitleEnabled(!args.firstTime)
            setTitle(R.string.seed_title)
        }
        // The toolbar arrow goes through onBackPressed, so it is blocked in first-time mode as
        // well.
        seed_toolbar.setNavigationOnClickListener { onBackPressed() }
        // Any tap closes the screen; the checkbox is disabled until the phrase has loaded.
        agree_checkBox.onClick { finish() }
        if (args.firstTime) {
            agree_checkBox.show()
            agree_checkBox.text = Html.fromHtml(getString(R.string.mnemonic_agreement))
            agree_checkBox.movementMethod = LinkMovementMethod.getInstance()
            agree_checkBox.isEnabled = false
            loadSeed()
        } else {
            showUnlockDialog()
        }
    }

    /**
     * In first-time mode back does nothing, so the user leaves by ticking the agreement checkbox
     * or through an error.
     */
    override fun onBackPressed() {
        if (!args.firstTime) super.onBackPressed()
    }

    @SuppressLint("InflateParams")
    private fun showUnlockDialog() {
        val dialogLayout = LayoutInflater.from(this).inflate(R.layout.unlock_sensitive_input, null)
        val unlockTextView = dialogLayout.findViewById<TextView>(R.id.unlock_sensitive_input)

        AlertDialog.Builder(this)
            .setTitle(R.string.sensitive_info)
            .setMessage(R.string.provide_password_to_unlock)
            .setPositiveButton(R.string.unlock) { dialog, _ ->
                val password = unlockTextView.text.toString().toCharArray()
                // A wrong password gives one toast and closes the screen with no retry; cancelling
                // the dialog also closes it.
                if (wallet.checkPassword(password)) {
                    dialog.dismiss()
                    loadSeed()
                } else {
                    showToast(R.string.error_wrong_password)
                    finish()
                }
            }.setView(dialogLayout)
            .setOnCancelListener { finish() }
            .show()
    }

    private fun loadSeed() {
        // The recovery phrase is shown as the mnemonic seed. The work runs on the
        // io scheduler and the views are touched only on the main thread.
        wallet.recoveryPhrase
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Hides the loader, then shows the phrase and enables the agreement checkbox.
                loader.hide()
                agree_checkBox.isEnabled = true
                mnemonic_seed.text = it
                mnemonic_seed.show()
            }, { throwable ->
                Timber.e(throwable, "loadSeed: ")
                // Any failure while fetching the phrase closes the screen after a generic error
                // toast.
                showToast(R.string.error_generic)
                finish()
            })
    }

    companion object {

        fun starter(firstTime: Boolean): ActivityStarter = Starter(firstTime)
    }

    /**
     * The same "KEY_FIRST_TIME" key is written in createIntent and read in starterFactory, so
     * changing one requires changing the other.
     */
    private class Starter(val firstTime: Boolean = false) : ActivityStarter {

        override fun createIntent(context: Context): Intent {
            return Intent(context, SeedActivity::class.java).apply {
                putExtra("KEY_FIRST_TIME", firstTime)
            }
        }

        companion object {
            val starterFactory = { intent: Intent -> Starter(intent.getBooleanExtra("KEY_FIRST_TIME", false)) }
        }
    }
}
