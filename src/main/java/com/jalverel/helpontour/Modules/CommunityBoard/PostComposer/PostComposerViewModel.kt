/*
 * Sends a new community-board post with an optional picked image and reports progress and errors
 * to the UI through two LiveData values. A caller observes them, calls createPost, and after an
 * error has been shown calls dismissError to clear it.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.PostComposer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.CreatePostRequest
import com.jalverel.helpontour.API.Requests.CreatePostRequestImpl
import com.jalverel.helpontour.Misc.BitmapMultipartRequestImageImpl
import com.jalverel.helpontour.Misc.GifMultipartRequestImageImpl
import com.jalverel.helpontour.Misc.ImagePicker
import com.jalverel.helpontour.Misc.MultipartRequestImage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PostComposerViewModel (private val request: CreatePostRequest = CreatePostRequestImpl()) : ViewModel() {

    private val _isActivityIndicatorVisible = MutableLiveData<Boolean>()
    val isActivityIndicatorVisible: LiveData<Boolean> get() = _isActivityIndicatorVisible

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> get() = _error

    fun createPost(comment: String, image: ImagePicker.PickerResult?, onSuccess: () -> Unit) {

        _isActivityIndicatorVisible.value = true

        // Only bitmap and GIF picker results are wrapped for upload. A null image, or any other
        // result type, sends the post with no media.
        val mediaMultipart: MultipartRequestImage? = when (image) {
            is ImagePicker.BitmapImage -> BitmapMultipartRequestImageImpl(image)
            is ImagePicker.GifImage -> GifMultipartRequestImageImpl(image)
            else -> null
        }

        request.execute(comment, mediaMultipart, object : CreatePostRequest.Completion {

            override fun success() {
                // On success the indicator stays visible. The caller's onSuccess runs on the main
                // thread one second later.
                GlobalScope.launch {
                    delay(1000)
                    withContext(Dispatchers.Main) {
                        onSuccess()
                    }
                }
            }

            override fun failure(error: ApiError) {
                // On failure the indicator is hidden and the error's description is published for
                // the UI to show.
                _isActivityIndicatorVisible.value = false
                _error.value = error.description
            }
        })
    }

    /**
     * Setting null tells observers that no error is pending.
     */
    fun dismissError() {
        _error.value = null
    }
}
