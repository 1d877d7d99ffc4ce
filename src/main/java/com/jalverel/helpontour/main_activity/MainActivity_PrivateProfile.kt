/*
 * Extension functions on MainActivity: one opens the private profile flow in a fullscreen modal
 * dialog, the other copies the current push token to the clipboard.
 */
package com.jalverel.helpontour.main_activity

import android.content.ClipData

import com.jalverel.helpontour.App
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.ModalDialog.FullscreenModalDialogFragment
import com.jalverel.helpontour.Modules.Profile.ProfileFlowManager

import org.jetbrains.anko.clipboardManager

fun MainActivity.openPrivateProfile() {
    val privateProfileFlowManager = ProfileFlowManager(displayCloseButton = true, userRepository = userRepository, mainActivity = this)
    val modalDialog = FullscreenModalDialogFragment()
    modalDialog.setContentFragment(privateProfileFlowManager.rootFragment)
    // Closing the flow dismisses the modal that hosts it; the callback is set before show, so it
    // is already in place once the user can act.
    privateProfileFlowManager.onClose = { modalDialog.dismiss() }
    modalDialog.show(supportFragmentManager, "profile_modal")
}

fun MainActivity.copyFCMToken() {
    // With no token available, the fallback message is copied instead, so the clipboard always
    // gets text; the same value is also used as the clip label.
    val fcmToken = App.pushTokenManager.token ?: "Cannot get FCM token"
    clipboardManager.setPrimaryClip(ClipData.newPlainText(fcmToken, fcmToken))
}
