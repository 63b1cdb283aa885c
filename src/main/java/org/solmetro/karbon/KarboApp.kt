/*
 * Application subclass that exposes a lazily built wallet manager and runs crash-report setup when
 * the application object is created.
 */
package org.solmetro.karbon

import android.app.Application
import org.solmetro.karbon.data.managers.StorageBinaryPathProvider
import org.solmetro.karbon.data.managers.WalletStorage
import org.solmetro.karbon.data.wallet.CliWallet
import org.solmetro.karbon.data.wallet.WalletManager

class KarboApp : Application() {

    /**
     * Nothing here is constructed until manager is first read.
     */
    val manager: WalletManager by lazy {
        val storage = WalletStorage(this)
        CliWallet(this, StorageBinaryPathProvider(storage))
    }
    private val initializer: AppInitializer = CrashReportInitializer()

    override fun onCreate() {
        super.onCreate()

        initializer.initialize(this)
    }
}
