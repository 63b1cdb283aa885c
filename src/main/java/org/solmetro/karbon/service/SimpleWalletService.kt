/*
 * Runs a wallet save or close as a short foreground job driven by start intents. Both companion
 * methods call startService with an action string, and onStartCommand dispatches on it. Each
 * branch shows notification 201, subscribes to the wallet's save or close on the io scheduler, and
 * stops the service on success or error. Subscriptions are collected so onDestroy can dispose any
 * that are still running.
 */
package org.solmetro.karbon.service

import android.app.Service
import android.content.Context
import android.content.Intent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.solmetro.karbon.utils.walletManager
import timber.log.Timber

class SimpleWalletService : Service() {

    private val notificationHandler by lazy { WalletServiceNotificationHandler(this) }

    private val wallet by lazy(this::walletManager)
    private val disposables = CompositeDisposable()

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, SimpleWalletService::class.java).apply {
                action = "ACTION_SAVE_WALLET"
            }
            Timber.d("starting service with $intent")
            context.startService(intent)
        }

        @JvmStatic
        fun stop(context: Context) {
            val intent = Intent(context, SimpleWalletService::class.java).apply {
                action = "ACTION_CLOSE_WALLET"
            }
            Timber.d("starting service with $intent")
            context.startService(intent)
        }
    }

    override fun onBind(intent: Intent?): Nothing? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("onStartCommand $intent, $flags, $startId")
        // A null intent or any other action does nothing beyond the default return.
        when (intent?.action) {
            "ACTION_SAVE_WALLET" -> saveWallet()
            "ACTION_CLOSE_WALLET" -> closeWallet()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        disposables.clear()
    }

    private fun saveWallet() {
        Timber.d("saveWallet")
        startForeground(201, notificationHandler.buildSavingNotification())
        wallet.save()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { disposables.add(it) }
            .subscribe(Action { stopSelf() }, Consumer { stopSelf() })
    }

    private fun closeWallet() {
        Timber.d("closeWallet")
        startForeground(201, notificationHandler.buildClosingNotification())
        wallet.close()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { disposables.add(it) }
            .subscribe(Action { stopSelf() }, Consumer { stopSelf() })
    }
}
