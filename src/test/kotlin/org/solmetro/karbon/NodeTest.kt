/*
 * Checks how a Node is built from the running node and parcelled, how its fee is computed, and
 * which errors reach the user when the node or the wallet program can't be found. The harness here
 * starts the node with an extra fee address argument, and getNode reads that address back into the
 * Node.
 */
package org.solmetro.karbon

import android.os.Parcel
import eu.tesco.tescoin.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.solmetro.karbon.activities.LoadingActivity
import org.solmetro.karbon.activities.SplashActivity
import org.solmetro.karbon.data.node.NodeConnectionException
import org.solmetro.karbon.data.node.NodeRepository
import org.solmetro.karbon.data.wallet.BinaryNotFoundException
import org.solmetro.karbon.model.Krbshi
import org.solmetro.karbon.model.Node

@RunWith(RobolectricTestRunner::class)
class NodeTest {

    private val feeAddress = "K" + "3".repeat(94)

    private val harness = Harness("--fee-address", feeAddress)

    @After
    fun close() = harness.close()

    private fun parcelled(node: Node): Node {
        val parcel = Parcel.obtain()
        node.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return Node.CREATOR.createFromParcel(parcel)
    }

    @Test
    fun `the node's info and fee address make the Node, whose fee is 0,25 percent capped at 10`() {
        val node = NodeRepository(harness.app).getNode().blockingGet()
        assertEquals(harness.nodeAddress, node.url)
        assertEquals(feeAddress, node.feeAddress)
        // The harness starts the node at height 40, and the last known block index is one below
        // that.
        assertEquals(39, node.info!!.lastKnownBlockIndex)
        assertEquals(node, parcelled(node))
        // Parcelling round-trips both a node read from the network and one built from a bare
        // address.
        assertEquals(Node("a:1"), parcelled(Node("a:1")))

        // 0.25 percent of 1_000_000_000_000_000 is 2_500_000_000_000. For 5_000_000_000_000_000 it
        // would be 12_500_000_000_000, so the cap of 10_000_000_000_000 applies. A node made from
        // an address alone charges nothing.
        assertEquals(Krbshi(2_500_000_000_000), node.calculateFee(Krbshi(1_000_000_000_000_000)))
        assertEquals(Krbshi(10_000_000_000_000), node.calculateFee(Krbshi(5_000_000_000_000_000)))
        assertEquals(Krbshi(0), Node("a:1").calculateFee(Krbshi(1_000_000_000_000_000)))
    }

    @Test
    fun `a node that can't be reached, or the wallet program missing, is an error the user sees`() {
        harness.storedWallet("alice", "secret1")
        fun loadingError(): CharSequence {
            val starter = LoadingActivity.createStarter("alice", "secret1".toCharArray())
            val loading = Robolectric.buildActivity(LoadingActivity::class.java, starter.createIntent(harness.app)).setup().get()
            next(loading, SplashActivity::class.java)
            return ShadowToast.getTextOfLatestToast()
        }
        val node = NodeRepository(harness.app).getNode().blockingGet()
        // Pointing the native library folder nowhere makes the wallet program unfindable. The same
        // cause is checked twice: once as the toast text and once as the exception from
        // restoreWallet.
        harness.app.applicationInfo.nativeLibraryDir = "/nonexistent"
        assertEquals(harness.app.getString(R.string.error_binary_missing), loadingError())
        harness.app.manager.restoreWallet(node, "alice", "secret1".toCharArray(), "").test().await()
                .assertError(BinaryNotFoundException::class.java)

        // Closing the harness stops the node process. The library folder is then restored, so that
        // only the node's absence is left to fail.
        harness.close()
        assertEquals(harness.app.getString(R.string.error_node_unreachable), loadingError())
        harness.app.applicationInfo.nativeLibraryDir = java.io.File("stubs").absolutePath
        harness.app.manager.restoreWallet(node, "alice", "secret1".toCharArray(), "").test().await()
                .assertError(NodeConnectionException::class.java)
    }
}
