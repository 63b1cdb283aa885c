/*
 * Writes a properties file holding a given password and per-instance RPC credentials, and yields a
 * "--config-file=" option that points at it. Each createConfig call uses a new randomly named file
 * in the directory and records it, so resetConfig empties only the latest one. Both operations run
 * lazily, when subscribed.
 */
package org.solmetro.karbon.data.wallet.config

import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Properties
import java.util.UUID
import timber.log.Timber

class RpcConfigFileManager(private val directory: File): RpcConfigProvider {

    /**
     * Generated once per instance, so every config file written by this object carries the same
     * user and password.
     */
    override val rpcUser = UUID.randomUUID().toString()

    override val rpcPassword = UUID.randomUUID().toString()

    private var configFile: File? = null

    override fun createConfig(password: CharArray): Single<String> {
        return Single.fromCallable {
            val file = writeConfigFile(password)
            Timber.d("created config $file")
            // Assigned only after writing, because the reset step inside writeConfigFile clears
            // configFile.
            configFile = file
            "--config-file=${file.absolutePath}"
        }
    }

    override fun resetConfig(): Completable {
        return Completable.fromAction {
            // Does nothing when no config has been created, or when it was already reset.
            configFile?.run(this::resetConfig)
        }
    }

    private fun writeConfigFile(password: CharArray): File {
        val fileName = UUID.randomUUID().toString()
        val file = File(directory, fileName)
        resetConfig(file)
        val properties = Properties().apply {
            put("password", String(password))
            put("rpc-user", rpcUser)
            put("rpc-password", rpcPassword)
        }
        FileOutputStream(file).use { properties.store(it, "") }
        return file
    }

    // Deletes the file and recreates it empty, then forgets the current config file.
    private fun resetConfig(file: File) {
        try {
            file.delete()
            if (!file.createNewFile()) {
                Timber.w("failed to create new file")
            }
        } catch (e: IOException) {
            Timber.e(e, "io on $file")
        }
        configFile = null
    }
}
