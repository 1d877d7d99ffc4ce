/*
 * Builds tinted, shaped and state-dependent drawables from resources, colors or image files.
 * getImage(name) first looks for a drawable resource of that name. Failing that, it looks for a
 * file in the artist configuration's images directory, picking the @1x, @2x or @3x variant closest
 * to the screen density. Name-based lookups go through the shared DrawableImageCache, keyed by
 * name and tint. The stateListDrawable helpers combine a normal drawable with optional disabled
 * and highlighted ones.
 */
package com.jalverel.helpontour.Misc

import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.DisplayMetrics

import androidx.core.content.res.ResourcesCompat

import com.jalverel.helpontour.App
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.toColor
import com.jalverel.helpontour.UIConfigComponents.StateListColor

import java.io.File

import org.jetbrains.anko.dip

class DrawableBuilder {
    companion object {

        fun createStateListDrawable(normal: Drawable, highlighted: Drawable): StateListDrawable {

            return StateListDrawable().apply {
                // Normal is registered first for enabled and not pressed, so a pressed view falls
                // through to the highlighted entry; a StateListDrawable uses the first state set
                // that matches.
                addState(intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_pressed), normal)
                addState(intArrayOf(android.R.attr.state_pressed), highlighted)
                addState(intArrayOf(android.R.attr.state_focused), highlighted)
            }
        }

        fun createOvalShapeDrawable(color: Int): ShapeDrawable {
            return ShapeDrawable(OvalShape()).apply { paint.color = color }
        }

        fun stateListDrawable(normal: () -> Drawable, disabled: (() -> Drawable)? = null, highlighted: (() -> Drawable)? = null): StateListDrawable {
            val stateListDrawable = StateListDrawable().apply { alpha = 255}
            // Entries go from most specific to least, and normal comes last, so a disabled view
            // matches the disabled entry before the enabled one could match.
            if (disabled != null) {
                stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disabled())
            }
            if (highlighted != null) {
                stateListDrawable.apply {
                    addState(intArrayOf(android.R.attr.state_pressed), highlighted())
                    // highlighted() is called twice, so pressed and focused each get their own
                    // drawable from the lambda.
                    addState(intArrayOf(android.R.attr.state_focused), highlighted())
                }
            }
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), normal())
            return stateListDrawable
        }

        fun stateListDrawable(normal: Drawable, disabled: Drawable, highlighted: Drawable): StateListDrawable =
            stateListDrawable({ normal }, { disabled }, { highlighted })

        /**
         * Each id is resolved through App.context resources, and the !! turns an id that yields no
         * drawable into an exception.
         */
        fun stateListDrawable(normal: Int, disabled: Int, highlighted: Int) =
            stateListDrawable(
                { ResourcesCompat.getDrawable(App.context.resources, normal, null)!! },
                { ResourcesCompat.getDrawable(App.context.resources, disabled, null)!! },
                { ResourcesCompat.getDrawable(App.context.resources, highlighted, null)!! }
            )

        fun colorDrawable(colorResource: Int, corerRadius: Float = 0f, borderColorResource: Int? = null): Drawable =
            createColorDrawable(toColor(colorResource), corerRadius, borderColorResource?.let { toColor(it) })

        fun createColorDrawable(color: Int, cornerRadius: Float = 0f, borderColor: Int? = null): Drawable {
            val context = App.context

            return GradientDrawable().apply {
                setColor(color)
                this.cornerRadius = cornerRadius
                borderColor?.let {
                    setStroke(context.dip(1), it)
                }
            }
        }

        /**
         * The !! throws when "ic_undo" exists neither as a drawable resource nor as an image file.
         */
        fun undoDrawable(): Drawable = getImage("ic_undo", ArtistConfig.shared.iconColor.hexToColor())!!

        fun redoDrawable(): Drawable = getImage("ic_redo", ArtistConfig.shared.iconColor.hexToColor())!!

        fun icon(resource: Int, colorResource: Int): Drawable? =
            getImage(resource, ResourcesCompat.getColor(App.context.resources, colorResource, null))

        fun getImage(resource: Int, color: Int): Drawable? {
            val context = App.context
            val res = context.resources

            // A resource that decodes to a bitmap becomes a BitmapDrawable. If decoding returns
            // null, as it does for XML drawables, ResourcesCompat loads the resource instead. Any
            // exception gives null.
            return try {
                (BitmapFactory.decodeResource(context.resources, resource)?.run {
                    BitmapDrawable(res, this)
                } ?: ResourcesCompat.getDrawable(context.resources, resource, null))?.apply {
                    // SRC_IN keeps the image's alpha and replaces all of its colors with the tint.
                    this.setColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
            } catch (t: Throwable) {
                null
            }
        }

        private val imageCache: DrawableImageCache = DrawableImageCache.shared

        fun getImage(name: String, color: Int? = null): Drawable? {
            imageCache.getDrawable(name, color)?.let {
                return it
            }
            val context = App.context
            val res = context.resources

            return try {
                // getIdentifier returns 0 when no drawable resource has this name, which sends the
                // lookup to the downloaded image files.
                var resId = res.getIdentifier(name, "drawable", context.packageName)
                (if (resId != 0) {
                    BitmapFactory.decodeResource(context.resources, resId)?.run {
                        BitmapDrawable(res, this)
                    } ?: ResourcesCompat.getDrawable(context.resources, resId, null)
                } else {
                    val (imagePath, density) = getImagePathRespectingDeviceScaleFactor(name) ?: return null
                    val bmOptions = BitmapFactory.Options()
                    // Tells the decoder the file's scale (1, 2 or 3) as dpi, so @2x and @3x images
                    // get their intended size.
                    bmOptions.inDensity = density * DisplayMetrics.DENSITY_DEFAULT

                    val bitmap = BitmapFactory.decodeFile(imagePath, bmOptions)

                    // setTargetDensity scales the bitmap from the inDensity set above to the
                    // screen density. For example, a @2x file (320 dpi) on a 480 dpi screen is
                    // drawn at 1.5 times its pixel size.
                    BitmapDrawable(res, bitmap).apply { setTargetDensity(res.displayMetrics) }
                })?.apply {
                    if (color != null) {
                        setColorFilter(color, PorterDuff.Mode.SRC_IN)
                    }
                }.also {
                    // Only successful loads are cached, and the cache itself skips large bitmaps.
                    if (it != null) {
                        imageCache.setDrawable(it, name, color)
                    }
                }
            } catch (t: Throwable) {
                null
            }
        }

        /**
         * Three separately tinted copies are loaded, and a failure of any one gives null. The
         * highlighted tint serves both the pressed and the focused state.
         */
        fun getImage(name: String, colors: StateListColor): Drawable? {
            val normal = getImage(name, colors.normal.hexToColor()) ?: return null
            val selected = getImage(name, colors.highlighted.hexToColor()) ?: return null
            val disabled = getImage(name, colors.disabled.hexToColor()) ?: return null

            return stateListDrawable({ normal }, { disabled }, { selected })
        }

        private fun getImagePathRespectingDeviceScaleFactor(name: String): Pair<String, Int>? {
            val imageDir = App.artistConfigurationRepository.imagesDir
            val filteredImages = imageDir.listFiles { _, fileName ->
                fileName.startsWith("$name.") || fileName.startsWith("$name@")
            } ?: return null

            val resources = App.context.resources
            val deviceDensity = resources.displayMetrics.density

            val resultFile: File? = when {
                deviceDensity > 2 -> filteredImages.firstOrNull { it.name.contains("@3x") }
                    ?: filteredImages.firstOrNull { it.name.contains("@2x") }
                    ?: filteredImages.firstOrNull()

                deviceDensity > 1 -> filteredImages.firstOrNull { it.name.contains("@2x") }
                    ?: filteredImages.firstOrNull { it.name.contains("@3x") }
                    ?: filteredImages.firstOrNull()

                else -> filteredImages.firstOrNull { !it.name.contains("@") }
                    ?: filteredImages.firstOrNull { it.name.contains("@1x") }
                    ?: filteredImages.firstOrNull { it.name.contains("@2x") }
                    ?: filteredImages.firstOrNull()
            }

            // Files with no scale marker, or with @1x, count as scale 1.
            val density = when {
                resultFile == null -> return null
                resultFile.name.contains("@3x") -> 3
                resultFile.name.contains("@2x") -> 2
                else -> 1
            }

            return Pair(resultFile.path, density)
        }
    }
}
