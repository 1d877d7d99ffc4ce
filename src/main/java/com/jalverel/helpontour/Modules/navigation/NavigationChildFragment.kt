/*
 * Base class for screens hosted by the navigation container. Assigning a title fires
 * onNavigationTitleWithParamsChange with the new value. Resume and pause run replaceable hooks,
 * which the container uses to learn which child is visible.
 */
package com.jalverel.helpontour.Modules.navigation

import androidx.fragment.app.Fragment
import com.jalverel.helpontour.UIConfigComponents.LabelParams
import java.lang.ref.WeakReference
import kotlin.properties.Delegates

abstract class NavigationChildFragment : Fragment() {

    var onNavigationTitleWithParamsChange: ((TitleWithParams) -> Unit)? = null

    var navigationTitleWithParams: TitleWithParams by Delegates.observable(TitleWithParams("")) { _, _, newValue ->
        onNavigationTitleWithParamsChange?.invoke(newValue)
    }
    /**
     * Setting a plain string replaces the whole TitleWithParams, so any label params are dropped.
     */
    var navigationTitle: String
        set(value) {
            navigationTitleWithParams = TitleWithParams(value)
        }
        get() = navigationTitleWithParams.title

    var navigationFragment: WeakReference<NavigationFragment>? = null

    var onResumeBlock = {}
    var onPauseBlock = {}

    override fun onResume() {
        super.onResume()
        // The hook runs after super.onResume, so the fragment is already resumed when the
        // container reacts.
        onResumeBlock()
    }

    override fun onPause() {
        super.onPause()
        onPauseBlock()
    }

    class TitleWithParams(val title: String, val params: LabelParams? = null)
}
