/*
 * Shows a paged feed of posts for either the artist updates or the community board, chosen by a
 * fragment argument. The feed's view model is an activity-scoped master view model that exposes
 * one active child feed at a time. When the active child changes, the fragment detaches from the
 * old child and observes the new one, so only one child drives the adapter and FeedView. Like,
 * comments, profile, report/block, new post and livestream taps are checked with UserPolicy, which
 * either allows the action or starts the configured subscription unlock flow. Between onCreateView
 * and onDestroyView the fragment also observes the activity's livestream repository to keep the
 * livestream badge current.
 */
package com.jalverel.helpontour.Modules.Updates

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import com.jalverel.helpontour.App
import com.jalverel.helpontour.AppConfig
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.ProfileButton
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Misc.UserPolicy
import com.jalverel.helpontour.ModalDialog.FullscreenModalDialogFragment
import com.jalverel.helpontour.Models.Chat
import com.jalverel.helpontour.Models.FeedCategory
import com.jalverel.helpontour.Models.app_confguration.AppConfiguration
import com.jalverel.helpontour.Models.app_confguration.SubscriptionMethod
import com.jalverel.helpontour.Modules.Updates.viewModel.MasterUpdatesViewModel
import com.jalverel.helpontour.Modules.Updates.viewModel.MasterUpdatesViewModelFactory
import com.jalverel.helpontour.Modules.Updates.viewModel.UpdatesViewModel
import com.jalverel.helpontour.Modules.Updates.views.FeedView
import com.jalverel.helpontour.Modules.Updates.views.UpdatesAdapter
import com.jalverel.helpontour.Modules.VideoPlayer.ExoPlayerActivity
import com.jalverel.helpontour.Modules.iap.IAPFlowManager
import com.jalverel.helpontour.Modules.iap.InAppPurchasesManager
import com.jalverel.helpontour.Modules.livestream.LivestreamFragment
import com.jalverel.helpontour.Modules.livestream.LivestreamRepository
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.jalverel.helpontour.Modules.publicProfile.PublicProfileFragment
import com.jalverel.helpontour.R

import java.lang.ref.WeakReference
import java.util.Observable
import java.util.Observer

/**
 * Implements java.util.Observer so the LivestreamRepository can notify it through update().
 */
class UpdatesFragment : NavigationChildFragment(), Observer {
    /**
     * Callbacks set by the host. The first two default to no-ops; while onOpenComments is null, an
     * allowed comment tap does nothing.
     */
    var onOpenPrivateProfile: () -> Unit = {}
    var onOpenPostComposer: () -> Unit = {}
    var onOpenComments: ((comments: Chat) -> Unit)? = null

    /**
     * Post id read from the arguments in onCreate; null means no scroll is pending.
     */
    private var scrollToPostWithId: Int? = null
    private val userPolicy: UserPolicy

    init {
        // The policy is built once per fragment instance from the app-wide user repository.
        userPolicy = UserPolicy(App.userRepository)
    }

    private lateinit var feedView: FeedView
    private lateinit var adapter: UpdatesAdapter
    /**
     * Remembers the child whose observers are attached, so they can be removed when the master
     * switches feeds.
     */
    private var previousActiveViewModel: UpdatesViewModel? = null
    private lateinit var masterViewModel: MasterUpdatesViewModel

    /**
     * Kept so a new error replaces the open dialog instead of stacking another on top.
     */
    private var networkErrorDialog: AlertDialog? = null

    /**
     * Null when the fragment is not hosted by MainActivity; every use goes through a safe call.
     */
    private val currentLivestreamRepository: LivestreamRepository?
        get() = (activity as? MainActivity)?.currentLivestreamRepository
    private val feedType: FeedType
        get() = FeedType.values().firstOrNull { it.raw == arguments?.getInt(feedTypeArgumentId) } ?: FeedType.UPDATES

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        // containsKey is needed because getInt returns 0 for a missing key, and 0 must not be
        // taken as a post id to scroll to.
        scrollToPostWithId = if (arguments?.containsKey(scrollToPositionArgumentId) == true) {
            arguments.getInt(scrollToPositionArgumentId)
        } else {
            null
        }
        masterViewModel = when (feedType) {
            FeedType.UPDATES -> createViewModelForUpdatesFeed()
            FeedType.COMMUNITY_BOARD -> createViewModelForCommunityBoard()
        }
        // LiveData only delivers to these observers once the fragment is started, so the adapter
        // (created below) and feedView exist before any callback touches them.
        setupViewModel()
        val isCommunityBoard = feedType == FeedType.COMMUNITY_BOARD
        // The community board always shows the comment button; the updates feed shows it only when
        // the artist config enables it.
        val showCommentButton = isCommunityBoard || ArtistConfig.shared.updates.viewCommentsButtonVisible
        adapter = UpdatesAdapter(isCommunityBoard, showCommentButton, isCommunityBoard)
        setupUpdatesAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only the community board supplies a separate navbar title; the updates feed passes null.
        val titleWithParams: TitleWithParams = when (feedType) {
            FeedType.UPDATES -> TitleWithParams(ArtistConfig.shared.updates.title, null)
            FeedType.COMMUNITY_BOARD -> TitleWithParams(ArtistConfig.shared.communityBoard.title, ArtistConfig.shared.communityBoard.navbarTitle)
        }
        navigationTitleWithParams = titleWithParams
        // Both feed types use the updates config's profileButton flag.
        if (ArtistConfig.shared.updates.profileButton.isHidden) {
            navigationFragment?.get()?.toolbarManager?.setRightIcon(null)
        } else {
            navigationFragment?.get()?.toolbarManager?.setRightIcon(ProfileButton(requireContext())) { onOpenPrivateProfile() }
        }
        feedView = FeedView(requireContext(), adapter)
        // Loads the next page when the cell just past the last post is displayed. For example,
        // with 10 posts, displaying cell index 10 calls loadNextPortion.
        feedView.setOnCellDisplayed { cellIndex ->
            val posts = activeViewModel?.posts?.value
            if (posts != null && cellIndex == posts.size)
                activeViewModel?.loadNextPortion()
        }
        // Sets the badge once right away; update() keeps it current after that, until
        // onDestroyView unregisters.
        updateLivestreamBadge()
        currentLivestreamRepository?.addObserver(this)
        feedView.setOnWatchLivestream {
            // Does nothing if the fragment is detached or no livestream is known.
            val fragmentManager = activity?.supportFragmentManager ?: return@setOnWatchLivestream
            val livestream = this.currentLivestreamRepository?.livestream ?: return@setOnWatchLivestream
            // Only REQUEST_SUBSCRIPTION and ALLOW lead to an action; any other result is ignored.
            when (userPolicy.canProceedUserLivestreamAction(UserPolicy.LivestreamAction.WATCH_LIVESTREAM, livestream)) {
                UserPolicy.Result.REQUEST_SUBSCRIPTION -> unlockExclusives()
                UserPolicy.Result.ALLOW -> {
                    val chat = livestream.chat
                    val playbackUrl = livestream.playbackUrl
                    // Both a chat and a playback URL are required to build the livestream screen.
                    if (chat == null || playbackUrl == null) return@setOnWatchLivestream
                    val fragment = FullscreenModalDialogFragment()
                    val livestreamFragment = LivestreamFragment.create(playbackUrl, livestream.id, chat.id, chat.messagesUrl, livestream.liveStatusTitle)
                    fragment.setContentFragment(livestreamFragment)
                    fragment.show(fragmentManager, "livestream")
                    // Closing the livestream content dismisses the fullscreen dialog that wraps
                    // it.
                    livestreamFragment.onClose = {
                        fragment.dismiss()
                    }
                }
                else -> {}
            }
        }
        return feedView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addObserver in onCreateView so the repository stops calling update() once the
        // view is gone.
        currentLivestreamRepository?.deleteObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // Categories and data reload on every resume, not only on first creation.
        masterViewModel.reloadCategoriesAndData()
        (activity as? MainActivity)?.setBottomNavigationViewVisible(true)
    }

    private fun setupViewModel() {
        // Whenever the active feed changes, the previous child is detached first, so a stale child
        // cannot keep writing into the shared adapter.
        masterViewModel.activeFeed.observe(this) { viewModel ->
            previousActiveViewModel?.let {
                clearChildViewModelObservers(it)
            }
            if (viewModel != null) {
                setChildViewModelObservers(viewModel)
            } else {
                setNoItemsState()
            }
            previousActiveViewModel = viewModel
        }
        masterViewModel.categories.observe(this) {
            adapter.setCategories(it)
        }
        masterViewModel.indexOfSelectedCategory.observe(this) {
            adapter.setSelectedCategoryIndex(it)
        }
        // Errors from the master itself; child errors are observed separately in
        // setChildViewModelObservers.
        masterViewModel.networkError.observe(this) { error ->
            if (error != null) {
                displayError(error)
            }
        }
    }

    /**
     * Must remove exactly the LiveData observed in setChildViewModelObservers, or the old child
     * would keep updating the view after a switch.
     */
    private fun clearChildViewModelObservers(childViewModel: UpdatesViewModel){
        childViewModel.posts.removeObservers(this)
        childViewModel.displayLoadingCell.removeObservers(this)
        childViewModel.networkError.removeObservers(this)
        childViewModel.isNoPostsLabelVisible.removeObservers(this)
        childViewModel.isActivityIndicatorVisible.removeObservers(this)
    }

    /**
     * Sets by hand what a child's observers would set for an empty feed: no posts, no loading
     * cell, the no-posts label on and the spinner off.
     */
    private fun setNoItemsState(){
        adapter.setPosts(emptyArray())
        adapter.setDisplayLoadingCell(false)
        feedView.setNoPostsLabelVisible(true)
        feedView.setProgressBarVisible(false)
    }

    private fun setChildViewModelObservers(childViewModel: UpdatesViewModel){
        childViewModel.posts.observe(this) {
            // Null posts are treated as empty, and each new list retries the pending scroll, since
            // the target post may arrive in a later page.
            adapter.setPosts(it ?: emptyArray())
            scrollToPostIfNeeded()
        }
        childViewModel.displayLoadingCell.observe(this) {
            adapter.setDisplayLoadingCell(it ?: false)
        }
        childViewModel.networkError.observe(this) { error ->
            if (error != null) {
                displayError(error)
            }
        }
        childViewModel.isNoPostsLabelVisible.observe(this) {
            feedView.setNoPostsLabelVisible(it)
        }

        childViewModel.isActivityIndicatorVisible.observe(this) {
            feedView.setProgressBarVisible(it)
        }
    }

//--------ADAPTER SETUP-----------
    private fun setupUpdatesAdapter(){
        // A locked post starts the unlock flow whatever media was tapped. An unlocked video starts
        // playback, and other media does nothing.
        adapter.setOnTap { postId, mediaIndex ->
            val posts = activeViewModel?.posts?.value
            val post = posts?.first { it.id == postId }
            val media = post?.media?.get(mediaIndex)

            if (post != null){
                if (post.isLocked) {
                    unlockExclusives()
                } else if (media != null && media.isVideoPost) {
                    media.videoUrl?.let { playVideo(it) }
                }
            }
        }
        adapter.setOnLinkTap { link ->
            (this.activity as MainActivity).openBrowser(link)
        }
        adapter.setOnLikeTap { postId ->
            val post = activeViewModel?.getPost(postId) ?: return@setOnLikeTap
            when(userPolicy.canProceedUserPostAction(UserPolicy.PostAction.LIKE, post)) {
                UserPolicy.Result.REQUEST_SUBSCRIPTION -> unlockExclusives()
                UserPolicy.Result.ALLOW -> activeViewModel?.changePostLike(postId)
                else -> {}
            }
        }
        adapter.setOnViewCommentButtonTap { postId ->
            val post = activeViewModel?.getPost(postId) ?: return@setOnViewCommentButtonTap
            when(userPolicy.canProceedUserPostAction(UserPolicy.PostAction.VIEW_COMMENTS, post)) {
                UserPolicy.Result.REQUEST_SUBSCRIPTION -> unlockExclusives()
                UserPolicy.Result.ALLOW ->post.chat?.let { comments -> onOpenComments?.invoke(comments) }
                else -> {}
            }
        }
        adapter.setOnCreateNewPostTap {
            when (userPolicy.canProceedUserCommonAction(UserPolicy.CommonAction.CREATE_POST)) {
                UserPolicy.Result.REQUEST_SUBSCRIPTION -> unlockExclusives()
                UserPolicy.Result.ALLOW -> onOpenPostComposer()
                else -> {}
            }
        }
        // The master switches the sort order, then the active child reloads its posts from the
        // start.
        adapter.setOnChangeSortOrder { index ->
            masterViewModel.switchSortOrder(index)
            activeViewModel?.loadPosts()
        }
        // Opens the author's public profile, using an empty name when none is given. Without a
        // profile URL nothing happens.
        adapter.setOnOpenProfile { postId ->
            val post = activeViewModel?.getPost(postId) ?: return@setOnOpenProfile
            when(userPolicy.canProceedUserPostAction(UserPolicy.PostAction.LIKE, post)) {
                UserPolicy.Result.REQUEST_SUBSCRIPTION -> unlockExclusives()
                UserPolicy.Result.ALLOW -> {
                    val posts = activeViewModel?.posts?.value
                    val post = posts?.first { it.id == postId }
                    val name = post?.authorName ?: ""
                    val url = post?.authorPublicProfileURL ?: return@setOnOpenProfile
                    val profile = PublicProfileFragment.create(name, url)
                    navigationFragment?.get()?.push(profile, false)
                }
                else -> {}
            }
        }
        adapter.setOnMoreButtonTap { postId ->
            handleMoreButtonTap(postId)
        }
        // Locked text or image taps go straight to unlocking, without a policy check.
        adapter.setOnLockedTextImageTap {
            unlockExclusives()
        }
    }

    /**
     * An empty feed, once loaded, drops the pending scroll target (the list is also empty before
     * the first page arrives, which keeps it). Otherwise the target stays pending
     * across pages until a page contains that id, and is then cleared so later updates do not
     * scroll again.
     */
    private fun scrollToPostIfNeeded(){
        if(adapter.posts.isEmpty()){
            if (activeViewModel?.isNoPostsLabelVisible?.value == true) this.scrollToPostWithId = null
            return
        }
        val id = scrollToPostWithId ?: return
        val index = adapter.posts.indexOfFirst { it.id == id }
        if (index != -1) {
            feedView.scrollToPosition(index)
            this.scrollToPostWithId = null
        }
    }
    /**
     * Builds a fresh IAP flow on each request, holding the activity through a WeakReference.
     */
    private fun showUnlockUsingInAppScreen() {
        val activity = (activity as? MainActivity) ?: return
        val iapManager = InAppPurchasesManager(App.billingClientManager)
        val flowManger = IAPFlowManager(WeakReference(activity), iapManager, activity)
        flowManger.start()
    }

    private fun showUnlockMembershipUsingWebStore() {
        val flowManager = MembershipWebStoreFlowManger(this, App.userRepository)
        flowManager.start()
    }

    /**
     * Picks the unlock path from the app configuration; any other subscription method does
     * nothing.
     */
    private fun unlockExclusives() {
        when (AppConfiguration.shared.subscriptionMethod) {
            SubscriptionMethod.IN_APP_PURCHASE -> showUnlockUsingInAppScreen()
            SubscriptionMethod.WEB_STORE -> showUnlockMembershipUsingWebStore()
            else -> {}
        }
    }

    private fun playVideo(link: String){
        val intent = Intent(this.activity, ExoPlayerActivity::class.java)
        // ExoPlayerActivity receives the video URL under the "link" extra.
        intent.putExtra("link", link)
        startActivity(intent)
    }

    //---------HANDLE MORE BUTTON TAP--------------
    private fun handleMoreButtonTap(postId: Int){
        // Item order matters: index 0 maps to REPORT_POST and index 1 to BLOCK_USER in the click
        // handler below.
        val items = arrayOf<CharSequence?>(
            context?.getString(R.string.confirm_report_post_title),
            context?.getString(R.string.confirm_block_user_title)
        )

        AlertDialog.Builder(context)
            .setItems(items) { _, which ->
                val post = activeViewModel?.getPost(postId) ?: return@setItems
                val action = if (which == 0)
                    UserPolicy.PostAction.REPORT_POST else UserPolicy.PostAction.BLOCK_USER
                when (userPolicy.canProceedUserPostAction(action, post)) {
                    UserPolicy.Result.REQUEST_SUBSCRIPTION -> unlockExclusives()
                    UserPolicy.Result.ALLOW -> {
                        if (which == 0) activeViewModel?.reportPost(postId)
                        else if (which == 1) activeViewModel?.blockAuthorOfPost(postId)
                    }
                    else -> {}
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
    //--------CONFIGURATION FUNCTIONS-----------
    private fun displayError(error: String) {
        // Only one error dialog is shown at a time; the latest error replaces the one before it.
        networkErrorDialog?.dismiss()
        networkErrorDialog = AlertDialog.Builder(context).create()
        networkErrorDialog?.setMessage(error)

        // OK clears the error in both the child and the master, so neither emits it again; both
        // error observers ignore null.
        networkErrorDialog?.setButton(AlertDialog.BUTTON_NEUTRAL, "OK") { dialog, _ ->
            dialog.dismiss()
            activeViewModel?.dismissErrorMessage()
            masterViewModel.dismissError()
        }
        networkErrorDialog?.show()
        // Moves the loading cell out of view so it does not stay on screen after a failed load.
        feedView.scrollToHideLoadingCellIfVisisble()
    }

    /**
     * With no category list, the categories come from the factory's own defaults and the user
     * repository.
     */
    private fun createViewModelForCommunityBoard(): MasterUpdatesViewModel {
        val factory = MasterUpdatesViewModelFactory(
            userRepository = App.userRepository
        )
        val activity = this.requireActivity()
        // Scoped to the activity under the key "CommunityBoard", so fragments in the same activity
        // share one instance, and the factory is used only the first time.
        return ViewModelProviders.of(activity, factory).get("CommunityBoard", MasterUpdatesViewModel::class.java)
    }

    private fun createViewModelForUpdatesFeed(): MasterUpdatesViewModel {
        val config = AppConfig.shared
        // A single unnamed category that loads artist updates in pages of 10.
        val updatesFeedUrl = "${config.apiBaseUrl}/api/posts?size=10&feed_type=artist_updates"
        val updatesFeed = FeedCategory("", updatesFeedUrl)

        val factory = MasterUpdatesViewModelFactory(
            listOf(updatesFeed),
            App.userRepository
        )
        val activity = this.requireActivity()
        val provider = ViewModelProviders.of(activity, factory)
        // The "UpdatesFeed" key keeps this instance apart from the community board's in the same
        // activity store.
        return provider.get("UpdatesFeed", MasterUpdatesViewModel::class.java)
    }

    private fun updateLivestreamBadge() {
        // The badge shows only on the UPDATES feed while a livestream is ongoing; the title is set
        // in every case, or null when there is no livestream.
        this.feedView.setLivestreamBadgeVisible(
            this.currentLivestreamRepository?.livestream?.isOngoing == true &&
                    feedType == FeedType.UPDATES)
        this.feedView.watchLivestreamView.titleTV.setText((this.currentLivestreamRepository?.livestream)?.title)
    }

    /**
     * Registered with the livestream repository while the view exists. Only LivestreamUpdated events refresh
     * the badge and title.
     */
    override fun update(o: Observable?, arg: Any?) {
        // Other notifications from the repository are ignored.
        if (arg is LivestreamRepository.LivestreamUpdated) {
            updateLivestreamBadge()
        }
    }

    /**
     * Reads the master's current value on each access; it is null until the master has an active
     * feed, so every caller uses safe calls.
     */
    private val activeViewModel: UpdatesViewModel?
        get() = masterViewModel.activeFeed.value

    /**
     * raw is the value stored in the argument Bundle and matched back in feedType.
     */
    enum class FeedType(val raw: Int) {
        UPDATES(0),
        COMMUNITY_BOARD(1)
    }
    companion object {
        // arguments id for Bundle
        private const val feedTypeArgumentId = "feedTypeArgumentId"
        private const val scrollToPositionArgumentId = "scrollToPositionArgumentId"

        /**
         * The scroll id is written only when non-null, which is what lets onCreate's containsKey
         * check tell that no scroll was requested.
         */
        fun create(feedType: FeedType = FeedType.UPDATES, scrollToPostWithId: Int? = null): UpdatesFragment {
            val arguments = Bundle()
            arguments.putInt(feedTypeArgumentId, feedType.raw)
            scrollToPostWithId?.let {
                arguments.putInt(scrollToPositionArgumentId, it)
            }
            return UpdatesFragment().apply { this.arguments = arguments }
        }
    }
}
