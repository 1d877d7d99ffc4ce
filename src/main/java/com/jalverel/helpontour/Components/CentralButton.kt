/*
 * Builds a round central button as an Anko RelativeLayout: an inner layout holding a centered icon
 * ImageView, plus a small badge layout pinned to the top right that starts hidden. Its look comes
 * from ArtistConfig.shared; when a native rendering config is present, the outer view gets an oval
 * in the tab bar color and the inner layout is inset by the border width on each side. Callers
 * size it with setAvailableWidth, change the icon through switchIcon, which can fade the old image
 * out and the new one in, and show or hide the badge with updateNotificationBadge.
 */
package com.jalverel.helpontour.Components

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.R
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.wrapContent

class CentralButton(context: Context) : _RelativeLayout(context) {

    enum class Icon {
        OPEN_MENU,
        CLOSE_MENU
    }

    companion object {
        @JvmField
        val id = R.id.central_button
    }

    /**
     * Upper bound on the button side: both layout-param builders take the smaller of the available
     * width and this value, so more space never makes the button larger.
     */
    private val maxSide = dip(75)
    /**
     * Subtracted twice from the inner side in native mode, so a ring of the outer oval shows
     * around the inner layout; a 75dp side gives a 67dp inner layout.
     */
    private val borderWidth = dip(4)

    /**
     * lateinit because it is assigned inside the Anko builder lambdas in init, not where it is
     * declared.
     */
    private lateinit var imageView: ImageView
    private val innerLayout: RelativeLayout
    private lateinit var badgeInnerLayout: FrameLayout
    private val badgeLayout: RelativeLayout

    init {
        this.id = R.id.central_button
        // Starts at the full maxSide until setAvailableWidth narrows it.
        layoutParams = getButtonLayoutParams(maxSide)

        innerLayout = relativeLayout {
            imageView = imageView {
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
            }
        }.apply { layoutParams = getInnerLayoutParams(maxSide) }

        setupBackgroundDrawable(innerLayout)

        badgeLayout = relativeLayout {
            badgeInnerLayout = frameLayout {
                layoutParams = RelativeLayout.LayoutParams(matchParent, matchParent).apply {
                    // The 2dp margin leaves a ring of the tab-bar-colored badge oval visible
                    // around the badge-colored inner oval.
                    margin = dip(2)
                }
            }
            // Stays hidden until updateNotificationBadge(true) is called.
            visibility = View.GONE
        }.apply {
            layoutParams = RelativeLayout.LayoutParams(dip(18), dip(18)).apply {
                topMargin = dip(8)
                rightMargin = dip(8)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
        }

        val bgColor = ArtistConfig.shared.tabbar.backgroundColor.hexToColor()
        badgeLayout.backgroundDrawable = DrawableBuilder.createOvalShapeDrawable(bgColor)
        // The outer oval is drawn only in native mode, where the inner layout is inset and leaves
        // a border of it visible.
        if (isNativeRenderingMode()) {
            this.backgroundDrawable = DrawableBuilder.createOvalShapeDrawable(bgColor)
        }
        val badgeColor = ArtistConfig.shared.notificationCenter.badgeColor.hexToColor()
        badgeInnerLayout.backgroundDrawable = DrawableBuilder.createOvalShapeDrawable(badgeColor)
    }

    fun setAvailableWidth(width: Int) {
        layoutParams = getButtonLayoutParams(width)
        innerLayout.layoutParams = getInnerLayoutParams(width)
    }

    fun switchIcon(iconType: Icon, animated: Boolean) {
        // Without a native rendering config, this returns without changing the icon.
        val config = ArtistConfig.shared.centralButton.appearanceModeNativeRendering ?: return
        val iconColor = config.iconColor.hexToColor()
        when (iconType) {
            Icon.OPEN_MENU -> {
                val icon = DrawableBuilder.getImage(config.menuClosedIcon, iconColor)
                setIcon(icon, animated)
            }
            Icon.CLOSE_MENU -> {
                val icon = DrawableBuilder.getImage(config.menuOpenedIcon, iconColor)
                setIcon(icon, animated)
            }
        }
    }

    fun updateNotificationBadge(visible: Boolean) {
        badgeLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setupBackgroundDrawable(viewGroup: ViewGroup) {
        // Both modes may apply; the native drawable is set second, so it replaces the images-mode
        // background when both configs exist.
        this.createImagesModeBgDrawable()?.also { viewGroup.backgroundDrawable = it }
        this.createNativeRenderingModeBgDrawable()?.also { viewGroup.backgroundDrawable = it }
    }

    private fun createImagesModeBgDrawable(): Drawable? {
        val config = ArtistConfig.shared.centralButton.appearanceModeImages ?: return null
        // If either image is missing, this returns null and the images mode sets no background.
        val normalDrawable = DrawableBuilder.getImage(config.backgroundImageNormal) ?: return null
        val pressedDrawable = DrawableBuilder.getImage(config.backgroundImagePressed) ?: return null
        return DrawableBuilder.createStateListDrawable(normalDrawable, pressedDrawable)
    }

    private fun createNativeRenderingModeBgDrawable(): Drawable? {
        val config = ArtistConfig.shared.centralButton.appearanceModeNativeRendering ?: return null

        val colorNormal = config.colorNormal.hexToColor()
        val colorHighlighted = config.colorHighlighted.hexToColor()

        val normalDrawable = DrawableBuilder.createOvalShapeDrawable(colorNormal)
        val pressedDrawable = DrawableBuilder.createOvalShapeDrawable(colorHighlighted)

        return DrawableBuilder.createStateListDrawable(normalDrawable, pressedDrawable)
    }

    private fun setIcon(image: Drawable?, animated: Boolean, width: Int? = null, height: Int? = null) {
        // Skips the update when the current and new bitmaps are equal, so an unchanged icon is not
        // faded or re-laid out.
        val origBitmap = (imageView.getDrawable() as? BitmapDrawable)?.getBitmap()
        val newBitmap = (image as? BitmapDrawable)?.getBitmap()
        if (origBitmap != null && origBitmap == newBitmap) return
        if (animated) {
            hideAnim(image, width, height)
        } else {
            updateImage(image, width, height)
        }
    }

    private fun updateImage(drawable: Drawable?, width: Int?, height: Int?) {
        imageView.setImageDrawable(drawable)
        // A null width or height falls back to wrap content, which is what switchIcon gets, since
        // it never passes a size.
        imageView.layoutParams = RelativeLayout.LayoutParams(width ?: wrapContent, height ?: wrapContent).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
    }

    private fun showAnim() {
        imageView.animate()
                .alpha(1.0f)
                .setDuration(75)
    }

    private fun hideAnim(drawable: Drawable?, width: Int?, height: Int?) {
        // Fades to 0.2 alpha over 75ms, swaps the image only when that ends, then fades back to
        // full alpha over another 75ms, 150ms in all.
        imageView.animate()
                .alpha(0.2f)
                .setDuration(75)
                .withEndAction {
                    updateImage(drawable, width, height)
                    showAnim()
                }
    }

    private fun getButtonLayoutParams(availableWidth: Int): RelativeLayout.LayoutParams {
        // An available width of 60dp gives a 60dp square; 100dp is capped to 75dp.
        val side = minOf(availableWidth, maxSide)
        return RelativeLayout.LayoutParams(side, side)
    }

    private fun getInnerLayoutParams(availableWidth: Int): RelativeLayout.LayoutParams {
        val side = minOf(availableWidth, maxSide)
        var params = RelativeLayout.LayoutParams(side, side)
        if (isNativeRenderingMode()) {
            params = RelativeLayout.LayoutParams(side - borderWidth * 2, side - borderWidth * 2)
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        return params
    }

    private fun isNativeRenderingMode(): Boolean {
        // Native mode depends only on whether the config is present, and it is read again on each
        // call.
        return ArtistConfig.shared.centralButton.appearanceModeNativeRendering != null
    }

}
