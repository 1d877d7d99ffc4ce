/*
 * Connection states of the player, and the listener through which each change of state is
 * reported.
 */
package com.jalverel.helpontour.Modules.livestream

enum class LivestreamStatus { CONNECTION, CONNECTED, PAUSED, FINISHED }

interface LivestreamConnectionServiceListener {
    fun onLivestreamStatusChanged(status: LivestreamStatus)
}
