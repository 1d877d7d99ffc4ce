/*
 * Shows a form for changing the phone number, with a dial-code picker, a checkbox whose text holds
 * tappable links, and a submit button. onCreate builds the view model, subscribes to its LiveData,
 * and selects the dial code from the arguments before any view exists. onViewCreated then wires
 * the click handlers and fills the fields from the arguments. Observers write into the view only
 * through null-safe calls. Submitting passes the checkbox state to update; its callback hides the
 * keyboard and pops this screen off the navigation stack.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.phone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.isDestroyed
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.ModalDialog.ModalDialogFragment
import com.jalverel.helpontour.Modules.Browser.ModalWebBrowserFragment
import com.jalverel.helpontour.Modules.Picker.PickerFragment
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.jalverel.helpontour.Utils
import org.jetbrains.anko.AnkoContext

/**
 * Instances come from create(), which always stores the arguments that args reads. The framework
 * calls the public constructor when it restores the fragment, with the same arguments.
 */
class ChangePhoneFragment : NavigationChildFragment() {

    /**
     * Null until onCreateView runs, so every use goes through safe calls and updates that arrive
     * without a view are dropped.
     */
    private var view: ChangePhoneFragmentView? = null
    internal lateinit var viewModel: ChangePhoneViewModel

    /**
     * Throws if the fragment has no arguments, so this only works for instances built by create()
     * or restored with the same arguments.
     */
    private val args: ChangePhoneFragmentArguments
        get() = requireArguments().getSerializable(argsKey) as ChangePhoneFragmentArguments

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModelFactory = ChangePhoneViewModelFactory()
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(ChangePhoneViewModel::class.java)
        addViewModelObservers()
        // This must run before setupView, which reads selectedPhoneCodeIndex.value to strip the
        // dial code from the stored number.
        viewModel.selectPhoneCodeByCountryCode(args.phoneNumberCountryCode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = ChangePhoneFragmentAnkoComponent().createView(AnkoContext.create(inflater.context, this))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    private fun addViewModelObservers() {
        viewModel.let {
            // A null index clears the button title rather than keeping the old one.
            it.selectedPhoneCodeIndex.observe(this, Observer { index ->
                val title = index?.let { viewModel.getPhoneCode(it) }
                view?.choosePhoneCodeButton?.getTextView()?.text = title
            })
            // The error dialog needs a context, so an error that arrives while the fragment is
            // detached is ignored.
            it.baseError.observe(this, Observer { error ->
                context?.let { context ->
                    error?.let {
                        Utils.displayDialog(context, error) {
                            Utils.hideKeyboard(this.context)
                        }
                    }
                }
            })
            it.phoneNumberCountryCodeError.observe(this, Observer { error ->
                view?.choosePhoneCodeButtonContainer?.error = error
            })
            it.phoneNumberError.observe(this, Observer { error ->
                view?.phoneNumberIF?.error = error
            })
            it.isLoading.observe(this, Observer { isLoading ->
                view?.progressIndicator?.visibility = if (isLoading == true) View.VISIBLE else View.GONE
            })
            // The view model calls this callback, for example from onLinkTap, to open a page in a
            // modal browser.
            it.onOpenWebPage = { title, uri ->
                openModalBrowser(title, uri)
            }
        }
    }

    private fun setupView() {
        view?.choosePhoneCodeButton?.let { button ->
            button.onSingleClick { showPhoneCodePicker() }
        }
        view?.phoneNumberIF?.onValueChanged = {
            viewModel.phone = it
        }

        //checkbox
        val signup = ArtistConfig.shared.signup
        context?.let {
            signup.promoMessagesText?.let { message ->
                var start = 0
                (message.links ?: emptyList()).forEach { link ->
                    view?.phoneCheckboxView?.addLink(link.text, start) {
                        viewModel.onLinkTap(link.text, link.link)
                    }?.let {
                        start = it.last
                    }
                }
            }
        }

        view?.submitButton?.let { button ->
            button.onSingleClick {
                // The checkbox state is null if the view is gone.
                viewModel.update(view?.phoneCheckboxView?.isCheckBoxChecked) {
                    Utils.hideKeyboard(context)
                    // The update callback can arrive after the fragment is destroyed, so popping
                    // is skipped in that case.
                    if (!isDestroyed) {
                        navigationFragment?.get()?.pop()
                    }
                }
            }
        }

        val phoneNumberPrefix = viewModel.selectedPhoneCodeIndex.value?.let { index -> viewModel.getPhoneCode(index) }
        // With prefix "+1" and stored "+15550100", the field shows "5550100". A number without
        // that prefix is shown unchanged.
        val phoneNumber = if(phoneNumberPrefix != null) {
            args.phoneNumber?.removePrefix(phoneNumberPrefix)
        } else {
            args.phoneNumber
        }
        view?.phoneNumberIF?.editText?.setText(phoneNumber)
        view?.phoneNumberIF?.editText?.hint = args.placeholder
        // A missing caption fills the button with an empty string.
        view?.submitButton?.fill(args.buttonCaption ?: "")
        view?.titleTV?.text = args.title
        view?.subtitleTV?.text = args.description
    }

    private fun showPhoneCodePicker() {
        val modalDialog = ModalDialogFragment()
        val picker = PickerFragment()
        modalDialog.contentFragment = picker

        picker.let {
            it.onClose = { modalDialog.dismiss() }
            it.items = viewModel.phoneCodeWithCountryNames
            val selectedIndex = viewModel.selectedPhoneCodeIndex.value
            it.selectedIndex = selectedIndex
            // Scrolling is needed only when a code is already selected; otherwise the picker opens
            // at its default position.
            if(selectedIndex != null) {
                it.scrollToIndex(selectedIndex)
            }
            // selectPhoneCode updates selectedPhoneCodeIndex, and the observer above then retitles
            // the button.
            it.onItemSelected = { index ->
                viewModel.selectPhoneCode(index)
                modalDialog.dismiss()
            }
        }

        val fm = fragmentManager
        // fragmentManager is null while the fragment is detached; in that case no picker is shown.
        if (fm != null) {
            modalDialog.show(fm.beginTransaction(), "CountryPickerFragment")
        }
    }

    private fun openModalBrowser(title: String, link: String) {
        val modalDialog = ModalDialogFragment()
        val modalBrowser = ModalWebBrowserFragment().apply {
            setup(link, title)
            modalDialog.contentFragment = this
            onClose = { modalDialog.dismiss() }
        }

        val fm = fragmentManager
        if (fm != null) {
            // Putting the title in the tag gives each page its own transaction tag.
            modalDialog.show(fm.beginTransaction(), "ModalWebBrowserFragment_$title")
        }
    }

    companion object {
        /**
         * The one key that create() writes and args reads.
         */
        private val argsKey = "ChangePhoneFragmentArguments"

        fun create(args: ChangePhoneFragmentArguments): ChangePhoneFragment {
            return ChangePhoneFragment().also {
                it.arguments = Bundle().apply {
                    putSerializable(argsKey, args)
                }
            }
        }
    }
}
