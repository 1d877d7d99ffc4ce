package com.jalverel.helpontour

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import org.jetbrains.anko.inputMethodManager

class Utils {
    companion object {

        fun displayDialog(
            context: Context,
            text: String?,
            onDismiss: () -> Unit = {}
        ) {
            val alertDialogBuilder = AlertDialog.Builder(context)
            val alertDialog = alertDialogBuilder.create()
            alertDialog.setMessage(text)
            // onDismiss runs only when OK is tapped, not when the dialog is cancelled.
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK") { dialog, _ ->
                dialog.dismiss()
                onDismiss()
            }

            alertDialog.show()
        }

        fun hideKeyboard(context: Context?, focusedView: View? = null) {
            // Falls back to the focused view only when the context is an Activity. For other
            // contexts a view must be passed, or nothing happens.
            val view = focusedView ?: (context as? Activity)?.currentFocus
            if (view == null || context == null) {
                return
            }
            context.inputMethodManager?.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

    }
}
