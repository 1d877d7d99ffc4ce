/*
 * Builds a horizontal row of round icon buttons, one for each pair in items, styled from the
 * shared artist configuration. Each button is a 40dp frame with an 18dp icon centred inside it.
 * Tapping a button passes its pair's string to onLinkTap.
 */
package com.jalverel.helpontour.Modules.publicProfile.views

import android.content.Context
import android.view.Gravity
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.toColor
import com.jalverel.helpontour.Extensions.withAlphaFloat
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.R

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.relativeLayout

class PublicProfileSocialLinksItemView(context: Context, items:List<Pair<String, SocialMediaIcon>>): _LinearLayout(context) {
    enum class SocialMediaIcon {
        TWITTER,
        FACEBOOK,
        INSTAGRAM
    }

    /**
     * Read only when a button is tapped, so it can be set after the row is built. While it is
     * null, taps do nothing.
     */
    var onLinkTap: ((String) -> Unit)? = null

    init {
        val artistConfig = ArtistConfig.shared
        val primaryTextColor = artistConfig.primaryTextColor.hexToColor()
        // This 80% alpha colour is the third variant in each state list below.
        val primaryTextColorWithAlpha = artistConfig.primaryTextColor.hexToColor().withAlphaFloat(0.8f)

        gravity = Gravity.CENTER_HORIZONTAL

        for (item in items) {
            relativeLayout {
                // A 20dp radius on the 40dp box turns the frame into a circle.
                val cornerRadius = context.dip(20).toFloat()
                background = DrawableBuilder.stateListDrawable({ DrawableBuilder.createColorDrawable(R.color.transparent.toColor(), cornerRadius, primaryTextColor) },
                        { DrawableBuilder.createColorDrawable(R.color.transparent.toColor(), cornerRadius, primaryTextColor) },
                        { DrawableBuilder.createColorDrawable(R.color.transparent.toColor(), cornerRadius, primaryTextColorWithAlpha) })

                imageView {
                    scaleType = ImageView.ScaleType.FIT_CENTER

                    val icon = when (item.second) {
                        SocialMediaIcon.TWITTER -> artistConfig.publicProfile.twitterIcon
                        SocialMediaIcon.FACEBOOK -> artistConfig.publicProfile.facebookIcon
                        SocialMediaIcon.INSTAGRAM -> artistConfig.publicProfile.instagramIcon
                    }

                    // The !! throws if getImage returns null for the configured icon.
                    setImageDrawable(DrawableBuilder.stateListDrawable({ DrawableBuilder.getImage(icon, primaryTextColor)!! },
                            { DrawableBuilder.getImage(icon, primaryTextColor)!! },
                            { DrawableBuilder.getImage(icon, primaryTextColorWithAlpha)!! }))
                }.layoutParams = RelativeLayout.LayoutParams(dip(18), dip(18)).apply{
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }

                setOnClickListener {
                    // Each listener captures its own item, so every button reports its own string.
                    onLinkTap?.invoke(item.first)
                }
            }.layoutParams = LinearLayout.LayoutParams(dip(40), dip(40)).apply {
                // With 16dp on each side, adjacent buttons end up 32dp apart.
                leftMargin = dip(16)
                rightMargin = dip(16)
            }
        }
    }
}

/**
 * Builds the view in an Anko layout with theme 0, then runs init on it, where onLinkTap can be
 * assigned.
 */
inline fun ViewManager.publicProfileSocialLinksItemView(items:List<Pair<String, PublicProfileSocialLinksItemView.SocialMediaIcon>>, init: PublicProfileSocialLinksItemView.() -> Unit = {}) = ankoView({ PublicProfileSocialLinksItemView(it, items) }, 0, init)
