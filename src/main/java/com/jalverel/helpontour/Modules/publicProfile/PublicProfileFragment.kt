/*
 * Shows a user's public profile. create packs the username and profile URL into the fragment
 * arguments. onCreate sets the title from the username and routes the view model's LiveData to the
 * view. onCreateView then builds the Anko view that receives those updates.
 */
package com.jalverel.helpontour.Modules.publicProfile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.jalverel.helpontour.Modules.publicProfile.views.PublicProfileView

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView

class PublicProfileFragment: NavigationChildFragment() {
    companion object {
        private const val usernameParamId = "usernameParamId"
        private const val profileUrlParamId = "profileUrlParamId"

        /**
         * Arguments must be set here because the getters read them through requireArguments, which
         * throws when no arguments bundle is set.
         */
        fun create(username: String, profileUrl: String) = PublicProfileFragment().apply {
            val bundle = Bundle().apply {
                putSerializable(usernameParamId, username)
                putSerializable(profileUrlParamId, profileUrl)
            }
            arguments = bundle
        }
    }

    private var view: PublicProfileView? = null

    private val usernameParam: String
        get() = requireArguments().getSerializable(usernameParamId) as String
    private val profileUrlParam: String
        get() = requireArguments().getSerializable(profileUrlParamId) as String
    /**
     * The view model is created on first access with a factory that carries the profile URL. Being
     * scoped to this fragment, the existing instance is returned after recreation, so the profile
     * is not reloaded.
     */
    internal val viewModel: PublicProfileViewModel by lazy {
        ViewModelProviders
            .of(this, PublicProfileViewModelFactory(profileUrlParam))
            .get(PublicProfileViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        navigationTitle = usernameParam

        // Observers are added before the view exists, so each update uses a safe call. LiveData
        // delivers values only once the fragment is started, which comes after onCreateView.
        viewModel.items.observe(this, Observer { items ->
            view?.setItems(items)
        })
        viewModel.isProgressBarVisible.observe(this, Observer { isVisible ->
            view?.setProgressBarVisible(isVisible)
        })
        // Dismissing sets the error to null, which this observer skips, so the same error is not
        // shown twice.
        viewModel.error.observe(this, Observer { error ->
            if (error != null) {
                view?.displayError(error) { viewModel.dismissError() }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ankoContext = object : AnkoComponent<PublicProfileFragment> {
            override fun createView(ui: AnkoContext<PublicProfileFragment>) =
                ui.ankoView({ PublicProfileView(it) }, theme = 0) {}
        }
        view = ankoContext.createView(AnkoContext.create(inflater.context, this, false))
        // The host activity must be MainActivity, or this cast throws.
        view?.onLinkTap = { link ->
            (activity as MainActivity).openBrowser(link)
        }
        return view
    }
}
