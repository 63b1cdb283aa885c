/*
 * Keeps wallets in a hidden .karbo folder on external storage and finds them by scanning that
 * folder's file names, while RPC config files go to the constructor's dataDir. Wallet queries run
 * through getWallets when subscribed, and prepare creates the folder and removes an old
 * wallet.log.
 */
package org.solmetro.karbon.data.wallet.files

import android.os.Environment
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import timber.log.Timber
import org.solmetro.karbon.data.wallet.config.RpcConfigFileManager
import org.solmetro.karbon.data.wallet.config.RpcConfigProvider
import org.solmetro.karbon.data.wallet.storage.WalletRestorer

class LocalWalletRepository(dataDir: String) : WalletFiles {

    /**
     * Must stay declared above walletDir, whose initializer reads it through getDataDir, since
     * Kotlin runs property initializers in order.
     */
    private val karboDir = Environment.getExternalStorageDirectory().path + File.separator + ".karbo"

    val configStore = RpcConfigFileManager(File(dataDir))

    private val walletDir = File(getDataDir())

    override fun getConfigProvider(): RpcConfigProvider {
        return configStore
    }

    override fun getDataDir(): String {
        return karboDir
    }

    override fun hasWallet(name: String): Single<Boolean> {
        // Exact match against the scanned names, for example "main" matches main.keys or
        // main.wallet.
        return getWallets().map { it.contains(name) }
    }

    override fun getWallets(): Single<List<String>> {
        return Single.fromCallable(this::scanForWallets)
    }

    override fun hasWallets(): Single<Boolean> {
        return getWallets().map(List<String>::isNotEmpty)
    }

    override fun prepare(): Completable {
        return Completable.fromAction {
            ensureDir()
            deleteLog()
            Timber.d("created folder and cleared logs")
        }
    }

    override fun restoreWallets(): Completable {
        // Builds a WalletRestorer for each listed name and calls restore only where
        // isRestoreNeeded is true, completing once every name is processed.
        return getWallets()
            .flatMapObservable { Observable.fromIterable(it) }
            .map { WalletRestorer(getDataDir(), it) }
            .filter(WalletRestorer::isRestoreNeeded)
            .doOnNext(WalletRestorer::restore)
            .ignoreElements()
    }

    private fun scanForWallets(): List<String> {
        // listFiles gives null when the folder is missing, which yields an empty list; "a.keys"
        // and "a.wallet" both become "a", and distinct keeps one.
        return walletDir.listFiles()
            ?.filter { it.name.endsWith(".keys") || it.name.endsWith(".wallet") }
            ?.map { it.nameWithoutExtension }
            ?.distinct()
            ?: emptyList()
    }

    private fun ensureDir() {
        if (!walletDir.exists()) {
            walletDir.mkdirs()
        }
    }

    private fun deleteLog() {
        File(getDataDir() + File.separator + "wallet.log").run {
            if (exists()) delete()
        }
    }
}
