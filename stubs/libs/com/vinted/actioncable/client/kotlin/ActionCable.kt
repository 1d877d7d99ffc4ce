// A stand-in for the ActionCable Kotlin client (com.vinted.actioncable.client.kotlin), written for this app: ActionCable over OkHttp's WebSocket.
package com.vinted.actioncable.client.kotlin

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.net.URI
import java.util.Timer
import kotlin.concurrent.schedule

/**
 * Connects one OkHttp WebSocket per Consumer and speaks the ActionCable JSON protocol over it.
 * Commands go out only after the server's welcome has set isOpen. That welcome resends a subscribe
 * for every Subscription created so far, so subscriptions made before the welcome, or before a
 * reconnect, are restored. A broadcast reaches each Subscription whose identifier string equals
 * the one in the message. When the current socket drops it is cleared, and with reconnection on,
 * connect is retried 3 seconds later for as long as isWanted holds.
 */
object ActionCable {
    fun createConsumer(uri: URI, options: Consumer.Options): Consumer = Consumer(uri, options)
}

/** A channel on the server and the parameters that pick one of its streams. */
class Channel(name: String, params: Map<String, Any?>) {
    internal val identifier: String = JsonObject().apply {
        addProperty("channel", name)
        params.forEach { (key, value) -> add(key, gson.toJsonTree(value)) }
    }.toString()
}

class Subscription internal constructor(internal val channel: Channel) {
    /** Called on the connection's thread with the "message" of each broadcast (parsed JSON). */
    var onReceived: ((Any?) -> Unit)? = null
}

class Subscriptions internal constructor(private val consumer: Consumer) {
    private val list = mutableListOf<Subscription>()

    fun create(channel: Channel): Subscription {
        val subscription = Subscription(channel)
        synchronized(list) { list.add(subscription) }
        consumer.send("subscribe", channel.identifier)
        return subscription
    }

    fun remove(subscription: Subscription) {
        val removed = synchronized(list) { list.remove(subscription) }
        if (removed) consumer.send("unsubscribe", subscription.channel.identifier)
    }

    internal fun all(): List<Subscription> = synchronized(list) { list.toList() }
}

class Consumer internal constructor(private val uri: URI, private val options: Options) {
    class Options {
        val connection = ConnectionOptions()
    }

    class ConnectionOptions {
        /** Reconnect when the connection drops without disconnect() having been called. */
        var reconnection = false
        var headers: Map<String, String> = emptyMap()
    }

    val subscriptions = Subscriptions(this)

    private var webSocket: WebSocket? = null
    private var isOpen = false
    private var isWanted = false
    private var onDisconnectMessageReceived: ((Boolean?, String?) -> Unit)? = null

    /** Called with the server's "disconnect" message: whether to reconnect, and why. */
    fun setOnDisconnectMessageReceived(handler: (reconnect: Boolean?, reason: String?) -> Unit) {
        onDisconnectMessageReceived = handler
    }

    @Synchronized
    fun connect() {
        isWanted = true
        if (webSocket != null) return
        val request = Request.Builder().url(uri.toString())
            .apply { options.connection.headers.forEach { (name, value) -> header(name, value) } }
            .build()
        webSocket = client.newWebSocket(request, Listener())
    }

    @Synchronized
    fun disconnect() {
        isWanted = false
        webSocket?.close(1000, null)
        webSocket = null
        isOpen = false
    }

    @Synchronized
    internal fun send(command: String, identifier: String) {
        if (isOpen) webSocket?.send(JsonObject().apply {
            addProperty("command", command)
            addProperty("identifier", identifier)
        }.toString())
    }

    private inner class Listener : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val json = JsonParser.parseString(text).asJsonObject
            when (json.get("type")?.asString) {
                "welcome" -> {
                    synchronized(this@Consumer) { if (this@Consumer.webSocket === webSocket) isOpen = true }
                    subscriptions.all().forEach { send("subscribe", it.channel.identifier) }
                }
                "disconnect" -> onDisconnectMessageReceived?.invoke(
                    json.get("reconnect")?.asBoolean, json.get("reason")?.asString)
                "ping", "confirm_subscription", "reject_subscription" -> {}
                else -> {
                    val identifier = json.get("identifier")?.asString ?: return
                    val message: JsonElement? = json.get("message")
                    subscriptions.all().filter { it.channel.identifier == identifier }
                        .forEach { it.onReceived?.invoke(message) }
                }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = dropped(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = dropped(webSocket)

        private fun dropped(webSocket: WebSocket) {
            synchronized(this@Consumer) {
                if (this@Consumer.webSocket !== webSocket) return
                this@Consumer.webSocket = null
                isOpen = false
            }
            if (options.connection.reconnection) {
                timer.schedule(reconnectDelayMillis) { synchronized(this@Consumer) { if (isWanted) connect() } }
            }
        }
    }

    private companion object {
        val client = OkHttpClient()
        val timer = Timer("ActionCable reconnection", true)
        const val reconnectDelayMillis = 3000L
    }
}

private val gson = Gson()
