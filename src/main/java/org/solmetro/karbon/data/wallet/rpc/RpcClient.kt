/*
 * Builds a Retrofit implementation of WalletRpcApi on an OkHttp client that logs request lines,
 * sends HTTP Basic credentials on every call and times out connects and reads after 20 seconds.
 * Gson parses bodies, and calls can return RxJava 2 types.
 */
package org.solmetro.karbon.data.wallet.rpc

import java.util.concurrent.TimeUnit

import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

class RpcClient(address: String, user: String, password: String) {
    val rpcApi: WalletRpcApi

    init {
        val loggingInterceptor = HttpLoggingInterceptor(LogSink)
            .setLevel(HttpLoggingInterceptor.Level.BASIC)

        val authToken = Credentials.basic(user, password)

        // Logging is added first, so it sees each request before AuthInterceptor attaches the
        // header.
        val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .addInterceptor(AuthInterceptor(authToken))
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl("http://$address/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        rpcApi = retrofit.create(WalletRpcApi::class.java)
    }

    private object LogSink : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Timber.d(message)
        }
    }
}
