/*
 * Shows the comments of one community board chat and lets the user reply, mention users, report
 * comments and block authors. onCreate builds a CommentsViewModel from the chat passed to create
 * and registers observers on its LiveData, and those observers push the state into a
 * CommentsAdapter and a CommentsView. User actions go the other way, through the adapter callbacks
 * and the input callbacks wired in setupView. The view model is always set before onCreateView
 * runs, so setupView can read its current comments, and the history is reloaded on every resume.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.Comments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jalverel.helpontour.App
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Data.InMemoryMessagesStore
import com.jalverel.helpontour.Extensions.openUrlInExternalBrowser
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Misc.RecyclerViewCellVisibilityManager
import com.jalverel.helpontour.Models.Chat
import com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.CommentsView
import com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.cell_builder.CommunityBoardCellBuilder
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.jalverel.helpontour.Modules.publicProfile.PublicProfileFragment
import com.jalverel.helpontour.R
import com.jalverel.helpontour.Utils

import java.lang.ref.WeakReference

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

/**
 * The app builds every instance through create, which stores the chat in the arguments bundle. The
 * public no-argument constructor is for the framework, which restores the arguments itself.
 */
class CommentsFragment : NavigationChildFragment() {

    companion object {
        private const val chatArgumentId = "chatArgumentId"

        fun create(chat: Chat): CommentsFragment {
            val args = Bundle()
            args.putSerializable(chatArgumentId, chat)
            val fragment = CommentsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Read from the arguments on each access rather than cached, so it also works after the
     * framework recreates the fragment. requireArguments throws if the fragment was built without
     * create.
     */
    private val chat: Chat
        get() = requireArguments().getSerializable(chatArgumentId) as Chat
    private var cellVisibilityManager: RecyclerViewCellVisibilityManager? = null
    /**
     * Read once, when the fragment is constructed. openUserProfile checks it, so when it is false,
     * mention taps and username taps do nothing.
     */
    private val isTransitionToUserProfileEnabled = ArtistConfig.shared.communityBoardChat.messageItem.isTransitionToUserProfileEnabled

    /**
     * The callbacks refer to viewModel and commentsView, but they only run on taps. By then
     * onCreate has assigned viewModel.
     */
    private val adapter = CommentsAdapter(
        cellBuilder = CommunityBoardCellBuilder(),
        config = ArtistConfig.shared.communityBoardChat
    ).apply {
        onMoreButtonTap = {
            handleMoreButtonTap(it)
        }
        // The view model records the message being replied to, then focus moves to the input so
        // the user can type the reply.
        onReplyPressed = {
            viewModel.replyToMessageAtPosition(it)
            commentsView?.setFocusToInputView()
        }
        // A mention opens a profile only when both the username and the link are non-null. Any
        // other link opens in the external browser.
        onLinkPressed = {
            if (it.isMention) {
                val username = it.mentionedUsername
                val link = it.mentionedUserLink
                if (username != null && link != null) {
                    openUserProfile(username, link)
                }
            } else {
                activity?.openUrlInExternalBrowser(it.url)
            }
        }
        // Username taps that have no profile link are ignored.
        onUsernamePressed = { username, link ->
            if (link != null) {
                openUserProfile(username, link)
            }
        }

    }

    /**
     * This is null before onCreateView and after the view is destroyed, so each use goes through
     * ?. and becomes a no-op then.
     */
    private val commentsView
        get() = view as? CommentsView

    private fun openUserProfile(username: String, url: String) {
        if (!isTransitionToUserProfileEnabled) return
        val fragment = PublicProfileFragment.create(username, url)
        navigationFragment?.get()?.push(fragment, false)
    }


    lateinit var viewModel: CommentsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The user id is null when no user is stored. The factory is used only when no view model
        // exists yet for this fragment; otherwise the existing one is returned.
        val factory = CommentsViewModelFactory(chat.id, chat.messagesUrl, chat.usernamesUrl, InMemoryMessagesStore(), App.userRepository.user?.id)
        viewModel = ViewModelProviders.of(this, factory).get(CommentsViewModel::class.java)
        // The state is reset even when an existing view model is reused. Observers are added
        // before message observation starts.
        viewModel.resetState()
        addObservers()
        viewModel.startToObserveMessageChanges()
    }

    /**
     * Input focus is dropped whenever the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        commentsView?.resignFocus()
    }

    override fun onResume() {
        super.onResume()
        // The bottom navigation stays hidden while the comments are shown; nothing in this
        // fragment shows it again.
        navigationTitle = "Comments"
        (activity as? MainActivity)?.setBottomNavigationViewVisible(false)
        // This runs on every resume, including the first one right after onCreate.
        viewModel.reloadHistory()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val component = object : AnkoComponent<CommentsFragment> {
            override fun createView(ui: AnkoContext<CommentsFragment>) = CommentsView(ui.ctx)
        }
        val view = component.createView(AnkoContext.create(inflater.context, this))
        setupView(view)
        return view
    }

    private fun addObservers() {
        // Observers are bound to the fragment's lifecycle, not the view's, so they may fire while
        // there is no view. A null list is shown as empty.
        viewModel.comments.observe(this, Observer {
            adapter.items = it ?: emptyList()
            adapter.notifyDataSetChanged()
        })

        viewModel.isNoItemsVisible.observe(this, Observer {
            adapter.displayNoItems = it ?: false
            adapter.notifyDataSetChanged()
        })

        viewModel.isNextPageActivityIndicatorVisible.observe(this, Observer {
            adapter.displayLoadingCell = it ?: false
            adapter.notifyDataSetChanged()
        })

        viewModel.isProgressBarVisible.observe(this, Observer {
            commentsView?.setProgressBarVisible(it)
        })

        viewModel.error.observe(this, Observer { error ->
            if (error != null) {
                // Dismissing the dialog calls dismissErrorMessage, which clears the error for the
                // view model.
                Utils.displayDialog(context!!, error) { viewModel.dismissErrorMessage() }
            }
        })

        viewModel.isMentionPickerVisible.observe(this, Observer {
            commentsView?.mentionPicker?.visibility = if (it) View.VISIBLE else View.GONE
        })
        viewModel.mentionPickerValues.observe(this, Observer {
            commentsView?.mentionPicker?.setMentionNames(it ?: emptyList())
        })
        viewModel.isMentionPickerActivityIndicatorVisible.observe(this, Observer {
            commentsView?.mentionPicker?.setLoadingMode(it)
        })

        viewModel.isSendButtonEnabled.observe(this, Observer {
            // A null value falls back to enabled, here and for text input below.
            commentsView?.inputView?.setSendButtonEnabled(it ?: true)
        })

        viewModel.isTextInputEnabled.observe(this, Observer {
            commentsView?.inputView?.setInputTextEnabled(it ?: true)
        })

        // These are plain callbacks rather than LiveData, so they are replaced on each call of
        // addObservers and do nothing while there is no view.
        viewModel.replaceInputValue = { text, range ->
            commentsView?.inputView?.replaceInputTextValue(text, range)
        }
        // Position 0 is where this list shows the most recent comment.
        viewModel.scrollToLastComment = {
            commentsView?.recyclerView?.scrollToPosition(0)
        }

        // A null name means no reply is in progress, so the reply banner is dismissed.
        viewModel.replyingToUserName.observe(this, Observer {
            val inputView = commentsView?.inputView
            if (it != null) {
                inputView?.displayReplyTo(it) 
            } else {
                inputView?.dismissReplyTo()
            }
        })

    }

    private fun setupView(view: CommentsView) {
        view.recyclerView.adapter = adapter
        // The adapter is filled from the current value, so a recreated view shows the comments at
        // once.
        adapter.items = viewModel.comments.value ?: emptyList()
        adapter.notifyDataSetChanged()
        // The recycler view is held through a WeakReference. When the loading cell appears, the
        // next page is requested. A new manager replaces the old one each time the view is
        // created.
        cellVisibilityManager = RecyclerViewCellVisibilityManager(WeakReference(view.recyclerView)).apply {
            onCellDisplayed = {
                if (adapter.isLoadingCell(it)) viewModel.loadNextPage()
            }
        }
        view.inputView.setOnInputTextChanged { viewModel.onInputTextChanged(it) }
        view.inputView.setOnInputTextSelectionChanged { start, end -> viewModel.onInputTextSelectionChanged(start, end) }
        view.inputView.setOnSend {
            viewModel.sendMessage()
        }
        view.mentionPicker?.onNameSelected = { viewModel.onMentionNameSelected(it) }
        view.inputView.setOnDismissReplyTo {
            viewModel.dismissReply()
        }
    }

    /**
     * Item 0 reports the comment and item 1 blocks its author, in the same order as the array.
     * Cancel closes the dialog without any action.
     */
    private fun handleMoreButtonTap(commentId: Int) {
        AlertDialog.Builder(context).setItems(arrayOf<CharSequence?>(
            context?.getString(R.string.confirm_report_comment_title),
            context?.getString(R.string.confirm_block_user_title)
        )) { _, which ->
            when (which) {
                0 -> {
                    viewModel.reportComment(commentId)
                }
                1 -> {
                    viewModel.blockAuthorOfComment(commentId)
                }
            }
        }.setNegativeButton("Cancel", null).show()
    }
}
