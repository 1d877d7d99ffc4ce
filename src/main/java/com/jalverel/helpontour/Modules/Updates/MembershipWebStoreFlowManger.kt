/*
 * Runs the join flow: start() opens the join URL in a modal web browser dialog, first putting a
 * modal email verification step in front when config requires it and the user is not verified.
 * Both dialogs are shown through the host fragment's fragment manager, so nothing appears if it
 * has none. Closing the store asks the main activity to refresh the current user; finishing
 * verification opens the store before dismissing the verification dialog.
 */
package com.jalverel.helpontour.Modules.Updates

import androidx.fragment.app.Fragment

import com.jalverel.helpontour.AppConfig
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.ModalDialog.ModalDialogFragment
import com.jalverel.helpontour.Models.app_confguration.AppConfiguration
import com.jalverel.helpontour.Modules.Browser.ModalWebBrowserFragment
import com.jalverel.helpontour.Modules.navigation.NavigationFragment
import com.jalverel.helpontour.Modules.verification.EmailVerificationFragment

class MembershipWebStoreFlowManger(
    private val hostFragment: Fragment,
    private val userRepository: UserRepository
) {

    private var backDestinationId: Int? = null

    /**
     * Recomputed on every access; null when the host is detached or its activity is not a
     * MainActivity, which turns calls made through it into no-ops.
     */
    private val mainActivity get() = (hostFragment.activity as? MainActivity)

    fun start() {

        backDestinationId = mainActivity?.navController?.currentDestination?.id

        // A null config flag counts as not required, while a missing user or unknown verification
        // state counts as unverified: flag true with no user shows verification, and a null flag
        // always goes straight to the store.
        if (AppConfiguration.shared.requireEmailVerificationBeforeSubscribing == true
            && userRepository.user?.isEmailVerified != true
        ) {

            showEmailVerification()

        } else showWebStore()

    }

    private fun showWebStore() {
        val dialog = ModalDialogFragment()
        val contentFragment = ModalWebBrowserFragment()

        contentFragment.setup(url = AppConfig.shared.joinUrl, titleText = "")
        dialog.setContentFragment(contentFragment)
        contentFragment.onClose = {

        // updating user profile after back from webView

            mainActivity?.updateCurrentUserService?.update()
            dialog.dismiss()

        }
        val fragmentManager = hostFragment.fragmentManager
        val fragmentTransaction = fragmentManager?.beginTransaction() ?: return

        dialog.show(fragmentTransaction, "ModalWebBrowserFragment_" + "")
    }

    private fun showEmailVerification() {
        val dialog = ModalDialogFragment()
        val navigationFragment = NavigationFragment()

        dialog.setContentFragment(navigationFragment)

        val fragmentManager = hostFragment.fragmentManager
        val fragmentTransaction = fragmentManager?.beginTransaction() ?: return
        dialog.show(fragmentTransaction, "NavigationFragment")

        // Close only dismisses the dialog and ends the flow without the store; finish queues the
        // store dialog first and then dismisses this one.
        val emailVerificationFragment = EmailVerificationFragment(isCloseButtonVisible = true, isSkipButtonVisible = false)
        emailVerificationFragment.onClose = dialog::dismiss
        emailVerificationFragment.onFinish = {
            showWebStore()
            dialog.dismiss()
        }

        navigationFragment.pushRootFragment(emailVerificationFragment)

    }
}
