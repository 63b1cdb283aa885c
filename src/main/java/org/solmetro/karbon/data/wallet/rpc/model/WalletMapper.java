/*
 * Converts between the RPC models and the app's own model types. It turns transaction entries from
 * a reply into Transaction and app Destination lists into the TransferRequest form.
 */
package org.solmetro.karbon.data.wallet.rpc.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.solmetro.karbon.model.Destination;
import org.solmetro.karbon.model.Transaction;

public class WalletMapper {

    public static Transaction toTransaction(TransactionsResponse.TransactionInfo transferDetails) {
        return new Transaction(
                transferDetails.getAddress(),
                transferDetails.getAmount(),
                transferDetails.getBlockIndex(),
                transferDetails.getFee(),
                transferDetails.isOutput(),
                transferDetails.getPaymentId(),
                transferDetails.getTime(),
                transferDetails.getTransactionHash(),
                transferDetails.getUnlockTime()
        );
    }

    public static List<TransferRequest.Destination> toDestinations(List<Destination> destinations) {
        // A null or empty list yields an immutable empty list, so callers never get null but
        // cannot add to the result.
        if(destinations == null || destinations.isEmpty())
            return Collections.emptyList();

        List<TransferRequest.Destination> transferDestinations = new ArrayList<>(destinations.size());
        for (Destination destination : destinations) {
            transferDestinations.add(
                    new TransferRequest.Destination(destination.getAmount().getAmount(), destination.getAddress())
            );
        }

        return transferDestinations;
    }

}
