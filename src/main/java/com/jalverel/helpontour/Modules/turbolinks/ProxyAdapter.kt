package com.jalverel.helpontour.Modules.turbolinks

/**
 * Forwards every callback to inner, so that forceReload set here reaches inner's owner, and runs
 * onVisitCompletedHandler after each completed visit.
 */
class ProxyAdapter(private val inner: HelpOnTourTurbolinksAdapter) : HelpOnTourTurbolinksAdapter {

    var onVisitCompletedHandler: (() -> Unit)? = null

    override var forceReload: (() -> Unit)?
        get() = inner.forceReload
        set(value) {
            inner.forceReload = value
        }

    override fun onPageFinished() = inner.onPageFinished()

    override fun onReceivedError(errorCode: Int) = inner.onReceivedError(errorCode)

    override fun pageInvalidated() = inner.pageInvalidated()

    override fun requestFailedWithStatusCode(statusCode: Int) = inner.requestFailedWithStatusCode(statusCode)

    override fun visitCompleted() {
        inner.visitCompleted()
        onVisitCompletedHandler?.invoke()
    }

    override fun visitProposedToLocationWithAction(location: String?, action: String?) =
        inner.visitProposedToLocationWithAction(location, action)
}
