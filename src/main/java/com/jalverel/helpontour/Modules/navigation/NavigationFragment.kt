/*
 * Hosts a stack of child screens inside its own view, with a toolbar whose title and left icon
 * follow the visible child. push and pushRootFragment both go through replaceContentFragment. It
 * defers the transaction until onAttach if needed, swaps the child into the container and sets the
 * child's resume hook. Once the child resumes, currentChildFragment is updated, and that
 * property's observer rewires title updates, picks the left icon and notifies weakly held
 * listeners.
 */
package com.jalverel.helpontour.Modules.navigation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.jalverel.helpontour.Components.BackButton
import com.jalverel.helpontour.Misc.ToolbarManager
import com.jalverel.helpontour.R
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.properties.Delegates
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.internals.AnkoInternals

class NavigationFragment : Fragment() {

    private var isAttached = false
    /**
     * Holds at most one pending call, so a second call made before attach overwrites the first; it
     * is cleared after running so it fires once.
     */
    private var onAttach: (() -> Unit)? = null

    var rootFragment: NavigationChildFragment? = null
        private set

    var toolbarManager: ToolbarManager? = null
        private set

    private var fragmentView: NavigationFragmentView? = null

    var currentChildFragment: NavigationChildFragment? by Delegates.observable<NavigationChildFragment?>(null) { _, oldValue, newValue ->
        currentFragmentChanged(oldValue, newValue)
    }
        private set

    private val listeners = mutableListOf<WeakReference<NavigationFragmentListener>>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        isAttached = true
        onAttach?.invoke()
        onAttach = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ankoContext = object : AnkoComponent<NavigationFragment> {
            override fun createView(ui: AnkoContext<NavigationFragment>): NavigationFragmentView {
                val manager: ViewManager = ui
                val navigationView = NavigationFragmentView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0))
                AnkoInternals.addView(manager, navigationView)
                return navigationView
            }
        }
        fragmentView = ankoContext.createView(AnkoContext.Companion.create(inflater.context, this, false))
        // toolbarManager exists only after onCreateView; before that, the title and icon calls
        // made through ?. do nothing.
        toolbarManager = ToolbarManager(context!!, fragmentView!!.toolbar)
        return fragmentView
    }

    fun pushRootFragment(fragment: NavigationChildFragment) {
        // Popping the first entry inclusively also removes every entry above it, leaving only the
        // root transaction, which was never added to the back stack.
        if (fragmentManager != null && fragmentManager!!.backStackEntryCount > 0) {
            // Clear backStack
            val backStackID = fragmentManager!!.getBackStackEntryAt(0).id
            fragmentManager?.popBackStack(backStackID, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        rootFragment = fragment
        replaceContentFragment(fragment, false, false)
    }

    fun push(fragment: NavigationChildFragment, animated: Boolean = true) {
        // The first push with no root becomes the root, so it is not added to the back stack.
        if (rootFragment == null) {
            pushRootFragment(fragment)
            return
        }
        replaceContentFragment(fragment, animated, true)
    }

    fun pop() {
        fragmentManager?.popBackStack()
    }

    fun addListener(listener: NavigationFragmentListener) {
        listeners.add(WeakReference(listener))
    }

    fun removeListener(listener: NavigationFragmentListener) {
        // Matches by equality against live references and removes only the first match.
        val listenerIndex = listeners.indexOfFirst { it.get() == listener }
        if (listenerIndex < 0 || listenerIndex > listeners.lastIndex) return
        listeners.removeAt(listenerIndex)
    }

    private fun replaceContentFragment(fragment: NavigationChildFragment, animated: Boolean, addToBackState: Boolean) {
        if (!isAttached) {
            onAttach = { replaceContentFragment(fragment, animated, addToBackState) }
            return
        }
        val fragmentTransaction = fragmentManager?.beginTransaction() ?: return
        // The current child is set on resume, not on commit, so after pop the revealed fragment
        // reassigns itself when it resumes again.
        fragment.onResumeBlock = {
            currentChildFragment = fragment
        }
        fragment.navigationFragment = WeakReference(this)
        if (animated) {
            // Enter and exit animations apply on push; the reversed pair applies when the entry is
            // popped.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
        }
        fragmentTransaction.replace(NavigationFragmentView.navHostContainerId, fragment)
        if (addToBackState) {
            // The random UUID gives each entry a distinct name even when the same class is pushed
            // twice.
            fragmentTransaction.addToBackStack("${fragment::class.java.name}${UUID.randomUUID()}")
        }
        fragmentTransaction.commit()
    }

    internal fun currentFragmentChanged(old: NavigationChildFragment?, fragment: NavigationChildFragment?) {
        toolbarManager?.setTitle(fragment?.navigationTitleWithParams?.title, labelParams = fragment?.navigationTitleWithParams?.params)
        // Detaching the previous child's callback stops a hidden fragment's title changes from
        // reaching the toolbar.
        old?.onNavigationTitleWithParamsChange = null
        fragment?.onNavigationTitleWithParamsChange = {
            toolbarManager?.setTitle(fragment.navigationTitleWithParams.title, labelParams = fragment.navigationTitleWithParams.params)
        }
        when {
            // Any child other than the root gets a back button that pops; the root, or a missing
            // context, clears the left icon.
            context != null && fragment != rootFragment -> {
                toolbarManager?.setLeftIcon(BackButton(context!!)) {
                    pop()
                }
            }
            else -> {
                toolbarManager?.setLeftIcon(null)
            }
        }
        // Entries whose targets have been collected are skipped but stay in the list.
        listeners.forEach { listenerRef ->
            listenerRef.get()?.currentChildFragmentChanged(old, fragment)
        }
    }
}
