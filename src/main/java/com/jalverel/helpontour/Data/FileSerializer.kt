/*
 * Writes and reads whole strings to named files in the app's cache directory, resolved through
 * App.context on each call.
 */
package com.jalverel.helpontour.Data

import com.jalverel.helpontour.App
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter

class FileSerializer {
    fun save(obj: String, filename: String) {
        // Saving replaces any existing file of that name, since FileWriter opens it without
        // append.
        val file = File(App.context.cacheDir, filename)
        val writer = BufferedWriter(FileWriter(file.absoluteFile))
        writer.write(obj)
        writer.close()
    }

    fun get(filename: String): String? {
        val file = File(App.context.cacheDir, filename)
        // Null marks a file that was never saved, distinct from the empty string read from an
        // empty file.
        if (!file.exists()) {
            return null
        }
        val reader = BufferedReader(FileReader(file.absoluteFile))
        val jsonValue = reader.readText()
        reader.close()
        return jsonValue
    }
}
