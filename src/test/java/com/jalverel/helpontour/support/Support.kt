// Shared test support: the local server (stubs/server) once per JVM, and helpers that let the main looper run until
// a view with a given text shows, as a user waits for a screen.
package com.jalverel.helpontour.support

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.TextView
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Modules.Updates.views.UpdatesPostView
import com.jalverel.helpontour.R
import com.jalverel.helpontour.server.LocalServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.Closeable

object TestServer {
    private const val KEY = "helpontour.test.server"
    private var current: LocalServer? = null

    /** The running server on the port of R.string.app_config_url, started on first use. */
    val server: LocalServer get() = current ?: restart()

    /** A fresh server with the seed state. One server runs per JVM: a server started by another Robolectric sandbox
     *  (another class loader) is stopped first, through the Closeable kept in the system properties. */
    @Synchronized
    fun restart(): LocalServer {
        (System.getProperties()[KEY] as? Closeable)?.close()
        return LocalServer().start().also { s ->
            current = s
            System.getProperties()[KEY] = Closeable { s.stop(); if (current === s) current = null }
        }
    }
}

/** Every window's root view: the activities' and the dialogs'. */
fun rootViews(): List<View> {
    val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
    val field = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    return (field.get(global) as List<View>).toList()
}

fun View.descendants(): Sequence<View> = sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).descendants() } } ?: emptySequence())

/** The shown views of every window, window by window in the order they opened, or the topmost window first. */
fun shownViews(topmostFirst: Boolean = false): List<View> =
    (if (topmostFirst) rootViews().asReversed() else rootViews()).flatMap { root -> root.descendants().filter { it.isShown }.toList() }

/** The texts of the shown text views of every window. */
fun visibleTexts(): List<String> = shownViews().filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

/** Whether the app's progress dialog (the dmax spinner) shows. */
fun spinnerShown() = shownViews().any { it.javaClass.name.startsWith("dmax.dialog") }

/** Runs the main looper (and waits for the network) until a shown text view contains [text]; fails after [timeoutMs]. */
fun waitForText(text: String, timeoutMs: Long = 15_000): TextView {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        shownViews(topmostFirst = true).firstOrNull { it is TextView && it.text.contains(text) }?.let { return it as TextView }
        if (System.currentTimeMillis() > end) throw AssertionError("\"$text\" did not show; visible: ${visibleTexts()}")
        Thread.sleep(25)
    }
}

/** Runs the main looper until [condition] holds; fails after [timeoutMs]. */
fun waitUntil(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("$what did not happen; visible: ${visibleTexts()}")
        Thread.sleep(25)
    }
}

/** Runs the main looper until the app has sent the server no request for half a second: the feed and the tour
 *  load twice at start (on creation and on resume), and a late load would undo a change the test makes meanwhile. */
fun settle() {
    var seen = -1
    while (seen != TestServer.server.requestCount) {
        seen = TestServer.server.requestCount
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25)); Thread.sleep(25) }
    }
}

/** Taps the view as a finger does: an item of a list (a dialog's items) through its list, any other view through
 *  the nearest view around it (or itself) with a click listener; then runs the main looper, [idleMs] moving its clock
 *  (past the debounce of a second tap on the same view). */
fun View.tap(idleMs: Long = 0) {
    val path = generateSequence(this) { it.parent as? View }.toList()
    val list = path.indexOfFirst { it is AbsListView }
    if (list > 0) (path[list] as AbsListView).let { it.performItemClick(path[list - 1], it.getPositionForView(this), 0) }
    else path.first { it.hasOnClickListeners() }.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(idleMs))
}

/** Opens the overlay menu with the central button and taps the item titled [title]; [idleMs] as for [tap]. */
fun tapMenuItem(activity: MainActivity, title: String, idleMs: Long = 600) {
    val looper = shadowOf(Looper.getMainLooper())
    looper.idleFor(java.time.Duration.ofMillis(600))
    activity.centralButton.tap()
    looper.idleFor(java.time.Duration.ofMillis(600))
    activity.mainMenu.descendants().first { it is TextView && it.text.toString().trim() == title }.tap(idleMs)
}

/** The post cell that shows [caption], once it shows. */
fun postCell(caption: String): UpdatesPostView =
    generateSequence(waitForText(caption) as View) { it.parent as? View }.filterIsInstance<UpdatesPostView>().first()

/** The first shown post cell with the exclusive badge: a locked post. */
fun lockedPostCell(): UpdatesPostView =
    shownViews().filterIsInstance<UpdatesPostView>().first { it.findViewById<View>(R.id.updates_post_view_exclusive_label).isShown }

/** Answers the activity [activity] started for a result last (the gallery pick) with a picked image file, as the
 *  gallery does, and returns the pick intent. */
fun answerImagePick(activity: Activity): Intent {
    val pick = shadowOf(activity).nextStartedActivityForResult
    val file = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "pick.png")
    file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    return pick.intent
}

/** A link followed inside a page, as the WebView reports it to its client. */
fun follow(webView: WebView, url: String) {
    shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })
    shadowOf(Looper.getMainLooper()).idle()
}

/** Clicks the shown view whose text contains [text], once it shows. */
fun clickText(text: String) { waitForText(text).performClick(); shadowOf(Looper.getMainLooper()).idle() }

/** Starts the activity the app asked Android to start last, as Android would (created, then started and resumed
 *  unless it finished in onCreate). */
fun startNextActivity(timeoutMs: Long = 15_000): Activity {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    waitUntil("An activity start", timeoutMs) { app.peekNextStartedActivity() != null }
    val intent = app.nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    val controller = Robolectric.buildActivity(type, intent).create()
    if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
    return controller.get()
}

/** Starts the activities the app asks Android to start, as [startNextActivity], until one stays (the splash and the
 *  screens that only route on finish in onCreate), and returns it. */
fun startStayingActivity(timeoutMs: Long = 15_000): Activity {
    var activity = startNextActivity(timeoutMs)
    while (activity.isFinishing) activity = startNextActivity(timeoutMs)
    return activity
}

/** Starts the app from its launcher as Android does (with [intent], e.g. a tapped push's, when given) and returns the
 *  activity it settles on: signed in as [login] (tokens that the server issued, stored as the app stores them after a
 *  sign-in), or signed out when null. */
fun launchApp(login: String? = "test@helpontour.local", intent: Intent? = null): Activity {
    // FileProvider keeps the roots of the sandbox's first app in a static cache; each test has its own data directory
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    val server = TestServer.server
    if (login != null) {
        val tokens = server.state { issueTokens(userByLogin(login)!!) }
        com.jalverel.helpontour.App.credentialsStore.setTokens(tokens.getValue("access_token"), tokens.getValue("refresh_token"))
    }
    Robolectric.buildActivity(com.jalverel.helpontour.SplashActivity::class.java, intent).setup()
    return startStayingActivity()
}
