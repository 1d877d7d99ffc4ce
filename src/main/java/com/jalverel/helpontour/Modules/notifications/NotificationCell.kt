/*
 * Lays out one notification row in code: a vertical stack of title, message and date labels, with
 * a small round unread badge pinned to the top-right corner. Label styles, the badge colour and
 * the row background colours all come from the shared notification-center config. The constructor
 * builds the views once and keeps references to them. fill is then called on each bind to set the
 * texts, show or hide the message and the badge, and switch the background between normal and
 * highlighted.
 */
package com.jalverel.helpontour.Modules.notifications

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Misc.DrawableBuilder
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class NotificationCell(context: Context) : _RelativeLayout(context) {

    /**
     * Assigned inside the builder blocks in init; they are nullable only so they can be declared
     * before those blocks run.
     */
    private var titleLabel: TextView? = null
    private var textLabel: TextView? = null
    private var dateLabel: TextView? = null
    private var unreadBadge: FrameLayout? = null

    init {
        lparams {
            width = matchParent
            height = wrapContent
        }

        val notificationCenter = ArtistConfig.shared.notificationCenter
        verticalLayout {
            padding = dip(16)

            textView().apply {
                titleLabel = this
                setupConfig(notificationCenter.titleLabel)
            }.lparams {
                width = matchParent
                height = wrapContent
            }

            textView().apply {
                textLabel = this
                setupConfig(notificationCenter.messageLabel)
            }.lparams {
                width = matchParent
                height = wrapContent
                topMargin = dip(12)
            }

            textView().apply {
                dateLabel = this
                setupConfig(notificationCenter.dateLabel)
            }.lparams {
                width = matchParent
                height = dip(20)
                topMargin = dip(15)
            }

        }.lparams {
            width = matchParent
            height = wrapContent
        }

        // Added after the vertical stack, so it is drawn on top of it: a 12dp circle inset 16dp
        // from the top and right, which matches the stack's 16dp padding.
        unreadBadge = frameLayout {
            backgroundDrawable = DrawableBuilder.createOvalShapeDrawable(notificationCenter.badgeColor.hexToColor())
        }.lparams {
            alignParentRight()
            width = dip(12)
            height = dip(12)
            topMargin = dip(16)
            rightMargin = dip(16)
        }
    }

    /**
     * Sets every piece of view state on each call, because a recycled cell keeps whatever the
     * previous item left. For example, a blank title hides the message label, so a later item with
     * a title must make it visible again.
     */
    fun fill(title: String?, text: String?, dateText: String?, isUnread: Boolean) {

        // Without a title the message text takes the title's place
        if (title.isNullOrBlank()) {
            titleLabel?.text = text
            textLabel?.visibility = View.GONE
        } else {
            titleLabel?.text = title
            textLabel?.text = text
            textLabel?.visibility = View.VISIBLE
        }
        dateLabel?.text = dateText
        unreadBadge?.visibility = if (isUnread) View.VISIBLE else View.GONE

        // Unread rows get the highlighted colour and read rows the normal one, so the background
        // repeats the badge's signal.
        val itemBackgroundColor = ArtistConfig.shared.notificationCenter.itemBackgroundColor
        val normalColor = itemBackgroundColor.normal.hexToColor()
        val highlightColor = itemBackgroundColor.highlighted.hexToColor()
        backgroundColor = if (isUnread) highlightColor else normalColor
    }

}
