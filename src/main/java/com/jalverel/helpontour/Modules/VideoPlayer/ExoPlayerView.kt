/*
 * Builds a full-size black layout with an ExoPlayer PlayerView and a 50dp close button near the
 * top-left corner. The given player is attached to the PlayerView. A controller visibility
 * listener shows the close button together with the playback controls and removes it when they
 * hide. Tapping the button calls onClose, which the owning screen assigns.
 */
package com.jalverel.helpontour.Modules.VideoPlayer

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageButton
import com.jalverel.helpontour.R
import com.jalverel.helpontour.Extensions.toColor
import com.jalverel.helpontour.Misc.onSingleClick
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent

class ExoPlayerView(context: Context, player: SimpleExoPlayer): _RelativeLayout(context)
{
    // Static
    companion object
    {
        // This is a fixed resource id, so other code can find the close button in this layout.
        val closeButtonId = R.id.exo_player_close_button_id
    }

    // Public
    var onClose: ()->Unit = {}

    // Views
    var playerView: PlayerView? = null
        /**
         * Only this view creates and assigns the PlayerView; callers can only read it.
         */
        private set

    private var closeButton: ImageButton? = null

    // Constructor
    init
    {
        backgroundColorResource = R.color.black7

        playerView = ankoView({ PlayerView(it) }, 0) {
            backgroundColorResource = R.color.black7
        }.lparams(matchParent, matchParent)
        closeButton = imageButton {
            id = closeButtonId
            backgroundColorResource = android.R.color.transparent
            imageResource = R.drawable.ic_close
            colorFilter = PorterDuffColorFilter(toColor(R.color.white), PorterDuff.Mode.SRC_IN)

            // onClose is read when the tap happens, so a handler assigned after construction is
            // still used.
            onSingleClick { onClose() }
        }.lparams(dip(50), dip(50)) {
            topMargin = dip(10)
            leftMargin = dip(10)
        }

        playerView?.player = player
        // The listener receives a View visibility constant, and only VISIBLE counts as the
        // controls being shown.
        playerView?.setControllerVisibilityListener {
            updateCloseButtonVisibility(it == View.VISIBLE)
        }

        // This sets the starting state to match the controls. A null playerView is treated as the
        // controls being hidden.
        updateCloseButtonVisibility(playerView?.isControllerVisible ?: false)
    }

    // Private methods
    private fun updateCloseButtonVisibility(isControllerVisible: Boolean)
    {
        closeButton?.visibility = if (isControllerVisible)
        {
            View.VISIBLE
        }
        else
        {
            // GONE rather than INVISIBLE, so the hidden button takes no layout space and catches
            // no taps.
            View.GONE
        }
    }
}
