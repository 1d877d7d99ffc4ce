/*
 * Stores each room's messages as JSON in a cache file whose name is derived from the room, with
 * FileSerializer doing the disk reads and writes.
 */
package com.jalverel.helpontour.Data

import android.util.Base64
import com.jalverel.helpontour.Models.Message
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.nio.charset.StandardCharsets

class FileMessagesStore : MessagesStore {
    private val serializer = FileSerializer()

    override fun saveMessages(room: String, messages: List<Message>) {
        val json = Gson().toJson(messages)
        serializer.save(json, generateFilename(room))
    }

    override fun getMessages(room: String): List<Message>? {
        val json = serializer.get(generateFilename(room))
        // A missing file gives null, which Gson turns into a null result rather than an empty
        // list.
        return Gson().fromJson(json, object : TypeToken<List<Message>>() {}.type)
    }

    private fun generateFilename(room: String): String {
        // Base64 without line wrapping turns the room name into a single-line name, so different
        // rooms map to different files.
        return "messages_${Base64.encodeToString(room.toByteArray(StandardCharsets.UTF_8), Base64.NO_WRAP)}"
    }
}
