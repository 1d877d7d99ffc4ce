/*
 * Hosts the updates feed tab: builds a bare relative layout with a generated id, places a
 * NavigationFragment in it through the child fragment manager, and pushes an UpdatesFragment as
 * that stack's root. The feed type and an optional post to open come from the fragment arguments.
 * The feed's callbacks push the post composer or a post's comments onto the same navigation stack,
 * or hand off to the activity to open the private profile.
 */
package com.jalverel.helpontour.Modules.Updates

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Modules.CommunityBoard.Comments.CommentsFragment
import com.jalverel.helpontour.Modules.CommunityBoard.PostComposer.PostComposerFragment
import com.jalverel.helpontour.Modules.navigation.NavigationFragment
import com.jalverel.helpontour.main_activity.openPrivateProfile

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.relativeLayout

class UpdatesTabbarFragment: Fragment() {

    companion object {
        /**
         * Argument keys read in onViewCreated; the feed type value is matched there against fixed
         * strings.
         */
        const val kFeedTypeArgument = "feed_type"
        const val kPostIdArgument = "kPostIdArgument"
    }

    /**
     * Generated once per instance and used both as the layout's id and as the container of the
     * child transaction, so both must see this same value.
     */
    private val frameLayoutId = View.generateViewId()
    private val navFragment: NavigationFragment = NavigationFragment()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return object : AnkoComponent<UpdatesTabbarFragment> {
            override fun createView(ui: AnkoContext<UpdatesTabbarFragment>): RelativeLayout = with(ui) {
                relativeLayout{
                    id = frameLayoutId
                }
            }
        }.createView(AnkoContext.create(inflater.context, this, false))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? MainActivity)?.toolbarManager?.hideToolbar()

        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(frameLayoutId, navFragment)
        transaction.commit()

        // Only "community_board" selects the board; "latest", a missing argument or any other
        // string falls back to the updates feed.
        val feedType = when(arguments?.getString(kFeedTypeArgument)) {
            "community_board" -> UpdatesFragment.FeedType.COMMUNITY_BOARD
            "latest" -> UpdatesFragment.FeedType.UPDATES
            else -> UpdatesFragment.FeedType.UPDATES
        }

        // The nav graph's default 0 (and Bundle.getInt of a missing key) means no post to open.
        val openedThroughPostId = arguments?.getInt(kPostIdArgument)?.takeIf { it != 0 }

        val updatesFragment = UpdatesFragment.create(feedType, openedThroughPostId)

        navFragment.pushRootFragment(updatesFragment)

        // The profile callback does nothing when the activity is not a MainActivity.
        updatesFragment.onOpenPrivateProfile = {
            (activity as? MainActivity)?.let { mainActivity ->
                mainActivity.openPrivateProfile()
            }
        }

        updatesFragment.onOpenPostComposer = {
            navFragment.push(PostComposerFragment())
        }

        updatesFragment.onOpenComments = { post ->
            navFragment.push(CommentsFragment.create(post))
        }
    }
}
