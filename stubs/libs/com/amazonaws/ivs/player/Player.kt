// A stand-in for the Amazon IVS player (com.amazonaws.ivs.player), written for this app: the real
// one needs its native library, which cannot load on the host. It plays nothing: load and play
// report the states a stream that starts would report, so the screen around it can be used.
package com.amazonaws.ivs.player

import android.content.Context
import android.net.Uri
import android.widget.FrameLayout

class Cue
class Quality
class PlayerException(message: String) : Exception(message)

interface Player {
    enum class State { READY, BUFFERING, PLAYING, ENDED }

    abstract class Listener {
        abstract fun onCue(cue: Cue)
        abstract fun onDurationChanged(duration: Long)
        abstract fun onStateChanged(state: State)
        abstract fun onError(exception: PlayerException)
        abstract fun onRebuffering()
        abstract fun onSeekCompleted(position: Long)
        abstract fun onVideoSizeChanged(width: Int, height: Int)
        abstract fun onQualityChanged(quality: Quality)
    }

    fun addListener(listener: Listener)
    fun load(uri: Uri)
    fun play()
    fun pause()
    fun release()
}

private class StandInPlayer : Player {
    private val listeners = mutableListOf<Player.Listener>()
    private var uri: Uri? = null

    private fun report(state: Player.State) = listeners.toList().forEach { it.onStateChanged(state) }

    override fun addListener(listener: Player.Listener) { listeners.add(listener) }
    override fun load(uri: Uri) { this.uri = uri; report(Player.State.BUFFERING) }
    override fun play() { if (uri != null) { report(Player.State.READY); report(Player.State.PLAYING) } }
    override fun pause() { if (uri != null) report(Player.State.READY) }
    override fun release() { listeners.clear(); uri = null }
}

open class PlayerView(context: Context) : FrameLayout(context) {
    val player: Player = StandInPlayer()
}
