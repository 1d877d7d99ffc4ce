/*
 * Shared UI and data helpers: an OK dialog and keyboard hiding, dp and pixel conversions based on
 * screen density, a search through a view tree, JSON parsing into a map, and Base64 encoding.
 */
package com.jalverel.helpontour

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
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
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK") { dialog, _ ->
                dialog.dismiss()
                // onDismiss runs only when OK is tapped, and it defaults to doing nothing.
                onDismiss()
            }

            alertDialog.show()
        }

        fun hideKeyboard(context: Context?, focusedView: View? = null) {
            // If no view is passed and the context is not an Activity, nothing is hidden.
            val view = focusedView ?: (context as? Activity)?.currentFocus
            if (view == null || context == null) {
                return
            }
            context.inputMethodManager?.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

    }
}

/**
 * The value is treated as dp and converted to pixels. For example, with a density of 2.0, 8
 * becomes 16f.
 */
fun Int.toDipFloat(): Float =
  this * App.context.resources.displayMetrics.density

fun Float.toDipFloat(): Float =
  this * App.context.resources.displayMetrics.density

/**
 * The JvmName is required because this function and Int.toDipFloat would otherwise have the same
 * JVM signature.
 */
@JvmName("dipFloat")
fun toDipFloat(dp: Int): Float = dp.toDipFloat()

/**
 * This is the inverse conversion, from pixels to dp. With a density of 2.0, 16 becomes 8f.
 */
fun Int.toDP(): Float =
  this / App.context.resources.displayMetrics.density

/**
 * The search is depth-first and checks each view before its children. It returns the first match,
 * which can be the view itself.
 */
fun View.findChildRecursively(predicate: (View) -> Boolean): View? {
  if (predicate(this)) {
    return this
  }
  val vg = this as? ViewGroup ?: return null
  repeat(vg.childCount) {
    val child = vg.getChildAt(it)
    val result = child.findChildRecursively(predicate)
    if (result != null) {
      return result
    }
  }
  return null
}

fun String.dictFromJson(): Map<String, Any> {
  // A TypeToken keeps the generic map type, which would otherwise be erased. Gson reads JSON
  // numbers in such a map as Double.
  val type = object : TypeToken<Map<String, Any>>() {}.type
  return Gson().fromJson(this, type)
}

fun String.toBase64(): String {
    // NO_WRAP keeps line breaks out of the encoded result.
    return Base64.encodeToString(toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}
