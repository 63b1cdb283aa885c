/*
 * Binds the placeholder row shown when no transactions are displayed.
 */
package org.solmetro.karbon.data.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

internal class EmptyViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView)
