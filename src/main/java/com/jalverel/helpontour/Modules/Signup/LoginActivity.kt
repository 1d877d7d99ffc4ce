/*
 * Hosts the signed-out part of the app. It shows either a one-time welcome page or the sign-up
 * flow's root screen, then reacts to the flow's sign-up, sign-in and forgot-password events. Every
 * completed path ends in onFinish, which switches to the signed-in state and passes along any
 * saved push notification extras. While the activity is started, it listens for local
 * "DeepLinkIntent" broadcasts and shows each one as an alert. If the alert's callback runs, that
 * broadcast's extras are kept for the hand-over.
 */
package com.jalverel.helpontour.Modules.Signup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jalverel.helpontour.App
import com.jalverel.helpontour.AppConfig
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.R
import com.jalverel.helpontour.Data.WelcomPageRepository
import com.jalverel.helpontour.Extensions.applyUIConfig
import com.jalverel.helpontour.Misc.showNotificationAlert
import com.jalverel.helpontour.ModalDialog.ModalDialogFragment
import com.jalverel.helpontour.Models.app_confguration.AppConfiguration
import com.jalverel.helpontour.Modules.Browser.ModalWebBrowserFragment
import com.jalverel.helpontour.Modules.navigation.NavigationFragment
import com.jalverel.helpontour.Modules.verification.EmailVerificationFragment

class LoginActivity : AppCompatActivity() {
    /**
     * These extras are forwarded when sign-in finishes. They come from the launch intent or from a
     * notification alert, and the most recently stored value wins.
     */
    private var pushNotificationExtras: Bundle? = null

    private var welcomePageRepository: WelcomPageRepository = App.welcomePageRepository

    private var appConfiguration: AppConfiguration? = AppConfiguration.shared

    private val signupFlowManager = SignUpFlowManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate, since Android needs it before the window's
        // views are created.
        setTheme(R.style.AppTheme)
        applyUIConfig()

        super.onCreate(savedInstanceState)

        // The welcome page appears only once: its finish handler sets welcomePagePassed, so later
        // launches go straight to the home screen.
        if (ArtistConfig.shared.displayWelcomePage && !welcomePageRepository.welcomePagePassed)
            showWelcomePage()
        else
            showHomeScreen(false)

        signupFlowManager.onSignUpFinished = {
            if (appConfiguration?.enableEmailVerificationAfterSignup == true)
                openEmailVerification()
            else
                onFinish()

        }

        signupFlowManager.onSignInFinished = {
            onFinish()
        }

        signupFlowManager.onForgotPassword = {
            showResetPasswordScreen()
        }
    }

    override fun onStart() {
        super.onStart()

        registerBroadcastReceiver()

        // This runs on every start. Launch-intent extras therefore overwrite any stored from an
        // earlier alert, while an intent without extras leaves the stored value unchanged.
        if (intent.extras != null)
            pushNotificationExtras = intent.extras
    }

    override fun onStop() {
        super.onStop()
        // Registration in onStart and removal in onStop form a pair, so broadcasts that arrive
        // while the activity is stopped produce no alert.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }

    private fun registerBroadcastReceiver() {
        val filter = IntentFilter("DeepLinkIntent")
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter)
    }

    private fun handleForegroundPushNotification(extras: Bundle) {
        showNotificationAlert(this, extras) {
            // The extras are stored only when showNotificationAlert invokes this callback. Nothing
            // opens now; onFinish delivers them later.
            pushNotificationExtras = extras
        }
    }

    private fun showWelcomePage() {
        val welcomePageFragment = WelcomePageFragment()
        supportFragmentManager.beginTransaction().replace(android.R.id.content, welcomePageFragment).commit()
        welcomePageFragment.onFinish = {
            welcomePageRepository.welcomePagePassed = true
            showHomeScreen(true)
        }
    }

    private fun showHomeScreen(animated: Boolean) {
        val rootFragment = signupFlowManager.rootFragment
        val transaction = supportFragmentManager.beginTransaction()
        if (animated)
            // Slide animations play only when arriving from the welcome page. The screen shown at
            // launch appears without them.
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)

        transaction.replace(android.R.id.content, rootFragment)
        transaction.commit()
    }

    private fun openEmailVerification() {
        val signupNavigationFragment = NavigationFragment()

        // The whole back stack is popped synchronously, so the user cannot return to the sign-up
        // screens from verification.
        while(supportFragmentManager.backStackEntryCount > 0)
            supportFragmentManager.popBackStackImmediate()

        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
            .replace(android.R.id.content, signupNavigationFragment)
            .commit()

        // With the close button hidden, skip and finish are the only exits, and both lead to the
        // signed-in state.
        val emailVerificationFragment = EmailVerificationFragment(isCloseButtonVisible = false, isSkipButtonVisible = true)
        emailVerificationFragment.onSkip = { onFinish() }
        emailVerificationFragment.onFinish = { onFinish() }
        signupNavigationFragment.pushRootFragment(emailVerificationFragment)
    }

    private fun showResetPasswordScreen() {
        val modalDialog = ModalDialogFragment()
        val resetPasswordFragment = ModalWebBrowserFragment()

        val title = getString(R.string.reset_password_title)
        resetPasswordFragment.setup(AppConfig.shared.resetPasswordUrl, title)
        modalDialog.setContentFragment(resetPasswordFragment)

        resetPasswordFragment.setOnClose {
            modalDialog.dismiss()
        }

        supportFragmentManager.beginTransaction().run {
            // The tag includes the localized title: ModalWebBrowserFragment_ followed by the
            // reset-password title string.
            modalDialog.show(this, "ModalWebBrowserFragment_$title")
        }
    }

    private fun onFinish() {
        App.appStateSwitcher.switchToSignedInState(this@LoginActivity, pushNotificationExtras)
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Broadcasts whose intent or extras are null are ignored.
            val extras = intent?.extras ?: return
            handleForegroundPushNotification(extras)
        }
    }
}
