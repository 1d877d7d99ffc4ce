/*
 * Holds the app's process-wide singletons in the companion object and sets up the ones that need a
 * Context at startup. Eager repositories and stores all share one PreferencesRepository instance,
 * lazy services are built on first access, and lateinit members are filled by onCreate. So
 * onCreate must run before context, pushTokenManager, analytics or billingClientManager is read,
 * or Kotlin throws UninitializedPropertyAccessException. onCreate stores the application context,
 * listens for the splash preloading event, starts Firebase and Sentry, builds the analytics,
 * push-token and billing managers, then reloads AR models.
 */
package com.jalverel.helpontour

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.util.DisplayMetrics

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.jalverel.helpontour.API.Requests.UserMeRequest
import com.jalverel.helpontour.API.services.UpdateCurrentUserService
import com.jalverel.helpontour.AR.ARModelsLoader
import com.jalverel.helpontour.Data.ARModelsStore
import com.jalverel.helpontour.Data.CartRepository
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Data.EventsRepository
import com.jalverel.helpontour.Data.PreferencesRepository
import com.jalverel.helpontour.Data.ProductRepository
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Data.UserSettingsStore
import com.jalverel.helpontour.Data.WelcomPageRepository
import com.jalverel.helpontour.Misc.ActionCableManager
import com.jalverel.helpontour.Misc.AppAnalyticsManager
import com.jalverel.helpontour.Misc.AppStateSwitcher
import com.jalverel.helpontour.Misc.PushTokensManager
import com.jalverel.helpontour.Modules.iap.BillingClientManager
import com.jalverel.helpontour.Modules.notifications.NotificationsManager
import com.jalverel.helpontour.Modules.notifications.NotificationsRepository
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid

import org.jetbrains.anko.windowManager

class App : Application() {
    companion object {
        lateinit var context: Context
            private set

        /**
         * This one instance is passed to every preference-backed store below, so they all work on
         * the same PreferencesRepository object.
         */
        internal val preferencesRepository: PreferencesRepository = PreferencesRepository()
        val credentialsStore: CredentialsStore = CredentialsStore(preferencesRepository)
        val userSettings: UserSettingsStore = UserSettingsStore(preferencesRepository)
        val userRepository: UserRepository = UserRepository(preferencesRepository)
        val eventsRepository: EventsRepository = EventsRepository()
        val welcomePageRepository: WelcomPageRepository = WelcomPageRepository(preferencesRepository)
        val productsRepository: ProductRepository = ProductRepository()
        val cartRepository: CartRepository = CartRepository(preferencesRepository)
        val arModelsStore: ARModelsStore = ARModelsStore()
        val arModelsLoader = ARModelsLoader(arModelsStore)
        private lateinit var _pushTokenManager: PushTokensManager
        val pushTokenManager: PushTokensManager
            get() = _pushTokenManager
        private lateinit var _firebaseAnalytics: FirebaseAnalytics
        val analytics: FirebaseAnalytics
            get() = _firebaseAnalytics
        private lateinit var analyticsManager: AppAnalyticsManager
        /**
         * Gets the same credentials, user and cart instances exposed above, so its changes are
         * seen through those fields too.
         */
        val appStateSwitcher: AppStateSwitcher = AppStateSwitcher(credentialsStore, userRepository, cartRepository)
        /**
         * Kotlin's default lazy is synchronized, so concurrent first access still builds exactly
         * one NotificationsManager.
         */
        val notificationsManager by lazy {
            NotificationsManager(
                userRepository,
                credentialsStore,
                NotificationsRepository(preferencesRepository)
            )
        }
        val updateCurrentUserService by lazy {
            UpdateCurrentUserService(UserMeRequest(), userRepository)
        }
        /**
         * Reads context when first built, so touching this before onCreate sets context fails.
         */
        val artistConfigurationRepository by lazy {
            ArtistConfigurationRepository(context, preferencesRepository)
        }
        val actionCableManager by lazy {
            ActionCableManager(credentialsStore, updateCurrentUserService)
        }

        /**
         * getRealMetrics needs API 17, so older devices get NOT_DETERMINED. Otherwise, the full
         * panel size is compared with the usable size: real 1080x2340 against usable 1080x2214
         * gives a height gap of 126, so the result is EXIST.
         */
        fun navBarPresence(): NavBarPresence {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                return NavBarPresence.NOT_DETERMINED

            val display = context.windowManager.defaultDisplay

            val real = DisplayMetrics().apply {
                display.getRealMetrics(this)
            }

            val device = DisplayMetrics().apply {
                display.getMetrics(this)
            }

            // The navigation bar exists when the real display is larger than the usable area
            val notPresence = real.widthPixels - device.widthPixels <= 0 && real.heightPixels - device.heightPixels <= 0

            return if (notPresence)
                NavBarPresence.NOT_EXIST
            else
                NavBarPresence.EXIST
        }
        /**
         * Lint flags a Context held in a static field; onCreate builds this manager with the
         * application context, not an Activity.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var billingClientManager: BillingClientManager
    }

    override fun onCreate() {
        super.onCreate()

        // Must come first, because every later step and several companion members read context.
        context = applicationContext

        // Registered once for the process lifetime and never unregistered here. The receiver field
        // is assigned in the constructor, so it is ready even though it is declared below.
        LocalBroadcastManager.getInstance(context).registerReceiver(
            broadcastReceiver,
            IntentFilter(SplashActivity.Constants.PRELOADING_COMPLETE_EVENT)
        )

        FirebaseApp.initializeApp(context)
        SentryAndroid.init(context) { options ->
            options.beforeSend = SentryOptions.BeforeSendCallback { event, _ -> event}
        }
        _firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        _pushTokenManager = PushTokensManager(credentialsStore, userRepository)
        analyticsManager = AppAnalyticsManager(userRepository, _firebaseAnalytics)

        // Assigned here, so billingClientManager is unusable until onCreate has run.
        billingClientManager = BillingClientManager(context)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        // Runs last, after Firebase and Sentry are up, using the loader and store built eagerly in
        // the companion.
        arModelsLoader.reload()
    }

    private val broadcastReceiver = AppBroadcastReceiver()
}
