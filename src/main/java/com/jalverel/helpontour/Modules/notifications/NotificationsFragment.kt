/*
 * Shows the notifications list in a fragment, linking a view model built from the app's
 * notifications manager to an Anko-built view and a recycler adapter. onCreate creates the view
 * model and subscribes to its dataset and error values. onCreateView builds the view, attaches the
 * adapter, fills it from any dataset already present, then asks the view model to reload. Every
 * dataset change goes through updateDataset, which pushes the list into the adapter and switches
 * the view between empty and filled modes. Message clicks and read-marking are forwarded to the
 * view model, and deep links go to the hosting MainActivity's handler.
 */
package com.jalverel.helpontour.Modules.notifications

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalverel.helpontour.App
import com.jalverel.helpontour.Extensions.isDestroyed
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Models.DeepLink
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

class NotificationsFragment : Fragment() {

    var viewModel: NotificationsViewModel? = null
    val adapter = NotificationsAdapter()

    // region Callbacks
    var onClose: () -> Unit = {}
    // endregion

    private val notificationsView
        get() = getView() as? NotificationsView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val notificationsManager = App.notificationsManager
        val viewModelFactory = NotificationsViewModelFactory(notificationsManager)
        // The factory passes the shared notifications manager into the view model, and
        // ViewModelProviders scoped to this fragment returns the same instance across
        // configuration changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get<NotificationsViewModel>(NotificationsViewModel::class.java)

        // The emitted value is ignored because updateDataset reads the current dataset itself.
        viewModel?.dataset?.observe(this, Observer {
            updateDataset()
        })

        viewModel?.onOpenDeepLink = {
            openDeepLink(it)
        }

        viewModel?.error?.observe(this, Observer {
            if (it == null) {
                // The error has been dismissed
                return@Observer
            }

            // A new dialog is built for each non-null error, and both buttons clear the error in
            // the view model before anything else.
            AlertDialog.Builder(context).create().apply {
                setMessage(it)
                setButton(AlertDialog.BUTTON_NEUTRAL, "OK") { dialog, _ ->
                    dialog.dismiss()
                    viewModel?.dismissError()
                }
                setButton(AlertDialog.BUTTON_POSITIVE, "Try again") { dialog, _ ->
                    dialog.dismiss()
                    viewModel?.dismissError()
                    viewModel?.reload()
                }
                show()
            }

        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ankoContext = object : AnkoComponent<NotificationsFragment> {
            override fun createView(ui: AnkoContext<NotificationsFragment>): NotificationsView {
                return NotificationsView(ui.ctx)
            }
        }
        val view = ankoContext.createView(AnkoContext.create(inflater.context, this, false))

        view.onClose = {
            onClose()
        }

        view.recyclerView.adapter = adapter

        // Fills the adapter from data loaded before this view existed, since the observer may have
        // fired when there was no view to update.
        updateDataset()

        // Runs each time the view is created, so returning to this screen always asks for fresh
        // notifications.
        viewModel?.reload()

        adapter.onClickOnMessage = {
            viewModel?.onClickOnMessage(it)
        }

        // Read-marking is not forwarded to the view model once isDestroyed reports true.
        view.onMarkItemsRead = {
            if (!isDestroyed) {
                viewModel?.onReadMessage(it)
            }
        }
        return view
    }

    private fun updateDataset() {
        // A missing view model or dataset counts as an empty list, which puts the view into empty
        // mode.
        val value = viewModel?.dataset?.value ?: emptyList<NotificationUIModel>()
        adapter.dataset = value
        adapter.notifyDataSetChanged()
        // notificationsView is null before onCreateView has run, so at that point only the adapter
        // is updated.
        notificationsView?.updateMode(value.isEmpty())
    }

    /**
     * Does nothing if the host is not a MainActivity or has no notifications handler.
     */
    private fun openDeepLink(deepLink: DeepLink) {
        ((activity) as? MainActivity)?.notificationsHandler?.handleDeepLink(deepLink)
    }

}
