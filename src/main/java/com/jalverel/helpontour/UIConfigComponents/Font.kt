/*
 * A serializable font entry, plus an extension that loads it as a Typeface from the artist
 * configuration's fonts folder.
 */
package com.jalverel.helpontour.UIConfigComponents

import android.graphics.Typeface
import com.jalverel.helpontour.App
import java.io.File
import kotlinx.serialization.Serializable

@Serializable
class Font (
    val path: String,
    val name: String
)

fun Font.toTypeface(): Typeface {
    /**
     * Only the file name of path is kept, so "a/b/x.ttf" resolves to artistConfigDir/fonts/x.ttf.
     */
    val path = "${App.artistConfigurationRepository.artistConfigDir}/fonts/${File(this.path).name}"
    return Typeface.createFromFile(path)
}
