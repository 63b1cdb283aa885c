/*
 * Declares the wallet's JSON-RPC calls as a Retrofit interface in which every method posts to the
 * same relative path json_rpc. The server therefore tells the calls apart only by the method name
 * inside the RpcRequest body. Each call returns an RxJava Single that emits one RpcResponse
 * wrapping the typed result, and the caller builds the request itself.
 */
package org.solmetro.karbon.data.wallet.rpc;

import io.reactivex.Single;

import org.solmetro.karbon.data.wallet.rpc.model.AddressResponse;
import org.solmetro.karbon.data.wallet.rpc.model.BalanceResponse;
import org.solmetro.karbon.data.wallet.rpc.model.HeightResponse;
import org.solmetro.karbon.data.wallet.rpc.model.RpcRequest;
import org.solmetro.karbon.data.wallet.rpc.model.RpcResponse;
import org.solmetro.karbon.data.wallet.rpc.model.SaveResponse;
import org.solmetro.karbon.data.wallet.rpc.model.SeedRequest;
import org.solmetro.karbon.data.wallet.rpc.model.SeedResponse;
import org.solmetro.karbon.data.wallet.rpc.model.TransactionsResponse;
import org.solmetro.karbon.data.wallet.rpc.model.TransferRequest;
import org.solmetro.karbon.data.wallet.rpc.model.TransferResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface WalletRpcApi {

    @POST("json_rpc")
    Single<RpcResponse<AddressResponse>> getAddress(@Body RpcRequest request);

    @POST("json_rpc")
    Single<RpcResponse<HeightResponse>> getHeight(@Body RpcRequest request);

    @POST("json_rpc")
    Single<RpcResponse<BalanceResponse>> getBalance(@Body RpcRequest request);

    @POST("json_rpc")
    Single<RpcResponse<TransactionsResponse>> getTransactions(@Body RpcRequest request);

    /**
     * Unlike the other calls, getSeed and transfer take typed params, so the compiler checks that
     * the body carries a SeedRequest or TransferRequest.
     */
    @POST("json_rpc")
    Single<RpcResponse<SeedResponse>> getSeed(@Body RpcRequest<SeedRequest> request);

    @POST("json_rpc")
    Single<RpcResponse<TransferResponse>> transfer(@Body RpcRequest<TransferRequest> request);

    @POST("json_rpc")
    Single<RpcResponse<SaveResponse>> saveWallet(@Body RpcRequest request);

}
