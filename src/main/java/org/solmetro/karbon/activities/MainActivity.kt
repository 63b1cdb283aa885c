/*
 * Shows an opened wallet. It subscribes to the wallet manager's state stream, loads the address
 * once, and reloads the transaction list whenever a state with info arrives; a search field
 * filters that list. It needs the node in its intent, and without it, or when recreated, it
 * restarts from the splash screen. A URI in the intent opens the send screen at once with that
 * node. onStart and onStop bind and unbind LoadingService, and each stop also starts
 * SimpleWalletService, which the close item stops before returning to login.
 */
package org.solmetro.karbon.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import eu.tesco.tescoin.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import org.solmetro.karbon.data.ResultCallback
import org.solmetro.karbon.data.adapter.TransactionAdapter
import org.solmetro.karbon.data.managers.AndroidClipboardManager
import org.solmetro.karbon.data.wallet.WalletState
import org.solmetro.karbon.model.Node
import org.solmetro.karbon.model.Transaction
import org.solmetro.karbon.service.LoadingService
import org.solmetro.karbon.service.SimpleWalletService
import org.solmetro.karbon.utils.ActivityStarter
import org.solmetro.karbon.utils.argsLazy
import org.solmetro.karbon.utils.showToast
import org.solmetro.karbon.utils.textChanges
import org.solmetro.karbon.utils.walletManager
import timber.log.Timber

/**
 * The open wallet: its address, sync status, height, balance and transfers, and the way to send,
 * to see the seed and to close it.
 */
class MainActivity : AppCompatActivity() {

    private class Starter(val node: Node?, val uri: Uri?) : ActivityStarter {
        override fun createIntent(context: Context): Intent =
                Intent(context, MainActivity::class.java).putExtra(KEY_NODE, node).setData(uri)

        companion object {
            private const val KEY_NODE = "KEY_NODE"

            // getParcelableExtra gives null when the extra is absent, which onCreate treats as a
            // reason to restart.
            val creator: (Intent) -> Starter = { Starter(it.getParcelableExtra(KEY_NODE), it.data) }
        }
    }

    companion object {
        fun createStarter(node: Node, uri: Uri? = null): ActivityStarter = Starter(node, uri)
    }

    private val args: Starter by argsLazy(Starter.creator)

    private val wallet by lazy { walletManager() }

    private val clipboardManager by lazy { AndroidClipboardManager(this) }

    private val disposables = CompositeDisposable()

    /**
     * Two callbacks for the list's rows: the first shows a transaction's hash in a toast, the
     * second copies the hash to the clipboard and confirms.
     */
    private val adapter = TransactionAdapter(
            ResultCallback { showToast(it.txHash) },
            ResultCallback {
                clipboardManager.setText(it.txHash)
                showToast(R.string.main_hash_copied)
            })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without its node (a restored instance, or one opened from the notification after the
        // app was gone) the screen can't send: the flow restarts from the splash screen.
        val node = args.node
        if (savedInstanceState != null || node == null) {
            // No URI is passed on along this path.
            SplashActivity.createStarter().start(this)
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        transaction_list.layoutManager = LinearLayoutManager(this)
        transaction_list.adapter = adapter
        // textChanges emits the current text first, so the filter also runs once with the initial
        // text.
        disposables.add(search_transactions.textChanges.subscribe { adapter.filter.filter(it) })

        disposables.add(wallet.observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showState) { Timber.e(it, "observing the wallet failed") })

        // Read once on an io thread; the text view is set on the main thread.
        disposables.add(wallet.getAddress()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ wallet_address.text = it }, { Timber.e(it, "getting the address failed") }))

        // The URI goes to the send screen as text, together with the node it needs, and opens over
        // this one.
        args.uri?.let { SendActivity.createStarter(it.toString(), node).start(this) }
    }

    override fun onStart() {
        super.onStart()
        // Binding in onStart and unbinding in onStop keeps the two calls paired across each
        // visible period.
        LoadingService.bind(this)
    }

    override fun onStop() {
        super.onStop()
        LoadingService.unbind(this)
        // Each stop also starts SimpleWalletService, right after the unbind.
        SimpleWalletService.start(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_send -> SendActivity.createStarter(node = args.node!!).start(this)
            // Passes false here, where the loading screen passes true for a new wallet's seed.
            R.id.nav_seed -> SeedActivity.starter(false).start(this)
            // Close stops the wallet service before opening login, and finishing removes this
            // screen from the back stack.
            R.id.nav_close -> {
                SimpleWalletService.stop(this)
                LoginActivity.createStarter().start(this)
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun showState(state: WalletState) {
        when (state) {
            is WalletState.Loading -> {
                val status = state.updateStatus
                // Shows sync as block counts: currentBlock 1200 of globalBlockHeight 5000 gives
                // "1200/5000".
                wallet_status.text = getString(R.string.status_loading_format, "${status.currentBlock}/${status.globalBlockHeight}")
            }
            is WalletState.InitializedWithInfo -> {
                wallet_status.setText(R.string.status_synced)
                blockchain_height.text = getString(R.string.main_height, state.height)
                // A state without a balance keeps the amounts shown before.
                state.balance?.let {
                    wallet_balance.text = it.balanceStr
                    unlocked_balance.text = it.unlockedBalanceStr
                    locked_balance.text = it.lockedBalanceStr
                }
                // Each such state fetches the transactions again, adding a new subscription to the
                // same disposables.
                loadTransactions()
            }
            else -> Unit
        }
    }

    private fun loadTransactions() {
        // Fetched on an io thread; the adapter receives the list on the main thread.
        disposables.add(wallet.getTransactions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::updateItems) { Timber.e(it, "loading transactions failed") })
    }
}
