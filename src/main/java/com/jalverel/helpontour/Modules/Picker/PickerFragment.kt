/*
 * Hosts a picker list built with Anko and mirrors its items, selection and loading state onto a
 * PickerAdapter. These properties may be set before the view exists: their setters forward only
 * when an adapter is present, and onCreateView copies the stored values into the new adapter. Row
 * taps go to onItemSelected, and cancel goes to onClose.
 */
package com.jalverel.helpontour.Modules.Picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import kotlin.properties.Delegates

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

class PickerFragment : Fragment() {
    var isLoadingMode: Boolean by Delegates.observable(false) { _, _, newValue ->
        pickerAdapter?.isLoadingMode = newValue
    }

    var items: List<String> by Delegates.observable(listOf()) { _, _, newValue ->
        pickerAdapter?.items = newValue
    }

    var selectedIndex: Int? by Delegates.observable(null) { _, _, newValue ->
        pickerAdapter?.selectedIndex = newValue
    }

    /**
     * Remembered so that a scroll requested before the view exists is applied when onCreateView
     * builds the list.
     */
    private var positionToScroll: Int? = null

    var onClose: () -> Unit = {}

    var onItemSelected: (Int) -> Unit = {}

    private var pickerAdapter: PickerAdapter? = null
    private val castedView: PickerView? get() = view as? PickerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ankoContext = object : AnkoComponent<PickerFragment> {
            override fun createView(ui: AnkoContext<PickerFragment>): PickerView = PickerView(ui.ctx)
        }
        return ankoContext.createView(AnkoContext.Companion.create(inflater.context, this)).apply {
            recyclerView?.apply recycler@{
                pickerAdapter = PickerAdapter(this).apply {
                    adapter = this
                    onItemSelection = { index ->
                        this@PickerFragment.onItemSelected(index)
                    }

                    items = this@PickerFragment.items.toList()
                    isLoadingMode = this@PickerFragment.isLoadingMode

                    positionToScroll?.also { index ->
                        this@recycler.scrollToPosition(index)
                    }

                    // Copied only when non-null, since the new adapter already starts with no
                    // selection.
                    this@PickerFragment.selectedIndex?.also { index ->
                        this.selectedIndex = index
                    }
                }
            }

            onCancel = {
                onClose()
            }
        }
    }

    fun scrollToIndex(index: Int) {
        // castedView is null before onCreateView runs, and the stored position covers that case.
        positionToScroll = index
        castedView?.recyclerView?.scrollToPosition(index)
    }
}
