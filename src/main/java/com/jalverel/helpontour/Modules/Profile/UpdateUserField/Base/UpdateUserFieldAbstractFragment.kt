/*
 * Base screen for editing one user field. In onCreate it registers observers on the subclass's
 * view model: field errors, blocking errors shown as dialogs, whether submit is enabled, and
 * loading state. In onCreateView it resets the toolbar, builds the view through the subclass's
 * createView, and links the view to the view model. Both a successful update and dismissing an
 * error dialog close the screen.
 */
package com.jalverel.helpontour.Modules.Profile.UpdateUserField.Base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalverel.helpontour.Extensions.isDestroyed
import com.jalverel.helpontour.Extensions.safeFindNavController
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.jalverel.helpontour.Utils

abstract class UpdateUserFieldAbstractFragment : NavigationChildFragment() {
    /**
     * Set only in onCreateView, so observers and click handlers reach it through safe calls.
     */
    protected var view: UpdateUserFieldView? = null

    protected abstract val viewModel: UpdateUserFieldViewModel

    abstract fun createView(inflater: LayoutInflater): UpdateUserFieldView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are added once per fragment instance in onCreate, not per view, so a recreated
        // view does not get duplicate observers; owner `this` limits delivery to a started
        // fragment.
        addViewModelObservers()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        // The toolbar is reset through the hosting navigation fragment when one is attached;
        // otherwise through MainActivity; if neither applies, nothing is reset.
        val navigationFragment = this.navigationFragment?.get()
        if (navigationFragment != null) {
            navigationFragment.toolbarManager?.resetToolbarState()
        } else {
            (activity as? MainActivity)?.resetToolbarState()
        }
        view = createView(inflater)

        setupView()

        return view
    }

    /**
     * Private functions
     */
    //region ViewModel
    private fun addViewModelObservers() {
        viewModel.fieldError.observe(this) {
            view?.valueIF?.error = it
        }

        viewModel.baseError.observe(this) { baseError ->
            context?.let { context ->
                if (baseError != null) Utils.displayDialog(context, baseError) {
                    // The dialog callback can run after the fragment is gone, and returning here
                    // stops navigation from a destroyed fragment.
                    if (isDestroyed) return@displayDialog
                    // Closes the screen through the navigation fragment when one is set, otherwise
                    // through the Navigation component back stack.
                    if (navigationFragment != null ) {
                        navigationFragment?.get()?.pop()
                    } else {
                        safeFindNavController()?.popBackStack()
                    }
                }
            }
        }

        // submitEnabled may itself be null, and then the button state is never driven; a null
        // value disables the button.
        viewModel.submitEnabled?.observe(this) { enabled ->
            view?.submitButton?.isEnabled = enabled ?: false
        }

        viewModel.isLoading.observe(this) { isLoading ->
            view?.progressIndicator?.visibility = if (isLoading == true) View.VISIBLE else View.GONE
        }
    }
    //endregion

    //region View
    private fun setupView() {
        view?.apply {
            setup(viewModel.screenConfig)

            // Each edit is copied into the view model, which keeps the current text instead of the
            // view.
            valueIF?.onValueChanged = { viewModel.fieldValue = it }
            submitButton?.onSingleClick {
                // The callback passed to update closes the screen the same way as error-dialog
                // dismissal, guarded against a destroyed fragment.
                viewModel.update {
                    if (isDestroyed) return@update
                    if (navigationFragment != null) {
                        navigationFragment?.get()?.pop()
                    } else {
                        safeFindNavController()?.popBackStack()
                    }
                }
            }
        }
    }
    //endregion
}
