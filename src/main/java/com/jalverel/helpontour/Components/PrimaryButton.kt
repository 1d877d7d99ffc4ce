package com.jalverel.helpontour.Components

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Misc.DrawableBuilder
import org.jetbrains.anko.dip

/**
 * The main call-to-action button, styled from ArtistConfig primaryButton: a rounded fill that
 * follows the enabled and pressed states, and a centred one-line title.
 */
class PrimaryButton(context: Context) : AppCompatTextView(context) {
    private val config = ArtistConfig.shared.primaryButton

    init {
        val cornerRadius = dip(28).toFloat()
        background = DrawableBuilder.stateListDrawable(
            { DrawableBuilder.createColorDrawable(config.bgColor.normal.hexToColor(), cornerRadius) },
            { DrawableBuilder.createColorDrawable(config.bgColor.disabled.hexToColor(), cornerRadius) },
            { DrawableBuilder.createColorDrawable(config.bgColor.highlighted.hexToColor(), cornerRadius) }
        )
        setupConfig(config.title)
        gravity = Gravity.CENTER
        maxLines = 1
        isClickable = true
        isFocusable = true
    }

    /**
     * An icon, when given, is drawn before the title.
     */
    fun fill(title: String, icon: Drawable? = null) {
        text = title
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        compoundDrawablePadding = dip(8)
    }
}
