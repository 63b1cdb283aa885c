/*
 * Holds the icon, amount, hash and date views of a transaction row. Each is typed nullable and
 * bound by id through bindOptionalView, so the adapter writes to them with safe calls.
 */
package org.solmetro.karbon.data.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import eu.tesco.tescoin.R
import org.solmetro.karbon.utils.bindOptionalView

internal class TransactionViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val txDate: TextView? by bindOptionalView(R.id.txDate)
    val amount: TextView? by bindOptionalView(R.id.txAmount)
    val hash: TextView? by bindOptionalView(R.id.txHash)
    val icon: ImageView? by bindOptionalView(R.id.txIcon)
}
