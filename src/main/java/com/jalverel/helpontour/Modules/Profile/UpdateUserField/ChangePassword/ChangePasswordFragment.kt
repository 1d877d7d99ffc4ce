/*
 * Hosts the change-password screen. It gets an activity-scoped ChangePasswordViewModel in
 * onCreate, builds a ChangePasswordView in onCreateView, and links the two both ways. Edits in the
 * old, new and confirmation inputs are written into the view model, and the submit button calls
 * submit. The view model's LiveData values drive the field errors, the submit button's enabled
 * state, the progress indicator and a dialog for general errors. Observers are registered in
 * onCreate, before any view exists, so each handler goes through the nullable changePasswordView
 * and does nothing until that view is set.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.ChangePassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jalverel.helpontour.App
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.jalverel.helpontour.Utils

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

class ChangePasswordFragment: NavigationChildFragment() {

    private var viewModel: ChangePasswordViewModel? = null
    private var changePasswordView: ChangePasswordView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val factory = ChangePasswordViewModelFactory(App.userRepository, App.credentialsStore)
        // Scoped to the activity, so the same instance and its typed values survive this fragment
        // being recreated. activity!! throws if the fragment is not attached.
        this.viewModel = ViewModelProviders.of(activity!!, factory).get(ChangePasswordViewModel::class.java)

        this.addObservers()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.changePasswordView = ChangePasswordFragmentUi().createView(AnkoContext.create(inflater.context, this, false))
        // Must run after changePasswordView is assigned, because every hookup goes through that
        // nullable field.
        setupView()
        return this.changePasswordView
    }

    private fun addObservers() {
        // The fragment itself, not its view, is the lifecycle owner here, so each observer lives
        // for the fragment's whole life.
        this.viewModel?.oldError?.observe(this, Observer {
            message -> this.changePasswordView?.getOldIF()?.error = message
        })

        this.viewModel?.newError?.observe(this, Observer {
            message -> this.changePasswordView?.getNewIF()?.error = message
        })

        this.viewModel?.confirmationError?.observe(this, Observer {
            message -> this.changePasswordView?.getConfirmationIF()?.error = message
        })

        this.viewModel?.baseError?.observe(this, Observer { message ->
            val context = this.context
            // A null message means no error to show. The dialog is also skipped when the fragment
            // has no context.
            if (message != null && context != null) {
                // ChangePasswordDismissCallback's invoke calls dismissBaseError on the view model.
                Utils.displayDialog(context, message, ChangePasswordDismissCallback(this))
            }
        })

        // A null value disables the button.
        this.viewModel?.submitEnabled?.observe(this, Observer { enabled ->
            this.changePasswordView?.getSubmitButton()?.isEnabled = enabled ?: false
        })

        this.viewModel?.isLoading?.observe(this, Observer { isLoading ->
            this.changePasswordView?.getProgressIndicator()?.visibility = when(isLoading) {
                true -> View.VISIBLE
                else -> View.GONE
            }
        })
    }

    private fun setupView() {
        this.changePasswordView?.getOldIF()?.onValueChanged = { value -> this.viewModel?.old = value }
        this.changePasswordView?.getNewIF()?.onValueChanged = { value -> this.viewModel?.new = value }
        this.changePasswordView?.getConfirmationIF()?.onValueChanged = { value -> this.viewModel?.confirmation = value }

        this.changePasswordView?.getSubmitButton()?.onSingleClick {
            // The callback handed to submit pops this fragment through navigationFragment.
            this.viewModel?.submit(ChangePasswordSubmitCallback(this))
        }
    }

    class ChangePasswordSubmitCallback(private val fragment: ChangePasswordFragment) : () -> Unit {
        override fun invoke() {
            // Does nothing if navigationFragment is null or its get returns null.
            fragment.navigationFragment?.get()?.pop()
        }
    }

    class ChangePasswordDismissCallback(private val fragment: ChangePasswordFragment) : () -> Unit {
        override fun invoke() {
            fragment.viewModel?.dismissBaseError()
        }
    }
}

class ChangePasswordFragmentUi : AnkoComponent<ChangePasswordFragment> {
    override fun createView(ui: AnkoContext<ChangePasswordFragment>) = ChangePasswordView(ui.ctx)
}
