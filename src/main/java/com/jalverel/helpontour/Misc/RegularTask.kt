/*
 * Runs action once on the calling thread at start, then again every interval milliseconds on the
 * main thread until stop is called. Each run schedules the next through a GlobalScope coroutine
 * whose Job is kept in pending, so stop can cancel the wait.
 */
package com.jalverel.helpontour.Misc

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RegularTask (private val interval: Long, private val action: () -> Unit) {

    private var isRunning: Boolean = false
    private var pending: Job? = null

    fun start() {
        // A second start while running is ignored, which keeps a single chain of runs.
        if (isRunning) return
        isRunning = true

        executePeriodically()
    }

    /**
     * A delay already pending is cancelled, so a start() that follows runs the only loop.
     */
    fun stop() {
        isRunning = false
        pending?.cancel()
    }

    private fun executePeriodically() {
        if (!isRunning) return

        action()
        executeAfterDelay()
    }


    private fun executeAfterDelay() {
        pending = GlobalScope.launch {
            delay(interval)
            withContext(Dispatchers.Main) {
                executePeriodically()
            }
        }
    }

}
