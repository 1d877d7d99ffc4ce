/*
 * Lays out one tour row and styles its children from the shared artist configuration once
 * inflation finishes. Each label getter looks up its child view on every access, so the getters
 * only return views after the layout has been inflated.
 */
package com.jalverel.helpontour.Modules.Tours

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.R
import org.jetbrains.anko.dip

class TourCell(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    val locationTextView: TextView get() {
        return findViewById(R.id.location_text_view)
    }
    val venueTextView: TextView get() {
        return findViewById(R.id.venue_text_view)
    }
    val monthTextView: TextView get() {
        return findViewById(R.id.month_text_view)
    }
    val dateTextView: TextView get() {
        return findViewById(R.id.date_text_view)
    }
    val imageView: ImageView get() {
        return findViewById(R.id.imageView)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val config = ArtistConfig.shared.tour.item

        // The colour comes from the configured hex string. The second argument is 8 dp converted
        // to pixels for the device density.
        background = DrawableBuilder.createColorDrawable(
            config.backgroundColor.hexToColor(),
            context.dip(8).toFloat()
        )

        locationTextView.setupConfig(config.addressLabel)
        venueTextView.setupConfig(config.venueLabel)
        monthTextView.setupConfig(config.monthLabel)
        dateTextView.setupConfig(config.dateLabel)
        // SRC_IN keeps the icon's shape but replaces its colour with the configured tint.
        imageView.setColorFilter(PorterDuffColorFilter(config.disclosureIconTint.hexToColor(), PorterDuff.Mode.SRC_IN))
    }
}
