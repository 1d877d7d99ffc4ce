/*
 * Drives the sign-up and sign-in screens inside one navigation container whose root is the home
 * screen. Home's buttons push a fresh sign-up or sign-in fragment. Those fragments' completion and
 * forgot-password callbacks are forwarded to this manager's own callbacks for the outside to
 * handle. As navigation listener, it also toggles the toolbar when the visible child changes.
 */
package com.jalverel.helpontour.Modules.Signup

import androidx.fragment.app.Fragment
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.jalverel.helpontour.Modules.navigation.NavigationFragment
import com.jalverel.helpontour.Modules.navigation.NavigationFragmentListener

class SignUpFlowManager : NavigationFragmentListener {
    var onSignUpFinished: () -> Unit = {}
    var onSignInFinished: () -> Unit = {}
    var onForgotPassword: () -> Unit = {}

    private val navFragment = NavigationFragment()
    /**
     * The host embeds this fragment to display the whole flow.
     */
    val rootFragment: Fragment get() = navFragment

    init {
        // The listener is added before the root is pushed, so any change notification from that
        // push reaches this manager.
        navFragment.addListener(this)
        navFragment.pushRootFragment(createHomeFragment())
    }

    private fun createHomeFragment(): HomeFragment {
        return HomeFragment().apply {
            // Each tap builds a new fragment instance rather than reusing one.
            onSignup = { navFragment.push(createSigUpFragment()) }
            onLogin = { navFragment.push(createSignInFragment()) }
        }
    }

    private fun createSigUpFragment(): SignUpFragment {
        return SignUpFragment().apply {
            onFinish = { onSignUpFinished() }
        }
    }

    private fun createSignInFragment(): SignInFragment {
        return SignInFragment().apply {
            onFinish = { onSignInFinished() }
            // The qualifier is required because inside apply the bare name resolves to the
            // fragment's own callback, so the lambda would end up calling itself.
            onForgotPassword = { this@SignUpFlowManager.onForgotPassword() }
        }
    }

    // The toolbar is hidden only on the root screen
    override fun currentChildFragmentChanged(
        old: NavigationChildFragment?,
        fragment: NavigationChildFragment?
    ) {
        val showToolbar = fragment != navFragment.rootFragment
        navFragment.toolbarManager?.setToolbarVisible(showToolbar)
    }

}
