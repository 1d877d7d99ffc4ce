/*
 * Shows a country list in the shared picker layout and reports the chosen country code through
 * onItemSelection. Its view model comes from the host activity, so it is shared across that
 * activity. It supplies the titles, the code for a row index and the index of the checked country.
 * onCreate must run before onCreateView, because the adapter built there is the one the list is
 * given.
 */
package com.jalverel.helpontour.Modules.CountryPicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.jalverel.helpontour.Misc.RegionInfoProvider
import com.jalverel.helpontour.Modules.Picker.PickerView

import kotlin.properties.Delegates

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

class CountryPickerFragment : Fragment() {

    private var viewModel: CountryPickerViewModel? = null
    private var adapter: CountryPickerAdapter? = null

    var onItemSelection: (String) -> Unit = {}
    var onClose: () -> Unit = {}

    /**
     * This can be set before onCreate. The value is kept here and copied into the view model in
     * onCreate, and later changes are forwarded at once.
     */
    var selectedCountryCode: String? by Delegates.observable<String?>(null) { _, _, new ->
        if (viewModel != null) {
            viewModel?.selectedCountryCode = new
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val factory = CountryPickerViewModelFactory(RegionInfoProvider.instance)
        // activity!! throws if the fragment is not attached to an activity.
        viewModel = ViewModelProviders.of(this.activity!!, factory).get(CountryPickerViewModel::class.java)
        viewModel?.selectedCountryCode = selectedCountryCode
        adapter = CountryPickerAdapter(viewModel!!.getCountryTitles())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        // Builds the shared picker layout through Anko
        val ankoContext = object : AnkoComponent<CountryPickerFragment> {
            override fun createView(ui: AnkoContext<CountryPickerFragment>): PickerView {
                return PickerView(ui.ctx)
            }
        }
        val countryPickerView = ankoContext.createView(AnkoContext.create(inflater.context, this, false))
        val recyclerView = countryPickerView.recyclerView
        recyclerView?.adapter = adapter

        countryPickerView.onCancel = { onClose() }

        // When a country is already checked, the list opens scrolled to its row.
        viewModel?.checkedCountryIndex?.let { checkedIndex ->
            recyclerView?.let {
                it.layoutManager?.scrollToPosition(checkedIndex)
            }
        }

        // A tap closes the picker first, then maps the row index to a country code through the
        // view model.
        adapter?.onCountrySelection = { position ->
            onClose()
            onItemSelection(viewModel!!.getCountryCode(position))
        }

        return countryPickerView
    }
}
