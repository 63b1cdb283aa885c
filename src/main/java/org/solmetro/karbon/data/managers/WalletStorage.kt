package org.solmetro.karbon.data.managers

import android.content.Context
import java.io.File

/**
 * Where the wallet program lies: an APK ships it as a library, so it is unpacked into the app's
 * native library folder.
 */
class WalletStorage(private val context: Context) {

    /**
     * The path is rebuilt on each read from the app's native library folder.
     */
    val walletBinary: File
        get() = File(context.applicationInfo.nativeLibraryDir, "libsimplewallet.so")
}
