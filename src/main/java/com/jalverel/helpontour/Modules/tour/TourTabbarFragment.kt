/*
 * Hosts the tour section inside an empty RelativeLayout whose generated id is the container for a
 * NavigationFragment, with a TourFragment as its root. When an event is selected, the ArtistConfig
 * event setting decides between pushing a native EventFragment built from the event id or a
 * TurbolinksFragment that loads the event link. The web path wires an EventAdapter whose callbacks
 * come back here to open browsers, reload the page, or prompt for sign-up when the server rejects
 * the session.
 */
package com.jalverel.helpontour.Modules.tour

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.jalverel.helpontour.API.ApiUnauthorizedError
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Modules.Tours.TourFragment
import com.jalverel.helpontour.Modules.event.original.EventFragment
import com.jalverel.helpontour.Modules.event.turbolinks.EventAdapter
import com.jalverel.helpontour.Modules.navigation.NavigationFragment
import com.jalverel.helpontour.Modules.turbolinks.TurbolinksFragment

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.relativeLayout

class TourTabbarFragment : Fragment() {
    /**
     * The id is generated once per fragment instance, so the child transaction in onViewCreated
     * targets the very layout built in createView.
     */
    private val contentViewId = View.generateViewId()
    private val navFragment = NavigationFragment()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createView(AnkoContext.create(inflater.context, this))
    }

    private fun createView(ui: AnkoContext<TourTabbarFragment>) = with(ui) {
        relativeLayout {
            id = contentViewId
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? MainActivity)?.toolbarManager?.hideToolbar()

        childFragmentManager.beginTransaction().apply {
            replace(contentViewId, navFragment)
            commit()
        }

        val tourFragment = TourFragment()
        // The root is pushed right after the commit is queued. onEventSelect is assigned in the
        // same synchronous pass, so it is in place before any selection can reach it.
        navFragment.pushRootFragment(tourFragment)

        tourFragment.onEventSelect = { eventId, link ->

            // Use native for event view if enabled - otherwise, open up a web view
            if (ArtistConfig.shared.event.isNative) {
                showNativeEventScreen(eventId)
            } else {
                showEventScreen(link)
            }
        }
    }

    private fun showNativeEventScreen(eventId: Int) {
        val bundle = Bundle()
        // The event id travels only in the arguments bundle, under the key eventId.
        bundle.putInt("eventId", eventId)
        val frag = EventFragment()
        frag.arguments = bundle

        navFragment.push(frag)
    }

    private fun showEventScreen(link: String) {

        val adapter = EventAdapter()

        // When the internal browser opened for a presale code link is dismissed, the page reloads
        // through forceReload. That call does nothing while forceReload is unset.
        adapter.onPresaleCodeLink = { turbolink ->
            openInInternalBrowser(turbolink) {
                adapter.forceReload?.invoke()
            }
        }

        adapter.onOpenWebLink = { webLink ->
            (this@TourTabbarFragment.activity as MainActivity).openBrowser(webLink)
        }

        adapter.onNotAutrorizedError = {
            handleNotAuthorizedError()
        }

        val frag = TurbolinksFragment.create(link, adapter)

        navFragment.push(frag)
    }

    private fun handleNotAuthorizedError() {
        // This throws if the host is not a MainActivity, since signOut below needs one.
        val activity = (activity as? MainActivity)!!

        AlertDialog.Builder(activity)
            .setMessage(ApiUnauthorizedError().description)
            .setNeutralButton("Sign Up") { di: DialogInterface, id: Int ->
                di.dismiss()

                // Sign-up goes through signing out. Cancel has no listener and only closes the
                // dialog.
                activity.signOut()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }


    /**
     * If the host is not a MainActivity, nothing opens and onDismiss never fires.
     */
    private fun openInInternalBrowser(link: String, onDismiss:() -> Unit) {
        (activity as? MainActivity)?.openBrowser(link, onDismiss = onDismiss)
    }
}
