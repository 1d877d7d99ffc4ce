package com.jalverel.helpontour.Modules.livestream

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.livestream.LivestreamRequest
import com.jalverel.helpontour.API.Requests.livestream.LivestreamRequestImpl
import com.jalverel.helpontour.Misc.RegularTask
import com.jalverel.helpontour.Models.Livestream
import java.util.Observable

/**
 * While started, fetches the livestream every intervalMs and tells its observers after each
 * answer; a failed fetch keeps the last livestream and tells nobody.
 */
open class LivestreamRepository protected constructor(pathSuffix: String, intervalMs: Long) : Observable() {
    constructor(livestreamId: Int, intervalMs: Long) : this("$livestreamId", intervalMs)

    class LivestreamUpdated

    var livestream: Livestream? = null
        private set

    private val request = LivestreamRequestImpl(pathSuffix)
    private val task = RegularTask(intervalMs) { fetch() }

    fun startWaitingForLivestream() = task.start()

    fun stopWaitingForLivestream() = task.stop()

    private fun fetch() {
        request.fetch(object : LivestreamRequest.Completion {
            override fun onSuccess(livestream: Livestream?) {
                this@LivestreamRepository.livestream = livestream
                setChanged()
                notifyObservers(LivestreamUpdated())
            }

            override fun onError(error: ApiError) {}
        })
    }
}

/**
 * The livestream going on now, if any: the server answers for the path "current", with nothing
 * when no livestream is on.
 */
class CurrentLivestreamRepository(intervalMs: Long) : LivestreamRepository("current", intervalMs)
