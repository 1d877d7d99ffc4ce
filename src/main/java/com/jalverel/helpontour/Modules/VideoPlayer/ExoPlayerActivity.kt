/*
 * Plays an HLS stream full screen. The activity lazily builds one player, hands it to an
 * ExoPlayerView that it sets as its content, and then prepares the stream from the "link" intent
 * extra. onPause saves whether the player was playing and pauses it, onResume restores that state,
 * and onDestroy releases the player. Configuration, focus and resume events all go through
 * updateFlags, which hides the system UI only in landscape.
 */
package com.jalverel.helpontour.Modules.VideoPlayer

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import com.jalverel.helpontour.Extensions.resetSystemUIVisibilityFlags
import com.jalverel.helpontour.Extensions.setSystemUIVisibilityHidden
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.setContentView

class ExoPlayerActivity : AppCompatActivity()
{
    // Views
    private var playerView: ExoPlayerView? = null

    /**
     * The player is built on first access, during onCreate while the view is created. The view and
     * this activity share this one instance, and onDestroy releases it.
     */
    private val player by lazy {
        SimpleExoPlayer.Builder(this).build()
    }

    // Local information
    private var lastPlayWhenReady: Boolean = true

    // AppCompatActivity
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        playerView = object : AnkoComponent<ExoPlayerActivity> {
            override fun createView(ui: AnkoContext<ExoPlayerActivity>) = with(ui) {
                // The cast below gives null if the content root is not an ExoPlayerView, so every
                // later use of playerView is null-safe.
                ankoView({ ExoPlayerView(it, player) }, 0) {}
            }
        }.setContentView(this) as? ExoPlayerView

        // Playback is prepared after the view has attached the player, so the first frames have a
        // surface.
        startPlaying()

        // The close button does the same as the system back action.
        playerView?.onClose = { onBackPressed() }
    }

    override fun onPause()
    {
        // The state is read before it is cleared. In the reverse order, onResume would always
        // restore false.
        lastPlayWhenReady = player.playWhenReady
        player.playWhenReady = false
        super.onPause()
    }

    override fun onResume()
    {
        super.onResume()
        player.playWhenReady = lastPlayWhenReady

        // This re-applies the system UI flags after returning, so they match the current
        // orientation.
        updateFlags(resources.configuration.orientation)
    }

    override fun onDestroy()
    {
        player.release()
        super.onDestroy()
    }

    // Private methods
    private fun startPlaying()
    {
        // With no "link" string, the method returns early and the player is never prepared.
        val videoURIString = intent.extras?.getString("link") ?: return
        val videoURI = Uri.parse(videoURIString)

        val dataSourceFactory = DefaultDataSourceFactory(this,Util.getUserAgent(this, "help_on_tour"))
        val mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoURI)

        player.playWhenReady = lastPlayWhenReady
        player.prepare(mediaSource)
    }

    // Orientation events
    override fun onConfigurationChanged(newConfig: Configuration)
    {
        super.onConfigurationChanged(newConfig)
        updateFlags(newConfig.orientation)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean)
    {
        super.onWindowFocusChanged(hasFocus)
        updateFlags(resources.configuration.orientation)
    }

    private fun updateFlags(newOrientation: Int?)
    {
        // Any other value, including portrait, undefined or null, restores the default flags.
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            window.setSystemUIVisibilityHidden()
        }
        else
        {
            window.resetSystemUIVisibilityFlags()
        }
    }
}
