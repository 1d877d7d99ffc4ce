/*
 * Feeds a RecyclerView whose rows fall into two sections: an optional category switch row at the
 * top, then one row per event. The adapter derives view types and in-section indexes by walking
 * the sections in order and summing their counts. Because of that, dataset and categories must be
 * set before the list is told to refresh. Taps on the switch or on an event row are handed out
 * through the two callback fields, which do nothing by default.
 */
package com.jalverel.helpontour.Modules.Tours

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Modules.Updates.views.CategorySwitchCell
import com.jalverel.helpontour.R

class EventsAdapter(private val fragment: Fragment):
    RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    var dataset = emptyArray<EventUIModel>()
    var onEventSelection: (Int) -> Unit = {}

    var categories = emptyList<String>()
    var onChangeSelectedCategory: (Int) -> Unit = {}
    /**
     * When this is null, the switch row is bound with the first category selected.
     */
    var selectedCategoryIndex: Int? = null

    companion object {
        /**
         * Section numbers double as view types, so the value getItemViewType returns picks the
         * branch in onCreateViewHolder and onBindViewHolder.
         */
        private const val CATEGORIES_SECTION = 0
        private const val ITEMS_SECTION = 1
        private const val numberOfSections = 2
    }

    class ItemViewHolder(val tourCell: TourCell): RecyclerView.ViewHolder(tourCell)
    class CategoriesViewHolder(val view: CategorySwitchCell): RecyclerView.ViewHolder(view)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == CATEGORIES_SECTION) {
            val segmentedControl = ArtistConfig.shared.tour.segmentedControl
            val segmentedControlView = CategorySwitchCell(parent.context, segmentedControl)
            return CategoriesViewHolder(segmentedControlView)
        } else {
            // The root of the item_tour layout must be a TourCell, or this cast throws.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tour,parent,false) as TourCell
            return ItemViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == CATEGORIES_SECTION) {
            holder as CategoriesViewHolder
            holder.view.setupItems(categories, selectedCategoryIndex ?: 0)
            holder.view.onClick = { onChangeSelectedCategory(it) }
        } else {
            holder as ItemViewHolder
            // Example: with three categories the switch row takes position 0, so position 1 maps
            // to event index 0. With one category there is no switch row, and position 1 maps to
            // event index 1.
            val eventIndex = positionInSection(ITEMS_SECTION, position)
            val eventItem = dataset[eventIndex]
            holder.tourCell.locationTextView.text = eventItem.location
            holder.tourCell.venueTextView.text = eventItem.venue
            holder.tourCell.monthTextView.text = eventItem.month
            holder.tourCell.dateTextView.text = eventItem.date
            // The callback receives the index into dataset, not the adapter position, so the
            // switch row never shifts it.
            holder.tourCell.setOnClickListener { onEventSelection(eventIndex) }
        }
    }

    override fun getItemCount(): Int {
        return (0 until numberOfSections).sumBy(this::getItemCountForSection)
    }

    override fun getItemViewType(position: Int): Int {
        var positionStart = 0
        for (section in 0 until numberOfSections) {
            val sectionCount = getItemCountForSection(section)
            if (position in positionStart until positionStart + sectionCount) {
                return section
            }
            positionStart += sectionCount
        }
        // Only reached for positions past the total item count.
        return ITEMS_SECTION
    }

    private fun getItemCountForSection(section: Int): Int {
        // The switch row is shown only when there are at least two categories. With one category
        // or none, the section is empty.
        return when(section)  {
            ITEMS_SECTION -> dataset.size
            else -> if (categories.size > 1) 1 else 0
        }
    }

    private fun positionInSection(section: Int, position: Int): Int {
        return position - (0 until section).sumBy(this::getItemCountForSection)
    }
}
