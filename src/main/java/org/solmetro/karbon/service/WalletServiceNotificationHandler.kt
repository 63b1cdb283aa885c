/*
 * Builds the notifications the wallet services show while loading, saving or closing. Every
 * notification starts from a base with a title, a small icon and a delete intent that broadcasts a
 * close action. A status layer then adds default text and a ticker. Each public builder overrides
 * the text and sets either an indeterminate bar or real block progress. On Android O and later,
 * the base registers a low-importance channel on every build.
 */
package org.solmetro.karbon.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat

import eu.tesco.tescoin.R

import org.solmetro.karbon.activities.MainActivity
import org.solmetro.karbon.data.wallet.UpdateStatus

class WalletServiceNotificationHandler(private val context: Context) {

    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private val closePendingIntent = PendingIntent.getBroadcast(context, 0, Intent("org.karbowanets.karbon.service.ACTION_CLOSE_WALLET"), 0)

    private fun createChannel(): String {

        val id = "wallet_service"
        val name = "Karbo Wallet Service"
        // IMPORTANCE_LOW shows the notification without sound, and VISIBILITY_PRIVATE hides its
        // content on a secure lock screen.
        val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW)
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        notificationManager.createNotificationChannel(channel)
        return id
    }

    private fun createBaseBuilder(): NotificationCompat.Builder {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(context, createChannel())
        } else {
            NotificationCompat.Builder(context, "main")
        }
        return builder
            .setDeleteIntent(closePendingIntent)
            .setContentTitle(context.getString(R.string.notification_title))
            .setSmallIcon(R.drawable.ic_krb_notification_icon)
    }

    private fun createStatusBuilder() = createBaseBuilder()
        .setContentText(context.getString(R.string.notification_message))
        .setTicker(context.getString(R.string.ticker_text))

    fun buildSavingNotification(): Notification {
        return createStatusBuilder()
            .apply { setContentText(context.getString(R.string.notification_status_saving)) }
            .apply(::setIndeterminateProgress)
            .build()
    }

    /**
     * A null state gives a loading message with an indeterminate bar. Otherwise the text reads
     * current/global heights, such as 120/500, and a determinate bar is added when setProgress
     * allows it.
     */
    fun buildForegroundNotification(state: UpdateStatus? = null): Notification {
        val builder = createStatusBuilder()
            .apply { setContentIntent(PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)) }
        if (state == null) {
            builder
                .setContentText(context.getString(R.string.notification_status_loading))
                .apply(::setIndeterminateProgress)
        } else {
            val currentHeight = state.currentBlock
            val globalHeight = state.globalBlockHeight
            val formattedString = context.getString(R.string.status_loading_format, "$currentHeight/$globalHeight")
            builder
                .setContentText(formattedString)
                .apply { setProgress(builder, state) }
        }
        return builder.build()
    }

    fun buildClosingNotification(): Notification {
        return createStatusBuilder()
            .apply { setContentText(context.getString(R.string.notification_status_closing)) }
            .apply(::setIndeterminateProgress)
            .build()
    }

    private fun setIndeterminateProgress(builder: NotificationCompat.Builder) {
        // The 100 and 50 values have no effect while the indeterminate flag is true.
        builder.apply { setProgress(100, 50, true) }
    }

    /**
     * A bar is set only for valid heights that are not yet synced. For example, current 120 and
     * global 500 fill about 24% of the bar.
     */
    private fun setProgress(builder: NotificationCompat.Builder, state: UpdateStatus) {
        if (state.hasValidHeights && !state.isSynced) {
            builder.setProgress(state.globalBlockHeight, state.currentBlock, false)
        }
    }
}
