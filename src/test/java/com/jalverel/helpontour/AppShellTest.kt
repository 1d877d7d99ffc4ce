// Issue 3: the app start, the main shell (tab bar, overlay menu, in-app browser, sign out), the legacy migrations and
// push, driven from the launcher against the local server.
package com.jalverel.helpontour

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.jalverel.helpontour.Components.CloseButton
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.ModalDialog.FullscreenModalDialogFragment
import com.jalverel.helpontour.Modules.Browser.ModalWebBrowserFragment
import com.jalverel.helpontour.Modules.Signup.LoginActivity
import com.jalverel.helpontour.Modules.notifications.NotificationsFragment
import com.jalverel.helpontour.main_activity.updateTabbar
import com.jalverel.helpontour.support.TestServer
import com.jalverel.helpontour.support.descendants
import com.jalverel.helpontour.support.launchApp
import com.jalverel.helpontour.support.rootViews
import com.jalverel.helpontour.support.startNextActivity
import com.jalverel.helpontour.support.startStayingActivity
import com.jalverel.helpontour.support.tap
import com.jalverel.helpontour.support.tapMenuItem
import com.jalverel.helpontour.support.waitForText
import com.jalverel.helpontour.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration

/**
 * Drives the app from its launcher through the support helpers against the local TestServer; most
 * tests restart it first.
 */
@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    private val server get() = TestServer.server

    /**
     * idle advances the paused main looper by ms, running tasks that come due. Tests idle 600 ms
     * after closing dialogs so delayed work finishes.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Titles of all bottom-navigation items in order; an item without a title appears as "".
     */
    private fun tabTitles(a: MainActivity) = (0 until a.bottomNavigationView.menu.size()).map { a.bottomNavigationView.menu.getItem(it).title.toString() }

    private fun shownBrowser(a: MainActivity): WebView {
        // The browser counts as shown when any fragment's child manager holds a
        // ModalWebBrowserFragment. The last WebView across all window roots is returned.
        waitUntil("The in-app browser") { a.supportFragmentManager.fragments.any { f -> f.childFragmentManager.fragments.any { it is ModalWebBrowserFragment } } }
        return rootViews().flatMap { it.descendants().toList() }.filterIsInstance<WebView>().last()
    }

    private fun dismissDialogs(a: MainActivity) { com.jalverel.helpontour.Misc.dismissAllDialogs(a); idle(600) }

    /**
     * toList copies the server's list, so later server changes do not alter the returned value.
     */
    private fun userTokens() = server.state { userByLogin("test@helpontour.local")!!.pushTokens.toList() }

    // Job 1
    @Test
    fun appStartShowsTheConfiguredTabsOrTheSignedOutFlow() {
        TestServer.restart()
        server.tabs = listOf("tour", "updates", "shop-web", "profile")
        val main = launchApp() as MainActivity
        // Four configured tabs give five items, with an untitled one third; "shop-web" shows as
        // "Shop".
        assertEquals(listOf("Tour", "Updates", "", "Shop", "Profile"), tabTitles(main))
        assertEquals(R.id.tourTabbarFragment, main.navController.currentDestination?.id)
        // Configured again (a refreshed configuration), the tab bar and its menu stay as they are.
        main.updateTabbar()
        // A repeated updateTabbar keeps the same titles and leaves one child in the menu
        // container.
        assertEquals(listOf("Tour", "Updates", "", "Shop", "Profile"), tabTitles(main))
        assertEquals(1, main.mainMenuContainer.childCount)
        // A main screen destroyed (a rotation, a relaunch) leaves no observer behind in the app-wide repositories.
        val observers = App.userRepository.countObservers()
        // A second MainActivity taken through its whole lifecycle must leave the observer count
        // unchanged.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        assertEquals(observers, App.userRepository.countObservers())

        App.credentialsStore.resetBeforeTest()
        // Without credentials, the launch ends on LoginActivity.
        assertTrue(launchApp(null) is LoginActivity)
    }

    @Test
    fun aConfigurationThatCannotLoadShowsRetryUntilTheServerAnswers() {
        // The server is stopped so the configuration download fails and the splash shows the
        // dialog.
        TestServer.restart().stop()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitUntil("The Retry dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        TestServer.restart()
        // The neutral button retries once the server is back, and the app moves on to login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        assertTrue(startStayingActivity() is LoginActivity)
    }

    // Job 2
    @Test
    fun legacyEmailAndPasswordBecomeTokensOrAreDroppedWhenRejected() {
        TestServer.restart()
        val prefs = app.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
        // The old keys "Email" and "Password" in the "Preferences" file. A rejected pair leads to
        // login, and both values are removed.
        prefs.edit().putString("Email", "test@helpontour.local").putString("Password", "wrong-password").commit()
        assertTrue(launchApp(null) is LoginActivity)
        assertNull(App.credentialsStore.email)
        assertNull(App.credentialsStore.password)
        assertFalse(App.credentialsStore.isSignedIn())

        prefs.edit().putString("Email", "test@helpontour.local").putString("Password", "password123").commit()
        // A correct pair becomes tokens for TestUser, and the stored email is cleared.
        assertTrue(launchApp(null) is MainActivity)
        assertNull(App.credentialsStore.email)
        assertEquals("TestUser", server.state { userByToken(App.credentialsStore.token)?.username })
    }

    // Job 3
    @Test
    fun overlayMenuItemsOpenTheirScreens() {
        TestServer.restart()
        val main = launchApp() as MainActivity

        tapMenuItem(main, "Profile")
        // Profile opens in a fullscreen modal tagged "profile_modal" and shows the signed-in
        // user's email.
        assertTrue(main.supportFragmentManager.findFragmentByTag("profile_modal") is FullscreenModalDialogFragment)
        waitForText("test@helpontour.local")
        dismissDialogs(main)

        tapMenuItem(main, "Notifications")
        assertTrue(main.supportFragmentManager.fragments.any { f -> f.childFragmentManager.fragments.any { it is NotificationsFragment } })
        waitForText("Merch is back in stock")
        dismissDialogs(main)

        tapMenuItem(main, "Become a member")
        // The membership item opens the in-app browser on the server's /join page.
        assertEquals("${server.url}/join", shadowOf(shownBrowser(main)).lastLoadedUrl)
        dismissDialogs(main)

        tapMenuItem(main, "Tour page")
        assertEquals("${server.url}/tour", shadowOf(shownBrowser(main)).lastLoadedUrl)
        waitForText("Tour page")
        dismissDialogs(main)

        tapMenuItem(main, "Website")
        // "Website" leaves the app through an ACTION_VIEW intent, and the overlay menu closes.
        val external = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, external.action)
        assertEquals("${server.url}/website", external.dataString)
        assertEquals(View.GONE, main.mainMenuContainer.visibility)
    }

    // Job 4
    @Test
    fun modalBrowserOpensAPageAndCloses() {
        TestServer.restart()
        val main = launchApp() as MainActivity
        var dismissed = false
        // The last argument runs when the browser is dismissed; the test expects it after the
        // close tap.
        main.openBrowser("${server.url}/shop", "Our shop") { dismissed = true }
        idle()
        val web = shownBrowser(main)
        assertEquals("${server.url}/shop", shadowOf(web).lastLoadedUrl)
        // The page-load callbacks run before the title is awaited.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        waitForText("Our shop")
        // The last CloseButton across the window roots belongs to the browser just opened.
        rootViews().flatMap { it.descendants().toList() }.last { it is CloseButton }.tap()
        idle(600)
        assertTrue(dismissed)
        assertTrue(main.supportFragmentManager.fragments.none { f -> f.childFragmentManager.fragments.any { it is ModalWebBrowserFragment } })
    }

    // Job 5
    @Test
    fun signOutClearsTheSessionAndShowsTheSignedOutFlow() {
        TestServer.restart()
        val main = launchApp() as MainActivity
        waitUntil("The user") { App.userRepository.user != null }
        // Opens the Profile tab and taps its Log out button.
        main.bottomNavigationView.descendants().first { it is TextView && it.text.toString() == "Profile" }.tap()
        waitForText("Log out").tap()
        assertNull(App.credentialsStore.token)
        assertNull(App.credentialsStore.refreshToken)
        assertNull(App.userRepository.user)
        // Sign out clears tokens and user, finishes the main screen and starts LoginActivity.
        assertTrue(main.isFinishing)
        assertTrue(startNextActivity() is LoginActivity)
    }

    // Job 6
    @Test
    fun pushShowsTheAlertOpensItsDeepLinkAndKeepsTheTokenOnTheServer() {
        TestServer.restart()
        val main = launchApp() as MainActivity
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        fun push(vararg data: Pair<String, String>) {
            service.onMessageReceived(RemoteMessage(Bundle().apply {
                // Fields of an FCM notification message as RemoteMessage reads them; its title and
                // body appear in an alert.
                putString("from", "1234567890"); putString("gcm.n.e", "1")
                putString("gcm.n.title", "Hello fans"); putString("gcm.n.body", "Something new")
                data.forEach { (k, v) -> putString(k, v) }
            }))
            waitForText("Something new")
            // The positive button follows the push's deep link.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle(600)
        }
        push("type" to "tour_dates")
        // tour_dates opens the tour tab; feed_post opens updates with the post id in
        // kPostIdArgument; external_link opens the in-app browser.
        assertEquals(R.id.tourTabbarFragment, main.navController.currentDestination?.id)
        val postId = server.state { posts.first { it.comment == "Studio day" }.id }
        push("type" to "feed_post", "post_id" to "$postId")
        assertEquals(R.id.updates_dest, main.navController.currentDestination?.id)
        assertEquals(postId, main.navController.currentBackStackEntry?.arguments?.getInt("kPostIdArgument"))
        push("type" to "external_link", "external_link" to "${server.url}/shop", "title" to "Merch")
        assertEquals("${server.url}/shop", shadowOf(shownBrowser(main)).lastLoadedUrl)
        dismissDialogs(main)

        // The device's FCM token, as Firebase keeps it once issued (its store is static: made anew for this test's
        // context); a new token is then announced to the service.
        val messaging = Class.forName("com.google.firebase.messaging.FirebaseMessaging")
        // Clears and rebuilds Firebase's static token store through reflection for this test's
        // context.
        messaging.getDeclaredMethod("clearStoreForTest").apply { isAccessible = true }.invoke(null)
        val store = messaging.getDeclaredMethod("getStore", Context::class.java).apply { isAccessible = true }.invoke(null, app)
        // The token is saved for the sender id used as "from" above, and for the app's
        // versionCode.
        store.javaClass.getDeclaredMethod("saveToken", String::class.java, String::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(store, "", "1234567890", "fcm-token-1", "${app.packageManager.getPackageInfo(app.packageName, 0).versionCode}")
        waitUntil("The user") { App.userRepository.user != null }
        service.onNewToken("fcm-token-1")
        // The new token is uploaded to the signed-in user; signing out must remove it from the
        // server.
        waitUntil("The token upload") { userTokens() == listOf("fcm-token-1") }
        main.signOut()
        waitUntil("The token removal") { userTokens().isEmpty() }
    }

    // Rules
    @Test
    fun aPushTappedWhileTheAppWasClosedOpensItsDeepLinkAfterTheSplash() {
        TestServer.restart()
        // Extras of a push tapped while the app was closed lead, after the splash, to the deep
        // link without an alert.
        val main = launchApp(intent = Intent().putExtra("type", "tour_dates")) as MainActivity
        assertEquals(R.id.tourTabbarFragment, main.navController.currentDestination?.id)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun configArchiveIsUnwrappedCachedAndItsFailuresAsk() {
        TestServer.restart()
        val repository = App.artistConfigurationRepository
        val archiveUrl = launchApp(null).let { com.jalverel.helpontour.Models.app_confguration.AppConfiguration.shared.archiveUrl }
        // The served archive holds one top folder (artist-config/): its content becomes the config dir.
        assertTrue(repository.configFile.exists())
        // Its @2x icons take half their pixels in dp.
        val logoPixels = BitmapFactory.decodeFile(File(repository.imagesDir, "logo@2x.png").path).width
        // The @2x logo's intrinsic width is its pixel width times density over 2, within 1 pixel.
        assertEquals(logoPixels * app.resources.displayMetrics.density / 2, DrawableBuilder.getImage("logo")!!.intrinsicWidth.toFloat(), 1f)
        var completed = false
        // Asking again for the archive URL already on disk completes before the call returns.
        repository.downloadConfigurationArchive(archiveUrl, { completed = true }, {})
        assertTrue("the same url already on disk completes at once", completed)

        // A failed download, or a page that is no archive, fails and keeps the configuration in place.
        var failed = false
        // A 404 reports failure and leaves the configuration file in place.
        repository.downloadConfigurationArchive("${server.url}/archives/missing.zip", {}, { failed = true })
        waitUntil("A failure for a 404 archive") { failed }
        assertTrue(repository.configFile.exists())
        failed = false
        // A page that is not an archive also fails and keeps the file.
        repository.downloadConfigurationArchive("${server.url}/shop", {}, { failed = true })
        waitUntil("A failure for a page that is no archive") { failed }
        assertTrue(repository.configFile.exists())
    }

    @Test
    fun legacyTokenDatabaseSignsInAndIsRemoved() {
        TestServer.restart()
        // Old store "RKStorage" with table catalystLocalStorage, holding the token as a
        // JSON-quoted string.
        app.openOrCreateDatabase("RKStorage", Context.MODE_PRIVATE, null).apply {
            execSQL("create table catalystLocalStorage (key text, value text)")
            execSQL("insert into catalystLocalStorage values ('X-Auth-Token', ?)", arrayOf("\"legacy-token-test\""))
            close()
        }
        assertTrue(launchApp(null) is MainActivity)
        // The legacy token signs in TestUser, and the database is then deleted.
        assertEquals("TestUser", server.state { userByToken(App.credentialsStore.token)?.username })
        assertFalse(app.databaseList().contains("RKStorage"))
    }

    @Test
    fun menuShowsItemsByMembership() {
        TestServer.restart()
        val member = launchApp("artist@helpontour.local") as MainActivity
        waitUntil("The member's menu") { member.mainMenu.descendants().none { it is TextView && it.text.toString() == "Become a member" } }
        // A member's menu drops "Become a member" but keeps "Website"; trim allows padded item
        // text.
        assertTrue(member.mainMenu.descendants().any { it is TextView && it.text.toString().trim() == "Website" })
    }
}
