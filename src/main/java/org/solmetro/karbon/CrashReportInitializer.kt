/*
 * Implements the startup hook by starting the Fabric SDK with the Crashlytics kit.
 */
package org.solmetro.karbon

import android.content.Context
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric

class CrashReportInitializer : AppInitializer {
    override fun initialize(context: Context) {
        Fabric.with(context, Crashlytics())
    }
}
