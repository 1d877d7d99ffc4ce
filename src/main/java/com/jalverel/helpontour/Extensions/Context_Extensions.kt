/*
 * Context helpers for a two-button confirmation dialog and for the default display's size in
 * pixels, read through the window manager on every access.
 */
package com.jalverel.helpontour.Extensions

import android.content.Context
import android.graphics.Point
import androidx.appcompat.app.AlertDialog
import org.jetbrains.anko.windowManager

fun Context.showAlert(message: String, positiveButtonTitle: String, negativeButtonTitle: String, positiveButtonAction: () -> Unit) {
    val builder = AlertDialog.Builder(this)
    builder.setMessage(message)
        .setPositiveButton(positiveButtonTitle) { dialog, id ->
            positiveButtonAction()
        }
        .setNegativeButton(negativeButtonTitle) { dialog, id ->
        }
    val dialog = builder.create()
    dialog.show()
}

val Context.screenWidth: Int
    get() {
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        return size.x
    }

val Context.screenHeight: Int
    get() {
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        return size.y
    }
