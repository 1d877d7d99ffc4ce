/*
 * Declares saving and loading a room's message list; both implementations return null from
 * getMessages when nothing is stored for the room.
 */
package com.jalverel.helpontour.Data

import com.jalverel.helpontour.Models.Message

interface MessagesStore {
    fun saveMessages(room: String, messages: List<Message>)
    fun getMessages(room: String): List<Message>?
}
