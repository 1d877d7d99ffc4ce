/*
 * Shows the sign-up home screen with a sign-up button and a log-in button, and passes their taps
 * to callbacks that the owner assigns. The view is built in code through Anko rather than inflated
 * from XML. No navigation happens here: the hosting flow decides what each callback does.
 */
package com.jalverel.helpontour.Modules.Signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.Modules.Signup.Views.HomeFragmentView
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.internals.AnkoInternals

class HomeFragment : NavigationChildFragment() {
    private var view: HomeFragmentView? = null

    /**
     * Both start as no-ops. They are read when a tap happens, not when the listener is attached,
     * so the owner can replace them at any time, including after the view exists.
     */
    var onSignup: () -> Unit = {}
    var onLogin: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Builds the home view inside an Anko context without attaching it as content view
        val ankoContext = object : AnkoComponent<HomeFragment> {
            override fun createView(ui: AnkoContext<HomeFragment>): HomeFragmentView {
                val manager: ViewManager = ui
                // The view is registered with the Anko view manager so that createView can hand
                // back this one instance as the fragment's root.
                val homeView = HomeFragmentView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(manager), 0))
                AnkoInternals.addView(manager, homeView)
                return homeView
            }
        }
        // The false argument leaves the built view unattached. The fragment manager attaches
        // whatever onCreateView returns.
        view = ankoContext.createView(AnkoContext.create(inflater.context, this, false))

        view?.loginBackgroud?.onLayoutChanged = {}

        // onSingleClick is used in place of a plain click listener for both buttons, so each tap
        // goes through the same helper before reaching the callback.
        view?.signupButton?.onSingleClick {
            onSignup()
        }

        view?.loginButton?.onSingleClick {
            onLogin()
        }

        return view
    }
}
