/*
 * Shows a full-screen loading indicator by returning a code-built LoaderFragmentView as the
 * fragment's whole view, with no XML layout.
 */
package com.jalverel.helpontour.Modules.iap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

/** Represents the IAP purchase process fragment with progress bar indicator. */
class LoaderFragment: Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        // Passing false to AnkoContext.create leaves the view unattached, so the fragment host
        // adds the returned view itself; container and state go unused.
        return object : AnkoComponent<LoaderFragment> {
            override fun createView(ui: AnkoContext<LoaderFragment>): View = LoaderFragmentView(ui.ctx)
        }.createView(AnkoContext.create(inflater.context, this, false))
    }
}
