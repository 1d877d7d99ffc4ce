// The local stand-in of the app's backend: the state it holds in memory, its seed and the JSON it renders.
package com.jalverel.helpontour.server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class User(val id: Int, var email: String, var password: String, var username: String) {
    /** Profile fields by their JSON names (first_name, postal_code, country_code, bio, custom ones...). */
    val attributes = linkedMapOf<String, Any?>()
    var avatarUrl: String? = null
    var subscriber = false
    var emailVerified = false
    var verificationCode: String? = null
    var isArtist = false
    val pushTokens = linkedSetOf<String>()
    val blockedUserIds = linkedSetOf<Int>()
    val collectedTargets = mutableListOf<String>()
}

class Media(val imageUrl: String?, val videoUrl: String? = null, val width: Int = 400, val height: Int = 300)
class Post(val id: Int, val authorId: Int, val feedType: String, val comment: String, val media: List<Media>,
           val publishedAt: Date, val chatId: Int, val exclusive: Boolean = false, val featured: Boolean = false)
class Message(val id: Int, val chatId: Int, val authorId: Int, val body: String, val replyToId: Int?, val createdAt: Date)
class Like(val id: Int, val userId: Int, val postId: Int)
class Report(val reporterId: Int, val reportableId: Int, val reportableType: String)
class Event(val id: Int, val venue: String, val address: String, val information: String, val date: Date)
class Notification(val id: Int, val userId: Int, val title: String, val text: String, val sentAt: Date,
                   val type: String, val postId: Int? = null, val externalLink: String? = null)
class Livestream(val id: Int, val title: String, val chatId: Int, var ongoing: Boolean, val onlyForSubscribers: Boolean,
                 var viewersCount: Int, var finishedAt: Date? = null)
class Product(val id: Int, val googlePlayId: String)
class Country(val id: Int, val iso: String, val iso3: String, val name: String, val states: List<String>)

/** Everything the server knows. All access goes through the dispatcher, which holds the lock. */
class Store(val base: String) {
    private var nextId = 1
    fun newId() = nextId++
    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String, Int>()          // access token -> user id
    val refreshTokens = mutableMapOf<String, Int>()   // refresh token -> user id
    val legacyTokens = mutableMapOf<String, Int>()    // tokens of the app's older version (shawn_token)
    val posts = mutableListOf<Post>()
    val chats = mutableMapOf<Int, MutableList<Message>>()
    val likes = mutableListOf<Like>()
    val reports = mutableListOf<Report>()
    val events = mutableListOf<Event>()
    val notifications = mutableListOf<Notification>()
    val livestreams = mutableListOf<Livestream>()
    val products = mutableListOf<Product>()
    val countries = mutableListOf<Country>()
    val uploads = mutableMapOf<Int, ByteArray>()
    val receipts = mutableListOf<String>()

    fun user(id: Int?) = users.firstOrNull { it.id == id }
    fun userByToken(token: String?) = user(tokens[token])
    fun userByLogin(login: String) = users.firstOrNull { it.email.equals(login, true) || it.username.equals(login, true) }
    fun post(id: Int?) = posts.firstOrNull { it.id == id }

    fun issueTokens(u: User): Map<String, String> {
        val access = "at-" + java.util.UUID.randomUUID()
        val refresh = "rt-" + java.util.UUID.randomUUID()
        tokens[access] = u.id; refreshTokens[refresh] = u.id
        return mapOf("access_token" to access, "refresh_token" to refresh)
    }

    fun newVerificationCode(u: User): String {
        u.verificationCode = (100000 + java.util.Random().nextInt(900000)).toString()
        println("[server] email verification code for ${u.email}: ${u.verificationCode}")
        return u.verificationCode!!
    }

    fun addUser(email: String, password: String, username: String) = User(newId(), email, password, username).also { users += it }

    fun addPost(author: User, feedType: String, comment: String, media: List<Media> = emptyList(), exclusive: Boolean = false,
                featured: Boolean = false, at: Date = Date()) =
        Post(newId(), author.id, feedType, comment, media, at, newChat(), exclusive, featured).also { posts += it }

    fun newChat() = newId().also { chats[it] = mutableListOf() }

    fun addMessage(chatId: Int, author: User, body: String, replyToId: Int?, at: Date = Date()) =
        Message(newId(), chatId, author.id, body, replyToId, at).also { chats.getValue(chatId).add(0, it) }

    fun deleteUser(u: User) {
        users.remove(u)
        listOf(tokens, refreshTokens, legacyTokens).forEach { m -> m.values.removeAll { it == u.id } }
        posts.removeAll { it.authorId == u.id }
        chats.values.forEach { list -> list.removeAll { it.authorId == u.id } }
        likes.removeAll { it.userId == u.id }
        notifications.removeAll { it.userId == u.id }
    }

    /** Whether the viewer sees content of this author: not when the viewer blocked them. */
    fun visible(viewer: User?, authorId: Int) = viewer == null || authorId !in viewer.blockedUserIds

    // JSON

    fun date(d: Date?): String? = d?.let {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(it)
    }

    fun publicProfileUrl(u: User) = "$base/api/users/${u.id}/public_profile"

    fun userJson(u: User): MutableMap<String, Any?> = linkedMapOf<String, Any?>(
        "id" to u.id, "email" to u.email, "username" to u.username).apply {
        putAll(u.attributes)
        put("avatar_url", u.avatarUrl); put("subscriber", u.subscriber); put("can_use_test_mode", false)
        put("email_verified", u.emailVerified); put("public_profile_url", publicProfileUrl(u))
        put("profile_html_url", "$base/fans/users/${u.id}/profile")
    }

    fun authorJson(u: User?) = u?.let {
        mapOf("id" to it.id, "username" to it.username, "avatar_url" to it.avatarUrl,
            "badge_icon_url" to (if (it.isArtist) "$base/images/badge.png" else null), "public_profile_url" to publicProfileUrl(it))
    }

    fun publicUserJson(u: User) = mapOf("id" to u.id, "username" to u.username, "first_name" to u.attributes["first_name"],
        "bio" to u.attributes["bio"], "avatar_url" to u.avatarUrl,
        "verified_icon_url" to (if (u.isArtist) "$base/images/verified.png" else null),
        "instagram_url" to u.attributes["instagram_url"], "facebook_url" to u.attributes["facebook_url"],
        "twitter_url" to u.attributes["twitter_url"])

    fun chatJson(chatId: Int) = mapOf("id" to chatId, "messages_url" to "$base/api/chats/$chatId/messages",
        "usernames_url" to "$base/api/chats/$chatId/usernames", "messages_count" to chats[chatId].orEmpty().size)

    /** Places of the http(s) links in a text, as {url, start, length}. */
    fun urlsIn(text: String) = Regex("https?://\\S+").findAll(text).map {
        mapOf("url" to it.value, "start" to it.range.first, "length" to it.value.length) }.toList()

    fun postJson(p: Post, viewer: User?): Map<String, Any?> {
        val locked = p.exclusive && viewer?.subscriber != true && viewer?.id != p.authorId
        return linkedMapOf("id" to p.id,
            "media" to (if (locked) emptyList() else p.media.map {
                mapOf("image_url" to it.imageUrl, "video_url" to it.videoUrl, "image_width" to it.width, "image_height" to it.height) }),
            "livestream" to false, "comment" to (if (locked) null else p.comment), "featured" to p.featured,
            "locked" to locked, "locked_image_url" to (if (locked) "$base/images/locked-${p.id}.png" else null),
            "locked_text_image" to (if (locked) mapOf("image_url" to "$base/images/locked-text.png", "image_width" to 600, "image_height" to 200) else null),
            "exclusive" to p.exclusive, "likes_count" to likes.count { it.postId == p.id }, "published_at" to date(p.publishedAt),
            "author" to authorJson(user(p.authorId)), "chat" to chatJson(p.chatId),
            "urls_in_comment" to (if (locked) emptyList() else urlsIn(p.comment)))
    }

    fun messageJson(m: Message): Map<String, Any?> {
        val mentions = Regex("@(\\w+)").findAll(m.body).mapNotNull { r ->
            users.firstOrNull { it.username.equals(r.groupValues[1], true) }?.let {
                mapOf("username" to it.username, "start" to r.range.first, "length" to r.value.length,
                    "public_profile_url" to publicProfileUrl(it)) } }.toList()
        return linkedMapOf("id" to m.id, "body" to m.body, "created_at" to date(m.createdAt), "author" to authorJson(user(m.authorId)),
            "reply_to_message_id" to m.replyToId, "urls_in_body" to urlsIn(m.body), "mentions" to mentions)
    }

    fun likeJson(l: Like) = mapOf("id" to l.id, "likable_id" to l.postId, "likable_type" to "post")

    fun eventJson(e: Event) = mapOf("id" to e.id, "venue" to e.venue, "address" to e.address, "information" to e.information,
        "event_date" to date(e.date), "event_html_link" to "$base/events/${e.id}",
        "links" to listOf(mapOf("name" to "Tickets", "url" to "$base/events/${e.id}/tickets"),
            mapOf("name" to "Presale", "url" to "$base/events/${e.id}/presale_code?turbolink=01d9917a52d40d8bf04082a30d5d9ed3")))

    /** A notification with its deep link (type, post_id, external_link, tracking_info), as in a push. */
    fun notificationJson(n: Notification) = mapOf("id" to n.id, "title" to n.title, "text" to n.text, "sent_at" to date(n.sentAt),
        "type" to n.type, "post_id" to n.postId, "external_link" to n.externalLink, "tracking_info" to "notification-${n.id}")

    fun livestreamJson(l: Livestream) = mapOf("id" to l.id, "title" to l.title,
        "live_status_title" to (if (l.ongoing) "LIVE" else "Ended"), "playback_url" to "$base/media/live-${l.id}.m3u8",
        "ongoing" to l.ongoing, "only_for_subscribers" to l.onlyForSubscribers, "finished_at" to date(l.finishedAt), "chat" to chatJson(l.chatId))

    fun countryJson(c: Country) = mapOf("id" to c.id, "iso" to c.iso, "iso3" to c.iso3, "iso_name" to c.name.uppercase(),
        "name" to c.name, "states_required" to c.states.isNotEmpty())

    fun stateJson(c: Country, i: Int) = mapOf("id" to c.id * 100 + i, "name" to c.states[i], "abbr" to c.states[i].take(2).uppercase(),
        "country_id" to c.id)

    // Seed

    fun seed(): Store {
        val now = System.currentTimeMillis()
        fun ago(hours: Int) = Date(now - hours * 3600_000L)
        fun img(name: String) = Media("$base/images/$name.png")
        val artist = addUser("artist@helpontour.local", "artist-password", "TheArtist").apply {
            isArtist = true; subscriber = true; emailVerified = true; avatarUrl = "$base/images/artist-avatar.png"
            attributes += mapOf("first_name" to "The Artist", "bio" to "Songs, tours and news.",
                "instagram_url" to "$base/social/instagram", "twitter_url" to "$base/social/twitter", "country_code" to "US")
        }
        val fan = addUser("fan@helpontour.local", "fan-password", "FanOne").apply {
            emailVerified = true; avatarUrl = "$base/images/fan-avatar.png"
            attributes += mapOf("first_name" to "Fan", "postal_code" to "10001", "country_code" to "US", "bio" to "Front row, always.")
        }
        val test = addUser("test@helpontour.local", "password123", "TestUser").apply {
            emailVerified = true; attributes += mapOf("first_name" to "Test", "postal_code" to "SW1A 1AA", "country_code" to "GB")
        }
        legacyTokens["legacy-token-test"] = test.id
        addPost(artist, "artist_updates", "New single out on Friday!", listOf(img("single-cover")), featured = true, at = ago(2))
        addPost(artist, "artist_updates", "Rehearsal clip: watch it here", listOf(Media("$base/images/video-still.png", "$base/media/rehearsal.mp4")), at = ago(20))
        addPost(artist, "artist_updates", "Members only: the unreleased demo", listOf(img("demo")), exclusive = true, at = ago(30))
        addPost(artist, "artist_updates", "Tour dates are up, see https://tickets.helpontour.local/tour", at = ago(50))
        addPost(artist, "artist_updates", "Studio day", listOf(img("studio-1"), img("studio-2")), at = ago(80))
        for (i in 1..12) addPost(artist, "artist_updates", "Throwback #$i", listOf(img("throwback-$i")), at = ago(100 + i * 24))
        val board = addPost(fan, "community", "Who is going to the Berlin show?", at = ago(3))
        addPost(fan, "community", "My setlist wish list", listOf(img("setlist")), at = ago(26))
        addPost(test, "community", "Hello from London", at = ago(40))
        addMessage(board.chatId, fan, "I have two tickets already", null, ago(3))
        val q = addMessage(board.chatId, test, "Me too, see you there @FanOne", null, ago(2))
        addMessage(board.chatId, fan, "Great!", q.id, ago(1))
        for (i in 1..14) addMessage(posts.first().chatId, if (i % 2 == 0) fan else test, "Comment $i", null, Date(now - (15 - i) * 60_000L))
        val cities = listOf("Berlin" to "Columbiahalle, Columbiadamm 13", "London" to "O2 Forum, Highgate Road 9",
            "Paris" to "La Cigale, Boulevard de Rochechouart 120", "New York" to "Terminal 5, West 56th Street 610")
        cities.forEachIndexed { i, (city, place) ->
            events += Event(newId(), place.substringBefore(","), "${place.substringAfter(", ")}, $city", "Doors at 7pm.", Date(now + (i + 1) * 7 * 86400_000L))
        }
        events += Event(newId(), "Paradiso", "Weteringschans 6, Amsterdam", "Sold out.", Date(now - 30 * 86400_000L))
        for (u in listOf(fan, test)) {
            notifications += Notification(newId(), u.id, "New post", "The Artist posted: New single out on Friday!", ago(2), "feed_post", posts.first().id)
            notifications += Notification(newId(), u.id, "Tour", "New tour dates were announced", ago(5), "tour_dates")
            notifications += Notification(newId(), u.id, "Shop", "Merch is back in stock", ago(9), "external_link", externalLink = "$base/shop")
        }
        livestreams += Livestream(newId(), "Live from the studio", newChat(), true, false, 42)
        addMessage(livestreams[0].chatId, fan, "Hello from the chat!", null)
        products += Product(newId(), "membership_monthly")
        products += Product(newId(), "membership_yearly")
        countries += Country(newId(), "US", "USA", "United States", listOf("California", "New York", "Texas"))
        countries += Country(newId(), "GB", "GBR", "United Kingdom", emptyList())
        countries += Country(newId(), "DE", "DEU", "Germany", emptyList())
        countries += Country(newId(), "FR", "FRA", "France", emptyList())
        countries += Country(newId(), "CA", "CAN", "Canada", listOf("Ontario", "Quebec"))
        return this
    }
}
