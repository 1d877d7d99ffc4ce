/*
 * Shows the tour as event categories and their events, using a TourMasterViewModel shared across
 * the activity. The master view model publishes which per-category EventsViewModel is active. Each
 * time that changes, the fragment moves its observers from the old child to the new one, so the
 * adapter reflects one category at a time. Adapter callbacks go back into the master to switch
 * category, or pass a chosen event's id and link to onEventSelect. Errors from the master or the
 * active child open a single dialog, and its OK button clears both.
 */
package com.jalverel.helpontour.Modules.Tours

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalverel.helpontour.App
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import org.jetbrains.anko.AnkoContext

class TourFragment : NavigationChildFragment() {
    private val adapter: EventsAdapter = EventsAdapter(this)
    private var view: TourView? = null
    private var previousActiveViewModel: EventsViewModel? = null
    private var networkErrorDialog: AlertDialog? = null

    /**
     * Set by the host to receive the id and link of a tapped event. The default does nothing, and
     * it is called only when both values resolve for that position.
     */
    public var onEventSelect : ((id:Int, url:String) -> Unit) = {id, url -> }

    private lateinit var masterViewModel: TourMasterViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewModelFactory = TourViewModelFactory(App.eventsRepository)
        // The view model is scoped to the activity, so it and its loaded categories outlive a
        // recreated fragment and are shared with anything else in that activity asking for this
        // class.
        masterViewModel = ViewModelProviders.of(activity!!, viewModelFactory).get(TourMasterViewModel::class.java)

        setupViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Categories are refetched each time the fragment resumes. If they are unchanged, only the
        // active category's events are reloaded.
        masterViewModel.reloadCategoriesAndData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.navigationTitle = ArtistConfig.shared.tour.title
        view = TourUi().createView(AnkoContext.create(inflater.context, this, false))
        view?.recyclerView?.adapter = adapter
        adapter.onEventSelection = { position ->
            val eventId = masterViewModel.activeCategory.value?.getEventId(position)
            val eventUrl = masterViewModel.activeCategory.value?.getEventLink(position)

            if (eventId != null && eventUrl != null) {
                onEventSelect.invoke(eventId, eventUrl)
            }
        }
        adapter.onChangeSelectedCategory = { position ->
            masterViewModel.switchCategory(position)
            masterViewModel.activeCategory.value?.loadEvents()
        }
        return view
    }

    private fun setupViewModel() {
        masterViewModel.activeCategory.observe(this, Observer {
            newEventsViewModel ->
            if (previousActiveViewModel != null) {
                // Without this, the previous category's events, indicator and errors would keep
                // driving the adapter and dialog after a switch.
                clearChildViewModelObservers(previousActiveViewModel!!)
            }

            if (newEventsViewModel != null) {
                setChildViewModelObservers(newEventsViewModel)
            } else {
                // With no active child, no child observer will fire, so the empty-screen state is
                // refreshed here directly.
                updateEmptyScreenViewAndActivityIndicatorState()
            }

            previousActiveViewModel = newEventsViewModel
        })

        masterViewModel.categories.observe(this, Observer { categories ->
            adapter.categories = categories
            adapter.notifyDataSetChanged()
        })

        masterViewModel.indexOfSelectedCategory.observe(this, Observer { index ->
            adapter.selectedCategoryIndex = index
        })

        masterViewModel.networkError.observe(this, Observer { networkError ->
            if (networkError != null) {
                displayError(networkError)
            }
        })
    }

    private fun clearChildViewModelObservers(childViewModel: EventsViewModel) {
        childViewModel.events.removeObservers(this)
        childViewModel.activityIndicator.removeObservers(this)
        childViewModel.networkError.removeObservers(this)
    }

    private fun setChildViewModelObservers(childViewModel: EventsViewModel) {
        childViewModel.events.observe(this, Observer { newEvents ->
            adapter.dataset = newEvents ?: arrayOf<EventUIModel>()
            adapter.notifyDataSetChanged()

            updateEmptyScreenViewAndActivityIndicatorState()
        })

        childViewModel.activityIndicator.observe(this, Observer {
            updateEmptyScreenViewAndActivityIndicatorState()
        })

        childViewModel.networkError.observe(this, Observer { networkError ->
            if (networkError != null) {
                displayError(networkError)
            }
        })
    }

    private fun updateEmptyScreenViewAndActivityIndicatorState() {
        // A missing child or an unset indicator counts as not busy.
        val isBusy = masterViewModel.activeCategory.value?.activityIndicator?.value ?: false
        val events = masterViewModel.activeCategory?.value?.events?.value
        val hasEvents = events.isNullOrEmpty() == false
        val fewerThanTwoCategories = (masterViewModel.categories.value?.count() ?: 0) < 2
        // The empty screen applies only when there are no events and fewer than two categories.
        // For example, 0 events and 1 category show the progress bar while busy and the empty view
        // once loading ends. With 2 or more categories, neither is shown.
        val showEmptyScreenView = !hasEvents && fewerThanTwoCategories

        view?.emptyScreenView?.visibility = if (showEmptyScreenView && !isBusy) View.VISIBLE else View.GONE
        view?.progressBar?.visibility = if (!isBusy || !showEmptyScreenView) View.GONE else View.VISIBLE
    }

    //region Content Error
    private fun displayError(error: String) {
        // Only one error dialog is kept: a previous one is closed before a new one replaces it.
        if (networkErrorDialog != null) {
            networkErrorDialog?.dismiss()
        }

        networkErrorDialog = AlertDialog.Builder(context).create()
        networkErrorDialog?.setMessage(error)
        networkErrorDialog?.setButton(AlertDialog.BUTTON_NEUTRAL, "OK") { dialog, _ ->
            dialog.dismiss()

            // Clear errors
            masterViewModel.activeCategory.value?.dismissErrorMessage()
            // Both errors are reset to null because LiveData keeps its last value and would
            // deliver the same message again to a newly registered observer, for example after a
            // category switch. The observers here ignore null.
            masterViewModel.dismissError()
        }

        networkErrorDialog?.show()
    }
    //endregion
}
