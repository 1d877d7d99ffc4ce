/*
 * Shows the sign-in screen and turns the view model's progress into UI feedback. onCreate builds
 * the view model from the app's user repository and credentials store and starts observing its
 * result. onCreateView then builds the view and routes its buttons to this fragment. A submit
 * reads both inputs and calls signIn. The observer shows a spinner dialog while loading, and on
 * success calls onFinish. On any other outcome it shows the error in a dialog.
 */
package com.jalverel.helpontour.Modules.Signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalverel.helpontour.App
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Misc.ViewModelResourceStatus
import com.jalverel.helpontour.Modules.Signup.Views.SignInView
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.jalverel.helpontour.Utils
import dmax.dialog.SpotsDialog
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

/**
 * The owner assigns both callbacks before the fragment is shown; each defaults to a no-op.
 */
class SignInFragment : NavigationChildFragment() {
    var onFinish: () -> Unit = {}
    var onForgotPassword: () -> Unit = {}

    private lateinit var viewModel: SignInViewModel
    private var view: SignInView? = null

    init {
        navigationTitle = ArtistConfig.shared.signin.navbarTitle
    }

    /**
     * Created in onCreate, so it already exists when the first LOADING update arrives.
     */
    private var progressDialog : android.app.AlertDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        progressDialog = SpotsDialog(requireContext())

        val viewModelFactory = SignInViewModelFactory(
            App.userRepository,
            App.credentialsStore
        )

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SignInViewModel::class.java)
        // Registered in onCreate with the fragment as lifecycle owner, so it is registered once
        // per fragment instance and not again each time the view is recreated.
        observeViewModelResult()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = SignInFragmentAnkoComponent().createView(AnkoContext.create(inflater.context, this, false))
        view?.onLogIn = { onSubmit() }
        view?.onForgotPassword = { onForgotPassword() }
        return view
    }

    private fun onSubmit() {
        // Returns early if the view has not been created yet, so no request goes out without
        // inputs.
        view ?: return
        val login = view?.loginInput?.editText?.text.toString()
        val password = view?.passwordInput?.editText?.text.toString()
        viewModel.signIn(login, password)
    }

    private fun observeViewModelResult() {
        viewModel.result.observe(this, Observer {
            // A null value or null status falls into the else branch and is shown as an error
            // dialog.
            when (it?.status) {
                ViewModelResourceStatus.LOADING -> progressDialog?.show()
                ViewModelResourceStatus.SUCCESS -> {
                    progressDialog?.dismiss()
                    onFinish()
                }
                else -> {
                    progressDialog?.dismiss()
                    // Falls back to the application context when the fragment is detached and has
                    // no context.
                    Utils.displayDialog(context ?: App.context, it?.error)
                }
            }
        })
    }
}

class SignInFragmentAnkoComponent : AnkoComponent<SignInFragment> {
    override fun createView(ui: AnkoContext<SignInFragment>) = SignInView(ui.ctx)
}
