/*
 * Builds a fixed-height horizontal row showing an author name beside a square icon on its right.
 * The text style comes from the shared artist config's feed params, and Glide loads the icon from
 * a Uri. Both children are created in init, so setAuthor and setImageUri work any time after
 * construction.
 */
package com.jalverel.helpontour.Modules.Updates.views

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.setupConfig
import com.bumptech.glide.Glide
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class AuthorLabel(context: Context) : _LinearLayout(context) {

    private lateinit var imageView: ImageView
    private lateinit var textView: TextView

    init {
        val params = ArtistConfig.shared.feedParams
        // The same 24dp value sets the row height and both icon sides, so the icon stays square
        // and exactly as tall as the row.
        dip(24).let { iconSize ->

            layoutParams = LinearLayout.LayoutParams(matchParent, iconSize)

            textView = textView {

                setupConfig(params.authorLabel)

                gravity =
                        Gravity.CENTER_VERTICAL

                // With a single line and end ellipsis, a long name is cut with an ellipsis instead
                // of growing the row.
                singleLine = true

                ellipsize = TextUtils.TruncateAt.END
            }.also {

                // Weight 1 gives the text all width left after the icon, so long names never push
                // the icon out.
                it.layoutParams = LinearLayout.LayoutParams(wrapContent, matchParent).also { lp -> lp.weight = 1f }
            }

            imageView = imageView {

            }.also {

                it.layoutParams = LinearLayout.LayoutParams(iconSize, iconSize).also {
                    // Keeps a 3dp gap between the text and the icon.
                    it.leftMargin = context.dip(3)
                }
            }
        }
    }

    fun setAuthor(author: String) {
        textView.text = author
    }

    fun setImageUri(imageUri: Uri?) {

            when(imageUri) {
                // Null clears any image set or still loading earlier instead of leaving it in place.
                null -> {
                    Glide.with(context).clear(imageView)
                    imageView.setImageDrawable(null)
                }
                else -> Glide.with(context).load(imageUri).into(imageView)
            }
    }

}
