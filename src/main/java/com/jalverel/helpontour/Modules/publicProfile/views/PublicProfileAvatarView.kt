/*
 * Shows a horizontally centered 160dp circular avatar with a 30dp verified badge placed on its
 * rim. Both images load through Glide when their URLs are given. The avatar sits in a
 * RoundedFrameLayout inside a ConstraintLayout. The badge is placed with a circle constraint
 * relative to that container's id. A null avatar URL leaves only the tinted background showing,
 * and a null badge URL leaves the badge empty.
 */
package com.jalverel.helpontour.Modules.publicProfile.views

import android.content.Context
import android.view.Gravity
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.withAlphaFloat
import com.jalverel.helpontour.Misc.RoundedFrameLayout
import com.jalverel.helpontour.R
import com.bumptech.glide.Glide
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class PublicProfileAvatarView(
    context: Context,
    avatarUrl: String?,
    verifiedIconUrl: String?
) : _LinearLayout(context) {

    private lateinit var avatarImageView: ImageView
    private lateinit var verifiedIconImageView: ImageView

    init {
        val primaryColor = ArtistConfig.shared.primaryTextColor.hexToColor()
        val avatarSize = dip(160)
        // Half the size makes the rounded frame a full circle. For example, a 160dp avatar gets an
        // 80dp corner radius.
        val avatarRadiusSize = avatarSize / 2f
        gravity = Gravity.CENTER_HORIZONTAL
        layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        constraintLayout {
            ankoView({ RoundedFrameLayout(it) }, 0) {
                // The badge's circleConstraint refers to this id, so it must be set before the
                // badge is laid out against it.
                id = R.id.avatar_image_view_container_id
                setCornerRadius(avatarRadiusSize)
                avatarImageView = imageView {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    // The faded background acts as a placeholder until Glide delivers the image,
                    // or stays on its own when the URL is null.
                    setBackgroundColor(primaryColor.withAlphaFloat(0.2f))
                    layoutParams = FrameLayout.LayoutParams(avatarSize, avatarSize)
                }
            }

            // Verified badge sits on the avatar circle's edge, at 45 degrees.
            verifiedIconImageView = imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }.lparams(context.dip(30), context.dip(30)) {
                circleConstraint = R.id.avatar_image_view_container_id
                // The radius equals the avatar's radius, measured from the container's center, so
                // the badge's center lands exactly on the circle's edge.
                circleRadius = avatarRadiusSize.toInt()
                circleAngle = 45f
            }
        }.lparams(wrapContent, wrapContent) {
            topMargin = context.dip(40)
            bottomMargin = context.dip(40)
        }

        // Loading happens after the DSL block, because both lateinit image views are only assigned
        // inside it.
        avatarUrl?.let {
            Glide.with(context).load(it).into(avatarImageView)
        }

        verifiedIconUrl?.let {
            Glide.with(context).load(it).into(verifiedIconImageView)
        }
    }
}

fun ViewManager.publicProfileAvatarView(
    avatarUrl: String?,
    verifiedIconUrl: String?,
    init: PublicProfileAvatarView.() -> Unit = {}
): PublicProfileAvatarView {
    return ankoView({ PublicProfileAvatarView(it, avatarUrl, verifiedIconUrl) }, 0, init)
}
