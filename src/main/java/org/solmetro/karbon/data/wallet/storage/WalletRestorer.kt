/*
 * Repairs a wallet whose file exists but is empty by replacing it with the largest matching tmp
 * file in the wallet directory. isRestoreNeeded decides whether to act, findRestoreSource picks
 * the candidate, and performRestore deletes the empty file and renames the candidate into its
 * place.
 */
package org.solmetro.karbon.data.wallet.storage

import timber.log.Timber
import java.io.File

/**
 * Restored wallet requires special handling in runtime.
 * Its data is looked up in files of the wallet directory whose names contain "<walletName>.wallet.tmp".
 */
class WalletRestorer(private val walletDir: String, private val walletName: String) {

    val walletFile: File
        get() = File("$walletDir${File.separator}$walletName.wallet")

    /**
     * Returns true only when the wallet file exists, has zero length and a source is found; a
     * missing wallet file gives false.
     */
    fun isRestoreNeeded(): Boolean {
        val restoreSource = findRestoreSource()

        val wallet = walletFile
        if (wallet.exists()) {
            Timber.d("wallet exists")
            if (wallet.length() == 0L && restoreSource != null) {
                Timber.d("$wallet isEmpty. Should be marked for restoration")
                return true
            }
            Timber.d("wallet has length>0 or no restore src")
        }
        Timber.d("Wallet seems to be Ok. Restoration is not needed")
        return false
    }

    val walletDirFile: File
        get() = File(walletDir)

    /**
     * A null result from listFiles becomes an empty list. With matching files of 10 and 30 bytes,
     * the 30-byte one is returned.
     */
    fun findRestoreSource(): File? {
        return walletDirFile
                .listFiles()
                .orEmpty()
                .filter { it.name.contains("$walletName.wallet.tmp") }
                .sortedWith(SizeComparator())
                .firstOrNull()
    }

    fun restore() {
        performRestore()
    }

    fun performRestore(): Boolean {
        val restoreNeeded = isRestoreNeeded()

        if (restoreNeeded) {
            val restoreSource = findRestoreSource()
            if (restoreSource != null) {
                // Returns true only if both the delete and the rename succeed; restore() ignores
                // this result.
                val deleted = walletFile.delete()
                val renamed = restoreSource.renameTo(walletFile)
                return deleted && renamed
            } else {
                Timber.d("No restoration src file")
            }
        } else {
            Timber.d("Restoring $walletName wallet which cant be restored")
        }
        return false
    }

    // Orders files from the largest to the smallest
    private class SizeComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            return compareValues(o2.length(), o1.length())
        }
    }
}
