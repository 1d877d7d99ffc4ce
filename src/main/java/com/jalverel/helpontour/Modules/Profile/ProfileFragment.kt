/*
 * Shows the user's profile screen by linking an Anko-built ProfileView to a ProfileViewModel
 * scoped to the activity. onCreate gets and resets the shared view model and subscribes to its
 * LiveData, so the member card and item list follow its changes. onCreateView builds the view and
 * fills it with the current values, and onResume reloads data and wires the view's callbacks to
 * the view model. The view model reports actions through lambdas: the fragment handles the avatar
 * and country pickers itself and forwards everything else to its public callbacks, which the host
 * assigns. Picked images come back through onActivityResult and go to updateAvatar.
 */
package com.jalverel.helpontour.Modules.Profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jalverel.helpontour.App
import com.jalverel.helpontour.Extensions.toMultipartRequestImage
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Misc.ImagePicker
import com.jalverel.helpontour.ModalDialog.ModalDialogFragment
import com.jalverel.helpontour.Modules.CountryPicker.CountryPickerFragment
import com.jalverel.helpontour.Modules.Profile.Views.ProfileView
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.jalverel.helpontour.R
import com.jalverel.helpontour.Utils

import org.jetbrains.anko.AnkoContext

class ProfileFragment : NavigationChildFragment() {
    private var profileView: ProfileView? = null
    private var imagePicker: ImagePicker? = null
    /**
     * Receives the view model's arguments unchanged and in the same order; while null, the request
     * is dropped.
     */
    var onChangeAttribute: ((Boolean, String, String?, String?, String?, String?, String?) -> Unit)? = null
    var onOpenWebLink: ((String) -> Unit)? = null
    var onChangePhone: ((String?, String?, String?, String?, String?, String?) -> Unit)? = null

    /**
     * These defaults do nothing, so each action is a no-op until the host assigns a handler.
     */
    var onChangeEmail: () -> Unit = {  }
    var onChangePassword: () -> Unit = {  }
    var onLogout: () -> Unit = {  }
    var onCopyFCMToken: () -> Unit = {  }
    var onDeleteAccount: () -> Unit = {  }
    var onOpenPublicProfile: () -> Unit = {  }

    internal lateinit var viewModel: ProfileViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A picker exists only when the host is a MainActivity; otherwise avatar picking and image
        // results are skipped.
        imagePicker = (activity as? MainActivity)?.let { ImagePicker(it) }
        // Scoping to the activity lets other fragments of that activity share this instance;
        // activity!! throws if the fragment is detached.
        viewModel = ViewModelProviders.of(activity!!, ProfileViewModelFactory(App.userRepository)).get(ProfileViewModel::class.java)
        viewModel.resetToSavedState()
        addObservers()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        navigationTitle = "Profile"
        profileView = ProfileView()
        val view = profileView!!.createView(AnkoContext.create(inflater.context, this, false))
        // Pushes the current LiveData values into the new view at once, because observers tied to
        // this fragment's lifecycle deliver only once it is started.
        fillView()

        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, and the listeners below replace any set on an earlier resume.
        reloadData()

        profileView?.setOnUpdateNameAndNumber { name, number ->
            viewModel.updateNameAndNumber(name, number)
        }
        profileView?.setOnUpdateAvatar { showImagePickerDialog() }
        profileView?.setOnItemClick { position ->
            viewModel.onItemClick(position)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any null in this chain (no picker, an unrelated request, no image or a failed
        // conversion) leaves the avatar unchanged.
        imagePicker?.getImageFromActivityResult(requestCode, resultCode, data)?.toMultipartRequestImage()?.let {
            viewModel.updateAvatar(it)
        }
    }

    private fun reloadData() {
        viewModel.reload()
    }

    private fun showImagePickerDialog() {
        imagePicker?.showPickerDialog(this, getString(R.string.profile_select_avatar_title))
    }

    private fun changeCountry() {
        val modal = ModalDialogFragment()
        val countryPickerFragment = CountryPickerFragment()
        modal.setContentFragment(countryPickerFragment)

        countryPickerFragment.onClose = { modal.dismiss() }
        // The picker opens with the user's current country preselected; choosing one updates the
        // view model, and the modal closes only through onClose.
        countryPickerFragment.selectedCountryCode = viewModel.userCountryCode
        countryPickerFragment.onItemSelection = { newCountryCode ->
            updateCountryCodeTo(newCountryCode)
        }
        // With no fragment manager the picker is not shown.
        fragmentManager?.beginTransaction()?.let { transaction ->
            modal.show(transaction, "CountryPickerFragment")
        }
    }

    private fun updateCountryCodeTo(newCountryCode: String) {
        viewModel.updateCountryCodeTo(newCountryCode)
    }

    private fun fillView() {
        profileView?.getMemberCard()?.setAvatar(viewModel.avatarUrl.value)
        profileView?.getMemberCard()?.setName(viewModel.memberCardName.value)
        profileView?.getMemberCard()?.setNumber(viewModel.userNumber.value)
        // A null list is shown as empty.
        profileView?.fillProfileItems(viewModel.profileItems.value ?: emptyList())
    }

    private fun addObservers() {
        viewModel.error.observe(this, Observer {
            // Null errors are ignored; closing the dialog clears the message in the view model,
            // and context!! throws if the fragment is detached.
            it?.let { message -> Utils.displayDialog(context!!, message, { viewModel.dismissErrorMessage() }) }
        })

        // ProfileView.getMemberCard() may be null
        viewModel.avatarUrl.observe(this, Observer {
            profileView?.getMemberCard()?.setAvatar(it)
        })

        // ProfileView.getMemberCard() may be null
        viewModel.memberCardName.observe(this, Observer {
            profileView?.getMemberCard()?.setName(it)
        })

        // ProfileView.getMemberCard() may be null
        viewModel.userNumber.observe(this, Observer {
            profileView?.getMemberCard()?.setNumber(it)
        })

        viewModel.profileItems.observe(this, Observer {
            profileView?.fillProfileItems(it)
        })

        // The avatar item opens the same picker as tapping the member card's avatar.
        viewModel.onChangeAvatar = {
            showImagePickerDialog()
        }
        viewModel.onChangePassword = { onChangePassword() }
        viewModel.onChangeEmail = { onChangeEmail() }
        viewModel.onChangeAttribute = { isMultiline, attribute, value, description, hint, submit, title ->
            onChangeAttribute?.invoke(isMultiline, attribute, value, description, hint, submit, title)
        }
        viewModel.onOpenWebLink = { url ->
            onOpenWebLink?.invoke(url)
        }
        viewModel.onChangeCountry = {
            changeCountry()
        }
        viewModel.onChangePhone = { title, description, placeholder, buttonCaption, phoneNumber, phoneNumberCountryCode ->
            onChangePhone?.invoke(title, description, placeholder, buttonCaption, phoneNumber, phoneNumberCountryCode)
        }
        viewModel.onOpenPublicProfile = { onOpenPublicProfile() }
        // The view model's push-token request is routed to onCopyFCMToken.
        viewModel.onCopyPushToken = { onCopyFCMToken() }
        viewModel.onLogout = {
            onLogout()
        }
        viewModel.onDeleteAccount = {
            onDeleteAccount()
        }
    }
}
