package com.jalverel.helpontour.Modules.Updates.views

import android.content.Context
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.setupConfig

import org.jetbrains.anko.dip

/**
 * The "more" button of a post or a comment; the owner sets its tap action.
 */
class PostActionButton(context: Context) : AppCompatTextView(context) {
    init {
        setupConfig(ArtistConfig.shared.feedParams.authorLabel)
        text = "•••"
        gravity = Gravity.CENTER
        setPadding(dip(8), 0, dip(8), 0)
    }
}
