/*
 * Builds the profile screen as a scrolling vertical column and refills it from a list of profile
 * item models. createView must run first, because it makes the shared member card and the column,
 * and fillProfileItems returns without doing anything while the column is still null. Each refill
 * clears the column and adds one row per item, passing the item's list index to onItemClick.
 * Handlers set through setOnUpdateAvatar and setOnItemClick are looked up at tap time, so they can
 * be set before or after the rows exist.
 */
package com.jalverel.helpontour.Modules.Profile.Views

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.Modules.Profile.ProfileAttributeItemUIModel
import com.jalverel.helpontour.Modules.Profile.ProfileAvatarItemUIModel
import com.jalverel.helpontour.Modules.Profile.ProfileButtonItemUIModel
import com.jalverel.helpontour.Modules.Profile.ProfileFragment
import com.jalverel.helpontour.Modules.Profile.ProfileItemUIModel
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * The profile items in one scrolling column; a row's position is its index in the item list.
 */
class ProfileView : AnkoComponent<ProfileFragment> {
    /**
     * Made once in createView and reused by every refill; only a MEMBER_CARD item places it in the
     * column.
     */
    private var memberCard: ProfileMemberCardView? = null
    private var contentView: LinearLayout? = null
    private var onItemClick: (Int) -> Unit = {}
    private var onUpdateAvatar: () -> Unit = {}

    override fun createView(ui: AnkoContext<ProfileFragment>): View = with(ui) {
        memberCard = ProfileMemberCardView(ctx).apply { onAvatarClick = { onUpdateAvatar() } }
        scrollView {
            backgroundColor = ArtistConfig.shared.primaryBgColor.hexToColor()
            contentView = verticalLayout {}.lparams(matchParent, wrapContent)
        }
    }

    fun getMemberCard() = memberCard

    /**
     * Writes straight into the member card, so a call before createView has no effect while
     * memberCard is still null.
     */
    fun setOnUpdateNameAndNumber(action: (String?, String?) -> Unit) {
        memberCard?.onUpdateNameAndNumber = action
    }

    fun setOnUpdateAvatar(action: () -> Unit) {
        onUpdateAvatar = action
    }

    fun setOnItemClick(action: (Int) -> Unit) {
        onItemClick = action
    }

    fun fillProfileItems(items: List<ProfileItemUIModel>) {
        val contentView = contentView ?: return
        val context = contentView.context
        contentView.removeAllViews()
        items.forEachIndexed { index, item ->
            val (row, height) = when (item) {
                is ProfileAvatarItemUIModel -> Pair(ProfileAvatarItemView(context, item.style).apply {
                    setAvatarImageUrl(item.url)
                    onImageClick = { onItemClick(index) }
                }, context.dip(200))
                is ProfileAttributeItemUIModel -> Pair(ProfileAttributeItemView(context, item.title, item.text, item.style), context.dip(64))
                is ProfileButtonItemUIModel -> Pair(ProfileButtonItemView(context, item.title, item.style), context.dip(56))
                else -> Pair(if (item.type == ProfileItemUIModel.Type.MEMBER_CARD) memberCard else null, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            // Unknown item types, and a MEMBER_CARD item while there is no card, become an empty
            // spacer View. The reused member card is then detached from any parent, since addView
            // throws for a view that already has one; with two MEMBER_CARD items the card moves to
            // the later row.
            val view = row ?: View(context)
            (view.parent as? ViewGroup)?.removeView(view)
            // Attribute and button rows are tappable as a whole; the avatar row reports only taps
            // on its image, and the member card reports nothing here.
            if (item is ProfileAttributeItemUIModel || item is ProfileButtonItemUIModel) view.onSingleClick { onItemClick(index) }
            // Spacers are 24dp high; otherwise the height chosen above is used, e.g. 64dp for an
            // attribute row and WRAP_CONTENT for the member card.
            contentView.addView(view, LinearLayout.LayoutParams(matchParent, if (row == null) context.dip(24) else height))
        }
    }
}
