/*
 * Adapts ResourceManager.toBalance into an RxJava Function so a stream of BalanceResponse can be
 * turned into Balance with map(). Instances come only from create, which returns the Function
 * interface.
 */
package org.solmetro.karbon.data.wallet;

import io.reactivex.functions.Function;

import org.solmetro.karbon.data.managers.ResourceManager;
import org.solmetro.karbon.data.wallet.rpc.model.BalanceResponse;
import org.solmetro.karbon.model.Balance;

final class BalanceMapper implements Function<BalanceResponse, Balance> {

    private final ResourceManager manager;

    private BalanceMapper(ResourceManager manager) {
        this.manager = manager;
    }

    static Function<BalanceResponse, Balance> create(ResourceManager manager) {
        return new BalanceMapper(manager);
    }

    @Override
    public Balance apply(BalanceResponse balance) {
        return manager.toBalance(balance);
    }
}
