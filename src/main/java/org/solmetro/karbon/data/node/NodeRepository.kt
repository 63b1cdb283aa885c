package org.solmetro.karbon.data.node

import android.content.Context
import eu.tesco.tescoin.R
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import org.solmetro.karbon.data.response.FeeAddressResponse
import org.solmetro.karbon.data.response.NodeInfoResponse
import org.solmetro.karbon.model.Node
import org.solmetro.karbon.model.toNodeInfo
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Node the app passes around from the node address setting ("host:port").
 */
class NodeRepository(context: Context) {

    /**
     * Read once, when the repository is made. A later change to the setting needs a new instance.
     * With no setting, the default address is used.
     */
    val address: String = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE)
            .getString(KEY_NODE_ADDRESS, null) ?: context.getString(R.string.default_node_address)

    /**
     * Plain http to the stored host and port. The trailing slash makes the relative paths append
     * to it.
     */
    private val api = Retrofit.Builder()
            .baseUrl("http://$address/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(NodeApi::class.java)

    /**
     * A node that doesn't answer, or answers its info without an OK status, is a
     * NodeConnectionException; a node with no fee address gets an empty one.
     */
    fun getNode(): Single<Node> = Single.zip(
            api.info,
            api.feeAddress.onErrorReturnItem(FeeAddressResponse()),
            BiFunction<NodeInfoResponse, FeeAddressResponse, Node> { info, fee ->
                if (!info.isOk) throw NodeConnectionException(Node(address))
                // A fee response that is not OK, or one with a null address, gives an empty fee
                // address. A failed info status fails the node even when the fee call worked.
                Node(address, if (fee.isOk) fee.feeAddress.orEmpty() else "", info.toNodeInfo())
            })
            .onErrorResumeNext { error: Throwable ->
                Single.error(error as? NodeConnectionException ?: NodeConnectionException(Node(address)))
            }

    companion object {
        const val KEY_NODE_ADDRESS = "node_address"
    }
}
