/*
 * Retrofit interface for the node's info and fee address endpoints.
 */
package org.solmetro.karbon.data.node;

import io.reactivex.Single;

import org.solmetro.karbon.data.response.FeeAddressResponse;
import org.solmetro.karbon.data.response.NodeInfoResponse;

import retrofit2.http.GET;

/**
 * The node's plain HTTP calls.
 */
public interface NodeApi {

    /**
     * Relative to the base URL that NodeRepository builds from the address setting.
     */
    @GET("getinfo")
    Single<NodeInfoResponse> getInfo();

    @GET("feeaddress")
    Single<FeeAddressResponse> getFeeAddress();
}
