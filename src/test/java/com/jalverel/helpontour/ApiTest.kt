// The network and data layer (issue 5): requests against the local server deliver their results on the main looper,
// store what they load as the app stores it, and turn error statuses into the ApiError the app shows; then the rules
// of the stores, the posts paging and the comments service that the screens rest on.
package com.jalverel.helpontour

import android.os.Looper
import android.webkit.CookieManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.jalverel.helpontour.API.ApiDetailedError
import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.ApiUnauthorizedError
import com.jalverel.helpontour.API.ApiUnknownError
import com.jalverel.helpontour.API.NetworkService
import com.jalverel.helpontour.API.Requests.PostsRequest
import com.jalverel.helpontour.API.Requests.PostsRequestInterface
import com.jalverel.helpontour.API.Requests.SignInRequest
import com.jalverel.helpontour.API.Requests.SignInRequestInterface
import com.jalverel.helpontour.API.Requests.SignUpRequest
import com.jalverel.helpontour.API.Requests.SignUpRequestInterface
import com.jalverel.helpontour.API.Requests.UserMeRequest
import com.jalverel.helpontour.API.Requests.UserMeRequestInterface
import com.jalverel.helpontour.Data.CredentialsStore
import com.jalverel.helpontour.Data.InMemoryMessagesStore
import com.jalverel.helpontour.Data.PreferencesRepository
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Models.Message
import com.jalverel.helpontour.Models.Post
import com.jalverel.helpontour.Models.Tokens
import com.jalverel.helpontour.Models.User
import com.jalverel.helpontour.Modules.comments.CommentsService
import com.jalverel.helpontour.Modules.comments.CommentsServiceListener
import com.jalverel.helpontour.support.TestServer
import com.jalverel.helpontour.support.launchApp
import com.jalverel.helpontour.support.settle
import com.jalverel.helpontour.support.waitUntil
import com.vinted.actioncable.client.kotlin.ActionCable
import com.vinted.actioncable.client.kotlin.Channel
import com.vinted.actioncable.client.kotlin.Consumer
import com.vinted.actioncable.client.kotlin.Subscription
import io.sentry.Sentry
import io.sentry.SentryOptions
import okhttp3.Headers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URI

/**
 * Runs under Robolectric against the shared local TestServer; tests that use the server restart it
 * first to get fresh state.
 */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    /**
     * Read through a getter so each access sees the instance created by the latest
     * TestServer.restart.
     */
    private val server get() = TestServer.server

    /** Starts a request and runs the main looper until its result arrives, which must come on the main looper. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> await(what: String, start: (done: (T) -> Unit) -> Unit): T {
        // A private sentinel separates "no result yet" from a real null result, since a success
        // may deliver a null user.
        val none = Any()
        var result: Any? = none
        // If the callback runs off the main looper, the assertion throws before result is set, so
        // the wait times out instead of passing.
        start { assertSame("$what: result off the main looper", Looper.getMainLooper(), Looper.myLooper()); result = it }
        waitUntil(what) { result !== none }
        // The cast is unchecked. Callers that may get either a value or an ApiError use Any? and
        // test the type themselves.
        return result as T
    }

    /**
     * Returns the User (possibly null) on success or the ApiError on failure.
     */
    private fun userMe(request: UserMeRequest): Any? = await("current user") { done ->
        request.execute(object : UserMeRequestInterface.Completion {
            override fun success(user: User?, headers: Headers) = done(user)
            override fun failure(error: ApiError) = done(error)
        })
    }

    @Test
    fun currentUserIsStoredWithItsSessionCookie() {
        TestServer.restart()
        launchApp("test@helpontour.local")
        // The server-side rename happens after launch, so the expected name can come only from a
        // fresh fetch.
        server.state { userByLogin("test@helpontour.local")!!.username = "renamed_fan" }
        // Any failure aborts the test with the error's description; success must also update
        // App.userRepository.
        val user = await<User?>("user update") { done -> App.updateCurrentUserService.update({ done(it) }, { throw AssertionError(it.description) }) }
        assertEquals("renamed_fan", user!!.username)
        assertEquals("renamed_fan", App.userRepository.user!!.username)
        // The server's session cookie must be kept in the WebView CookieManager under the API base
        // URL.
        assertTrue(CookieManager.getInstance().getCookie(AppConfig.shared.apiBaseUrl).orEmpty().contains("_helpontour_session="))

        // A current user that cannot be read is reported to the crash services without its session cookie.
        val reported = mutableListOf<String>()
        // Sentry points at a closed local port. beforeSend records each event's message and
        // returns null, so nothing is sent.
        Sentry.init { it.dsn = "http://key@127.0.0.1:1/1"; it.beforeSend = SentryOptions.BeforeSendCallback { event, _ -> reported += event.message!!.message!!; null } }
        // Stores a map where the app reads a postal code. The ApiUnknownError below shows the user
        // response no longer decodes.
        server.state { userByLogin("test@helpontour.local")!!.attributes["postal_code"] = mapOf("code" to 1) }
        settle()
        assertTrue(userMe(UserMeRequest()) is ApiUnknownError)
        // Exactly one report is expected; it names the content-type header but must not contain
        // the session cookie.
        assertTrue(reported.single().contains("content-type"))
        assertFalse(reported.single().contains("_helpontour_session"))
    }

    @Test
    fun errorStatusesBecomeTheApiErrorsShown() {
        TestServer.restart()
        launchApp(null)
        // The user count is taken so the rejected sign-up can be shown to create no user.
        val users = server.state { this.users.size }
        val unauthorized = await<Any?>("sign in") { done ->
            SignInRequest().execute("test@helpontour.local", "wrong-password", object : SignInRequestInterface.Completion {
                override fun success(tokens: Tokens?) = done(tokens)
                override fun failure(error: ApiError) = done(error)
            })
        }
        // A wrong password maps to ApiUnauthorizedError, whose description is the app's string
        // resource.
        assertEquals(App.context.getString(R.string.api_unauthorized_error), (unauthorized as ApiUnauthorizedError).description)

        val detailed = await<Any?>("sign up") { done ->
            SignUpRequest().execute("new_fan", "fan@helpontour.local", "secret-password", "GB", "N1 9GU", null, false, null, null,
                object : SignUpRequestInterface.Completion {
                    override fun success(user: User?) = done(user)
                    override fun failure(error: ApiError) = done(error)
                })
        }
        // The per-key message exists for "email" but not "username". The description joins the
        // capitalised key and its message: "Email" + " has already been taken".
        assertEquals("has already been taken", (detailed as ApiDetailedError).errorMessage.errorForKey("email"))
        assertNull(detailed.errorMessage.errorForKey("username"))
        assertEquals("Email has already been taken", detailed.description)
        assertEquals(users, server.state { this.users.size })

        // The NetworkService targets a closed port, so the connection failure becomes an
        // ApiUnknownError with the generic "Something went wrong" text.
        val down = userMe(UserMeRequest(NetworkService("http://127.0.0.1:1", App.credentialsStore, null)))
        assertTrue(down is ApiUnknownError)
        assertTrue((down as ApiError).description!!.startsWith("Something went wrong"))
    }

    @Test
    fun credentialsStoreAnnouncesOnlySignInAndSignOut() {
        // resetBeforeTest starts from empty stored tokens.
        val store = CredentialsStore(PreferencesRepository()).apply { resetBeforeTest() }
        val heard = mutableListOf<String>()
        store.addObserver { _, note -> heard += "${note.javaClass.simpleName}:${store.token}" }
        store.setTokens("a1", "r1")
        // A second setTokens while signed in announces nothing. The first note sees token a1, so
        // observers run after the tokens are stored.
        store.setTokens("a2", "r2")
        assertEquals(listOf("DidSignInNotification:a1"), heard)
        store.reset()
        // A reset while already signed out is silent. WillSignOut seeing a2 shows observers run
        // before the tokens are cleared.
        store.reset()
        assertEquals(listOf("DidSignInNotification:a1", "WillSignOutNotification:a2"), heard)
        assertTrue(!store.isSignedIn() && store.token == null && store.refreshToken == null)
    }

    @Test
    fun userRepositoryNotifiesOnlyRealChanges() {
        val repository = UserRepository(PreferencesRepository()).apply { resetBeforeTest() }
        val heard = mutableListOf<String>()
        repository.addObserver { _, note -> heard += "${note.javaClass.simpleName}:${repository.user?.username}" }
        // Every user gets id 7, so the repository sees the same user with different content.
        fun user(name: String) = User(7).apply { username = name }
        repository.user = user("first")
        // A second user built the same way is not announced; a new name on the same id is an
        // update. Clearing to null is announced while the old user is still readable ("second").
        repository.user = user("first")
        repository.user = user("second")
        repository.user = null
        assertEquals(listOf("DidSetNotification:first", "DidUpdateNotification:second", "WillClearNotification:second"), heard)
        assertNull(repository.user)
    }

    @Test
    fun postsPagesFollowTheLinkHeader() {
        TestServer.restart()
        launchApp("test@helpontour.local")
        // Bundles the three values the completion delivers.
        class Page(val posts: List<Post>, val next: String?, val likes: String?)
        fun load(url: String) = await<Page>("posts of $url") { done ->
            PostsRequest().loadPosts(url, object : PostsRequestInterface.Completion {
                override fun success(posts: Array<Post>?, nextPageLink: String?, likesLink: String?) = done(Page(posts!!.toList(), nextPageLink, likesLink))
                override fun failure(error: ApiError) = throw AssertionError(error.description)
            })
        }
        val first = load("/api/posts?size=10")
        assertEquals(10, first.posts.size)
        // The next link comes back absolute and adds page=2 to the query.
        assertEquals("${server.url}/api/posts?size=10&page=2", first.next)
        // The likes link lists the page's post ids joined by dots.
        assertEquals("${server.url}/api/likes?post_ids=${first.posts.joinToString(".") { "${it.id}" }}", first.likes)
        val last = load(first.next!!)
        // The second page holds the rest of the artist_updates posts, and no third page follows,
        // so the test expects 11 to 20 of them.
        assertEquals(server.state { posts.count { it.feedType == "artist_updates" } } - 10, last.posts.size)
        assertNull(last.next)

        // After credentials are dropped, the next link is unchanged but no likes link is given.
        // The path without a leading slash resolves to the same URL.
        App.credentialsStore.resetBeforeTest()
        val signedOut = load("api/posts?size=10")
        assertEquals(first.next, signedOut.next)
        assertNull(signedOut.likes)
    }

    /** The service with a subscription of a consumer of its own, never connected: the test hands it each broadcast
     *  as ActionCable does (the parsed "message" of the server's JSON). */
    private fun commentsService(chatId: Int, userId: Int?, pageSize: Int = 10): Pair<CommentsService, Subscription> {
        // The consumer is never connected, so only broadcasts the test hands to onReceived reach
        // the service.
        val subscription = ActionCable.createConsumer(URI(server.url.replace("http", "ws") + "/cable"), Consumer.Options())
            .subscriptions.create(Channel("MessagesChannel", mapOf("chat_id" to chatId)))
        // An in-memory message store gives each service an empty start.
        return CommentsService("${server.url}/api/chats/$chatId/messages", null, subscription, InMemoryMessagesStore(), userId, pageSize) to subscription
    }

    /**
     * Reads a null message list as empty.
     */
    private fun CommentsService.bodies() = getMessages().orEmpty().map { it.body }

    @Test
    fun commentsPagesAppendOlderMessagesOnce() {
        TestServer.restart()
        launchApp("test@helpontour.local")
        val service = commentsService(server.state { posts.first().chatId }, null, pageSize = 5).first
        service.reloadHistory()
        waitUntil("first page") { service.getMessages() != null }
        // Newest first: the chat holds Comment 1 to 14, so a page of 5 shows 14 down to 10.
        assertEquals((14 downTo 10).map { "Comment $it" }, service.bodies())
        assertTrue(service.isNextPageAvailable)
        // A second request for the same page answers after the first has moved on: it is dropped.
        service.loadNextPage()
        service.loadNextPage()
        // Waits for at least 10 because a second page of 5 is expected. A duplicated page would
        // grow the list beyond 14 by the end.
        waitUntil("second page") { service.bodies().size >= 10 }
        service.loadNextPage()
        waitUntil("last page") { !service.isNextPageAvailable }
        // All 14 in order, each exactly once.
        assertEquals((14 downTo 1).map { "Comment $it" }, service.bodies())
    }

    @Test
    fun ownCommentIsNotDuplicatedByItsBroadcast() {
        TestServer.restart()
        launchApp("test@helpontour.local")
        val chatId = server.state { posts.first().chatId }
        val me = server.state { userByLogin("test@helpontour.local")!!.id }
        val (service, subscription) = commentsService(chatId, me)
        // Observation starts before history loads, so broadcasts reach the service.
        service.startToObserveMessageChanges()
        service.reloadHistory()
        waitUntil("history") { service.getMessages() != null }
        // Builds the server's JSON for the stored message, turns it into a JsonElement through
        // Gson, and calls the subscription's onReceived directly.
        fun broadcast(body: String) = server.state { messageJson(chats.getValue(chatId).first { it.body == body }) }
            .let { subscription.onReceived!!(JsonParser.parseString(Gson().toJson(it))) }
        // Polls with sleeps and never runs the main looper, so callbacks queued there stay
        // pending.
        fun waitWithoutLooper(what: String, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!condition()) { assertTrue("$what did not happen", System.currentTimeMillis() < end); Thread.sleep(10) }
        }

        var sent = 0
        service.sendMessage("", null, { sent++ }, { throw AssertionError(it?.description) })
        // An empty body reports success before any looper run, and the chat stays at 14 messages:
        // nothing was posted.
        assertEquals(1, sent)
        assertEquals(14, server.state { chats.getValue(chatId).size })

        // The broadcast comes while the post's own answer waits for the main looper, where both are handled.
        service.sendMessage("See you there", null, { sent++ }, { throw AssertionError(it?.description) })
        // The server has stored the message while the service's answer is still queued on the main
        // looper.
        waitWithoutLooper("the post") { server.state { chats.getValue(chatId).size } == 15 }
        broadcast("See you there")
        // Both the queued answer and the broadcast of the same message are handled before this
        // holds.
        waitUntil("the broadcast and the answer") { "See you there" in service.bodies() && sent == 2 }
        // The answer comes first, then the broadcast of the same message; another user's message still gets in.
        service.sendMessage("Second", null, { sent++ }, { throw AssertionError(it?.description) })
        // Here the answer is handled before its broadcast arrives, the reverse of the previous
        // case.
        waitUntil("the second answer") { sent == 3 }
        broadcast("Second")
        // A message from another user is added on the server and then broadcast.
        server.state { addMessage(chatId, userByLogin("fan@helpontour.local")!!, "Hi all", null) }
        val listenedOn = mutableListOf<Thread>()
        // The listener is set late, so only the last broadcast's change is recorded.
        service.listener = object : CommentsServiceListener {
            override fun nextPageAvailabilityChanged() {}
            override fun commentsChanged(messages: List<Message>?) { listenedOn += Thread.currentThread() }
            override fun loadMessagesFailed(error: ApiError) {}
        }
        broadcast("Hi all")
        waitUntil("the other user's broadcast") { "Hi all" in service.bodies() }
        // The listener was called exactly once, on the main looper's thread.
        assertEquals(listOf(Looper.getMainLooper().thread), listenedOn)
        assertEquals(listOf("Hi all", "Second", "See you there", "Comment 14"), service.bodies().take(4))
        // "Second" is listed once even though both its answer and its broadcast arrived.
        assertEquals(1, service.bodies().count { it == "Second" })
    }
}
