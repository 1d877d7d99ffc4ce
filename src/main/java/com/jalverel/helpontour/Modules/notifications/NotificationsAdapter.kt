/*
 * Binds a list of notification models to NotificationCell rows in a RecyclerView and reports taps
 * by item position.
 */
package com.jalverel.helpontour.Modules.notifications

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalverel.helpontour.Misc.onSingleClick

class NotificationsAdapter : RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder>() {

    /**
     * Assigning a new list does not refresh anything here, so the caller must notify the adapter
     * afterwards.
     */
    var dataset = listOf<NotificationUIModel>()
    var onClickOnMessage: (Int) -> Unit = {}

    class NotificationViewHolder(val cell: NotificationCell) : RecyclerView.ViewHolder(cell)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        return NotificationCell(parent.context).let(::NotificationViewHolder)
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val dataItem = dataset[position]
        holder.cell.fill(dataItem.title, dataItem.text, dataItem.date, dataItem.isUnread)

        // The handler captures the position at bind time, so it is set again on every bind to
        // match the row's current item.
        holder.cell.onSingleClick { onClickOnMessage(position) }
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

}
