/*
 * Filters a transaction list by a text query and passes the result to a callback, which the
 * adapter uses to replace its displayed rows. performFiltering builds the result, and
 * publishResults hands its values to the callback.
 */
package org.solmetro.karbon.data.adapter

import android.widget.Filter
import org.solmetro.karbon.model.Transaction

internal class TransactionFilter(
    private val transactions: List<Transaction>,
    private val filteredCallback: (List<Transaction>) -> Unit
) : Filter() {
    /**
     * A query matches when it is a case-insensitive substring of the hash or the payment id; for
     * example "ab" matches "xxAByy". The infix or evaluates both sides.
     */
    private val matcher: (Transaction, String) -> Boolean = { transaction, query ->
        transaction.txHash.contains(query, ignoreCase = true) or
            transaction.paymentId.contains(query, ignoreCase = true)
    }

    override fun performFiltering(constraint: CharSequence): FilterResults {
        val search = constraint.toString()
        val filterResults = FilterResults()

        // An empty query returns the source list reference itself, unfiltered.
        if (search.isEmpty()) {
            filterResults.values = transactions
            filterResults.count = transactions.size
            return filterResults
        }

        val filteredTxs = transactions.filter { matcher(it, search) }

        filterResults.values = filteredTxs
        filterResults.count = filteredTxs.size

        return filterResults
    }

    override fun publishResults(constraint: CharSequence, results: FilterResults?) {
        // Null results or values leave the callback uncalled.
        results?.values?.let {
            @Suppress("UNCHECKED_CAST")
            filteredCallback(it as List<Transaction>)
        }
    }
}
