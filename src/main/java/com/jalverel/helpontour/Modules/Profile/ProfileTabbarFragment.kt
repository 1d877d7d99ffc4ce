/*
 * Hosts the profile flow inside a tab. The fragment's view is an empty relative layout with a
 * generated id. Once that view exists, the fragment hides the activity toolbar and places the
 * flow's root fragment into the layout through the child fragment manager. The flow manager is
 * kept in a field and is built with false as its first argument and the activity's user
 * repository.
 */
package com.jalverel.helpontour.Modules.Profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.jalverel.helpontour.MainActivity

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.relativeLayout

/**
 * The profile tab: the private profile flow without a close button, in this tab's own container.
 */
class ProfileTabbarFragment : Fragment() {
    /**
     * Generated per fragment instance, so the child transaction targets this fragment's own
     * container.
     */
    private val contentViewId = View.generateViewId()
    private var profileFlowManager: ProfileFlowManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createView(AnkoContext.create(inflater.context, this))
    }

    private fun createView(ui: AnkoContext<ProfileTabbarFragment>) = with(ui) {
        relativeLayout {
            id = contentViewId
        }
    }

    /**
     * The transaction runs here and not in onCreateView, because replace needs the container view
     * to exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast fails with ClassCastException if the host activity is not a MainActivity; the
        // toolbar call is skipped when toolbarManager is null.
        val mainActivity = activity as MainActivity
        mainActivity.toolbarManager?.hideToolbar()

        val flowManager = ProfileFlowManager(false, mainActivity.userRepository, mainActivity)
        profileFlowManager = flowManager
        childFragmentManager.beginTransaction().apply {
            replace(contentViewId, flowManager.rootFragment)
            commit()
        }
    }
}
