// The local stand-in of the app's backend: an HTTP + WebSocket server (okhttp's MockWebServer with a Dispatcher) on
// 127.0.0.1 that serves the app configuration, the config archive, the REST API, HTML pages and ActionCable,
// with its state in memory (Store). Start it with main() or LocalServer().start().
package com.jalverel.helpontour.server

import com.google.gson.GsonBuilder
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.util.Base64
import java.util.logging.Level
import java.util.logging.Logger

/** Starts the server and keeps running. The port: the first argument, else -Dhelpontour.server.port, else
 *  the HELPONTOUR_SERVER_PORT environment variable, else 8237 (the port of R.string.app_config_url).
 *  -Dhelpontour.server.tabs=updates,join-web,shop-web,profile picks the tab bar (4 tabs at most). */
fun main(args: Array<String>) {
    val server = LocalServer(args.firstOrNull()?.toIntOrNull() ?: LocalServer.defaultPort()).start()
    System.getProperty("helpontour.server.tabs")?.let { server.tabs = it.split(",") }
    println("Local server on ${server.url} (app configuration: ${server.url}/app_configuration.json)")
    println("Users: test@helpontour.local / password123, fan@helpontour.local / fan-password, artist@helpontour.local / artist-password")
    Thread.currentThread().join()
}

class LocalServer(val port: Int = defaultPort()) {
    companion object {
        fun defaultPort() = (System.getProperty("helpontour.server.port") ?: System.getenv("HELPONTOUR_SERVER_PORT"))?.toIntOrNull() ?: 8237
    }

    val url = "http://127.0.0.1:$port"
    val store = Store(url).seed()
    val cable = Cable(store)
    private val web = MockWebServer()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val routes = mutableListOf<Pair<Regex, Call.(List<String>) -> MockResponse>>()
    private val archives = mutableMapOf<List<String>, ByteArray>()

    /** The tab types of the served config (4 at most); a change gives a new config_url, so the app reloads it. */
    @Volatile var tabs = ConfigArchive.defaultTabs
    /** The served subscription_method: "in_app_purchase" or "web_store". */
    @Volatile var subscriptionMethod = "in_app_purchase"

    /** The event screen type of the served config: native, or turbolinks (the event's web page). */
    @Volatile var eventType = "native"
    /** The private profile type of the served config: native, or turbolinks (the profile's web page). */
    @Volatile var profileType = "native"

    fun start(): LocalServer {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(store) { handle(Call(request)) }
        }
        web.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    fun stop() { cable.stop(); web.shutdown() }

    /** The number of requests received so far. */
    val requestCount get() = web.requestCount

    /** Reads or changes the state under the server's lock, e.g. `server.state { likes.size }`. */
    fun <T> state(block: Store.() -> T): T = synchronized(store) { store.block() }

    // Requests and answers

    inner class Call(val request: RecordedRequest) {
        val method: String = request.method
        val httpUrl: HttpUrl = HttpUrl.get("http://localhost" + request.path)
        val path = httpUrl.pathSegments().filter { it.isNotEmpty() }.joinToString("/")
        val bytes: ByteArray = request.body.clone().readByteArray()
        val body: Map<*, *> by lazy { runCatching { gson.fromJson(String(bytes), Map::class.java) }.getOrNull() ?: emptyMap<Any, Any>() }
        val token = request.getHeader("Authorization")?.removePrefix("Bearer")?.trim()
        val user get() = store.userByToken(token)
        val cookieUser get() = store.userByToken(Regex("_helpontour_session=([^;]+)").find(request.getHeader("Cookie") ?: "")?.groupValues?.get(1))
        fun query(name: String): String? = httpUrl.queryParameter(name)
        fun obj(key: String) = body[key] as? Map<*, *> ?: emptyMap<Any, Any>()
        fun me() = user ?: throw Halt(error(401, "unauthorized", "You need to sign in."))
        fun own(id: String) = me().also { if (it.id != id.toInt()) throw Halt(error(403, "forbidden", "Not allowed.")) }
        /** Form parts of a multipart (form-data or mixed) body, by name. */
        val parts: Map<String, ByteArray> by lazy {
            val boundary = Regex("boundary=\"?([^\";]+)").find(request.getHeader("Content-Type") ?: "")?.groupValues?.get(1)
            if (boundary == null) emptyMap() else String(bytes, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
                val split = part.indexOf("\r\n\r\n")
                val name = Regex("name=\"([^\"]*)\"").find(part.substring(0, maxOf(split, 0)))?.groupValues?.get(1)
                if (split < 0 || name == null) null else name to part.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            }.toMap()
        }
    }

    class Halt(val response: MockResponse) : Exception()

    private fun handle(call: Call): MockResponse = try {
        val key = "${call.method} ${call.path}"
        routes.firstNotNullOfOrNull { (regex, handler) -> regex.matchEntire(key)?.let { call.handler(it.groupValues.drop(1)) } }
            ?: error(404, "not_found", "Nothing at ${call.method} /${call.path}.")
    } catch (halt: Halt) {
        halt.response
    }

    private fun on(pattern: String, handler: Call.(List<String>) -> MockResponse) { routes += Regex(pattern) to handler }

    fun json(body: Any?, code: Int = 200): MockResponse = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setHeader("Cache-Control", "no-store").setBody(gson.toJson(body))

    fun error(code: Int, error: String, description: String) = json(mapOf("error" to error, "error_description" to description), code)
        .setHeader("X-237-DISABLE-AUTO-RETRY", "true")

    /** 422 with field errors, {"errors":{"field":["msg"]},"error_description":"Field msg"}. */
    private fun invalid(errors: Map<String, List<String>>) = json(mapOf("errors" to errors, "error_description" to
        errors.entries.joinToString(". ") { (k, v) -> if (k == "base") v.joinToString(", ") else k.replace('_', ' ').replaceFirstChar { it.uppercase() } + " " + v.joinToString(", ") }), 422)

    private fun check(vararg errors: Pair<String, String?>) {
        val found = errors.filter { it.second != null }.groupBy({ it.first }, { it.second!! })
        if (found.isNotEmpty()) throw Halt(invalid(found))
    }

    private fun bytes(data: ByteArray, type: String) = MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(data))
    private fun html(title: String, content: String, code: Int = 200) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "text/html; charset=utf-8").setHeader("Cache-Control", "no-store")
        .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
            "<title>$title</title></head><body><h1>$title</h1>$content</body></html>")
    private fun esc(s: Any?) = s.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
    private fun enc(s: String) = java.net.URLEncoder.encode(s, "UTF-8")

    // Validation rules shared by sign up and profile changes
    private fun usernameError(name: String?, self: User?) = when {
        name.isNullOrBlank() -> "can't be blank"
        !name.matches(Regex("[A-Za-z0-9_.]{3,30}")) -> "must be 3 to 30 letters, digits, dots or underscores"
        store.users.any { it != self && it.username.equals(name, true) } -> "has already been taken"
        else -> null
    }
    private fun emailError(email: String?, self: User?) = when {
        email.isNullOrBlank() -> "can't be blank"
        !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) -> "is invalid"
        store.users.any { it != self && it.email.equals(email, true) } -> "has already been taken"
        else -> null
    }
    private fun passwordError(password: String?) = if ((password ?: "").length < 6) "is too short (minimum is 6 characters)" else null
    private fun phoneError(phone: Any?) = if (phone != null && !phone.toString().matches(Regex("\\+\\d{6,15}"))) "is invalid" else null

    init {
        // Configuration, archive, images
        on("GET app_configuration.json") { json(ConfigArchive.appConfiguration(url, url.replace("http", "ws") + "/cable", tabs, eventType, subscriptionMethod, profileType)) }
        on("GET config/\\w+\\.zip") { bytes(archives.getOrPut(tabs + eventType + profileType) { ConfigArchive.zip(url, tabs, eventType, profileType) }, "application/zip") }
        on("GET images/([\\w-]+)\\.png") { bytes(Png.image(it[0]), "image/png") }
        on("GET uploads/(\\d+)\\.\\w+") { store.uploads[it[0].toInt()]?.let { data -> bytes(data, "image/jpeg") } ?: error(404, "not_found", "No such file.") }
        on("GET cable") { MockResponse().withWebSocketUpgrade(cable.listener(user)) }

        // Sessions and users
        on("POST api/sessions") {
            val legacy = body["shawn_token"] as? String
            val u = if (legacy != null) store.user(store.legacyTokens[legacy])
                    else store.userByLogin(body["login"]?.toString() ?: "")?.takeIf { it.password == body["password"] }
            if (u == null) error(401, "invalid_grant", "Invalid email or password.") else json(store.issueTokens(u))
        }
        on("POST api/sessions/refresh") {
            store.user(store.refreshTokens.remove(body["refresh_token"]))?.let { json(store.issueTokens(it)) }
                ?: error(401, "invalid_grant", "The refresh token is invalid.")
        }
        on("POST api/users") {
            val p = obj("user")
            val (email, password, username) = listOf("email", "password", "username").map { p[it] as? String }
            check("username" to usernameError(username, null), "email" to emailError(email, null), "password" to passwordError(password),
                "country_code" to (if ((p["country_code"] as? String).isNullOrBlank()) "can't be blank" else null),
                "postal_code" to (if ((p["postal_code"] as? String).isNullOrBlank()) "can't be blank" else null),
                "phone_number" to phoneError(p["phone_number"]))
            val u = store.addUser(email!!, password!!, username!!)
            p.forEach { (k, v) -> if (k !in listOf("email", "password", "username") && v != null) u.attributes[k.toString()] = v }
            store.newVerificationCode(u)
            json(store.userJson(u) + ("authentication" to store.issueTokens(u)), 201)
        }
        on("GET api/users/me") {
            json(store.userJson(me())).addHeader("Set-Cookie", "_helpontour_session=$token; Path=/; HttpOnly")
        }
        on("(?:PATCH|PUT) api/users/(\\d+)") {
            val u = own(it[0])
            val p = obj("user").filterValues { v -> v != null }
            if ("username" in p) check("username" to usernameError(p["username"] as? String, u))
            if ("postal_code" in p) check("postal_code" to if ((p["postal_code"] as? String).isNullOrBlank()) "can't be blank" else null)
            check("phone_number" to phoneError(p["phone_number"]))
            p.forEach { (k, v) -> if (k == "username") u.username = v.toString() else if (k !in listOf("email", "password", "id")) u.attributes[k.toString()] = v }
            // The phone is removed when both of its fields are sent as null.
            val raw = obj("user")
            if (raw.containsKey("phone_number") && raw["phone_number"] == null && raw["phone_number_country_code"] == null) {
                u.attributes.remove("phone_number"); u.attributes.remove("phone_number_country_code")
            }
            json(store.userJson(u))
        }
        on("(?:PATCH|PUT) api/users/(\\d+)/avatar") {
            val u = own(it[0])
            val image = parts["user[avatar]"] ?: throw Halt(invalid(mapOf("avatar" to listOf("can't be blank"))))
            val id = store.newId()
            store.uploads[id] = image
            u.avatarUrl = "$url/uploads/$id.jpg"
            json(store.userJson(u))
        }
        on("PATCH api/users/(\\d+)/email") {
            val u = own(it[0])
            val email = obj("user")["email"] as? String
            check("email" to emailError(email, u))
            if (!email.equals(u.email, true)) { u.email = email!!; u.emailVerified = false; store.newVerificationCode(u) }
            json(store.userJson(u))
        }
        on("PATCH api/users/(\\d+)/password") {
            val u = own(it[0])
            val p = obj("user")
            check("old_password" to (if (p["old_password"] != u.password) "is incorrect" else null),
                "password" to passwordError(p["password"] as? String),
                "password_confirmation" to (if (p["password_confirmation"] != p["password"]) "doesn't match Password" else null))
            u.password = p["password"] as String
            json(store.userJson(u))
        }
        on("PATCH api/users/(\\d+)/generate_email_verification_code") { store.newVerificationCode(own(it[0])); json(mapOf<String, Any>()) }
        on("PATCH api/users/(\\d+)/verify_email") {
            val u = own(it[0])
            check("code" to if (u.verificationCode == null || body["code"]?.toString()?.trim() != u.verificationCode) "is invalid" else null)
            u.emailVerified = true; u.verificationCode = null
            json(store.userJson(u))
        }
        on("DELETE api/users/(\\d+)") { store.deleteUser(own(it[0])); json(mapOf<String, Any>()) }
        on("POST api/users/(\\d+)/push_tokens") {
            val token = obj("push_token")["token"] as? String
            check("token" to if (token.isNullOrBlank()) "can't be blank" else null)
            own(it[0]).pushTokens += token!!
            json(mapOf("token" to token), 201)
        }
        on("DELETE api/users/(\\d+)/push_tokens") { own(it[0]).pushTokens.remove(obj("push_token")["token"]); json(mapOf<String, Any>()) }
        on("GET api/users/(\\d+)/notifications") {
            val u = own(it[0])
            json(store.notifications.filter { n -> n.userId == u.id }.sortedByDescending { n -> n.sentAt }.map(store::notificationJson))
        }
        on("GET api/users/(\\d+)/public_profile") { store.user(it[0].toInt())?.let { u -> json(store.publicUserJson(u)) } ?: error(404, "not_found", "No such user.") }

        // Feed, posts, likes, reports, blocks
        on("GET api/posts_sections") {
            json(listOf(mapOf("title" to "Newest", "url" to "$url/api/posts?size=10&feed_type=community"),
                mapOf("title" to "Most liked", "url" to "$url/api/posts?size=10&feed_type=community&order=likes")))
        }
        on("GET api/posts") {
            val viewer = user
            val feed = query("feed_type") ?: "artist_updates"
            val size = query("size")?.toIntOrNull() ?: 10
            val page = query("page")?.toIntOrNull() ?: 1
            val all = store.posts.filter { p -> p.feedType == feed && store.visible(viewer, p.authorId) }
                .sortedByDescending { p -> if (query("order") == "likes") store.likes.count { l -> l.postId == p.id }.toLong() * 1_000_000_000_000 + p.publishedAt.time else p.publishedAt.time }
            val shown = all.drop((page - 1) * size).take(size)
            val links = mutableListOf<String>()
            if (all.size > page * size) links += "<${httpUrl.newBuilder().scheme("http").host("127.0.0.1").port(port).setQueryParameter("page", "${page + 1}").build()}>; rel=\"next\""
            if (viewer != null) links += "<$url/api/likes?post_ids=${shown.joinToString(".") { p -> "${p.id}" }}>; rel=\"related\"; name=\"likes\""
            json(shown.map { p -> store.postJson(p, viewer) }).apply { if (links.isNotEmpty()) setHeader("Link", links.joinToString(", ")) }
        }
        on("POST api/posts") {
            val u = me()
            fun field(name: String) = (parts[name]?.toString(Charsets.UTF_8) ?: obj("post")[name.removePrefix("post[").removeSuffix("]")]?.toString())
            val comment = field("post[comment]")?.trim() ?: ""
            val image = parts["post[media_attributes][0][image]"]
            val feed = field("post[feed_type]") ?: "community"
            if (feed != "community" && !u.isArtist) throw Halt(error(403, "forbidden", "Only the artist posts there."))
            check("comment" to if (comment.isEmpty() && image == null) "can't be blank" else null)
            val media = image?.let { data -> store.newId().also { id -> store.uploads[id] = data }.let { id -> listOf(Media("$url/uploads/$id.jpg")) } }
            json(store.postJson(store.addPost(u, feed, comment, media ?: emptyList()), u), 201)
        }
        on("GET api/likes") {
            val u = me()
            val ids = query("post_ids").orEmpty().split(".").mapNotNull { s -> s.toIntOrNull() }
            json(store.likes.filter { l -> l.userId == u.id && l.postId in ids }.map(store::likeJson))
        }
        on("POST api/likes") {
            val u = me()
            val post = store.post(body["likable_id"].int()) ?: throw Halt(error(404, "not_found", "No such post."))
            val like = store.likes.firstOrNull { l -> l.userId == u.id && l.postId == post.id }
                ?: Like(store.newId(), u.id, post.id).also { l -> store.likes += l }
            json(store.likeJson(like), 201)
        }
        on("DELETE api/likes/(\\d+)") {
            val u = me()
            val like = store.likes.firstOrNull { l -> l.id == it[0].toInt() && l.userId == u.id } ?: throw Halt(error(404, "not_found", "No such like."))
            store.likes.remove(like)
            json(mapOf<String, Any>())
        }
        on("POST api/reports") {
            val u = me()
            val r = obj("report")
            val id = r["reportable_id"].int()
            val type = r["reportable_type"]?.toString() ?: ""
            val exists = when (type) {
                "Post" -> store.post(id) != null
                "Message" -> store.chats.values.any { list -> list.any { m -> m.id == id } }
                else -> false
            }
            if (!exists) throw Halt(error(404, "not_found", "Nothing to report."))
            store.reports += Report(u.id, id!!, type)
            json(mapOf("reportable_id" to id, "reportable_type" to type), 201)
        }
        on("POST api/blocks") {
            val u = me()
            val blocked = store.user(obj("block")["blocked_user_id"].int())
            check("blocked_user_id" to if (blocked == null || blocked == u) "is invalid" else null)
            u.blockedUserIds += blocked!!.id
            json(mapOf("blocked_user_id" to blocked.id), 201)
        }

        // Chats
        on("GET api/chats/(\\d+)/messages") {
            val list = store.chats[it[0].toInt()] ?: throw Halt(error(404, "not_found", "No such chat."))
            val viewer = user
            val size = query("size")?.toIntOrNull() ?: 10
            val before = query("before_id")?.toIntOrNull() ?: Int.MAX_VALUE
            val all = list.filter { m -> m.id < before && store.visible(viewer, m.authorId) }
            val shown = all.take(size)
            json(shown.map(store::messageJson)).apply {
                if (all.size > size) setHeader("Link", "<$url/api/chats/${it[0]}/messages?size=$size&before_id=${shown.last().id}>; rel=\"next\"")
            }
        }
        on("POST api/chats/(\\d+)/messages") {
            val u = me()
            val chatId = it[0].toInt()
            val list = store.chats[chatId] ?: throw Halt(error(404, "not_found", "No such chat."))
            val m = obj("message")
            val text = m["body"]?.toString()?.trim() ?: ""
            val reply = m["reply_to_message_id"].int()
            check("body" to (if (text.isEmpty()) "can't be blank" else null),
                "reply_to_message_id" to if (reply != null && list.none { x -> x.id == reply }) "is invalid" else null)
            val message = store.addMessage(chatId, u, text, reply)
            val json = store.messageJson(message)
            cable.broadcast(message, json)
            json(json, 201)
        }
        on("GET api/chats/(\\d+)/usernames") {
            val q = query("query").orEmpty().removePrefix("@")
            json(store.users.filter { u -> u.username.startsWith(q, true) && store.visible(user, u.id) }.take(10).map(store::authorJson))
        }

        // Tour, events
        fun sectionEvents(section: String) = if (section == "past") store.events.filter { e -> e.date.time < System.currentTimeMillis() }.sortedByDescending { e -> e.date }
            else store.events.filter { e -> e.date.time >= System.currentTimeMillis() }.sortedBy { e -> e.date }
        on("GET api/tour") {
            json(mapOf("events" to sectionEvents("upcoming").map(store::eventJson), "tour_sections" to listOf(
                mapOf("title" to "Upcoming", "events_url" to "$url/api/tour_sections/upcoming/events"),
                mapOf("title" to "Past", "events_url" to "$url/api/tour_sections/past/events"))))
        }
        on("GET api/tour_sections/(upcoming|past)/events") { json(sectionEvents(it[0]).map(store::eventJson)) }
        on("GET api/events/(\\d+)") { store.events.firstOrNull { e -> e.id == it[0].toInt() }?.let { e -> json(store.eventJson(e)) } ?: error(404, "not_found", "No such event.") }

        // Livestreams, products, subscriptions, countries, AR, settings
        on("GET api/v2/livestreams/current") { store.livestreams.firstOrNull { l -> l.ongoing }?.let { l -> json(store.livestreamJson(l)) } ?: MockResponse().setResponseCode(204) }
        on("GET api/v2/livestreams/(\\d+)") { store.livestreams.firstOrNull { l -> l.id == it[0].toInt() }?.let { l -> json(store.livestreamJson(l)) } ?: error(404, "not_found", "No such livestream.") }
        on("GET api/v2/livestreams/(\\d+)/stats") { store.livestreams.firstOrNull { l -> l.id == it[0].toInt() }?.let { l -> json(mapOf("viewers_count" to l.viewersCount)) } ?: error(404, "not_found", "No such livestream.") }
        on("GET api/products") { json(store.products.map { p -> mapOf("id" to p.id, "google_play_id" to p.googlePlayId) }) }
        on("POST api/subscriptions") {
            me()
            store.receipts += body["receipt_data"]?.toString() ?: ""
            error(402, "payment_required", "The purchase could not be confirmed: payments are not set up on this server.")
        }
        on("GET stores/api/countries") { json(mapOf("countries" to store.countries.map(store::countryJson))) }
        on("GET stores/api/countries/(\\d+)/states") {
            store.countries.firstOrNull { c -> c.id == it[0].toInt() }?.let { c -> json(mapOf("states" to c.states.indices.map { i -> store.stateJson(c, i) })) }
                ?: json(mapOf("error" to "The resource you were looking for could not be found."), 404)
        }
        on("POST api/collect_ar") {
            val u = me()
            val target = body["target_name"] as? String
            check("target_name" to if (target.isNullOrBlank()) "can't be blank" else null)
            if (target!! !in u.collectedTargets) u.collectedTargets += target
            json(mapOf("target_name" to target, "collected_targets" to u.collectedTargets), 201)
        }
        on("GET api/artist_settings") {
            json(mapOf("store_subscriptions_data_url" to "$url/store/subscriptions.json", "store_products_data_url" to "$url/store/products.json"))
        }
        on("GET store/(subscriptions|products)\\.json") {
            json(store.products.map { p -> mapOf("id" to p.id, "google_play_id" to p.googlePlayId, "kind" to it[0]) })
        }

        // HTML pages
        on("GET join") {
            val u = cookieUser
            html("Join", if (u?.subscriber == true) "<p>You are a member. Thank you!</p>" else
                "<p>Members get exclusive posts, presales and livestreams.</p><ul>" +
                store.products.joinToString("") { p -> "<li><a href=\"$url/fans/subscription_offer/choose?product_id=${p.id}\">${esc(p.googlePlayId)}</a></li>" } + "</ul>")
        }
        on("GET tour") { html("Tour", store.events.sortedBy { e -> e.date }.joinToString("") { e -> "<p><a href=\"$url/events/${e.id}\">${esc(store.date(e.date))} ${esc(e.venue)}</a></p>" }) }
        on("GET shop") { html("Shop", "<ul><li>Tour T-shirt: 25.00</li><li>Poster: 10.00</li><li>Vinyl: 30.00</li></ul>") }
        on("GET reset_password") { html("Reset password", "<form method=\"post\" action=\"$url/reset_password\"><input type=\"email\" name=\"email\" placeholder=\"Email\"><button>Send reset link</button></form>") }
        on("POST reset_password") {
            val email = Regex("email=([^&]*)").find(String(bytes))?.groupValues?.get(1)?.let { e -> java.net.URLDecoder.decode(e, "UTF-8") }
            store.users.firstOrNull { u -> u.email.equals(email, true) }?.let { u -> println("[server] password reset link for ${u.email}: $url/reset_password?user=${u.id}") }
            html("Reset password", "<p>If an account exists for ${esc(email)}, a reset link is on its way.</p>")
        }
        on("GET (website|privacy|terms)") { html(it[0].replaceFirstChar { c -> c.uppercase() }, "<p>The ${it[0]} page of the artist.</p>") }
        on("GET events/(\\d+)(?:/(tickets|presale_code))?") {
            val e = store.events.firstOrNull { e -> e.id == it[0].toInt() } ?: throw Halt(html("Not found", "<p>No such event.</p>", 404))
            when (it[1]) {
                "tickets" -> html("Tickets: ${esc(e.venue)}", "<p>Tickets for ${esc(e.venue)}, ${esc(store.date(e.date))}.</p>")
                "presale_code" -> cookieUser?.let { u -> html("Presale", "<p>Your presale code: HOT-${e.id}-${u.id}</p>") }
                    ?: html("Sign in", "<p>Sign in to get a presale code.</p>", 401)
                else -> html(esc(e.venue), "<p>${esc(e.address)}</p><p>${esc(store.date(e.date))}</p><p>${esc(e.information)}</p>" +
                    "<a href=\"$url/events/${e.id}/tickets\">Tickets</a> <a href=\"$url/events/${e.id}/presale_code?turbolink=01d9917a52d40d8bf04082a30d5d9ed3\">Presale</a>")
            }
        }
        on("GET fans/subscription_offer") {
            val offers = runCatching { gson.fromJson(String(Base64.getDecoder().decode(query("products_info") ?: "")), List::class.java) }.getOrNull().orEmpty()
            html("Become a member", offers.joinToString("") { o ->
                val offer = o as Map<*, *>
                "<p><a href=\"$url/fans/subscription_offer/choose?product_id=${offer["id"].int()}\">${esc(offer["caption"])}</a></p>"
            }.ifEmpty { "<p>No offers right now.</p>" })
        }
        on("GET fans/subscription_offer/choose") { html("Membership", "<p>Product ${esc(query("product_id"))} chosen.</p>") }
        on("GET fans/users/(\\d+)/profile") {
            val u = cookieUser?.takeIf { u -> u.id == it[0].toInt() } ?: throw Halt(html("Sign in", "<p>Please sign in.</p>", 401))
            fun edit(attribute: String, title: String, value: String?) =
                "<p><a href=\"$url/fans/users/${u.id}/edit?attribute=$attribute&type=singleline&title=${enc(title)}&value=${enc(value ?: "")}\">$title: ${esc(value ?: "")}</a></p>"
            html(esc(u.username), edit("username", "Username", u.username) + edit("email", "Email", u.email) +
                edit("postal_code", "Postal code", u.attributes["postal_code"]?.toString()) + edit("password", "Password", "") +
                "<p><a href=\"$url/fans/logout\">Log out</a></p><p><a href=\"$url/fans/delete_account\">Delete account</a></p>")
        }
    }
}

/** A JSON number or numeric string as an Int, else null. */
internal fun Any?.int() = (this as? Number)?.toInt() ?: (this as? String)?.toIntOrNull()
