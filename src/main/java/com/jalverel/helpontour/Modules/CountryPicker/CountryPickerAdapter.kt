/*
 * Shows a list of country titles, one CountryPickerCell per row, and reports a tapped row by its
 * index through onCountrySelection. That callback does nothing until a caller sets it.
 */
package com.jalverel.helpontour.Modules.CountryPicker

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class CountryPickerAdapter(val countries: List<String>) : RecyclerView.Adapter<CountryPickerAdapter.CountryPickerViewHolder>() {

    var onCountrySelection: (Int) -> Unit = {}

    class CountryPickerViewHolder(val countryPickerCell: CountryPickerCell) : RecyclerView.ViewHolder(countryPickerCell)

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int): CountryPickerViewHolder {

        val holderCell = CountryPickerCell(parent.context)

        return CountryPickerViewHolder(holderCell)
    }

    override fun onBindViewHolder(holder: CountryPickerViewHolder, position: Int) {
        holder.countryPickerCell.textView.text = countries[position]
        // The position captured at bind time is passed on, so the callback gets an index into
        // countries, not a country name.
        holder.countryPickerCell.setOnClickListener { onCountrySelection(position) }
    }

    override fun getItemCount(): Int {
        return countries.size
    }
}
