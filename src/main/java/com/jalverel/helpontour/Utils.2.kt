package com.jalverel.helpontour

import android.util.Base64
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Converts dp to pixels, e.g. 8 at density 2.0 gives 16f.
 */
fun Int.toDipFloat(): Float =
  this * App.context.resources.displayMetrics.density

/**
 * Converts pixels to dp, e.g. 16 at density 2.0 gives 8f.
 */
fun Int.toDP(): Float =
  this / App.context.resources.displayMetrics.density

/**
 * Depth-first search that checks this view before its children and returns the first match, or
 * null if nothing matches.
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
  val type = object : TypeToken<Map<String, Any>>() {}.type
  return Gson().fromJson(this, type)
}

fun String.toBase64(): String {
    return Base64.encodeToString(toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}
