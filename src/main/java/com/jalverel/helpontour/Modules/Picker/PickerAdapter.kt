/*
 * Feeds a RecyclerView with picker rows: either a single loading cell, or one text cell per item
 * with the selected row tinted. Changing items or selectedIndex triggers a full rebind, and
 * tapping a row reports its position through onItemSelection.
 */
package com.jalverel.helpontour.Modules.Picker

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalverel.helpontour.R

import kotlin.properties.Delegates

import org.jetbrains.anko.backgroundColorResource

class PickerAdapter(val recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Re-attaching the adapter forces view holders to be recreated for the new mode
    var isLoadingMode: Boolean by Delegates.observable(false) { _, _, _ ->
        recyclerView.adapter = null
        recyclerView.adapter = this
    }

    var items: List<String> by Delegates.observable(listOf()) { _, _, _ ->
        notifyDataSetChanged()
    }

    var selectedIndex: Int? by Delegates.observable(null) { _, _, _ ->
        notifyDataSetChanged()
    }

    var onItemSelection: (Int) -> Unit = {}

    /**
     * Every holder is built for the current mode and viewType is ignored, so switching modes must
     * re-attach the adapter to discard holders of the old kind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (isLoadingMode) {
            val pickerLoadingItemCell = PickerLoadingItemCell(parent.context)
            LoadingViewHolder(pickerLoadingItemCell)
        } else {
            val pickerItemCell = PickerItemCell(parent.context)
            ItemViewHolder(pickerItemCell)
        }
    }

    override fun getItemCount(): Int {
        return if (isLoadingMode) 1 else items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.cell.textView.text = items[position]

            // The listener is replaced on each bind, so a recycled cell reports the position it
            // currently shows.
            holder.cell.setOnClickListener {
                onItemSelection(position)
            }

            // For example, with selectedIndex 2 only row 2 gets black17; a null selectedIndex
            // matches no position, so every row stays transparent.
            holder.cell.backgroundColorResource = (when (position) {
                selectedIndex -> R.color.black17
                else -> R.color.transparent
            })
        }
    }

    class ItemViewHolder(val cell: PickerItemCell) : RecyclerView.ViewHolder(cell)
    class LoadingViewHolder(val cell: PickerLoadingItemCell) : RecyclerView.ViewHolder(cell)
}
