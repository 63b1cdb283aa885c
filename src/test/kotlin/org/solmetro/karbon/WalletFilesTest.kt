/*
 * Covers the wallet folder: preparation, listing, and recovery of a wallet file left empty by a
 * broken save. Also covers the config file that passes the password and RPC credentials to the
 * wallet program, and the save call's retry and timeout handling. The save test replaces the RPC
 * API with a dynamic proxy that replays a scripted list of replies.
 */
package org.solmetro.karbon

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.solmetro.karbon.data.wallet.config.RpcConfigFileManager
import org.solmetro.karbon.data.wallet.rpc.WalletRpcApi
import org.solmetro.karbon.data.wallet.rpc.model.RpcResponse
import org.solmetro.karbon.data.wallet.rpc.model.SaveResponse
import org.solmetro.karbon.data.wallet.storage.WalletRestorer
import org.solmetro.karbon.data.wallet.storage.WalletSaver
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Proxy
import java.net.SocketTimeoutException
import java.util.Properties

@RunWith(RobolectricTestRunner::class)
class WalletFilesTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val harness = Harness()

    @After
    fun close() = harness.close()

    @Test
    fun `the wallets folder is prepared and listed, and a wallet emptied by a broken save is restored`() {
        val files = harness.app.manager.getWalletFiles()
        assertFalse(files.hasWallets().blockingGet())
        val dir = File(files.getDataDir())
        harness.storedWallet("alice", "secret1")
        // These files are what a broken save leaves behind: an old log, bob's keys, an empty
        // bob.wallet and two temporary copies at heights 3 and 33.
        File(dir, "wallet.log").writeText("old log")
        File(dir, "bob.keys").writeText("{}")
        File(dir, "bob.wallet").writeText("")
        File(dir, "bob.wallet.tmp.1").writeText("{\"height\": 3}")
        File(dir, "bob.wallet.tmp.2").writeText("{\"height\": 33}")

        // andThen lets prepare complete before restoreWallets starts. Afterwards the log is gone
        // and bob.wallet holds the height-33 copy rather than the height-3 one.
        files.prepare().andThen(files.restoreWallets()).blockingAwait()
        assertFalse(File(dir, "wallet.log").exists())
        assertEquals(listOf("alice", "bob"), files.getWallets().blockingGet().sorted())
        assertTrue(files.hasWallet("bob").blockingGet())
        // Lookup needs the whole name, so the prefix "bo" finds nothing.
        assertFalse(files.hasWallet("bo").blockingGet())
        assertEquals("{\"height\": 33}", File(dir, "bob.wallet").readText())
        assertFalse(WalletRestorer(dir.path, "bob").isRestoreNeeded())
        // A wallet that was never broken and a folder that does not exist both report that no
        // restore is needed.
        assertFalse(WalletRestorer(dir.path, "alice").performRestore())
        assertFalse(WalletRestorer(File(dir, "missing").path, "bob").isRestoreNeeded())
    }

    @Test
    fun `the config file carries the password and RPC credentials, and is wiped once the wallet program runs`() {
        val config = RpcConfigFileManager(folder.root)
        // Returns a --config-file= argument; a password containing = and : must come back
        // unchanged from the properties file.
        val argument = config.createConfig("p=ss:1".toCharArray()).blockingGet()
        val file = File(argument.removePrefix("--config-file="))
        val properties = Properties().apply { FileInputStream(file).use { load(it) } }
        assertEquals(listOf("p=ss:1", config.rpcUser, config.rpcPassword),
                listOf("password", "rpc-user", "rpc-password").map(properties::getProperty))
        config.resetConfig().blockingAwait()
        assertEquals(0L, file.length())

        harness.storedWallet("alice", "p=ss:1")
        harness.open("alice", "p=ss:1")
        val dataDir = File(harness.app.applicationInfo.dataDir)
        // Config files made by opening the wallet are picked out of the app data folder by their
        // 36-character names, and each must already be empty.
        val configs = dataDir.listFiles()!!.filter { it.isFile && it.name.length == 36 }
        assertTrue(configs.isNotEmpty() && configs.all { it.length() == 0L })
    }

    @Test
    fun `saving retries while the wallet says it is not saved, and a timeout is not an error`() {
        fun replies(vararg outcomes: Any): Pair<WalletRpcApi, () -> Int> {
            // Counts subscriptions: calls++ runs inside fromCallable, so each resubscription by a
            // retry takes the next scripted outcome.
            var calls = 0
            // Every method on the proxy returns a Single that replays the next outcome: a Boolean
            // becomes a parsed reply with that stored flag, and anything else is thrown.
            val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WalletRpcApi::class.java)) { _, _, _ ->
                Single.fromCallable {
                    when (val outcome = outcomes[calls++]) {
                        is Boolean -> Gson().fromJson<RpcResponse<SaveResponse>>("{\"result\":{\"stored\":$outcome}}",
                                object : TypeToken<RpcResponse<SaveResponse>>() {}.type)
                        else -> throw outcome as Exception
                    }
                }
            } as WalletRpcApi
            return api to { calls }
        }
        val (retried, retriedCalls) = replies(false, false, true)
        WalletSaver(retried).save().test().assertComplete()
        assertEquals(3, retriedCalls())

        // A socket timeout completes the save like a success, while any other failure is passed on
        // as an error.
        WalletSaver(replies(SocketTimeoutException()).first).save().test().assertComplete()
        WalletSaver(replies(IllegalStateException("down")).first).save().test().assertError(IllegalStateException::class.java)
    }
}
