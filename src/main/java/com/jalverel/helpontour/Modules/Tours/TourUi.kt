/*
 * Creates a TourView in the context taken from the AnkoContext, adds it there through
 * AnkoInternals, and returns it typed as TourView rather than a plain View.
 */
package com.jalverel.helpontour.Modules.Tours

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.internals.AnkoInternals

class TourUi : AnkoComponent<TourFragment> {
    override fun createView(ui: AnkoContext<TourFragment>): TourView {
        val view = TourView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(ui), 0))
        AnkoInternals.addView(ui, view)
        return view
    }
}
