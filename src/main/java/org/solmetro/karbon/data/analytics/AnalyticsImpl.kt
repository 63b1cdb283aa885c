// Stand-in: the analytics service can't be had here, so each event is only written to the log.
package org.solmetro.karbon.data.analytics

import android.content.Context
import timber.log.Timber

/**
 * Records each event only as an info line in the log.
 */
class AnalyticsImpl(@Suppress("unused") private val context: Context) {

    fun trackQrScanned() = Timber.i("analytics: qr_scanned")
}
