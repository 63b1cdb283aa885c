/*
 * Takes a wallet name, password, optional seed and payment URI from its intent. It fetches the
 * node from the saved address and passes all of it to the wallet manager's restoreWallet. While
 * that runs, the manager's state stream drives the status text and progress bar. On success it
 * starts the main screen, plus the seed screen over it when the wallet was newly created. On any
 * failure, and on a lost network or a recreated instance, it returns to the splash screen with the
 * URI. Both subscriptions share one CompositeDisposable that onDestroy clears.
 */
package org.solmetro.karbon.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import eu.tesco.tescoin.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_loading.*
import org.solmetro.karbon.data.node.NodeConnectionException
import org.solmetro.karbon.data.node.NodeRepository
import org.solmetro.karbon.data.wallet.BinaryNotFoundException
import org.solmetro.karbon.data.wallet.InvalidRecoveryPhraseException
import org.solmetro.karbon.data.wallet.InvalidWalletPasswordException
import org.solmetro.karbon.data.wallet.UpdateStatus
import org.solmetro.karbon.data.wallet.WalletState
import org.solmetro.karbon.model.WalletStatus
import org.solmetro.karbon.utils.ActivityStarter
import org.solmetro.karbon.utils.argsLazy
import org.solmetro.karbon.utils.isNetworkConnected
import org.solmetro.karbon.utils.showToast
import org.solmetro.karbon.utils.walletManager
import timber.log.Timber

/**
 * Opens, creates or restores a wallet against the node from the settings, showing the wallet's
 * progress while it waits.
 */
class LoadingActivity : AppCompatActivity() {

    /**
     * Carries the arguments as intent extras: the password travels as a char array extra and the
     * URI as the intent's data.
     */
    private class Starter(val name: String, val password: CharArray, val seed: String, val uri: Uri?) : ActivityStarter {
        override fun createIntent(context: Context): Intent = Intent(context, LoadingActivity::class.java)
                .putExtra(KEY_NAME, name)
                .putExtra(KEY_PASSWORD, password)
                .putExtra(KEY_SEED, seed)
                .setData(uri)

        companion object {
            private const val KEY_NAME = "KEY_NAME"
            private const val KEY_PASSWORD = "KEY_PASSWORD"
            private const val KEY_SEED = "KEY_SEED"

            // Rebuilds the arguments from the intent that started this screen; argsLazy reads them
            // on first use of args.
            val creator: (Intent) -> Starter = {
                Starter(it.getStringExtra(KEY_NAME), it.getCharArrayExtra(KEY_PASSWORD), it.getStringExtra(KEY_SEED), it.data)
            }
        }
    }

    companion object {
        fun createStarter(name: String, password: CharArray, seed: String = "", uri: Uri? = null): ActivityStarter =
                Starter(name, password, seed, uri)
    }

    private val args: Starter by argsLazy(Starter.creator)

    /**
     * Lazy, so walletManager is not called until onCreate first needs the wallet.
     */
    private val wallet by lazy { walletManager() }

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance has lost its password: the flow restarts from the splash screen.
        if (savedInstanceState != null) {
            backToStart()
            return
        }
        setContentView(R.layout.activity_loading)
        // Checked before subscribing, so without a network no node request or wallet load is
        // begun.
        if (!isNetworkConnected()) {
            showToast(R.string.error_no_network, Toast.LENGTH_LONG)
            backToStart()
            return
        }

        disposables.add(wallet.observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showState) { Timber.e(it, "observing the wallet failed") })

        // The node comes first because restoreWallet needs it, and pairing it with the status
        // keeps it for the main screen. getNode turns every node failure into
        // NodeConnectionException, so those show the unreachable-node text.
        disposables.add(NodeRepository(this).getNode()
                .flatMap { node -> wallet.restoreWallet(node, args.name, args.password, args.seed).map { node to it } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (node, status) ->
                    MainActivity.createStarter(node, args.uri).start(this)
                    // A new wallet's seed is shown once, over the main screen.
                    if (status == WalletStatus.CREATED) SeedActivity.starter(true).start(this)
                    // Finishing after both starts leaves the main screen under the seed screen,
                    // with no loading screen to go back to.
                    finish()
                }, { error ->
                    Timber.e(error, "loading failed")
                    showToast(errorMessage(error), Toast.LENGTH_LONG)
                    backToStart()
                }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops a load still running from starting screens or showing a toast after
        // this screen is gone.
        disposables.clear()
    }

    private fun showState(state: WalletState) {
        // Only restoring and loading states carry progress; any other state returns early and
        // leaves the last progress shown.
        val status: UpdateStatus = when (state) {
            is WalletState.Restoring -> state.updateStatus
            is WalletState.Loading -> state.updateStatus
            else -> return
        }
        val format = if (state is WalletState.Restoring) R.string.status_restoring_format else R.string.status_loading_format
        // With progress 42, the format gets "42%" and the bar is set to the same 42.
        wallet_status.text = getString(format, "${status.progress}%")
        progress_horizontal.progress = status.progress
    }

    /**
     * Picks the message by exception type; an error of any other type gets the generic text.
     */
    private fun errorMessage(error: Throwable) = when (error) {
        is InvalidWalletPasswordException -> R.string.error_wrong_password
        is NodeConnectionException -> R.string.error_node_unreachable
        is InvalidRecoveryPhraseException -> R.string.error_seed_rejected
        is BinaryNotFoundException -> R.string.error_binary_missing
        else -> R.string.error_generic
    }

    private fun backToStart() {
        // Passes the URI on, so a payment link that opened the app survives the restart.
        SplashActivity.createStarter(args.uri).start(this)
        finish()
    }
}
