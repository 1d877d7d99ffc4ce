/*
 * Shows the welcome page and forwards its single button press to onFinish. The owner sets
 * onFinish, which defaults to a no-op.
 */
package com.jalverel.helpontour.Modules.Signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jalverel.helpontour.Modules.Signup.Views.WelcomePageView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

class WelcomePageFragment: Fragment() {
    /**
     * Replaced on every onCreateView, so the click handler is attached to each newly built view.
     */
    private var view: WelcomePageView? = null

    var onFinish: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = WelcomePageFragmentAnkoComponent().createView(AnkoContext.create(inflater.context, this, false))
        view?.onButtonClick = { onFinish() }
        return view
    }

}

class WelcomePageFragmentAnkoComponent : AnkoComponent<WelcomePageFragment> {
    /**
     * Builds the page from the Anko context's Android context.
     */
    override fun createView(ui: AnkoContext<WelcomePageFragment>) = WelcomePageView(ui.ctx)
}
