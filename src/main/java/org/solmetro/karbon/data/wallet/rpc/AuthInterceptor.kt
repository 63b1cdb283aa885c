/*
 * Sets a fixed Authorization header on each request through an OkHttp client, replacing any
 * existing one, then passes the request on.
 */
package org.solmetro.karbon.data.wallet.rpc

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor(private val authToken: String) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request().newBuilder()
            .header("Authorization", authToken)
            .build()
        return chain.proceed(request)
    }
}
