/*
 * Turns Turbolinks navigation and error events on the event page into callbacks set by the owner.
 * Proposed visits are classified by EventTurbolinksParser and error codes are filtered in
 * handleError, while completion, invalidation and page-finished events do nothing.
 */
package com.jalverel.helpontour.Modules.event.turbolinks

import com.jalverel.helpontour.Modules.turbolinks.HelpOnTourTurbolinksAdapter

class EventAdapter : HelpOnTourTurbolinksAdapter {
    override var forceReload: (() -> Unit)? = null
    var onPresaleCodeLink: ((String) -> Unit)? = null
    var onOpenWebLink: ((String) -> Unit)? = null
    var onNotAutrorizedError: (() -> Unit)? = null

    override fun visitCompleted() {

    }

    /**
     * A presale-code Turbolink goes to onPresaleCodeLink; every other location, including a
     * matching link that is not a Turbolink, goes to onOpenWebLink.
     */
    override fun visitProposedToLocationWithAction(location: String?, action: String?) {
        if (location == null) return

        val eventTurbolinksParser = EventTurbolinksParser(location)

        when (val destination = eventTurbolinksParser.parse()){
            is EventTurbolinksParser.PresaleCodeDestination -> { onPresaleCodeLink?.invoke(destination.link) }
            else -> onOpenWebLink?.invoke(location)
        }

    }

    override fun onReceivedError(errorCode: Int) {
       handleError(errorCode)
    }

    override fun requestFailedWithStatusCode(statusCode: Int) {
        handleError(statusCode)
    }

    override fun pageInvalidated() {

    }

    override fun onPageFinished() {

    }


    /**
     * Only 401 and 403 trigger onNotAutrorizedError; any other code, such as 500, is ignored.
     */
    private fun handleError(statusCode: Int) {
        when (statusCode){
            401, 403 -> {
                onNotAutrorizedError?.invoke()
            }

        }
    }

}
