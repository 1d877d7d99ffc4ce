/*
 * Hosts the new-post screen: it builds a PostComposerView, puts a confirm button in the parent
 * navigation toolbar, and sends the text and optional image to PostComposerViewModel. The button
 * is recomputed when the text changes, when the loading flag changes and when an error dialog
 * closes. It stays disabled while the text is empty or a request is running. The button and view
 * model are created in onCreate, before any view exists, so onCreateView and onResume can rely on
 * them.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.PostComposer

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalverel.helpontour.Extensions.isDestroyed
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Misc.ImagePicker
import com.jalverel.helpontour.Modules.navigation.NavigationChildFragment
import com.jalverel.helpontour.Utils
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.inputMethodManager

class PostComposerFragment : NavigationChildFragment() {

    internal lateinit var viewModel: PostComposerViewModel

    private var imagePicker: ImagePicker? = null
    private var postComposerView: PostComposerView? = null
    private lateinit var confirmButton: PostComposerConfirmButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity as? MainActivity
        if (activity != null) {
            imagePicker = ImagePicker(activity)
        }

        // The button is created once per fragment rather than once per view, so the same instance
        // goes back into the toolbar on every resume and keeps its enabled state.
        confirmButton = PostComposerConfirmButton(context!!)

        viewModel = ViewModelProviders.of(this).get(PostComposerViewModel::class.java)
        addObservers()
    }

    override fun onResume() {
        super.onResume()
        navigationTitle = "New Post"
        navigationFragment?.get()?.toolbarManager?.setRightIcon(confirmButton) {
            handleConfirmButtonTap()
        }

        // The bottom navigation is hidden only when the host is MainActivity.
        val activity = activity as? MainActivity ?: return
        activity.setBottomNavigationViewVisible(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ankoContext = object : AnkoComponent<PostComposerFragment> {
            override fun createView(ui: AnkoContext<PostComposerFragment>): PostComposerView = PostComposerView(ui.ctx)
        }
        postComposerView = ankoContext.createView(AnkoContext.create(inflater.context, this, false))
        postComposerView?.setOnUpdateImage { showImagePickerDialog() }
        postComposerView?.setOnRemoveImage { postComposerView?.setImage(null) }
        postComposerView?.setOnValueChange { updateConfirmButton() }
        // Sets the initial state; with no text yet, the button starts disabled.
        updateConfirmButton()

        return postComposerView
    }

    override fun onDestroyView() {
        // The keyboard is hidden while the view still holds a window token, before the view is
        // torn down.
        postComposerView?.windowToken?.let { windowToken ->
            activity?.let { activity ->
                val inputMethodManager = activity.inputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
            }
        }

        super.onDestroyView()
        // Later callbacks then see null and skip their view updates.
        postComposerView = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val image = imagePicker?.getImageFromActivityResult(requestCode, resultCode, data)
        postComposerView?.setImage(image)
    }

    private fun addObservers() {
        viewModel.error.observe(this, Observer<String?> { errorMessage ->
            if (errorMessage != null) {
                // Closing the dialog clears the error in the view model, and the button becomes
                // enabled again if text remains.
                Utils.displayDialog(context!!, errorMessage) {
                    viewModel.dismissError()
                    updateConfirmButton()
                }
            }
        })

        viewModel.isActivityIndicatorVisible.observe(this) { isVisible ->
            updateConfirmButton()
            // A null loading value counts as not loading.
            postComposerView?.updateState(isLoading = isVisible ?: false)
        }
    }

    private fun handleConfirmButtonTap() {
        // Ignores taps while the button is disabled, that is, with empty text or while a post is
        // already in progress.
        if (!confirmButton.isEnabled)
            return

        val postText = postComposerView?.getTextValue() ?: return
        viewModel.createPost(comment = postText, image = postComposerView?.getImage()) {
            // The completion callback may arrive after the fragment is destroyed, and then the
            // screen is not popped.
            if (!isDestroyed) {
                navigationFragment?.get()?.pop()
            }
        }
    }

    private fun updateConfirmButton() {
        val isTextEmpty = postComposerView?.getTextValue().isNullOrEmpty()
        val isActivityIndicatorVisible = viewModel.isActivityIndicatorVisible.value ?: false

        // Example: with text "hi" and no loading, the button is enabled; while a post is in
        // progress it is disabled, whatever the text.
        confirmButton.isEnabled = !isActivityIndicatorVisible && !isTextEmpty
    }

    private fun showImagePickerDialog() {
        imagePicker?.showPickerDialog(this, null)
    }
}
