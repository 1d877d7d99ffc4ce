/*
 * Shows a 160dp round avatar centred in a relative layout, with the image loaded from a URL
 * through Glide or cleared. The placeholder colour fills the image background while no image is
 * set. Clicks are forwarded to the replaceable onImageClick callback. setAvatarImageUrl relies on
 * the lateinit imageView, which only the public constructor assigns.
 */
package com.jalverel.helpontour.Modules.Profile.Views

import android.content.Context
import android.widget.ImageView
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Misc.RoundedFrameLayout
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.UIConfigComponents.ProfileItem
import com.jalverel.helpontour.toDipFloat
import com.bumptech.glide.Glide
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent

//---------------------------------------------------------------------------------------------------------
//                                            ProfileAvatarItemView
//---------------------------------------------------------------------------------------------------------
class ProfileAvatarItemView : _RelativeLayout {
//---------------------------------------------------------------------------------------------------------
    private lateinit var imageView: ImageView
    /**
     * The click lambda reads this property when each click happens, so a callback assigned after
     * construction is the one that runs.
     */
    var onImageClick : () -> Unit = {}
//---------------------------------------------------------------------------------------------------------
    private constructor(context: Context) : super(context)

    constructor(context: Context, style: ProfileItem.AvatarItemStyle) : super(context) {
        ankoView({ RoundedFrameLayout(it) }, theme = 0) {
            // Half the 160dp side gives an 80dp corner radius, which turns the square frame into a
            // circle.
            setCornerRadius(160.toDipFloat()/2)

            imageView = imageView {
                backgroundColor = style.placeholderColor.hexToColor()
                scaleType = ImageView.ScaleType.CENTER_CROP
                onSingleClick {
                    // The default callback is an empty lambda, so a click before any assignment
                    // has no effect.
                    onImageClick()
                }
            }.lparams(matchParent, matchParent)

        }.lparams(dip(160), dip(160)){
            centerInParent()
        }
    }
//---------------------------------------------------------------------------------------------------------
    fun setAvatarImageUrl(url: String?){
        // A null URL clears the drawable, which leaves only the placeholder background colour
        // visible.
        if(url != null) {
            Glide.with(context)
                .load(url)
                .into(imageView)
        }else{
            imageView.setImageDrawable(null)
        }
    }
//---------------------------------------------------------------------------------------------------------
}
//---------------------------------------------------------------------------------------------------------
