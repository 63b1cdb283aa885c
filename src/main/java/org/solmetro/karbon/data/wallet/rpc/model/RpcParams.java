package org.solmetro.karbon.data.wallet.rpc.model;

/**
 * Marks the types allowed as RpcRequest params. It declares no methods.
 */
public interface RpcParams {

    // Just Marker

}
