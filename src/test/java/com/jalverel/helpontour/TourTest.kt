// Issue 8, jobs 1-4: the tour tab and its events, the notification centre, a user's public profile, the join and shop
// web tabs; then the rules they rest on. Each test drives the app against the local server (stubs/server).
package com.jalverel.helpontour

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import com.jalverel.helpontour.Components.CloseButton
import com.jalverel.helpontour.Modules.Tours.TourCell
import com.jalverel.helpontour.Modules.notifications.NotificationCell
import com.jalverel.helpontour.Modules.publicProfile.views.PublicProfileSocialLinksItemView
import com.jalverel.helpontour.server.LocalServer
import com.jalverel.helpontour.server.Notification
import com.jalverel.helpontour.support.TestServer
import com.jalverel.helpontour.support.descendants
import com.jalverel.helpontour.support.follow
import com.jalverel.helpontour.support.launchApp
import com.jalverel.helpontour.support.settle
import com.jalverel.helpontour.support.shownViews
import com.jalverel.helpontour.support.tap
import com.jalverel.helpontour.support.tapMenuItem
import com.jalverel.helpontour.support.waitForText
import com.jalverel.helpontour.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TourTest {
    /**
     * Set by start() before each test; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var server: LocalServer
    /**
     * A getter, so it always follows the server started for the current test.
     */
    private val base get() = server.url

    /**
     * Each test gets a restarted server, so edits to events and notifications do not carry over.
     */
    @Before fun start() { server = TestServer.restart() }

    /** Runs the main looper; [ms] moves the clock past the debounce of a second tap on the same view. */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The shown label with this text (the last window first), once it shows. */
    private fun label(text: String): android.widget.TextView {
        // Blocks until the text shows anywhere, then looks through the topmost window first,
        // matching the trimmed text so that padding spaces are ignored.
        waitForText(text)
        return shownViews(topmostFirst = true).filterIsInstance<android.widget.TextView>().first { it.text.toString().trim() == text }
    }

    private fun tap(text: String) = label(text).tap()
    /**
     * Finds the bottom navigation item by its destination id; the !! fails the test when
     * server.tabs did not include that tab.
     */
    private fun tapTab(a: MainActivity, id: Int) = a.bottomNavigationView.findViewById<View>(id)!!.tap()

    private fun webViews() = shownViews(topmostFirst = true).filterIsInstance<WebView>()
    /**
     * A page rendered from HTML has no loaded URL, so its base URL stands in for it and both kinds
     * of page can be matched by address.
     */
    private fun loadedUrls() = webViews().map { shadowOf(it).lastLoadedUrl ?: shadowOf(it).lastLoadDataWithBaseURL?.baseUrl }
    /**
     * Returns the HTML of the shown WebView whose base URL equals url, or null until such a page
     * has loaded.
     */
    private fun pageOf(url: String) = webViews().firstNotNullOfOrNull { shadowOf(it).lastLoadDataWithBaseURL?.takeIf { d -> d.baseUrl == url }?.data }

    /**
     * The server's event record for that venue; first throws if the venue is not seeded.
     */
    private fun event(venue: String) = server.state { events.first { it.venue == venue } }
    /**
     * Formats with the JVM's default locale and time zone, so expected dates like "MMM d" follow
     * the test's environment.
     */
    private fun fmt(pattern: String, date: Date) = SimpleDateFormat(pattern).format(date)
    /**
     * Tries the platform AlertDialog first, then an AppCompat AlertDialog, reading its
     * android.R.id.message text; null when neither shows.
     */
    private fun dialogMessage() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }
        ?: (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    // Job 1
    @Test
    fun tourTabShowsDatesBySectionAndOpensEvents() {
        // The order of server.tabs sets which tabs the bottom navigation offers, here both the
        // native and the web tour.
        server.tabs = listOf("updates", "tour", "tour-web", "profile")
        val activity = launchApp() as MainActivity
        tapTab(activity, R.id.tourTabbarFragment)
        val berlin = event("Columbiahalle")
        // Walks up the parents from the venue label to the TourCell that holds it, so the whole
        // row can be checked.
        val row = generateSequence(label("Columbiahalle") as View) { it.parent as? View }.filterIsInstance<TourCell>().first()
        assertEquals("Columbiahalle", row.venueTextView.text.toString())
        assertEquals("Columbiadamm 13, Berlin", row.locationTextView.text.toString())
        // Month and day come from the event's date, formatted the same way here, so the test does
        // not depend on the seeded date.
        assertEquals(fmt("MMM", berlin.date), row.monthTextView.text.toString())
        assertEquals(fmt("d", berlin.date), row.dateTextView.text.toString())

        // Past events sit in their own section; Paradiso is only reachable after switching to it.
        tap("Past")
        val past = event("Paradiso")
        tap("Paradiso")
        label("${fmt("MMM d, yyyy", past.date)} \u2022 Weteringschans 6, Amsterdam")
        label("Sold out.")
        label("Presale")
        tap("Tickets")
        // Tickets opens the event's /tickets page, which the close button then dismisses.
        waitUntil("The tickets page") { "$base/events/${past.id}/tickets" in loadedUrls() }
        shownViews(topmostFirst = true).first { it is CloseButton }.tap()

        tapTab(activity, R.id.tour_web_dest)
        // The web tour tab loads the server's /tour page.
        waitUntil("The web tour page") { "$base/tour" in loadedUrls() }
    }

    // Job 2
    @Test
    fun notificationCentreMarksReadAndFollowsDeepLinks() {
        // A notification sent just now (after the sign-in below), beside the seeded older ones.
        server.state { notifications += Notification(newId(), userByLogin("test@helpontour.local")!!.id, "Tour", "Lisbon added to the tour", Date(System.currentTimeMillis() + 5000), "tour_dates") }
        val activity = launchApp() as MainActivity
        // The badge is an image span on the Notifications menu item, shown while something is
        // unread.
        waitUntil("The unread badge") { hasBadge(activity) }
        openNotifications(activity)
        val lisbon = cell("Lisbon added to the tour")
        assertTrue(isUnread(lisbon))
        // An unread cell has a pink background, 0xFFFCE4EC; it turns white once read.
        assertEquals(0xFFFCE4EC.toInt(), (lisbon.background as ColorDrawable).color)
        // Four notifications belong to the user: the one added above plus three seeded ones.
        assertEquals(4, server.state { notifications.count { it.userId == userByLogin("test@helpontour.local")!!.id } })
        // Scrolling to the last cell marks everything read, and the badge then clears.
        readToTheEnd()
        label("Merch is back in stock")
        waitUntil("The badge to clear") { !hasBadge(activity) }

        shownViews(topmostFirst = true).first { it is CloseButton }.tap()
        openNotifications(activity)
        assertFalse(cells().any { isUnread(it) })
        // On reopening, no cell is unread, and the Lisbon cell is white.
        assertEquals(0xFFFFFFFF.toInt(), (cell("Lisbon added to the tour").background as ColorDrawable).color)

        tap("Lisbon added to the tour")
        label("Columbiahalle")
        // The "tour_dates" notification opens the tour tab and closes the notification list.
        assertEquals(R.id.tourTabbarFragment, activity.navController.currentDestination?.id)
        assertTrue(cells().isEmpty())
    }

    private fun hasBadge(a: MainActivity) = a.mainMenu.descendants().filterIsInstance<android.widget.TextView>().first { it.text.startsWith("Notifications") }
        .text.let { (it as? Spanned)?.getSpans(0, it.length, ImageSpan::class.java)?.isNotEmpty() == true }
    private fun cells() = shownViews(topmostFirst = true).filterIsInstance<NotificationCell>()
    private fun cell(text: String) = cells().first { c -> c.descendants().any { it is android.widget.TextView && it.text.toString() == text } }
    /**
     * The unread dot is the cell's only FrameLayout; single() fails the test if a cell has none or
     * several.
     */
    private fun isUnread(c: NotificationCell) = c.descendants().filterIsInstance<FrameLayout>().single().visibility == View.VISIBLE
    private fun openNotifications(a: MainActivity) {
        // idleMs = 0 opens the list without moving the clock, so a debounce window is not skipped
        // here.
        tapMenuItem(a, "Notifications", idleMs = 0)
        // This seeded title shows once the list has loaded.
        label("New tour dates were announced")
    }
    /**
     * Scrolls 10,000 px, far past any seeded list, so the last cell comes into view; idle() runs
     * the work the scroll sets off.
     */
    private fun readToTheEnd() { shownViews(topmostFirst = true).filterIsInstance<androidx.recyclerview.widget.RecyclerView>().first().scrollBy(0, 10_000); idle() }

    // Job 3
    @Test
    fun publicProfileShowsAvatarNameBioAndSocialLinks() {
        // An artist's community post gives the board a name that can be tapped to open that user's
        // public profile.
        server.state { addPost(userByLogin("artist@helpontour.local")!!, "community", "Soundcheck in an hour") }
        tapTab(launchApp() as MainActivity, R.id.community_board_dest)
        label("Soundcheck in an hour")
        tap("TheArtist")
        label("Songs, tours and news.")
        label("The Artist")
        label("Name"); label("Bio")
        // The avatar counts as loaded only once laid out with a real image, not a plain
        // ColorDrawable placeholder.
        waitUntil("The avatar") { shownViews(topmostFirst = true).filterIsInstance<ImageView>().any { it.width > 0 && it.drawable != null && it.drawable !is ColorDrawable } }
        val links = shownViews(topmostFirst = true).filterIsInstance<PublicProfileSocialLinksItemView>().single()
        // The artist has two social links, and the second opens the server's Instagram page.
        assertEquals(2, (links as android.view.ViewGroup).childCount)
        links.getChildAt(1).tap()
        waitUntil("The Instagram page") { "$base/social/instagram" in loadedUrls() }
    }

    // Job 4
    @Test
    fun joinAndShopTabsOpenTheirPages() {
        server.tabs = listOf("updates", "join-web", "shop-web", "profile")
        val activity = launchApp() as MainActivity
        tapTab(activity, R.id.join_web_dest)
        waitUntil("The join page") { "$base/join" in loadedUrls() }
        label("Join")
        tapTab(activity, R.id.shop_web_dest)
        waitUntil("The shop page") { "$base/shop" in loadedUrls() }
        // Only shown WebViews count, so the join page disappears from the list once the shop tab
        // is showing.
        assertFalse("$base/join" in loadedUrls())
    }

    // Rules: links inside web pages. On an event page a presale link opens the in-app browser and the page reloads when
    // it closes; on the web tour tab any link opens outside the app.
    @Test
    fun webPagesRouteTheirLinks() {
        // Event pages now come from the server as HTML, so their links go through the app's link
        // routing.
        server.eventType = "turbolinks"
        server.tabs = listOf("updates", "tour", "tour-web", "profile")
        val activity = launchApp() as MainActivity
        tapTab(activity, R.id.tourTabbarFragment)
        val berlin = event("Columbiahalle")
        tap("Columbiahalle")
        val page = "$base/events/${berlin.id}"
        waitUntil("The event's page") { pageOf(page) != null }
        val presale = "$base/events/${berlin.id}/presale_code?turbolink=01d9917a52d40d8bf04082a30d5d9ed3"
        // Following the presale link of an event page opens it in the in-app browser.
        follow(webViews().single(), presale)
        waitUntil("The presale page in the browser") { presale in loadedUrls() }
        // The event is replaced with one whose text is "Presale is on.", so the reload after
        // closing can be detected.
        server.state { events[events.indexOf(berlin)] = com.jalverel.helpontour.server.Event(berlin.id, berlin.venue, berlin.address, "Presale is on.", berlin.date) }
        shownViews(topmostFirst = true).first { it is CloseButton }.tap()
        waitUntil("The event's page to reload") { pageOf(page)?.contains("Presale is on.") == true }

        tapTab(activity, R.id.tour_web_dest)
        waitUntil("The web tour page") { "$base/tour" in loadedUrls() }
        // A link on the web tour tab starts an ACTION_VIEW intent for its URL instead of opening
        // inside the app.
        follow(webViews().single { shadowOf(it).lastLoadedUrl == "$base/tour" }, page)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(page, started.dataString)
        // A turn of the phone on the event's page recreates the activity and its fragments.
        tapTab(activity, R.id.tourTabbarFragment); tap("Columbiahalle")
        // After recreate() the event page shows its venue again.
        activity.recreate(); label("Columbiahalle")
    }

    // Rules: an event gone from the server since the list loaded: its screen keeps what the list knew and tells the user.
    @Test
    fun eventGoneKeepsItsScreenAndTellsTheUser() {
        tapTab(launchApp() as MainActivity, R.id.tourTabbarFragment)
        label("La Cigale")
        // The list finishes loading before the event is removed, so the row still shows what the
        // server sent earlier.
        settle()
        val gone = event("La Cigale")
        server.state { events.remove(gone) }
        tap("La Cigale")
        // Opening the removed event fails on the server, and the screen shows "No such event.".
        waitUntil("The event error") { dialogMessage() == "No such event." }
        // Despite the error, the screen keeps the date and address the list had.
        label("${fmt("MMM d, yyyy", gone.date)} \u2022 Boulevard de Rochechouart 120, Paris")
    }

    // Rules: the other deep links of notifications: an external link opens the in-app browser, a post opens the updates feed.
    @Test
    fun notificationDeepLinksOpenBrowserAndPost() {
        val activity = launchApp() as MainActivity
        openNotifications(activity)
        readToTheEnd()
        // The "Merch is back in stock" notification carries an external link, and it opens the
        // shop page in the in-app browser and closes the list.
        tap("Merch is back in stock")
        waitUntil("The shop page in the browser") { "$base/shop" in loadedUrls() }
        assertTrue(cells().isEmpty())
        shownViews(topmostFirst = true).first { it is CloseButton }.tap()
        tapTab(activity, R.id.tourTabbarFragment)
        openNotifications(activity)
        // A post notification opens the updates feed at that post, even though the tour tab was
        // showing.
        tap("The Artist posted: New single out on Friday!")
        label("New single out on Friday!")
        assertEquals(R.id.updates_dest, activity.navController.currentDestination?.id)
    }
}
