/*
 * Runs a sign-up form screen. onCreate builds the progress dialog, gets a SignUpViewModel scoped
 * to the host activity and registers LiveData observers; the view is built later in onCreateView,
 * so every view access is null-safe. onViewCreated fills the fields from the view model and wires
 * edits back into it. Each edit or checkbox change recalculates whether the sign-up button is
 * enabled. Country and phone-code pickers and tapped links open inside ModalDialogFragment
 * wrappers, and a finished sign-up is reported through onFinish.
 */
package com.jalverel.helpontour.Modules.Signup

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalverel.helpontour.App
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Misc.RegionInfoProvider
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.ModalDialog.ModalDialogFragment
import com.jalverel.helpontour.Modules.Browser.ModalWebBrowserFragment
import com.jalverel.helpontour.Modules.CountryPicker.CountryPickerFragment
import com.jalverel.helpontour.Modules.Picker.PickerFragment
import com.jalverel.helpontour.Modules.Signup.Views.SignUpFragmentView
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.jalverel.helpontour.Utils
import dmax.dialog.SpotsDialog
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

class SignUpFragment: NavigationChildFragment() {
    /**
     * Set in onCreate. Because the provider is keyed to the activity, field values held here
     * outlive this fragment's view and refill it in setupView.
     */
    internal lateinit var viewModel: SignUpViewModel
    /**
     * Shadows Fragment.getView with the concrete form view; it stays null until onCreateView runs.
     */
    private var view: SignUpFragmentView? = null
    private var progressDialog: AlertDialog? = null
    /**
     * Defaults to a no-op; it is called from the completion lambda that signUp hands to the view
     * model.
     */
    var onFinish: () -> Unit = {}

    init {
        navigationTitle = ArtistConfig.shared.signup.navbarTitle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressDialog = SpotsDialog(requireContext())
        val provider = SignUpViewModelFactory(App.userRepository, RegionInfoProvider.instance, App.credentialsStore)
        // activity!! throws if the fragment is not attached; onCreate runs after attachment.
        viewModel = ViewModelProviders.of(activity!!, provider).get(SignUpViewModel::class.java)
        // Observers use this fragment as lifecycle owner, so they stay registered until onDestroy,
        // across view recreation.
        addViewModelObservers()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ankoContext = object : AnkoComponent<SignUpFragment> {
            override fun createView(ui: AnkoContext<SignUpFragment>) = SignUpFragmentView(ui.ctx)
        }
        view = ankoContext.createView(AnkoContext.create(inflater.context, this, false))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun onDestroy() {
        // Dismissed before super so the dialog window is not left behind.
        progressDialog?.dismiss()
        super.onDestroy()
    }

    private fun signUp() {
        Utils.hideKeyboard(context)
        // When the view or checkbox is absent, this flag stays null, while the promo flag below
        // falls back to false.
        val isReceivePhoneUpdates = view?.phoneCheckboxView?.isCheckBoxChecked
        val isReceivePromoEmails = view?.promoEmailsCheckboxView?.isCheckBoxChecked ?: false
        // When the lambda runs depends on the view model; it hides the keyboard again and then
        // reports completion.
        viewModel.signUp(isReceivePhoneUpdates, isReceivePromoEmails) {
            Utils.hideKeyboard(context)
            onFinish.invoke()
        }
    }

    private fun addViewModelObservers() {
        viewModel.usernameError.observe(this, Observer {
            view?.usernameIF?.error = it
        })

        viewModel.emailError.observe(this, Observer {
            view?.emailIF?.error = it
        })

        viewModel.passwordError.observe(this, Observer {
            view?.passwordIF?.error = it
        })

        viewModel.selectedCountry.observe(this, Observer {
            // Country is part of the button's validity check, so the state is recomputed after the
            // text changes.
            view?.chooseCountryButton?.getTextView()?.text = it
            updateSignUpButtonState()
        })

        viewModel.postalCodeError.observe(this, Observer {
            view?.postalCodeIF?.error = it
        })

        viewModel.countryCodeError.observe(this, Observer {
            view?.chooseCountryContainer?.error = it
        })

        viewModel.phoneNumberCountryCodeError.observe(this, Observer {
            view?.choosePhoneCodeContainer?.error = it
        })

        viewModel.phoneNumberError.observe(this, Observer {
            view?.phoneNumberIF?.error = it
        })


        viewModel.selectedPhoneCodeIndex.observe(this, Observer {
            // A null index gives null text, which clears the button label.
            val selectedPhoneCode = if (it != null) viewModel.getPhoneCode(it) else null

            view?.choosePhoneCodeButton?.getTextView()?.text = selectedPhoneCode
        })

        viewModel.baseError.observe(this, Observer {
            if (context != null && it != null) {
                // Only shown while attached to a context; the dismiss callback does nothing.
                Utils.displayDialog(context!!, it) {}
            }
        })

        viewModel.isLoading.observe(this, Observer {
            // Comparing with true treats a null value as not loading, so the dialog is dismissed.
            if(it == true) {
                progressDialog?.show()
            } else {
                progressDialog?.dismiss()
            }
        })

        // Reassigned on every onCreate, so the view model always calls the current fragment's
        // browser opener.
        viewModel.onOpenWebPage = { title, url ->
            openModalBrowser(title, url)
        }
    }

    private fun setupView() {
        // Each field is filled before its onValueChanged handler is assigned, so these fills never
        // pass through the handlers below.
        view?.usernameIF?.editText?.setText(viewModel.username)

        view?.emailIF?.editText?.setText(viewModel.email)
        view?.passwordIF?.editText?.setText(viewModel.password)
        view?.usernameIF?.onValueChanged = {
            viewModel.username = it
            updateSignUpButtonState()
        }
        view?.emailIF?.onValueChanged = {
            viewModel.email = it
            updateSignUpButtonState()
        }
        view?.passwordIF?.onValueChanged = {
            viewModel.password = it
            updateSignUpButtonState()
        }

        view?.postalCodeIF?.editText?.setText(viewModel.postalCode)
        view?.phoneNumberIF?.editText?.setText(viewModel.phone)

        // Reads the current LiveData value directly, because the observer may not have delivered
        // it yet.
        view?.chooseCountryButton?.getTextView()?.setText(viewModel.selectedCountry.value)
        view?.choosePhoneCodeButton?.onSingleClick { showPhoneCodePicker() }

        view?.chooseCountryButton?.onSingleClick { showCountryPicker() }
        view?.postalCodeIF?.onValueChanged = {
            viewModel.postalCode = it
            updateSignUpButtonState()
        }

        view?.phoneNumberIF?.onValueChanged = {
            viewModel.phone = it
            updateSignUpButtonState()
        }

        val artistSignUpConfig = ArtistConfig.shared.signup
        context?.let {
            // addLink takes a start offset and returns the matched range. Each search starts at
            // the previous range's last index, so repeated link text is matched in order: if
            // "Terms" lands at 10..14, the next link is searched from 14. A null range leaves the
            // offset unchanged. The offset resets to 0 for each checkbox.
            var currentEndIndex = 0
            artistSignUpConfig.promoEmailsText.links?.forEach {
                val range = view?.promoEmailsCheckboxView?.addLink(it.text, currentEndIndex) {
                    // it here is the link item, not the context, so each tap reports its own text
                    // and URL.
                    viewModel.onLinkTap(it.text, it.link)
                }
                currentEndIndex = range?.last ?: currentEndIndex
            }
            currentEndIndex = 0
            artistSignUpConfig.promoMessagesText?.links?.forEach {
                val range = view?.phoneCheckboxView?.addLink(it.text, currentEndIndex) {
                    viewModel.onLinkTap(it.text, it.link)
                }
                currentEndIndex = range?.last ?: currentEndIndex
            }
            currentEndIndex = 0
            artistSignUpConfig.termsAndPrivacyPolicyText.links?.forEach {
                val range = view?.termsAndPolicyCheckboxView?.addLink(it.text, currentEndIndex) {
                    viewModel.onLinkTap(it.text, it.link)
                }
                currentEndIndex = range?.last ?: currentEndIndex
            }
        }

        view?.promoEmailsCheckboxView?.onCheckboxCheckedChange = {
            updateSignUpButtonState()
        }

        view?.termsAndPolicyCheckboxView?.onCheckboxCheckedChange = {
            updateSignUpButtonState()
        }

        view?.phoneCheckboxView?.onCheckboxCheckedChange = {
            updateSignUpButtonState()
        }

        view?.signUpButton?.onSingleClick { signUp() }

        updateSignUpButtonState()
    }

    private fun updateSignUpButtonState() {
        // Validity here only means non-blank, so a username of spaces disables the button. The
        // phone and promo fields trigger this check but never affect the result.
        val isUsernameValid = view?.usernameIF?.editText?.text?.isNotBlank() ?: false
        val isEmailValid = view?.emailIF?.editText?.text?.isNotBlank() ?: false
        val areUsernameEmailValid = isUsernameValid && isEmailValid
        val isValidPassword = view?.passwordIF?.editText?.text?.isNotBlank() ?: false
        val areLoginFieldsValid = areUsernameEmailValid && isValidPassword
        val areTermsAccepted = view?.termsAndPolicyCheckboxView?.isCheckBoxChecked ?: false
        // Country validity comes from the button label, which the selectedCountry observer sets.
        val isCountryValid = view?.chooseCountryButton?.getTextView()?.text?.isNotBlank() ?: false
        val isPostalCodeValid = view?.postalCodeIF?.editText?.text?.isNotBlank() ?: false
        val isCountryPostalCodeValid = isCountryValid && isPostalCodeValid
        view?.signUpButton?.isEnabled = areLoginFieldsValid && areTermsAccepted && isCountryPostalCodeValid
    }

    private fun showCountryPicker() {
        val modalFragment = ModalDialogFragment()

        val countryPickerFragment = CountryPickerFragment()
        modalFragment.setContentFragment(countryPickerFragment)

        countryPickerFragment.onClose = { modalFragment.dismiss() }

        // Preselects the current code so the picker opens on it.
        countryPickerFragment.selectedCountryCode = viewModel.countryCode
        // Selection does not dismiss this modal. It closes only through onClose.
        countryPickerFragment.onItemSelection = {
            viewModel.countryCode = it
        }

        // Without a fragment manager the picker is not shown and nothing else happens.
        val fragTransaction = fragmentManager?.beginTransaction() ?: return
        modalFragment.show(fragTransaction, "CountryPickerFragment")
    }

    private fun showPhoneCodePicker() {
        val modalFragment = ModalDialogFragment()

        val phoneCodePickerFragment = PickerFragment()
        modalFragment.setContentFragment(phoneCodePickerFragment)

        phoneCodePickerFragment.onClose = { modalFragment.dismiss() }

        // Items come from the view model, so the index the picker returns matches getPhoneCode's
        // indexing.
        phoneCodePickerFragment.items = viewModel.getPhoneCodeWithCountryNames()

        val selectedPhoneIndex = viewModel.selectedPhoneCodeIndex.value
        phoneCodePickerFragment.selectedIndex = selectedPhoneIndex
        // No scroll happens when no code has been selected yet.
        selectedPhoneIndex?.let { phoneCodePickerFragment.scrollToIndex(it) }

        // Unlike the country picker, choosing a code dismisses the modal immediately.
        phoneCodePickerFragment.onItemSelected = {
            viewModel.selectPhoneCode(it)
            modalFragment.dismiss()
        }

        val fragTransaction = fragmentManager?.beginTransaction() ?: return
        // Uses the same tag as the country picker.
        modalFragment.show(fragTransaction, "CountryPickerFragment")
    }

    private fun openModalBrowser(title: String, url: String) {
        val modalFragment = ModalDialogFragment()

        val modalWebBrowser = ModalWebBrowserFragment()
        // setup runs before the fragment is attached to the modal.
        modalWebBrowser.setup(url, title)
        modalFragment.setContentFragment(modalWebBrowser)

        modalWebBrowser.setOnClose { modalFragment.dismiss() }

        val fragTransaction = fragmentManager?.beginTransaction() ?: return
        // The title is part of the tag, so pages with different titles get different tags.
        modalFragment.show(fragTransaction, "ModalWebBrowserFragment_$title")
    }
}
