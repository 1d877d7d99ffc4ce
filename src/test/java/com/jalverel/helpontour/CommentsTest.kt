// Issue 7, jobs 5-8: comments of a post, a new board post, a post's video, locked posts; then the rules they rest on.
package com.jalverel.helpontour

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jalverel.helpontour.Models.UIModels.MessageUIModel
import com.jalverel.helpontour.Modules.CommunityBoard.Comments.CommentsFragment
import com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.CommentItemCell
import com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.CommentsView
import com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.MentionPicker.MentionUserCell
import com.jalverel.helpontour.Modules.CommunityBoard.PostComposer.PostComposerConfirmButton
import com.jalverel.helpontour.Modules.CommunityBoard.PostComposer.PostComposerView
import com.jalverel.helpontour.Modules.Updates.views.PostActionButton
import com.jalverel.helpontour.Modules.Updates.views.UpdatesPostView
import com.jalverel.helpontour.Modules.Updates.views.FeedView
import androidx.viewpager.widget.ViewPager
import com.jalverel.helpontour.Modules.VideoPlayer.ExoPlayerActivity
import com.jalverel.helpontour.Modules.VideoPlayer.ExoPlayerView
import com.jalverel.helpontour.support.TestServer
import com.jalverel.helpontour.support.answerImagePick
import com.jalverel.helpontour.support.clickText
import com.jalverel.helpontour.support.descendants
import com.jalverel.helpontour.support.launchApp
import com.jalverel.helpontour.support.lockedPostCell
import com.jalverel.helpontour.support.postCell
import com.jalverel.helpontour.support.settle
import com.jalverel.helpontour.support.shownViews
import com.jalverel.helpontour.support.spinnerShown
import com.jalverel.helpontour.support.startNextActivity
import com.jalverel.helpontour.support.tap
import com.jalverel.helpontour.support.visibleTexts
import com.jalverel.helpontour.support.waitForText
import com.jalverel.helpontour.support.waitUntil
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommentsTest {
    private val server get() = TestServer.server
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun tick() { ShadowSystemClock.advanceBy(Duration.ofMillis(600)); idle() }
    private fun clickItem(index: Int) { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index); idle() }
    private fun chat(postText: String) = server.state { chats.getValue(posts.first { it.comment == postText }.chatId).toList() }
    private fun commentsView() = shownViews().filterIsInstance<CommentsView>().single()
    private fun cells() = shownViews().filterIsInstance<CommentItemCell>()
    private fun cell(text: String) = cells().first { c -> c.descendants().any { it is TextView && it.text.contains(text) } }

    /** Types [text] into the comment field with the cursor at its end, as the keyboard does. */
    private fun type(text: String) { commentsView().inputView.inputEditText.apply { append(text); setSelection(length()) }; idle() }

    private fun openComments(postText: String): Activity {
        val activity = launchApp()
        postCell(postText).descendants().first { it is TextView && it.text.contains(Regex("View comments|Post first comment")) }.performClick()
        waitForText("Comments")
        return activity
    }

    @Test
    fun job5_commentsOfAPost() {
        TestServer.restart()
        val post = "New single out on Friday!"
        val activity = openComments(post) as MainActivity
        waitForText("Comment 14")
        assertFalse("the central button is hidden with the tab bar", activity.centralButton.isShown)
        assertEquals(10, commentsAdapterItems().size)
        // paging: the loading cell at the end of the list loads the older comments
        commentsView().recyclerView.scrollToPosition(10)
        waitUntil("the second page") { commentsAdapterItems().size == 14 }
        commentsView().recyclerView.scrollToPosition(0); idle()

        // empty text sends nothing
        val send = commentsView().inputView.descendants().last { it is android.widget.ImageView }
        assertFalse(send.isEnabled)
        send.performClick(); idle()
        assertEquals(14, chat(post).size)

        // an @-mention picked from the server's usernames
        type("Hello @Fa")
        tick() // the 300 ms lookup debounce
        val picked = { commentsView().mentionPicker.descendants().filterIsInstance<MentionUserCell>().filter { it.isShown }.toList() }
        waitUntil("the mention picker with FanOne") { picked().map { it.textView.text.toString() } == listOf("FanOne") }
        picked().single().performClick(); idle()
        assertEquals("Hello @FanOne ", commentsView().inputView.inputEditText.text.toString())
        assertTrue(send.isEnabled)
        send.performClick()
        waitUntil("the sent comment") { chat(post).size == 15 }
        assertEquals("Hello @FanOne", chat(post).first().body)
        waitUntil("the cleared input") { commentsView().inputView.inputEditText.text.isNullOrEmpty() }
        waitForText("Hello @FanOne")

        // a reply to a comment
        tick()
        cell("Comment 14").descendants().first { it is TextView && it.text == "Reply" }.performClick(); idle()
        waitForText("Replying to FanOne")
        type("me too")
        tick(); send.performClick()
        waitUntil("the reply") { chat(post).size == 16 }
        val comment14 = chat(post).first { it.body == "Comment 14" }
        assertEquals("@FanOne me too", chat(post).first().body)
        assertEquals(comment14.id, chat(post).first().replyToId)

        // a comment of another user arrives live over ActionCable
        // App.actionCableManager outlives a test's app (a static of the shared sandbox) and may hold a socket the last
        // server restart dropped: connect as MainActivity.onResume does (a no-op while connected), then let it subscribe.
        App.actionCableManager.connect(); Thread.sleep(500); idle()
        val chatId = server.state { posts.first { it.comment == post }.chatId }
        val token = server.state { issueTokens(userByLogin("fan@helpontour.local")!!) }.getValue("access_token")
        OkHttpClient().newCall(Request.Builder().url("${server.url}/api/chats/$chatId/messages").header("Authorization", "Bearer $token")
            .post(RequestBody.create(MediaType.parse("application/json"), """{"message":{"body":"Live from the front row"}}""")).build()).execute().close()
        waitForText("Live from the front row")

        // tapping an author opens the public profile
        tick()
        cell("Live from the front row").descendants().first { it is TextView && it.text == "FanOne" }.performClick()
        waitForText("Front row, always.")
        activity.onBackPressed()
        waitForText("Live from the front row")

        // report a comment, then block its author: the author's comments leave the list
        tick()
        cell("Live from the front row").descendants().first { it is PostActionButton }.performClick(); idle()
        clickItem(0)
        waitUntil("the report") { server.state { reports.any { it.reportableType == "Message" && it.reportableId == chat(post).first().id } } }
        tick()
        cell("Live from the front row").descendants().first { it is PostActionButton }.performClick(); idle()
        clickItem(1)
        waitUntil("the block and reload") { server.state { userByLogin("test@helpontour.local")!!.blockedUserIds.isNotEmpty() } && visibleTexts().none { it.contains("Live from the front row") } }
        assertTrue(visibleTexts().none { it == "FanOne" })

        // back on the feed the central button shows again and opens the menu
        activity.onBackPressed()
        postCell(post)
        assertTrue(activity.centralButton.isShown)
        activity.centralButton.tap(600)
        assertTrue(activity.mainMenuContainer.isShown)
    }

    private fun commentsAdapterItems() = (commentsView().recyclerView.adapter as com.jalverel.helpontour.Modules.CommunityBoard.Comments.CommentsAdapter).items

    /** Opens the post composer from the community board of a fresh server. */
    private fun openComposer(): MainActivity {
        TestServer.restart()
        val activity = launchApp() as MainActivity
        activity.bottomNavigationView.selectedItemId = R.id.community_board_dest
        clickText("Create a new post")
        waitForText("New Post")
        return activity
    }

    @Test
    fun job6_newBoardPostWithImage() {
        val activity = openComposer()
        assertFalse(activity.centralButton.isShown)
        val confirm = shownViews().filterIsInstance<PostComposerConfirmButton>().single()
        assertFalse(confirm.isEnabled)
        shownViews().filterIsInstance<PostComposerView>().single().descendants().filterIsInstance<EditText>().single().setText("Soundcheck photo")
        idle()
        assertTrue(confirm.isEnabled)
        // a picked image from the gallery
        clickText("Add photo")
        clickItem(1)
        assertEquals("android.intent.action.PICK", answerImagePick(activity).action)
        waitForText("Remove")
        (confirm.parent as View).performClick()
        waitUntil("the post on the server") { server.state { posts.any { it.comment == "Soundcheck photo" && it.media.size == 1 } } }
        waitUntil("the board again") { shownViews().filterIsInstance<UpdatesPostView>().isNotEmpty() }
        waitForText("Soundcheck photo")
    }

    @Test
    fun job7_videoOpensInThePlayerAndCloses() {
        TestServer.restart()
        launchApp()
        waitForText("New single out")
        shownViews().filterIsInstance<FeedView>().single().scrollToPosition(1); idle()
        postCell("Rehearsal clip").descendants().first { it is TextView && it.text == "▶" }.let { (it.parent as View).performClick() }
        val player = startNextActivity() as ExoPlayerActivity
        assertEquals("${server.url}/media/rehearsal.mp4", player.intent.getStringExtra("link"))
        val view = player.window.decorView.descendants().filterIsInstance<ExoPlayerView>().single()
        view.playerView!!.showController(); idle()
        player.findViewById<View>(ExoPlayerView.closeButtonId).performClick(); idle()
        assertTrue(player.isFinishing)
    }

    @Test
    fun job8_lockedPostLeadsToTheUnlockFlow() {
        TestServer.restart()
        launchApp()
        waitForText("New single out")
        shownViews().filterIsInstance<FeedView>().single().scrollToPosition(2); idle()
        val locked = lockedPostCell()
        assertTrue(visibleTexts().none { it.contains("Members only") })
        // the locked media starts the app's unlock flow: in-app purchase, whose spinner shows while it asks the store
        locked.descendants().filterIsInstance<ViewPager>().single().descendants().first { it.hasOnClickListeners() }.performClick()
        assertTrue(spinnerShown())
    }

    // Rules: a dismissed reply sends no reply id; a failed send keeps the text and says why; the mention picker
    // only shows while the cursor is in an @-word; a reused cell drops the earlier avatar; a rotation on this screen
    // recreates the activity.
    @Test
    fun commentRulesReplyDismissAndFailedSend() {
        TestServer.restart()
        val post = "New single out on Friday!"
        val activity = openComments(post)
        waitForText("Comment 14")
        val input = commentsView().inputView.inputEditText
        cell("Comment 14").descendants().first { it is TextView && it.text == "Reply" }.performClick(); idle()
        waitForText("Replying to FanOne")
        clickText("✕")
        assertTrue(visibleTexts().none { it.startsWith("Replying to") })
        assertFalse(commentsView().mentionPicker.isShown)
        type("hi @Te")
        assertTrue(commentsView().mentionPicker.isShown)
        type(" there")
        assertFalse(commentsView().mentionPicker.isShown)
        val send = commentsView().inputView.descendants().last { it is android.widget.ImageView }
        send.performClick()
        waitUntil("the sent comment") { chat(post).size == 15 }
        assertEquals("@FanOne hi @Te there", chat(post).first().body)
        assertEquals(null, chat(post).first().replyToId)
        // the chat is gone on the server: the send fails with its message, the text stays for another try
        server.state { chats.remove(posts.first { it.comment == post }.chatId) }
        waitUntil("the cleared input") { input.text.isNullOrEmpty() }
        tick(); type("lost words")
        send.performClick()
        waitForText("No such chat.")
        clickText("OK")
        assertEquals("lost words", input.text.toString())
        assertTrue(send.isEnabled && input.isEnabled)
        // a cell set up again for a comment without an avatar shows none, also when the earlier avatar loads late
        val reused = cells().first()
        reused.setupWithItem(MessageUIModel(1, "FanOne", null, "${server.url}/images/other-avatar.png", "now", "Hi", listOf()))
        reused.setupWithItem(MessageUIModel(2, "TestUser", null, null, "now", "Hi", listOf()))
        settle()
        assertEquals(null, reused.descendants().filterIsInstance<ImageView>().first().drawable)
        // a rotation recreates the activity: its fragments are restored, and the tab starts again at its feed
        activity.recreate()
        postCell(post)
    }

    // Rule: a post the server refuses shows its error and leaves the composer open with the Post button enabled again.
    @Test
    fun refusedPostKeepsComposerUsable() {
        openComposer()
        val confirm = shownViews().filterIsInstance<PostComposerConfirmButton>().single()
        shownViews().filterIsInstance<PostComposerView>().single().descendants().filterIsInstance<EditText>().single().setText("   ")
        idle()
        val count = server.state { posts.size }
        (confirm.parent as View).performClick()
        waitForText("Comment can't be blank")
        clickText("OK")
        assertTrue(confirm.isEnabled)
        waitForText("New Post")
        assertEquals(count, server.state { posts.size })
    }
}
