/*
 * Reports a connected or connecting active network, and false when the service or network is
 * missing.
 */
package org.solmetro.karbon.utils

@Suppress("DEPRECATION")
fun android.content.Context.isNetworkConnected(): Boolean {
    val cm = this.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)
            as? android.net.ConnectivityManager
    return cm?.activeNetworkInfo?.isConnectedOrConnecting ?: false
}
