/*
 * Switches the app between the signed-in and signed-out screens. Signing in opens the main
 * activity with forwarded string extras and finishes the login activity. Signing out clears
 * credentials, the user, the order and web cookies, then opens login.
 */
package com.jalverel.helpontour.Misc

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.CookieManager

import com.jalverel.helpontour.App
import com.jalverel.helpontour.Data.CartRepository
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Modules.Signup.LoginActivity

class AppStateSwitcher(
        private val credentialsStore: CredentialsStore,
        private val userRepository: UserRepository,
        private val cartRepository: CartRepository) {

    fun switchToSignedInState(currentActivity: LoginActivity, extras: Bundle?) {
        val intent = Intent(currentActivity, MainActivity::class.java)

        // The two also steps run even when extras is null, because also works on the nullable
        // result. Only the copying is skipped.
        extras
                ?.let { bundle -> addExtrasFromBundle(intent, bundle) }
                .also { currentActivity.startActivity(intent) }
                .also { currentActivity.finish() }
    }

    fun switchToSignedOutState(currentActivity: Activity?) {
        if (credentialsStore.isSignedIn()) credentialsStore.reset()
        userRepository.user = null
        cartRepository.order = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies { }
        }

        currentActivity?.startActivity(Intent(currentActivity, LoginActivity::class.java))
        currentActivity?.finish()

        // Starting an activity from the application context needs NEW_TASK. CLEAR_TOP removes
        // activities above an existing login screen.
        if (currentActivity == null) {
            val ctx = App.context
            val i = Intent(ctx, LoginActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(i)
        }
    }

    /**
     * Only values that read as strings are copied; other keys are dropped.
     */
    private fun addExtrasFromBundle(intent: Intent, bundle: Bundle) =
            bundle.apply { keySet().forEach { key -> getString(key)?.also { value -> intent.putExtra(key, value) } } }
}
