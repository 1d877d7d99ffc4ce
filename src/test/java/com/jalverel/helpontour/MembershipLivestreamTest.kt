// Issue 8, jobs 5-7: unlocking exclusives (in-app purchase and web store), the livestream, the AR scanner entry; then
// the rules they rest on.
package com.jalverel.helpontour

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.jalverel.helpontour.Components.CloseButton
import com.jalverel.helpontour.Components.PrimaryButton
import com.jalverel.helpontour.Models.IAPProduct
import com.jalverel.helpontour.Modules.Updates.views.UpdatesPostView
import com.jalverel.helpontour.Modules.iap.BillingClientManager
import com.jalverel.helpontour.Modules.iap.InAppPurchasesManager
import com.jalverel.helpontour.Modules.livestream.CurrentLivestreamRepository
import com.jalverel.helpontour.Modules.livestream.LivestreamFragmentView
import com.jalverel.helpontour.support.TestServer
import com.jalverel.helpontour.support.descendants
import com.jalverel.helpontour.support.launchApp
import com.jalverel.helpontour.support.shownViews
import com.jalverel.helpontour.support.spinnerShown
import com.jalverel.helpontour.support.tap
import com.jalverel.helpontour.support.tapMenuItem
import com.jalverel.helpontour.support.visibleTexts
import com.jalverel.helpontour.support.waitForText
import com.jalverel.helpontour.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MembershipLivestreamTest {

    private fun tap(text: String) = waitForText(text).tap(600)

    /** Scrolls the feed until the locked post's locked image shows, and taps it. */
    private fun tapLockedPost() {
        val feed = waitForText("New single out on Friday!").rootView.descendants().filterIsInstance<RecyclerView>().first()
        waitUntil("The locked post") {
            val locked = feed.descendants().filterIsInstance<UpdatesPostView>().flatMap { it.descendants() }
                .firstOrNull { it is ConstraintLayout && it.hasOnClickListeners() && it.isShown }
            locked?.performClick()
            if (locked == null) feed.scrollBy(0, 300)
            locked != null
        }
    }

    @Test
    fun job5InAppPurchaseEndsUnpaidWithNothingUnlocked() {
        val server = TestServer.restart()
        val activity = launchApp() as FragmentActivity
        tapLockedPost()
        assertTrue(spinnerShown())
        // With the server's products loaded the app asks the billing client, which cannot connect (no store here):
        // only that answer ends the spinner without an error dialog or the offer page.
        waitUntil("The flow ends") { !spinnerShown() }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(spinnerShown())
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("iap_modal"))
        assertTrue(server.state { receipts.isEmpty() && !userByLogin("test@helpontour.local")!!.subscriber })
        assertFalse(App.userRepository.user!!.subscriber == true)
        assertFalse(ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true)
    }

    @Test
    fun job5WebStoreOpensJoinPageAfterVerificationAndReloadsUser() {
        val server = TestServer.restart()
        server.subscriptionMethod = "web_store"
        // A user who signed up and got a code but has not verified yet.
        val code = server.state { userByLogin("test@helpontour.local")!!.let { it.emailVerified = false; newVerificationCode(it) } }
        launchApp()
        tapLockedPost()
        // Verification first: the code, then submit.
        waitForText("Verify your email")
        shownViews().filterIsInstance<EditText>().first().setText(code)
        shadowOf(getMainLooper()).idle()
        shownViews().last { it is PrimaryButton }.performClick()
        waitUntil("The join page in the modal browser") { shownViews().any { it is WebView } }
        val webView = shownViews().filterIsInstance<WebView>().first()
        assertEquals("${server.url}/join", shadowOf(webView).lastLoadedUrl)
        assertTrue(server.state { userByLogin("test@helpontour.local")!!.emailVerified })
        // The user pays on the web page; closing the browser reloads the user.
        server.state { userByLogin("test@helpontour.local")!!.subscriber = true }
        shownViews().last { it is CloseButton }.tap(600)
        waitUntil("The user reloaded") { App.userRepository.user?.subscriber == true }
        waitUntil("The browser closed") { shownViews().none { it is WebView } }
    }

    @Test
    fun job6LivestreamBadgePlayerChatAndStats() {
        val server = TestServer.restart()
        val activity = launchApp()
        waitForText("Live from the studio")
        tap("● LIVE")
        waitUntil("The player screen") { shownViews().any { it is LivestreamFragmentView } }
        waitForText("Hello from the chat!")
        waitForText("42 watching")
        val input = shownViews().filterIsInstance<EditText>().last()
        input.setText("Greetings from the test")
        shadowOf(getMainLooper()).idle()
        shownViews().filterIsInstance<ImageButton>().last { it.parent?.let { p -> input in (p as View).descendants() } == true }.tap(600)
        waitUntil("The message on the server") { server.state { chats[livestreams[0].chatId]!!.any { it.body == "Greetings from the test" } } }
        waitForText("Greetings from the test")
        waitUntil("The input cleared") { input.text.isEmpty() }
        // A turn of the phone recreates the activity with the player screen.
        activity.recreate(); waitForText("42 watching")
    }

    @Test
    fun job7ArScannerShowsComingSoon() {
        TestServer.restart().tabs = listOf("updates", "community-board", "scan-ar", "profile")
        val activity = launchApp() as MainActivity
        // The menu item of the central button's menu.
        tapMenuItem(activity, "AR scanner")
        assertEquals(activity.getString(R.string.ar_coming_soon), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // The scan tab.
        ShadowAlertDialog.reset()
        shownViews().filterIsInstance<BottomNavigationItemView>().first { it.itemData?.title.toString() == "Scan" }.performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals(activity.getString(R.string.ar_coming_soon), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    // Rules

    @Test
    fun billingWithoutStoreRunsQueuedCompletionsAndReportsFailure() {
        val manager = BillingClientManager(RuntimeEnvironment.getApplication())
        val calls = mutableListOf<String>()
        // Each call while not connected queues its completion, starts a connection, and learns the result once.
        manager.runWhenConnected({ calls += "connected" }, { calls += "failed" })
        manager.runWhenConnected({ calls += "connected" }, { calls += "failed" })
        assertEquals(listOf("failed", "failed"), calls)
        val iap = InAppPurchasesManager(manager)
        val loading = mutableListOf<Boolean>()
        val failures = mutableListOf<String?>()
        iap.onLoadingState = { loading += it }
        iap.purchaseFailed = { failures += it }
        iap.getProducts(listOf("membership_monthly")) { calls += "products" }
        val sku = SkuDetails("{\"productId\":\"membership_monthly\",\"type\":\"subs\",\"price\":\"$4.99\"}")
        iap.buyProduct(IAPProduct(1).apply { googlePlayId = "membership_monthly" } to sku, Robolectric.buildActivity(Activity::class.java).setup().get())
        // Loading starts and stops around each; both end as a failed purchase, and no products are handed on.
        assertEquals(listOf(true, false, true, false), loading)
        assertEquals(listOf<String?>(null, null), failures)
        assertEquals(listOf("failed", "failed"), calls)
        // A purchase update for a product never bought here, or a billing error, is reported as the code sets out.
        iap.onPurchasesUpdated(emptyList())
        iap.onItemAlreadyOwned()
        assertEquals(listOf<String?>(null, null), failures)
        iap.onError("Billing unavailable")
        assertEquals("Billing unavailable", failures.last())
    }

    @Test
    fun currentLivestreamFollowsTheServer() {
        val server = TestServer.restart()
        server.state { livestreams[0].ongoing = false }
        launchApp()
        waitForText("New single out on Friday!")
        assertFalse(visibleTexts().contains("● LIVE"))
        val repository = CurrentLivestreamRepository(100)
        val titles = mutableListOf<String?>()
        repository.addObserver { _, _ -> titles += repository.livestream?.title }
        repository.startWaitingForLivestream()
        waitUntil("No livestream") { titles.isNotEmpty() }
        assertEquals(null, repository.livestream)
        server.state { livestreams[0].ongoing = true }
        waitUntil("The livestream") { repository.livestream?.title == "Live from the studio" }
        assertEquals(true, repository.livestream?.isOngoing)
        // When it stops, the current livestream goes away.
        server.state { livestreams[0].ongoing = false }
        waitUntil("The livestream gone") { repository.livestream == null }
        repository.stopWaitingForLivestream()
        // Stopped and started again at once (a screen paused and resumed), it still fetches once an interval.
        val paced = CurrentLivestreamRepository(1_000)
        var fetches = 0
        paced.addObserver { _, _ -> fetches++ }
        paced.startWaitingForLivestream(); paced.stopWaitingForLivestream(); paced.startWaitingForLivestream()
        val end = System.currentTimeMillis() + 1_500
        waitUntil("1.5 s") { System.currentTimeMillis() > end }
        assertEquals(3, fetches)
        paced.stopWaitingForLivestream()
    }
}
