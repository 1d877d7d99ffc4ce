// The local stand-in of the app's backend: its ActionCable WebSocket (welcome, ping, MessagesChannel subscriptions
// by chat_id, a broadcast of every new message of a chat to its subscribers).
package com.jalverel.helpontour.server

import com.google.gson.Gson
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Serves the ActionCable protocol over OkHttp WebSockets. It welcomes known users, records
 * subscriptions to MessagesChannel for chat_ids that the store holds, broadcasts to those records
 * and pings open sockets every 3 seconds.
 */
class Cable(private val store: Store) {
    private class Subscription(val socket: WebSocket, val identifier: String, val chatId: Int, val userId: Int)
    private val gson = Gson()
    private val sockets = CopyOnWriteArrayList<WebSocket>()
    private val subscriptions = CopyOnWriteArrayList<Subscription>()
    private val pinger = Executors.newSingleThreadScheduledExecutor { Thread(it, "cable-ping").apply { isDaemon = true } }

    init {
        pinger.scheduleAtFixedRate({
            val ping = gson.toJson(mapOf("type" to "ping", "message" to System.currentTimeMillis() / 1000))
            sockets.forEach { it.send(ping) }
        }, 3, 3, TimeUnit.SECONDS)
    }

    /** The listener of one connection; a connection without a known user is told it is unauthorized. */
    fun listener(user: User?) = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (user == null) {
                webSocket.send(gson.toJson(mapOf("type" to "disconnect", "reason" to "unauthorized", "reconnect" to false)))
                webSocket.close(1000, "unauthorized")
            } else {
                sockets += webSocket
                webSocket.send(gson.toJson(mapOf("type" to "welcome")))
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            if (user == null) return
            val command = gson.fromJson(text, Map::class.java) ?: return
            val identifier = command["identifier"] as? String ?: return
            val params = runCatching { gson.fromJson(identifier, Map::class.java) }.getOrNull() ?: return
            val chatId = params["chat_id"].int()
            when (command["command"]) {
                "subscribe" -> {
                    val known = synchronized(store) { chatId != null && store.chats.containsKey(chatId) }
                    if (params["channel"] == "MessagesChannel" && known) {
                        // A repeated subscribe with the same identifier adds a second record and a
                        // second confirmation, so broadcasts reach that socket twice. Rails
                        // ActionCable instead logs the duplicate and keeps one subscription.
                        subscriptions += Subscription(webSocket, identifier, chatId!!, user.id)
                        webSocket.send(gson.toJson(mapOf("identifier" to identifier, "type" to "confirm_subscription")))
                    } else {
                        webSocket.send(gson.toJson(mapOf("identifier" to identifier, "type" to "reject_subscription")))
                    }
                }
                "unsubscribe" -> subscriptions.removeAll { it.socket == webSocket && it.identifier == identifier }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null); drop(webSocket) }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = drop(webSocket)
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = drop(webSocket)
    }

    private fun drop(webSocket: WebSocket) {
        sockets.remove(webSocket)
        subscriptions.removeAll { it.socket == webSocket }
    }

    /** Sends a new message of a chat to that chat's subscribers, except those who blocked its author. */
    fun broadcast(message: Message, json: Map<String, Any?>) {
        subscriptions.filter { it.chatId == message.chatId && store.visible(store.user(it.userId), message.authorId) }.forEach {
            it.socket.send(gson.toJson(mapOf("identifier" to it.identifier, "message" to json)))
        }
    }

    fun stop() {
        pinger.shutdownNow()
        sockets.forEach { it.close(1001, "server stopped") }
    }
}
