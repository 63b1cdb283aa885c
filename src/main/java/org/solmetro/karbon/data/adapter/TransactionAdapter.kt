/*
 * Shows transactions newest first in a RecyclerView, with a single placeholder row whenever the
 * displayed list is empty. updateItems replaces both the full list and the displayed list, then
 * notifies the view. The filter reads allItems and writes its matching subset into items through
 * the callback. Each bound row passes its transaction to the click or long-click callback.
 */
package org.solmetro.karbon.data.adapter

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import eu.tesco.tescoin.R
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.solmetro.karbon.data.ResultCallback
import org.solmetro.karbon.model.Transaction
import org.solmetro.karbon.utils.formatPico
import org.solmetro.karbon.utils.onClick
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TransactionAdapter(
    private val onClickListener: ResultCallback<Transaction>,
    private val onLongClickListener: ResultCallback<Transaction>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * These view type ids go through getItemViewType and onCreateViewHolder to choose between the
     * two row layouts.
     */
    private object TransactionViewType {
        const val Item = 1001
        const val Empty = 1002
    }

    /**
     * One formatter and one Date are reused for every bind instead of being created per row.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.getDefault())
    private val date = Date()
    private val items : MutableList<Transaction> = mutableListOf()
    private val allItems : MutableList<Transaction> = mutableListOf()
    /**
     * allItems is the filter's full source; the callback writes the matching subset into
     * items, which is what the adapter displays.
     */
    private val filter = TransactionFilter(allItems) {
        items.clear()
        items.addAll(it)
        notifyDataSetChanged()
    }

    /**
     * The placeholder depends on the displayed list, so a filter with no matches also shows the
     * placeholder.
     */
    private val isEmpty get() = items.size == 0

    @SuppressLint("CheckResult")
    fun updateItems(newItems: List<Transaction>) {
        Completable.fromAction {
            // Reversing puts the last element of newItems at position 0; for example [a, b, c] is
            // shown as c, b, a.
            val newestFirst = newItems.reversed()
            allItems.clear()
            allItems.addAll(newestFirst)

            // Resetting items drops any earlier filter result until the filter runs again.
            items.clear()
            items.addAll(newestFirst)
        }.subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(this::notifyDataSetChanged)
    }

    /**
     * The position is ignored: while items is empty, getItemCount reports one row, and that row
     * gets the Empty type.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            isEmpty -> TransactionViewType.Empty
            else -> TransactionViewType.Item
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            TransactionViewType.Empty -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_empty, parent, false)
                EmptyViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_transaction, parent, false)
                TransactionViewHolder(view)
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The placeholder row has no data to bind.
        if (getItemViewType(position) == TransactionViewType.Empty) return

        (holder as TransactionViewHolder).apply {
            val data = items[position]
            val context = itemView.context

            // Holders are reused, so listeners are set again on each bind to capture this
            // position's transaction.
            itemView.onClick {
                onClickListener.onResult(data)
            }

            itemView.setOnLongClickListener {
                onLongClickListener.onResult(data)
                // Returning true consumes the long press.
                true
            }

            // Each branch sets the icon and text colour as side effects and yields the amount
            // text; outgoing amounts get a leading minus.
            amount?.text = when {
                data.isOutput -> {
                    icon?.setImageResource(R.drawable.tx_out)
                    amount?.setTextColor(ContextCompat.getColor(context, R.color.tx_list_text_output))
                    "-" + context.getString(R.string.tx_list_amount, data.amount.formatPico())
                }
                else -> {
                    icon?.setImageResource(R.drawable.tx_in)
                    amount?.setTextColor(ContextCompat.getColor(context, R.color.tx_list_text_input))
                    context.getString(R.string.tx_list_amount, data.amount.formatPico())
                }
            }

            hash?.text = data.txHash
            txDate?.text = when {
                // A time of zero is shown as "-".
                data.time == 0L -> "-"
                else -> {
                    // The timestamp is multiplied by 1000, so it is taken to be in seconds; for
                    // example 1500000000 becomes 1500000000000 ms.
                    date.time = data.time * 1000
                    dateFormat.format(date)
                }
            }
        }
    }

    /**
     * An empty list still reports one row for the placeholder.
     */
    override fun getItemCount(): Int = if (isEmpty) 1 else items.size

    override fun getFilter(): Filter = filter
}
