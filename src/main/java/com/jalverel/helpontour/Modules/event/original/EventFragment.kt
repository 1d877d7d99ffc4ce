/*
 * Shows one event's details by feeding an Anko-built EventView from an EventViewModel. onCreate
 * reads the event id from the fragment arguments, and that id goes to the view model factory
 * together with the app's events repository. onCreateView wires the view's tap callbacks to email,
 * back navigation and the browser, then calls setupViewModel. That call must come after eventView
 * is assigned, because every observer writes into it. onResume asks the view model to load again
 * each time the fragment comes back to the foreground.
 */
package com.jalverel.helpontour.Modules.event.original

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.jalverel.helpontour.App
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import java.net.URL
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.internals.AnkoInternals

class EventFragment : NavigationChildFragment() {
    private lateinit var viewModel: EventViewModel
    private lateinit var eventView: EventView
    private var eventId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment has no arguments; a bundle without "eventId" yields 0.
        eventId = arguments!!.getInt("eventId")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as MainActivity).resetToolbarState()

        // Builds the event view inside an Anko context bound to this fragment
        val ankoContext = object : AnkoComponent<EventFragment> {
            override fun createView(ui: AnkoContext<EventFragment>): EventView {
                val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(ui), 0)
                val view = EventView(context)
                AnkoInternals.addView(ui, view)
                return view
            }
        }
        // Passing false builds the view without setting it as any activity's content, so the
        // fragment can return it itself.
        eventView = ankoContext.createView(AnkoContext.create(inflater.context, this, false))
        eventView.apply {
            onContactSupportTap = {
                openEmailComposer()
            }

            onBackButtonTap = {
                navigationFragment?.get()?.pop()
            }

            onLinkTap = { url: URL ->
                (activity as MainActivity).openBrowser(url.toURI().toString())
            }
        }

        setupViewModel()
        return eventView
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the browser or mail chooser reloads the data.
        viewModel.loadEvents()
    }

    private fun setupViewModel() {
        val viewModelFactory = EventViewModelFactory(App.eventsRepository, eventId)
        // The factory is used only when this fragment has no stored EventViewModel yet, so the id
        // is fixed at first creation.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(EventViewModel::class.java)
        viewModel.apply {
            // Observers are bound to the view lifecycle, so they are dropped when the view is
            // destroyed and added again on the next onCreateView.
            title.observe(viewLifecycleOwner) { eventView.setTitle(it.orEmpty()) }
            subtitle.observe(viewLifecycleOwner) { eventView.setSubtitle(it.orEmpty()) }
            information.observe(viewLifecycleOwner) { eventView.setInformation(it.orEmpty()) }
            links.observe(viewLifecycleOwner) { eventView.setLinks(it.orEmpty()) }
            isLoading.observe(viewLifecycleOwner) {
                // Elvis binds tighter than &&, so loading true with title "X" hides the spinner;
                // it shows only while no title is displayed.
                eventView.setProgressBarVisible(it ?: false && title.value.isNullOrEmpty())
            }
            isErrorState.observe(viewLifecycleOwner) { eventView.setErrorState(it ?: false) }
            networkError.observe(viewLifecycleOwner) { message ->
                message?.let {
                    val dialog = AlertDialog.Builder(context).create()
                    dialog.setMessage(message)
                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK") { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        dismissErrorMessage()
                    }
                    dialog.show()
                }
            }
        }
    }

    private fun openEmailComposer() {
        // With no config or no support email, the tap does nothing.
        val mail = ArtistConfig.sharedOrNull?.supportEmail ?: return
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mail))
        intent.type = "text/html"
        startActivity(Intent.createChooser(intent, "Send mail"))
    }
}
