/*
 * Downloads a zip of artist configuration and installs it as the artist-config folder in the app's
 * files directory. The request runs asynchronously through OkHttp: the body is written to a temp
 * file, every entry is checked to resolve inside a fresh cache folder, and the archive is
 * extracted there and then moved over the old configuration. The stored URL lets a repeat call
 * with the same URL finish at once.
 */
package com.jalverel.helpontour

import android.content.Context

import com.jalverel.helpontour.Data.PreferencesRepositoryInterface
import com.jalverel.helpontour.Extensions.trimEnd
import com.jalverel.helpontour.Misc.DrawableImageCache

import java.io.File
import java.io.IOException
import java.util.UUID

import net.lingala.zip4j.ZipFile

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class ArtistConfigurationRepository(val context: Context, val preferencesRepository: PreferencesRepositoryInterface) {
    val artistConfigDir: File = File("${context.filesDir.path}/artist-config")

    val imagesDir: File
        get() = File("${artistConfigDir.path}/icons")

    val configFile: File
        get() = File("${artistConfigDir.path}/config.yaml")

    /**
     * Apart from the shortcut below, which calls onComplete on the caller's thread, both callbacks
     * run on an OkHttp background thread.
     */
    fun downloadConfigurationArchive(url: String, onComplete: () -> Unit, onFailure: () -> Unit) {
        try {
            if (preferencesRepository.currentArtistConfigUrl == url && configFile.exists()) {
                onComplete.invoke()
                return
            }

            val tmpDir = File("${context.cacheDir.path.trimEnd("/")}/${UUID.randomUUID()}").also { it.mkdirs() }

            val archiveFile = File.createTempFile("archive", ".zip")

            val client = OkHttpClient().newBuilder().build()
            client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    onFailure()
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        if (!response.isSuccessful) return onFailure()
                        response.body()?.byteStream()?.let { input ->
                            archiveFile.outputStream().use { output ->
                                input.copyTo(output)
                            }
                        }

                        if (archiveFile.exists()) {
                            val zipFile = ZipFile(archiveFile)
                            // Canonical paths resolve "..", so with tmpDir at /cache/x an entry
                            // named ../y/a.yaml maps to /cache/y/a.yaml, and the whole archive is
                            // rejected before anything is written.
                            if (zipFile.fileHeaders.any { !isInsideDirectory(tmpDir, it.fileName) }) {
                                onFailure()
                                return
                            }
                            zipFile.extractAll("${tmpDir.path}${File.separator}")
                            // The previous configuration goes only once the new one is extracted
                            if (artistConfigDir.exists()) {
                                artistConfigDir.deleteRecursively()
                            }

                            artistConfigDir.mkdirs()
                            // An archive with a single top-level folder is unwrapped
                            if (tmpDir.listFiles()?.singleOrNull()?.isDirectory == true) {
                                // For a single folder named conf holding config.yaml, conf itself
                                // becomes artist-config, so the file ends up directly at
                                // artist-config/config.yaml.
                                tmpDir.listFiles()!!.first().renameTo(artistConfigDir)
                            } else {
                                tmpDir.renameTo(artistConfigDir)
                            }
                        }
                    } catch (e: IOException) {
                        // A body that breaks off or is no zip archive fails as a network error does
                        return onFailure()
                    } finally {
                        // Runs on the early returns as well, so every path through onResponse
                        // closes the response and removes the temp archive and folder.
                        response.close()
                        archiveFile.delete()
                        tmpDir.deleteRecursively()
                    }

                    preferencesRepository.currentArtistConfigUrl = url

                    DrawableImageCache.shared.clear()
                    onComplete.invoke()
                }
            })
        } catch (e: Throwable) {
            // Only failures while building or enqueueing the request land here; exceptions thrown
            // inside the callbacks stay on OkHttp's thread.
            onFailure.invoke()
        }
    }

    private fun isInsideDirectory(dir: File, name: String): Boolean {
        val base = dir.canonicalFile
        val target = File(base, name).canonicalFile
        // The added separator keeps a sibling such as /cache/xy from passing as inside /cache/x.
        return target == base || target.path.startsWith(base.path + File.separator)
    }
}
