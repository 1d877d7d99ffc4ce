/*
 * Loads a public profile once per instance and exposes it as LiveData. Construction calls
 * reloadProfile, which shows progress and runs the request. When the request completes, it hides
 * progress and either publishes an error message or turns the user into an ordered list of profile
 * rows. dismissError resets the error so the view stops showing it.
 */
package com.jalverel.helpontour.Modules.publicProfile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jalverel.helpontour.API.ApiError
import com.jalverel.helpontour.API.Requests.PublicUserRequest
import com.jalverel.helpontour.API.Requests.PublicUserRequestImpl
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Models.PublicUser

class PublicProfileViewModel(private val profileUrl: String): ViewModel() {
    private val _items = MutableLiveData<List<PublicProfileItem>>()
    private val _error = MutableLiveData<String?>()
    private val _isProgressBarVisible = MutableLiveData<Boolean>()

    val items: LiveData<List<PublicProfileItem>>
        get() = _items
    val isProgressBarVisible: LiveData<Boolean>
        get() = _isProgressBarVisible
    val error: LiveData<String?>
        get() = _error

    init {
        reloadProfile()
    }

    fun dismissError() {
        _error.value = null
    }

    /**
     * Setting LiveData.value requires the main thread, so the request's callbacks must run there.
     */
    private fun reloadProfile() {
        _isProgressBarVisible.value = true
        PublicUserRequestImpl().execute(
            profileUrl,
            object : PublicUserRequest.Completion {
                override fun success(user: PublicUser?) {
                    _isProgressBarVisible.value = false
                    // A successful response without a user hides the progress bar but leaves items
                    // unset.
                    user?.let {
                        fillItems(it)
                    }
                }

                // The error's description is published as it is and stays until dismissError sets
                // it to null.
                override fun failure(error: ApiError) {
                    _isProgressBarVisible.value = false
                    _error.value = error.description
                }
            },
        )
    }

    /**
     * Rows come in a fixed order: the avatar header, then one social row only when at least one
     * link exists, then first name and bio with captions from ArtistConfig. For example, a user
     * with only twitter and bio set yields the avatar, a social row holding the Twitter link, and
     * the bio attribute.
     */
    private fun fillItems(user: PublicUser) {
        val items = mutableListOf<PublicProfileItem>()

        // Header Section
        items.add(
            PublicProfileAvatarItem(
                avatarUrl = user.avatarUrl,
                verifiedIconUrl = user.verifiedIconUrl,
            )
        )

        //Social Media Links Section
        val links = mutableListOf<PublicProfileSocialMediaLinkItem.SocialMediaLink>()
        // Links keep the order Twitter, Facebook, Instagram, and networks with no value are
        // skipped.
        user.twitter?.let {
            links.add(
                PublicProfileSocialMediaLinkItem.SocialMediaLink(socialMedia = PublicProfileSocialMediaLinkItem.SocialMedia.TWITTER, link = it)
            )
        }
        user.facebook?.let {
            links.add(
                PublicProfileSocialMediaLinkItem.SocialMediaLink(socialMedia = PublicProfileSocialMediaLinkItem.SocialMedia.FACEBOOK, link = it)
            )
        }
        user.instagram?.let {
            links.add(
                PublicProfileSocialMediaLinkItem.SocialMediaLink(socialMedia = PublicProfileSocialMediaLinkItem.SocialMedia.INSTAGRAM, link = it)
            )
        }
        if (links.isNotEmpty()) {
            items.add(PublicProfileSocialMediaLinkItem(links = links))
        }


        // Attributes Section
        user.firstName?.let {
            items.add(
                PublicProfileAttributeItem(
                    caption = ArtistConfig.shared.publicProfile.firstNameAttributeCaption,
                    value = it,
                )
            )
        }

        user.bio?.let {
            items.add(
                PublicProfileAttributeItem(
                    caption = ArtistConfig.shared.publicProfile.bioAttributeCaption,
                    value = it,
                )
            )
        }

        _items.value = items
    }
}
