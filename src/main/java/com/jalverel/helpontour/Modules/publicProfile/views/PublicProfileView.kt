/*
 * Builds a full-screen vertical layout in code with Anko, holding a scroll view of profile rows
 * and a hidden overlay with a centered spinner, and turns a list of profile item models into
 * matching row views. Callers switch between spinner and content with setProgressBarVisible,
 * rebuild the rows through setItems, and show one error alert at a time through displayError. Taps
 * on social links are passed out through the onLinkTap property.
 */
package com.jalverel.helpontour.Modules.publicProfile.views

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.R
import com.jalverel.helpontour.Extensions.setIndeterminateIndicatorTint
import com.jalverel.helpontour.Modules.publicProfile.PublicProfileAttributeItem
import com.jalverel.helpontour.Modules.publicProfile.PublicProfileAvatarItem
import com.jalverel.helpontour.Modules.publicProfile.PublicProfileItem
import com.jalverel.helpontour.Modules.publicProfile.PublicProfileSocialMediaLinkItem
import com.jalverel.helpontour.primaryBackgroundColor
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko._LinearLayout

class PublicProfileView(context: Context) : _LinearLayout(context) {
    /**
     * This is read when a link is tapped, not when the row is built, so it may be assigned before
     * or after setItems.
     */
    var onLinkTap: ((String) -> Unit)? = null

    private val scrollView: ScrollView
    /**
     * This is lateinit because it is assigned inside the scrollView builder lambda, not directly
     * in init; it is set before init finishes.
     */
    private lateinit var contentView: LinearLayout
    private val progressIndicatorContainer: ViewGroup
    private var errorDialog: AlertDialog? = null

    init {
        backgroundColor = ArtistConfig.shared.primaryBackgroundColor
        layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)

        // Both children fill the parent, so setProgressBarVisible keeps exactly one of them
        // visible.
        scrollView = scrollView {
            contentView = linearLayout {
                orientation = LinearLayout.VERTICAL
            }.lparams(width = matchParent, height = wrapContent)
        }.lparams(width = matchParent, height = matchParent)

        // The overlay starts GONE, so the content shows until setProgressBarVisible(true) is
        // called.
        progressIndicatorContainer = relativeLayout {
            visibility = View.GONE
            progressBar {
                setIndeterminateIndicatorTint(ContextCompat.getColor(context, R.color.white0_6))
            }.lparams(wrapContent, wrapContent) {
                centerInParent()
            }
        }.lparams(width = matchParent, height = matchParent)
    }

    fun setItems(items: List<PublicProfileItem>) {
        // Clearing first makes repeated calls replace the rows instead of appending; an empty list
        // leaves the content blank.
        contentView.removeAllViews()

        items.forEach {
            when (it) {
                is PublicProfileAvatarItem -> contentView.addView(PublicProfileAvatarView(context, it.avatarUrl, it.verifiedIconUrl))
                is PublicProfileAttributeItem -> contentView.addView(PublicProfileAttributeView(context, it.caption, it.value))
                is PublicProfileSocialMediaLinkItem -> {
                    // Each link becomes a (url, icon) pair; the when covers all three SocialMedia
                    // values, so any new value must be mapped here.
                    val links = it.links.map { item ->
                        val socialMedia = when (item.socialMedia) {
                            PublicProfileSocialMediaLinkItem.SocialMedia.TWITTER -> PublicProfileSocialLinksItemView.SocialMediaIcon.TWITTER
                            PublicProfileSocialMediaLinkItem.SocialMedia.FACEBOOK -> PublicProfileSocialLinksItemView.SocialMediaIcon.FACEBOOK
                            PublicProfileSocialMediaLinkItem.SocialMedia.INSTAGRAM -> PublicProfileSocialLinksItemView.SocialMediaIcon.INSTAGRAM
                        }
                        Pair(item.link, socialMedia)
                    }
                    val linksView = PublicProfileSocialLinksItemView(context, links)
                    contentView.addView(linksView)
                    // The lambda reads this view's onLinkTap at tap time, so later reassignments
                    // still take effect.
                    linksView.onLinkTap = { link ->
                        onLinkTap?.invoke(link)
                    }
                }
            }
        }
    }

    fun setProgressBarVisible(isVisible: Boolean) {
        if (isVisible) {
            this.progressIndicatorContainer.visibility = View.VISIBLE
            this.scrollView.visibility = View.GONE
        } else {
            this.progressIndicatorContainer.visibility = View.GONE
            this.scrollView.visibility = View.VISIBLE
        }
    }

    fun displayError(error: String, onDismiss: () -> Unit) {
        // Any earlier dialog is dismissed before the reference is replaced, so repeated errors do
        // not stack alerts.
        errorDialog?.dismiss()
        errorDialog = AlertDialog.Builder(context).create()
        errorDialog?.setMessage(error)
        errorDialog?.setButton(DialogInterface.BUTTON_NEUTRAL, "OK") { dialog, _ ->
            dialog.dismiss()
            // onDismiss runs only when OK is pressed; closing the dialog with back or an outside
            // tap does not call it.
            onDismiss()
        }
        errorDialog?.show()

    }
}
