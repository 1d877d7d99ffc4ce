// Issue 7, jobs 1-4: the updates feed, the community board, likes, report and block, through the app's screens
// against the local server; then the rules they rest on (post cells, likes from the server, the kept category).
package com.jalverel.helpontour

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jalverel.helpontour.Misc.RoundedFrameLayout
import com.jalverel.helpontour.Modules.Updates.views.AuthorLabel
import com.jalverel.helpontour.Modules.Updates.views.FeedView
import com.jalverel.helpontour.Modules.Updates.views.PostActionButton
import com.jalverel.helpontour.Modules.Updates.views.PostControlsView
import com.jalverel.helpontour.Modules.Updates.views.UpdatesAdapter
import com.jalverel.helpontour.server.Like
import com.jalverel.helpontour.support.TestServer
import com.jalverel.helpontour.support.clickText
import com.jalverel.helpontour.support.descendants
import com.jalverel.helpontour.support.launchApp
import com.jalverel.helpontour.support.lockedPostCell
import com.jalverel.helpontour.support.postCell
import com.jalverel.helpontour.support.rootViews
import com.jalverel.helpontour.support.settle
import com.jalverel.helpontour.support.shownViews
import com.jalverel.helpontour.support.visibleTexts
import com.jalverel.helpontour.support.waitForText
import com.jalverel.helpontour.support.waitUntil
import com.rd.PageIndicatorView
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
import java.time.Duration

/**
 * Drives the feed and board screens against TestServer and checks the result both in the shown
 * views and in the server's state.
 */
@RunWith(RobolectricTestRunner::class)
class FeedTest {
    private val server get() = TestServer.server

    /**
     * Each test changes the server's likes, posts, reports or blocks, so the restart gives every
     * test the same starting data.
     */
    @Before fun fresh() { TestServer.restart() }

    /**
     * idleFor moves the main looper's clock forward by ms and runs the tasks that fall due; 600 ms
     * is the default, and the scroll helper uses 50.
     */
    private fun idle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The shown feed's list. */
    private fun feed(): RecyclerView {
        // Polls until a shown FeedView holds a RecyclerView; lastOrNull picks the last such view
        // in tree order when more than one is shown.
        var list: RecyclerView? = null
        waitUntil("The feed") {
            list = shownViews().filterIsInstance<FeedView>().lastOrNull()
                ?.descendants()?.filterIsInstance<RecyclerView>()?.first()
            list != null
        }
        // waitUntil went on only after the condition held, so list was set at that point.
        return list!!
    }

    /**
     * Reads the adapter's posts, not the views, so the list also counts posts scrolled out of
     * view; the tests compare it with captions.
     */
    private fun shownPosts() = (feed().adapter as UpdatesAdapter).posts.map { it.info }

    /**
     * The like counter is the first TextView in the cell's controls that starts with a heart: a
     * filled heart means liked, an empty one not, e.g. "♥ 1" after a like and "♡ 0" after the
     * unlike.
     */
    private fun likes(caption: String): TextView = postCell(caption).descendants().filterIsInstance<PostControlsView>().first()
        .descendants().filterIsInstance<TextView>().first { it.text.startsWith("♥") || it.text.startsWith("♡") }

    private fun scrollTo(position: Int) { feed().scrollToPosition(position); idle(50) }

    /**
     * Opens the board through its bottom navigation item and waits for a seeded board caption as
     * the sign that it has loaded.
     */
    private fun openBoard(activity: MainActivity) {
        activity.bottomNavigationView.findViewById<View>(R.id.community_board_dest).performClick()
        waitForText("Who is going to the Berlin show?")
    }

    private fun postId(comment: String) = server.state { posts.first { it.comment == comment }.id }
    private fun userId(login: String) = server.state { userByLogin(login)!!.id }

    @Test
    fun updatesFeedOpensAtPushedPostShowsPostsAndLoadsNextPage() {
        // Job 1: a tapped push (type feed_post) starts the app through its launcher, as Android does
        val target = postId("Throwback #3")
        // Extras as a push carries them: the type "feed_post" and the post id as a string.
        val push = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
            .putExtra("type", "feed_post").putExtra("post_id", "$target")
        launchApp(intent = push)
        waitForText("Throwback #3")
        val manager = feed().layoutManager as LinearLayoutManager
        // Position 7 is where "Throwback #3" sits in the list, so the feed opened scrolled to the
        // pushed post.
        assertEquals(7, manager.findFirstVisibleItemPosition())
        assertEquals("💬 0", postCell("Throwback #3").descendants().filterIsInstance<PostControlsView>().first()
            .descendants().filterIsInstance<TextView>().last().text.toString())
        waitForText("Post first comment")
        // The first post: text, one image, counts
        scrollTo(0)
        assertEquals("♡ 0", likes("New single out on Friday!").text.toString())
        waitForText("💬 14")
        assertEquals(1, postCell("New single out on Friday!").descendants().filterIsInstance<ViewPager>().first().adapter!!.count)
        // Two images: a pager of two pages with its indicator
        scrollTo(4)
        val studio = postCell("Studio day")
        assertEquals(2, studio.descendants().filterIsInstance<ViewPager>().first().adapter!!.count)
        val indicator = studio.descendants().filterIsInstance<PageIndicatorView>().first()
        assertTrue(indicator.isShown)
        assertEquals(2, indicator.count)
        // Scrolling to the end loads the second page (17 posts, pages of 10), once the start loads are done
        assertEquals(10, shownPosts().size)
        settle()
        scrollTo(feed().adapter!!.itemCount - 1)
        waitUntil("The next page") { shownPosts().size == 17 }
        // Scrolling again to the new end brings the later posts into view, so "Throwback #12" can
        // be found.
        scrollTo(feed().adapter!!.itemCount - 1)
        waitForText("Throwback #12")
    }

    @Test
    fun communityBoardShowsSectionsAndSwitchesBetweenThem() {
        // Job 2: the sections of api/posts_sections; "Most liked" puts the liked post first
        server.state { likes += Like(newId(), userByLogin("fan@helpontour.local")!!.id, posts.first { it.comment == "Hello from London" }.id) }
        openBoard(launchApp() as MainActivity)
        waitForText("Newest"); waitForText("Most liked")
        assertEquals(listOf("Who is going to the Berlin show?", "My setlist wish list", "Hello from London"), shownPosts())
        clickText("Most liked")
        waitUntil("The most liked section") { shownPosts().firstOrNull() == "Hello from London" }
        assertEquals(3, shownPosts().size)
    }

    @Test
    fun likeAndUnlikeAPostAndRevertOnFailure() {
        // Job 3
        launchApp()
        waitForText("New single out on Friday!")
        settle()
        val post = postId("New single out on Friday!")
        val me = userId("test@helpontour.local")
        likes("New single out on Friday!").performClick()
        // Waits for both the counter and the server's Like record, so the unlike below acts on a
        // like the server already has.
        waitUntil("The like") { likes("New single out on Friday!").text == "♥ 1" && server.state { likes.any { it.userId == me && it.postId == post } } }
        idle()
        likes("New single out on Friday!").performClick()
        waitUntil("The unlike") { likes("New single out on Friday!").text == "♡ 0" && server.state { likes.none { it.postId == post } } }
        // The server refuses (the post is gone there): the like reverts and a dialog tells why
        server.state { posts.removeAll { it.id == post } }
        idle()
        likes("New single out on Friday!").performClick()
        waitForText("No such post.")
        waitUntil("The revert") { likes("New single out on Friday!").text == "♡ 0" }
    }

    @Test
    fun reportAPostAndBlockItsAuthor() {
        // Job 4, on the board (the updates feed shows no author and no more button)
        openBoard(launchApp() as MainActivity)
        val post = postId("Who is going to the Berlin show?")
        val fan = userId("fan@helpontour.local")
        // Opens the cell's more menu and picks an item: index 0 reports the post, index 1 blocks
        // its author.
        fun more(item: Int) {
            postCell("Who is going to the Berlin show?").descendants().filterIsInstance<PostActionButton>().first().performClick()
            idle(50)
            shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(item)
        }
        more(0)
        waitUntil("The report") { server.state { reports.any { it.reportableId == post && it.reportableType == "Post" } } }
        idle()
        more(1)
        // After the block and reload only "Hello from London" is left, because the other two board
        // posts are FanOne's.
        waitUntil("The block and reload") { shownPosts() == listOf("Hello from London") }
        assertTrue(server.state { fan in userByLogin("test@helpontour.local")!!.blockedUserIds })
        assertFalse(visibleTexts().any { it.contains("Berlin show") })
    }

    @Test
    fun postCellsShowBadgesLockedContentAndCaptionLinks() {
        // Rules of the mapping of posts to cells, for a fan who is no member
        launchApp()
        val first = postCell("New single out on Friday!")
        assertTrue(first.findViewById<View>(R.id.updates_post_view_featured_label).isShown)
        assertFalse(first.findViewById<View>(R.id.updates_post_view_exclusive_label).isShown)
        waitForText("View comments")
        // A cell set up again for a post without author images shows none, also when the earlier images load late
        settle()
        // Sets the author twice, the second time without images; after settle both author images
        // (in a RoundedFrameLayout or AuthorLabel) must be empty, so a late load of the first URL
        // must not show.
        first.setAuthor("FanOne", "${server.url}/images/other-avatar.png", Uri.parse("${server.url}/images/other-badge.png"))
        first.setAuthor("TestUser", null, null)
        settle()
        val authorImages = first.descendants().filterIsInstance<ImageView>().filter { it.parent is RoundedFrameLayout || it.parent is AuthorLabel }
        assertEquals(listOf(null, null), authorImages.map { it.drawable }.toList())
        // The exclusive post is locked: no caption, its locked image as the only page, the exclusive badge
        scrollTo(2)
        // The third post is locked for this fan: its media is replaced by the single image
        // locked-<id>.png and its caption is not shown.
        val locked = (feed().adapter as UpdatesAdapter).posts[2]
        assertTrue(locked.isLocked)
        assertEquals(listOf("${server.url}/images/locked-${locked.id}.png"), locked.media.map { it.imageUrl })
        assertFalse(visibleTexts().any { it.contains("unreleased demo") })
        val lockedCell = lockedPostCell()
        assertEquals(1, lockedCell.descendants().filterIsInstance<ViewPager>().first().adapter!!.count)
        // A link in the caption covers the URL and opens it in the app's browser
        scrollTo(3)
        val caption = waitForText("Tour dates are up")
        val text = caption.text as Spanned
        // Exactly one ClickableSpan must exist, and it must cover the full URL text of the
        // caption.
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("https://tickets.helpontour.local/tour", text.substring(text.getSpanStart(span), text.getSpanEnd(span)))
        span.onClick(caption)
        var web: WebView? = null
        // Searches every root view, since the browser is found outside the activity's own view
        // tree.
        waitUntil("The browser") { web = rootViews().flatMap { it.descendants().filterIsInstance<WebView>().toList() }.firstOrNull(); web != null }
        assertEquals("https://tickets.helpontour.local/tour", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun likesComeWithThePageAndAnUnlikeOfAGoneLikeCountsAsDone() {
        val post = postId("New single out on Friday!")
        server.state {
            // Two likes, one of them the test user's, so the cell loads as liked: "♥ 2".
            likes += Like(newId(), userByLogin("test@helpontour.local")!!.id, post)
            likes += Like(newId(), userByLogin("fan@helpontour.local")!!.id, post)
        }
        launchApp()
        waitUntil("The liked state") { likes("New single out on Friday!").text == "♥ 2" }
        settle()
        // The like is gone on the server meanwhile: the DELETE answers 404, taken as removed, no dialog
        server.state { likes.removeAll { it.userId == userByLogin("test@helpontour.local")!!.id } }
        likes("New single out on Friday!").performClick()
        waitUntil("The unlike") { likes("New single out on Friday!").text == "♡ 1" }
        idle(500)
        assertFalse(visibleTexts().any { it.contains("No such like") })
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing })
    }

    @Test
    fun boardKeepsTheChosenSectionWhenTheTabIsShownAgain() {
        server.state { likes += Like(newId(), userByLogin("fan@helpontour.local")!!.id, posts.first { it.comment == "Hello from London" }.id) }
        val activity = launchApp() as MainActivity
        openBoard(activity)
        clickText("Most liked")
        waitUntil("The most liked section") { shownPosts().firstOrNull() == "Hello from London" }
        // Leaves the board for the updates tab and comes back; the board must still show the "Most
        // liked" order it had before.
        activity.bottomNavigationView.findViewById<View>(R.id.updates_dest).performClick()
        waitForText("New single out on Friday!")
        idle()
        activity.bottomNavigationView.findViewById<View>(R.id.community_board_dest).performClick()
        waitForText("Hello from London")
        idle(100)
        assertEquals("Hello from London", shownPosts().first())
    }
}
