// A stand-in for the Turbolinks Android library's adapter interface, written for this app.
package com.basecamp.turbolinks

/** What a TurbolinksSession reports about the visits it makes. */
interface TurbolinksAdapter {
    fun onPageFinished()
    fun onReceivedError(errorCode: Int)
    fun pageInvalidated()
    fun requestFailedWithStatusCode(statusCode: Int)
    fun visitCompleted()
    fun visitProposedToLocationWithAction(location: String?, action: String?)
}
