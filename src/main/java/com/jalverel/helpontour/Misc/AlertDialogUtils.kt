/*
 * Shows an alert for a push notification bundle, with empty text for any missing title or message.
 * If a deep link can be built from the bundle, the dialog offers show and close buttons. Otherwise
 * it offers a single OK button.
 */
package com.jalverel.helpontour.Misc

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle

import com.jalverel.helpontour.Models.DeepLink
import com.jalverel.helpontour.R

fun showNotificationAlert(context: Context, bundle: Bundle, onConfirmAction: (DeepLink) -> Unit) {
    val link = DeepLinkBuilder().deepLinkFrom(bundle)
    val title = pushNotificationTitle(bundle) ?: ""
    val message = pushNotificationMessage(bundle) ?: ""

    val dialog = AlertDialog.Builder(context).create().apply {
        setTitle(title)
        setMessage(message)

        if (link == null) {
            val okBtnText = context.getString(R.string.notification_alert_ok_btn)

            setButton(AlertDialog.BUTTON_NEUTRAL, okBtnText) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
        } else {
            val closeBtnText = context.getString(R.string.notification_alert_close_btn)
            val showBtnText = context.getString(R.string.notification_alert_show_btn)

            // The caller's action runs only from this button, after the dialog is dismissed, and
            // it gets the link built above.
            setButton(AlertDialog.BUTTON_POSITIVE, showBtnText) { dialogInterface, _ ->
                dialogInterface.dismiss()
                onConfirmAction.invoke(link)
            }

            setButton(AlertDialog.BUTTON_NEGATIVE, closeBtnText) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
        }
    }

    dialog.show()
}
