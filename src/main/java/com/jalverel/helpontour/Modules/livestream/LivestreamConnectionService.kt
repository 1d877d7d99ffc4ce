/*
 * Tracks a livestream's playback state by combining IVS player events with updates from a
 * livestream repository. Player states map to CONNECTION, CONNECTED or PAUSED. When playback ends
 * or fails, the service starts repository polling and reloads the URL every three seconds until
 * the player recovers. A repository update that marks the livestream finished sets FINISHED, which
 * stops retries, pauses the player and makes later player events ignored.
 */
package com.jalverel.helpontour.Modules.livestream

import android.net.Uri
import com.amazonaws.ivs.player.Cue
import com.amazonaws.ivs.player.Player
import com.amazonaws.ivs.player.PlayerException
import com.amazonaws.ivs.player.Quality
import java.lang.ref.WeakReference
import java.util.Observable
import java.util.Observer
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LivestreamConnectionService(
    private val playbackUrl: Uri,
    livestreamId: Int
): Observer {

    /**
     * The listener is called on every assignment, even when the value is unchanged; the initial
     * CONNECTION value is not reported.
     */
    var status: LivestreamStatus by Delegates.observable(LivestreamStatus.CONNECTION) { _, _, newValue ->
        listener?.onLivestreamStatusChanged(newValue)
    }
        private set
    private val isFinished: Boolean get() = (status == LivestreamStatus.FINISHED)

    private var _listener: WeakReference<LivestreamConnectionServiceListener?>? = null
    var listener: LivestreamConnectionServiceListener?
        get() = _listener?.get()
        set(value) {
            // A weak reference lets the listener be garbage-collected without the service keeping
            // it alive.
            _listener = WeakReference(value)
        }

    /**
     * This is read on each use rather than cached, so it can be assigned after construction.
     */
    var getPlayer: (() -> Player?)? = null

    private val livestreamRepository: LivestreamRepository =
        LivestreamRepository(livestreamId, 3000L).apply {
            // This registration lets update() receive repository notifications; clear() removes
            // it.
            addObserver(this@LivestreamConnectionService)
        }

    private var isWaitingForVideoExistence: Boolean = false
    private var tryPlayingPeriodicallyJob: Job? = null

    init {
        // getPlayer is still null here, so the block always runs after at least one retry. By then
        // playerListener, declared below, has been initialized.
        waitForPlayer { player ->
            player.addListener(playerListener)
            player.load(playbackUrl)
            player.play()
        }
    }

    fun clear() {
        livestreamRepository.apply {
            deleteObserver(this@LivestreamConnectionService)
            stopWaitingForLivestream()
        }
        cancelWaitingForVideoExistence()
    }

    // Retries every second until a player is provided, then runs the block on the main thread.
    private fun waitForPlayer(block: (Player) -> Unit) {
        val player = getPlayer?.invoke()
        if (player != null) {
            block(player)
            return
        }

        GlobalScope.launch {
            delay(1000L)
            withContext(Dispatchers.Main) {
                waitForPlayer(block)
            }
        }
    }

    private fun handleEndedStatus() {
        if (isFinished) return // Processing finish status is in priority

        // ENDED and errors both land here, so a failed load also starts polling and retries.
        status = LivestreamStatus.PAUSED
        livestreamRepository.startWaitingForLivestream()
        waitForForVideoExistence()
    }

    private fun handlePlayingStatus() {
        if (isFinished) return // Processing finish status is in priority

        cancelWaitingForVideoExistence()
        status = LivestreamStatus.CONNECTED
    }

    private fun handleBufferingStatus() {
        if (isFinished) return // Processing finish status is in priority

        cancelWaitingForVideoExistence()
        status = LivestreamStatus.CONNECTION
    }

    private fun waitForForVideoExistence() {
        // This guard stops a second ENDED event from starting a parallel retry chain.
        if (isWaitingForVideoExistence) return

        isWaitingForVideoExistence = true
        tryPlayingPeriodically()
    }

    private fun cancelWaitingForVideoExistence() {
        // Clearing the flag only ends the loop at its next check; a pending three-second job still
        // completes first.
        isWaitingForVideoExistence = false
    }

    private fun tryPlayingPeriodically() {
        if (!isWaitingForVideoExistence) return

        val currentTryPlayingJob = tryPlayingPeriodicallyJob
        // At most one delay job runs at a time, so calls made while it is active do nothing. For
        // example, ENDED at t=0 reloads at once and then again at about 3s and 6s, until PLAYING,
        // READY or BUFFERING clears the flag.
        if (currentTryPlayingJob == null || !currentTryPlayingJob.isActive) {
            getPlayer?.invoke()?.load(playbackUrl)
            getPlayer?.invoke()?.play()

            val newTryPlayingJob = GlobalScope.launch {
                delay(3000L)
            }

            tryPlayingPeriodicallyJob = newTryPlayingJob
            // Schedules the next attempt once the current wait is over.
            newTryPlayingJob.invokeOnCompletion {
                GlobalScope.launch {
                    withContext(Dispatchers.Main) {
                        tryPlayingPeriodically()
                    }
                }
            }
        }
    }

    // region ---> PlayerEventsListener
    private val playerListener = object : Player.Listener() {
        override fun onStateChanged(state: Player.State) {
            when (state) {
                Player.State.ENDED -> handleEndedStatus()
                Player.State.PLAYING -> handlePlayingStatus()
                Player.State.BUFFERING -> handleBufferingStatus()
                // READY is treated as connected without waiting for PLAYING.
                Player.State.READY -> handlePlayingStatus()
                else -> Unit
            }
        }

        override fun onError(exception: PlayerException) {
            handleEndedStatus()
        }

        override fun onCue(cue: Cue) {}

        override fun onDurationChanged(duration: Long) {}

        override fun onQualityChanged(quality: Quality) {}

        override fun onRebuffering() {}

        override fun onSeekCompleted(position: Long) {}

        override fun onVideoSizeChanged(width: Int, height: Int) {}
    }
    // endregion

    // region ---> Observer
    override fun update(o: Observable?, arg: Any?) {
        if (arg is LivestreamRepository.LivestreamUpdated) {
            // This ignores updates while the livestream exists without finishedAt, so a null
            // livestream counts as finished.
            if (livestreamRepository.livestream != null && livestreamRepository.livestream?.finishedAt == null) return

            cancelWaitingForVideoExistence()
            status = LivestreamStatus.FINISHED
            // Pausing goes through waitForPlayer, so it still happens if no player has been
            // provided yet.
            waitForPlayer { player -> player.pause() }
            livestreamRepository.stopWaitingForLivestream()
        }
    }
    // endregion
}
