package com.jalverel.helpontour.Extensions

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

/**
 * Whether the current state of the fragment lifecycle is DESTROYED
 * @return True if the fragment lifecycle is DESTROYED
 */
val Fragment.isDestroyed: Boolean
    get() = lifecycle.currentState == Lifecycle.State.DESTROYED

/**
 * findNavController throws when the fragment has no NavController. That is logged and returned as
 * null.
 */
fun Fragment.safeFindNavController(): NavController? {
    return try {
        findNavController()
    } catch (e: Throwable) {
        Log.e("HelpOnTour", e.message ?: "")
        null
    }
}
