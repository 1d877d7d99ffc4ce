/*
 * Shows an email-verification screen and keeps it in step with EmailVerificationViewModel.
 * onCreate gets the view model through a factory backed by App.userRepository, resets it and
 * subscribes to its LiveData, whose observers copy values into the EmailVerificationView built in
 * onCreateView. View callbacks run the other way: typed text goes into the view model, submit
 * calls verifyEmail and then onFinish, and change-email pushes ChangeEmailFragment. onResume
 * resets the view model again and rebuilds the toolbar's skip and close buttons, which call the
 * owner's onSkip and onClose.
 */
package com.jalverel.helpontour.Modules.verification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalverel.helpontour.App
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.CloseButton
import com.jalverel.helpontour.Components.ToolbarTextButton
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.ChangeEmail.ChangeEmailFragment
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.jalverel.helpontour.Utils
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

/**
 * The defaults give the framework the no-argument constructor it calls when it restores the
 * fragment; the owner's callbacks are not restored, so neither button shows then.
 */
class EmailVerificationFragment(
    private val isCloseButtonVisible: Boolean = false,
    private val isSkipButtonVisible: Boolean = false
) : NavigationChildFragment() {

    /**
     * Set in onCreate; ViewModelProviders hands back the same instance for this fragment across
     * configuration changes.
     */
    internal var viewModel: EmailVerificationViewModel? = null
    private var view: EmailVerificationView? = null

    /**
     * The owner assigns these after construction; left unset, they are no-ops, so the matching
     * action does nothing.
     */
    var onSkip: () -> Unit = {}
    var onClose: () -> Unit = {}
    var onFinish: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewModelFactory = EmailVerificationViewModelFactory(App.userRepository)
        viewModel = ViewModelProviders.of(this, viewModelFactory)
                                      .get(EmailVerificationViewModel::class.java)

        viewModel?.reset()

        addObservers()
    }

    override fun onResume() {
        super.onResume()

        // Done in onResume so the toolbar buttons are set again each time this screen returns,
        // e.g. after the pushed change-email screen is popped; reset rewrites the message for the new email.
        viewModel?.reset()
        addNavigationButtons()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val ankoContext = object : AnkoComponent<EmailVerificationFragment> {
            override fun createView(ui: AnkoContext<EmailVerificationFragment>): EmailVerificationView =
                EmailVerificationView(ui.ctx)
        }
        val context = AnkoContext.create(inflater.context, this, false)
        view = ankoContext.createView(context)

        setupView()

        return view
    }

    private fun addObservers() {
        viewModel?.run {
            // Observers use the fragment as lifecycle owner and write through view?, so a value
            // that arrives while no view exists is dropped; setupView covers this by reading
            // current values.
            message?.observe(this@EmailVerificationFragment, Observer { message ->
                view?.messageLabel?.text = message
            })

            isActivityIndicatorVisible?.observe(this@EmailVerificationFragment, Observer { isActivityIndicatorVisible ->
                view?.setLoadingMode(isActivityIndicatorVisible)
            })

            submitButtonEnabled?.observe(this@EmailVerificationFragment, Observer { enabled ->
                view?.submitButton?.isEnabled = enabled
            })

            // Only a non-null error shows a dialog, and dismissing it resets the view model.
            error?.observe(this@EmailVerificationFragment, Observer { error ->
                error?.let {
                    Utils.displayDialog(this@EmailVerificationFragment.context!!, it) {
                        this@EmailVerificationFragment.viewModel?.reset()
                    }
                }
            })

            inputFieldError?.observe(this@EmailVerificationFragment, Observer { inputFieldError ->
                view?.inputField?.error = inputFieldError
            })
        }
    }

    private fun setupView() {
        view?.run {
            // onFinish runs from verifyEmail's completion callback, not straight after the call.
            onSubmit = {
                viewModel?.verifyEmail {
                    onFinish()
                }
            }

            // Pushing keeps this screen on the stack, so popping back triggers onResume and its
            // reset.
            onChangeEmail = {
                val fragment = navigationFragment?.get()
                val fragmentToPush =  ChangeEmailFragment()
                fragment?.push(fragmentToPush)
            }

            onResendCode = {
                viewModel?.resendCode()
            }

            // Each edit is stored in the view model, where setupView reads it back when the view
            // is rebuilt.
            inputField?.onValueChanged = { value ->
                viewModel?.inputFieldValue = value
            }

            // Seeds the new view from the view model's current values; a missing enabled value
            // leaves submit disabled.
            messageLabel?.text = viewModel?.message?.value
            inputField?.editText?.setText(viewModel?.inputFieldValue)
            submitButton?.isEnabled = viewModel?.submitButtonEnabled?.value ?: false
        }
    }

    private fun addNavigationButtons() {
        // With no navigation parent there is no toolbar, so no buttons are set.
        val toolbarManager = navigationFragment?.get()?.toolbarManager ?: return

        // The skip button takes its style from ArtistConfig's skipButton when that config exists
        // and always reads "Skip".
        val rightButton = if (isSkipButtonVisible) {
            ToolbarTextButton(context!!).apply {
                ArtistConfig.shared.emailVerification?.skipButton?.let { applyConfig(it) }
                setText("Skip")
            }
        } else {
            null
        }

        // A hidden button is passed as null instead of skipping the call, so the toolbar is told
        // this screen's state on every resume.
        toolbarManager.setRightIcon(rightButton) {
            onSkip()
        }

        val leftButton = if (isCloseButtonVisible) {
            CloseButton(context!!)
        } else {
            null
        }

        toolbarManager.setLeftIcon(leftButton) {
            onClose()
        }
    }
}
