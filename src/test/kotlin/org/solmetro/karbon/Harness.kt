package org.solmetro.karbon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlinx.android.synthetic.main.activity_create_password.*
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.solmetro.karbon.activities.CreatePasswordActivity
import org.solmetro.karbon.data.node.NodeRepository
import org.solmetro.karbon.data.wallet.WalletState
import org.solmetro.karbon.model.Node
import org.solmetro.karbon.utils.walletManager
import timber.log.Timber
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The host's part for tests: the node stand-in on a free local port, the wallet program stand-in
 * in the native library folder, and waiting for work that real threads do.
 */
class Harness(vararg nodeArgs: String) {

    private val node: Process = ProcessBuilder(listOf("python3", "stubs/node.py", "--port", "0", "--height", "40") + nodeArgs)
            .redirectErrorStream(true).start()

    val nodeAddress = "127.0.0.1:" + node.inputStream.bufferedReader().readLine().substringAfterLast(' ')

    val app: KarboApp = RuntimeEnvironment.getApplication() as KarboApp

    init {
        app.applicationInfo.nativeLibraryDir = File("stubs").absolutePath
        // commit() writes synchronously, so the address is stored before any screen reads it.
        app.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit()
                .putString(NodeRepository.KEY_NODE_ADDRESS, nodeAddress).commit()
    }

    /** Ends the wallet program, if one runs, and the node. */
    fun close() {
        // The wallet program is closed first, within 30 seconds, while the node it talks to is
        // still up.
        app.walletManager().close().blockingAwait(30, TimeUnit.SECONDS)
        node.destroy()
    }

    /** A wallet stored on disk by the wallet program itself, as an earlier session would leave it. */
    fun storedWallet(name: String, password: String, seed: String? = null) {
        // prepare() creates the data folder before the wallet program writes into it.
        val dir = app.walletManager().getWalletFiles().run { prepare().blockingAwait(); getDataDir() }
        val mode = if (seed == null) listOf("--generate-new-wallet", "$dir/$name")
        else listOf("--restore-deterministic-wallet", "--wallet-file", "$dir/$name", "--mnemonic-seed", seed)
        val run = ProcessBuilder(listOf("stubs/libsimplewallet.so", "--daemon-address", nodeAddress, "--password", password) + mode)
                .redirectErrorStream(true).start()
        // Output is read to the end so the process never stalls on a full pipe. After waitFor()
        // the wallet files are complete.
        run.inputStream.readBytes()
        run.waitFor()
    }

    /** Opens (or creates, or restores from [seed]) a wallet the way the loading screen does. */
    fun open(name: String, password: String, seed: String = ""): Node {
        // Uses the node address stored in init.
        val node = NodeRepository(app).getNode().blockingGet()
        app.manager.restoreWallet(node, name, password.toCharArray(), seed).blockingGet()
        return node
    }

    /**
     * Takes the state at this moment without waiting for a change.
     */
    fun walletState(): WalletState = app.walletManager().observeState().blockingFirst()
}

fun waitUntil(seconds: Long = 30, what: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        // Idling the main looper each pass runs main-thread work that background threads have
        // posted.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // The condition is tested before the deadline, so one that holds at the deadline still
        // passes.
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** The intent of the activity that [from] started last (Robolectric hands them back newest first), after waiting for it to be started. */
fun nextIntent(from: Activity, seconds: Long = 30, what: String = "the next screen"): Intent {
    var intent: Intent? = null
    waitUntil(seconds, what) {
        // nextStartedActivity removes the intent it returns, so repeated calls walk back through
        // started screens.
        intent = shadowOf(from).nextStartedActivity
        intent != null
    }
    return intent!!
}

/** The messages logged through Timber from now on, until Timber.uprootAll(). */
fun loggedMessages(): List<String> = mutableListOf<String>().also { logged ->
    Timber.plant(object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += message }
    })
}

/** The activity that [from] started last, created and shown, after waiting for it to be started. */
fun <T : Activity> next(from: Activity, type: Class<T>, seconds: Long = 30): T {
    val intent = nextIntent(from, seconds, "${type.simpleName} to start")
    // Fails when the newest started screen is of another type.
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Fills in the create screen as a user does, importing [seed] when one is given, and taps create. */
fun CreatePasswordActivity.submit(name: String, password: String, confirm: String = password, seed: String? = null) = apply {
    field_name.setText(name)
    field_password.setText(password)
    field_password_confirm.setText(confirm)
    if (seed != null) {
        check_box_import_seed.isChecked = true
        field_seed.setText(seed)
    }
    button_create_wallet.performClick()
}

/** The rows a list shows once laid out on a tall screen. */
fun rows(list: RecyclerView): List<View> {
    // A tall exact size lets the list lay out many rows. Only laid-out children are returned, so
    // rows past 4000 pixels are missing.
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1000, 4000)
    return (0 until list.childCount).map(list::getChildAt)
}

/** A valid 25-word seed of the wallet stand-in, the address it derives, and an amount funded to it. */
const val SEED = "bih rit gen muk huk jof baf lez sed tur bik wuh cuz jul mof lal kib sen lur huc wok bop noj buz sen"
const val SEED_ADDRESS = "KbPbBJ4JgsKa8n4iSbdwfqhEvkQSC1uRjcjnnLPaF1GTANzm6V7MgEmPcRSnFhv35HxQKLgQa3J8p1yK96aJAVVGSwYToKH"
const val FUNDS = 50_000_000_000_000L
val OTHER_ADDRESS = "K" + "2".repeat(94)
