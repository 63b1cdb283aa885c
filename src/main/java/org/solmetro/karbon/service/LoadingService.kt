/*
 * Keeps a foreground notification with wallet loading progress while a component stays bound
 * through the companion's bind. onBind subscribes to wallet state, and each Loading state's
 * UpdateStatus redraws notification 202. The service stops itself once the wallet reaches
 * InitializedWithInfo, the stream completes, or the status reports synced. Unbinding disposes the
 * subscription, so bind and unbind must be paired.
 */
package org.solmetro.karbon.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import org.solmetro.karbon.data.wallet.WalletState
import org.solmetro.karbon.utils.walletManager
import timber.log.Timber

@SuppressLint("Registered")
class LoadingService : Service() {

    private val notificationHandler by lazy { WalletServiceNotificationHandler(this) }

    private val wallet by lazy(this::walletManager)

    private var disposable: Disposable? = null

    override fun onBind(intent: Intent?): IBinder {
        Timber.d("onBind")
        // An indeterminate notification is shown at once, before any state arrives. Later calls
        // with the same id replace it.
        startForeground(202, notificationHandler.buildForegroundNotification())
        // Loading is over once the wallet reports it is initialized
        val stateUpdates = wallet.observeState()
            .doOnNext { if (it is WalletState.InitializedWithInfo) stop() }
            .filter(UpdateStatusFilter)
            .cast(WalletState.Loading::class.java)
            .map(UpdateStatusAccessor)
        disposable = stateUpdates
            .doOnComplete(ActionWrapper { stop() })
            .doOnNext { if (it.isSynced) stop() }
            .subscribe { startForeground(202, notificationHandler.buildForegroundNotification(it)) }

        return Binder()
    }

    private fun stop() {
        stopForeground(true)
        stopSelf()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Timber.d("onUnbind")
        // Clearing the reference makes a second onUnbind do nothing.
        disposable?.dispose()
        disposable = null
        return false
    }

    private object UpdateStatusFilter : Predicate<WalletState> {
        override fun test(state: WalletState) = state is WalletState.Loading
    }

    companion object {

        /**
         * bindService and unbindService must get the same connection object, so one shared
         * instance is kept. Its callbacks are empty because the returned binder is never used.
         */
        private val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) = Unit
            override fun onServiceDisconnected(name: ComponentName?) = Unit
        }

        @JvmStatic
        fun bind(context: Context) {
            context.bindService(Intent(context, LoadingService::class.java),
                connection, Context.BIND_AUTO_CREATE)
        }

        @JvmStatic
        fun unbind(context: Context) {
            context.unbindService(connection)
        }
    }
}
