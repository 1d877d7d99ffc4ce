/*
 * Shows a live stream with a comment feed. The fragment reads its playback and chat parameters
 * from the argument bundle and subscribes to a socket channel for that chat. It hands both to a
 * LivestreamViewModel built through a factory. onCreate subscribes first, attaches observers and
 * only then lets the model start watching messages. onCreateView builds the view and wires its
 * input, send, close and paging events to the view model, while the observers push LiveData
 * changes back into the adapter and view. onDestroy releases the player and removes the
 * subscription from the same consumer that created it.
 */
package com.jalverel.helpontour.Modules.livestream

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalverel.helpontour.App
import com.jalverel.helpontour.Data.InMemoryMessagesStore
import com.jalverel.helpontour.Misc.RecyclerViewCellVisibilityManager
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.jalverel.helpontour.Utils
import com.vinted.actioncable.client.kotlin.Channel
import com.vinted.actioncable.client.kotlin.Subscription
import java.lang.ref.WeakReference
import org.jetbrains.anko.AnkoContext

/**
 * Instances come from create(), which puts the argument bundle that requireArguments() reads. The
 * framework calls the public constructor when it restores the fragment, with the same bundle.
 */
class LivestreamFragment : NavigationChildFragment() {

    /**
     * Created with the fragment, so the observers registered in onCreate and each view built by
     * onCreateView share this one adapter.
     */
    private val adapter = LivestreamCommentsAdapter()

    private var cellVisibilityManager: RecyclerViewCellVisibilityManager? = null
    private var livestreamFragmentView: LivestreamFragmentView? = null
    private var subscription: Subscription? = null
    /**
     * Read once, so subscribing and unsubscribing both go through this manager's consumer.
     */
    private val actionCableManager = App.actionCableManager
    /**
     * The close button calls this; it does nothing until the owner assigns it.
     */
    var onClose: () -> Unit = {}

    val playbackUrl: Uri
        get() = Uri.parse(requireArguments().getString(Companion.playbackUrl))

    internal lateinit var viewModel: LivestreamViewModel

    companion object {
        /**
         * Each key has the same name as a create() parameter, which is why the code qualifies the
         * keys with Companion.
         */
        private const val playbackUrl = "playbackUrl"
        private const val livestreamId = "livestreamId"
        private const val chatId = "chatId"
        private const val messagesUrl = "messagesUrl"
        private const val liveStatusTitle = "liveStatusTitle"

        fun create(
            playbackUrl: String,
            livestreamId: Int,
            chatId: Int,
            messagesUrl: String?,
            liveStatusTitle: String?
        ): LivestreamFragment {
            val bundle = Bundle()

            bundle.putString(Companion.playbackUrl, playbackUrl)
            bundle.putInt(Companion.livestreamId, livestreamId)
            bundle.putInt(Companion.chatId, chatId)
            bundle.putString(Companion.messagesUrl, messagesUrl)
            bundle.putString(Companion.liveStatusTitle, liveStatusTitle)

            val fragment = LivestreamFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before the factory is built, which takes the subscription with a non-null
        // assertion.
        subscription = subscribeToSockets()

        val playbackUrl = this.playbackUrl
        val livestreamId = requireArguments().getInt(Companion.livestreamId)
        val chatId = requireArguments().getInt(Companion.chatId)
        // Throws if create() was given a null messagesUrl.
        val messagesUrl = requireArguments().getString(Companion.messagesUrl)!!
        val messagesStore = InMemoryMessagesStore()
        // Null when no user is signed in.
        val authorVisitorId = App.userRepository.user?.id

        // The factory is used only when this fragment's ViewModelStore holds no
        // LivestreamViewModel yet; otherwise the stored one is returned.
        val model = ViewModelProviders.of(
            this,
            LivestreamViewModelFactory(
                playbackUrl,
                livestreamId,
                chatId,
                messagesUrl,
                messagesStore,
                authorVisitorId,
                subscription!!
            )
        ).get(LivestreamViewModel::class.java)

        model.resetState()
        viewModel = model

        // Sets the getPlayer, replaceInputValue and scrollToLastComment callbacks, so the model
        // must not start observing messages before this call.
        addObservers()

        model.startToObserveMessageChanges()

        // Keep the screen on while the stream is open
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onDestroy() {
        super.onDestroy()

        livestreamFragmentView?.player?.release()
        // Unsubscribes from the same consumer whose subscriptions.create produced it.
        subscription?.let { actionCableManager.consumer.subscriptions.remove(it) }
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first one after onCreate.
        viewModel.reloadHistory()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        livestreamFragmentView = LivestreamFragmentView(
                AnkoContext.create(
                    inflater.context,
                    this,
                    false
                ).ctx
        )
        livestreamFragmentView?.commentsView?.recyclerView?.adapter = adapter
        // Holds the list weakly, so this manager does not keep the RecyclerView alive.
        cellVisibilityManager = RecyclerViewCellVisibilityManager(
            WeakReference(livestreamFragmentView?.commentsView?.recyclerView)
        ).apply {
            // Reaching the loading cell requests the next page of comments
            onCellDisplayed = { index ->
                if (adapter.isLoadingCell(index)) {
                    viewModel.loadNextPage()
                }
            }
        }

        livestreamFragmentView?.commentsView?.setOnInputTextChanged {
            viewModel.onInputTextChanged(it)
        }

        livestreamFragmentView?.commentsView?.setOnSend {
            viewModel.sendMessage()
        }

        livestreamFragmentView?.setOnClose { onClose() }
        // Falls back to a fixed label when no title was passed.
        livestreamFragmentView?.setLiveBadgeText(requireArguments().getString(liveStatusTitle) ?: "Live Now")

        return livestreamFragmentView
    }

    private fun addObservers() {
        // Reads the field on each call, so the model gets the current view's player, or null
        // before onCreateView or after the view is gone.
        viewModel.getPlayer = { livestreamFragmentView?.player }

        // These observers are tied to the fragment's own lifecycle, not the view's, so they are
        // registered once per onCreate.
        viewModel.comments.observe(this, Observer {
            val items = it ?: emptyList()
            adapter.apply {
                setItems(items)
                notifyDataSetChanged()
            }
        })

        viewModel.isNextPageActivityIndicatorVisible.observe(this, Observer {
            // A null value hides the loading cell.
            adapter.setDisplayLoadingCell(it ?: false)
            adapter.notifyDataSetChanged()
        })

        viewModel.isProgressBarVisible.observe(this, Observer {
            livestreamFragmentView?.updateProgressBarVisibility(it)
        })

        viewModel.isPauseMessageVisible.observe(this, Observer {
            if (it) {
                livestreamFragmentView?.updateErrorMessage("Live stream paused.")
            } else {
                livestreamFragmentView?.updateErrorMessage(null)
            }
        })

        viewModel.isLivestreamEnded.observe(this, Observer {
            livestreamFragmentView?.updateEndedViewVisibility(it)
            // The keyboard is hidden only when the value is true.
            if (it == true) {
                Utils.hideKeyboard(context, livestreamFragmentView?.commentsView?.inputEditText)
            }
        })

        viewModel.alertError.observe(this, Observer {
            it?.let {
                Utils.displayDialog(
                    requireContext(),
                    it
                ) {
                    // Closing the dialog presses back, which leaves the screen.
                    this.activity?.onBackPressed()
                }
            }
        })

        viewModel.isSendButtonEnabled.observe(this, Observer {
            // A null value leaves the button enabled; the text input below does the same.
            livestreamFragmentView?.commentsView?.setSendButtonEnabled(it ?: true)
        })

        viewModel.isTextInputEnabled.observe(this, Observer {
            livestreamFragmentView?.commentsView?.setInputTextEnabled(it ?: true)
        })

        viewModel.replaceInputValue = { value, selection ->
            livestreamFragmentView?.commentsView?.replaceInputTextValue(value, selection)
        }

        // Scrolls to adapter position 0, which this callback treats as the newest comment.
        viewModel.scrollToLastComment = {
            livestreamFragmentView?.commentsView?.recyclerView?.scrollToPosition(0)
        }

        viewModel.viewersCount.observe(this, Observer {
            // A null count is shown as 0.
            livestreamFragmentView?.updateViewersCount(it ?: 0)
        })
    }

    private fun subscribeToSockets(): Subscription {
        // Uses the chat id from the arguments, so it can run only after create() has set the
        // bundle.
        val channel = Channel(
            "MessagesChannel", mapOf(
                "chat_id" to requireArguments().getInt(chatId)
            )
        )
        return actionCableManager.consumer.subscriptions.create(channel)
    }
}
