/*
 * Provides the email-change screen by giving the shared update-field fragment base an
 * email-specific view model and a plain UpdateUserFieldView. The view model comes from the
 * activity's ViewModelProviders scope, so it outlives this fragment. That is why onDestroy calls
 * resetState: the next opening then starts from the stored email, not from leftover input.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.ChangeEmail

import android.view.LayoutInflater

import androidx.lifecycle.ViewModelProviders

import com.jalverel.helpontour.App
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base.UpdateUserFieldAbstractFragment
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base.UpdateUserFieldView
import com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base.UpdateUserFieldViewModel

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

class ChangeEmailFragment : UpdateUserFieldAbstractFragment() {

    override val viewModel: UpdateUserFieldViewModel by lazy {
        val factory = ChangeEmailViewModelFactory(App.userRepository, App.credentialsStore)
        // Because the delegate is lazy, this runs on first read. activity!! throws if the fragment
        // is not attached at that moment.
        ViewModelProviders
                .of(activity!!, factory)
                .get(ChangeEmailViewModel::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.resetState()
    }

    override fun createView(inflater: LayoutInflater): UpdateUserFieldView {
        return ChangeEmailFragmentUi().createView(AnkoContext.create(inflater.context, this, false))
    }
}

class ChangeEmailFragmentUi : AnkoComponent<ChangeEmailFragment> {
    override fun createView(ui: AnkoContext<ChangeEmailFragment>) = UpdateUserFieldView(ui.ctx)
}
