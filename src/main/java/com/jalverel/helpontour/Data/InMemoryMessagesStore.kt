/*
 * Keeps each room's messages in a map in memory, so a save replaces that room's list and an
 * unknown room reads as null; nothing outlives the process.
 */
package com.jalverel.helpontour.Data

import com.jalverel.helpontour.Models.Message

class InMemoryMessagesStore : MessagesStore {
    private var dictionary: MutableMap<String, List<Message>> = mutableMapOf()

    override fun saveMessages(room: String, messages: List<Message>) {
        dictionary[room] = messages
    }

    override fun getMessages(room: String): List<Message>? {
        return dictionary[room]
    }
}
