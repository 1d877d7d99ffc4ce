/*
 * Builds the confirm button for the new-post screen as a rounded pill whose background color and
 * title style come from the new-post settings in the shared artist configuration.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.PostComposer

import android.content.Context
import android.widget.RelativeLayout
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.ToolbarButton
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.withAlphaFloat
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.UIConfigComponents.apply
import com.jalverel.helpontour.toDipFloat
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class PostComposerConfirmButton (context: Context) : ToolbarButton(context) {
    init {
        // Width follows the label and height is fixed at 24dp, so the 12dp corner radius makes
        // both ends fully round.
        layoutParams = RelativeLayout.LayoutParams(wrapContent, dip(24))
        isFocusable = true

        val postComposerConfig = ArtistConfig.shared.newPostScreen
        val confirmPostButton = postComposerConfig.confirmPostButton
        val backgroundColor = confirmPostButton.backgroundColor.hexToColor()

        // All three states come from the one configured color: disabled uses it at 20% alpha and
        // highlighted at 80%, so setting isEnabled alone is enough to grey the button out.
        backgroundDrawable = DrawableBuilder.stateListDrawable(
                normal = {
                    DrawableBuilder.createColorDrawable(
                            color = backgroundColor,
                            cornerRadius = 12.toDipFloat()
                    )
                },
                disabled = {
                    DrawableBuilder.createColorDrawable(
                            color = backgroundColor.withAlphaFloat(0.2f),
                            cornerRadius = 12.toDipFloat()
                    )
                },
                highlighted = {
                    DrawableBuilder.createColorDrawable(
                            color = backgroundColor.withAlphaFloat(0.8f),
                            cornerRadius = 12.toDipFloat()
                    )
                }
        )


        // The label text is always "Post"; only its styling comes from the configured title.
        textView("Post") {
            confirmPostButton.title.apply(this)
        }.lparams(wrapContent, wrapContent) {
            // The 10dp side margins keep the centred label clear of the rounded ends.
            this.leftMargin = dip(10)
            this.rightMargin = dip(10)
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
    }
}
