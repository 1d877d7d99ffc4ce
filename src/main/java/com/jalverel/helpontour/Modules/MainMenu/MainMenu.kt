/*
 * Builds a full-screen, scrollable overlay menu from the shared artist menu configuration.
 * Sections are filtered by membership and support, and each section becomes a rounded card of 50dp
 * rows. Row clicks go through handleItemClick to callback properties the host assigns, and clicks
 * on the inner layout call onCloseMenu. isMember and isNotificationBadgeVisible are read while
 * rows are built. updateMembershipState rebuilds every row, while updateNotificationBadge only
 * retitles the notifications row kept in notificationsTV.
 */
package com.jalverel.helpontour.Modules.MainMenu

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.text.SpannableString
import android.text.TextUtils
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Extensions.getTitleSpannable
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.withAlphaFloat
import com.jalverel.helpontour.Misc.ColorBuilder
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.Misc.RoundedFrameLayout
import com.jalverel.helpontour.Misc.SpannableStringBuilder
import com.jalverel.helpontour.UIConfigComponents.Menu
import com.jalverel.helpontour.UIConfigComponents.MenuItem
import com.jalverel.helpontour.UIConfigComponents.MenuItemStyle
import com.jalverel.helpontour.toDipFloat

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko._ScrollView
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class MainMenu (context: Context, private var isMember: Boolean = false, private var isNotificationBadgeVisible: Boolean = false)
    : _ScrollView(context) {
    /**
     * Title view of the notifications row from the latest build, written by
     * updateNotificationBadge; it stays null until such a row is built.
     */
    private var notificationsTV: TextView? = null
    /**
     * A null menu config yields no sections, so the menu is empty.
     */
    private val uiConfig = ArtistConfig.shared.menu

    /**
     * Every callback defaults to a no-op, so an unassigned action does nothing when its row is
     * clicked.
     */
    var onOpenProfile: (() -> Unit) = {}
    var onOpenNotifications: (() -> Unit) = {}
    var onOpenLink: ((String) -> Unit) = {}
    var onOpenLinkInAppBrowser: ((String, String) -> Unit) = { _, _ -> }
    var onOpenAR: (() -> Unit) = {}
    var onCloseMenu: (() -> Unit) = {}
    var onMembershipLinkClick: () -> Unit = {}

    private lateinit var contentContainerLayout: _LinearLayout

    /**
     * Gives a one-argument constructor with both flags false.
     */
    constructor(context: Context) : this(context, false)

    init {
        // Stretches the inner layout to at least the viewport height, so bottom gravity can push
        // short menus to the bottom of the screen.
        isFillViewport = true
        backgroundColor = menuBackgroundColor

        relativeLayout {
            // refillMenuItems writes into this layout, so it must be assigned before the call at
            // the end of init.
            contentContainerLayout = verticalLayout {
            }.lparams(matchParent, wrapContent) {
                // Resolves to the RelativeLayout's own gravity, keeping the menu at the bottom
                gravity = Gravity.BOTTOM
                // Together with the outer 16dp bottom margin, the last card sits 32dp above the
                // bottom edge.
                bottomMargin = dip(16)
            }
            // Clicks on the inner layout close the menu.
            onSingleClick {
                onCloseMenu()
            }
        }.lparams(matchParent, matchParent){
            leftMargin = context.dip(16)
            rightMargin = context.dip(16)
            bottomMargin = context.dip(16)
        }
        layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)

        refillMenuItems()
    }

    private fun refillMenuItems() {
        // Drops the previous sections so a rebuild doesn't duplicate them.
        contentContainerLayout.removeAllViewsInLayout()

        // SUBSCRIBERS items show only to members, NON_SUBSCRIBERS items only to non-members, and
        // unsupported items never show. For example, a member sees a SUBSCRIBERS item but not a
        // NON_SUBSCRIBERS one.
        fun visible(item: MenuItem): Boolean {
            val hiddenForMember = item.visibility == MenuItem.Visibility.SUBSCRIBERS && !isMember
            val hiddenForNonMember = item.visibility == MenuItem.Visibility.NON_SUBSCRIBERS && isMember
            val unsupported = !item.isSupported
            return !hiddenForMember && !hiddenForNonMember && !unsupported
        }

        // Sections left with no visible items are dropped, so no empty card is drawn.
        val sectionsFiltered = uiConfig?.sections?.mapNotNull { section ->
            val menuItems = section.items.filter(::visible)
            if (menuItems.isEmpty()) null
            else Menu.Section(menuItems)
        } ?: listOf()

        sectionsFiltered.forEachIndexed { index, section ->
            addSection(contentContainerLayout) {
                section.items.forEachIndexed { index, item ->
                    val topMargin = if (index != 0) dip(1) else 0

                    createMenuItem(this, item).lparams(matchParent, dip(50)) {
                        this.topMargin = topMargin
                    }.
                        onSingleClick {
                            handleItemClick(item)
                        }
                }
            }.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                // Cards are 16dp apart, with no gap above the first.
                topMargin = if (index != 0) contentContainerLayout.context.dip(16) else 0
            }
        }
    }

    /**
     * The flag is stored before the early return, so later rebuilds use it even when the config
     * has no notifications item.
     */
    fun updateNotificationBadge(isVisible: Boolean) {
        isNotificationBadgeVisible = isVisible

        val menuItem = uiConfig?.sections?.flatMap { it.items }
            ?.firstOrNull { it.isNotifications } ?: return

        notificationsTV?.text = makeNotificationsTitle(menuItem.title, isNotificationBadgeVisible)
    }

    fun updateMembershipState(isMember: Boolean) {
        // Rebuilds only when the state actually changes.
        if (this.isMember != isMember){
            this.isMember = isMember
            refillMenuItems()
        }
    }

    private fun getTitleFromItem(item: MenuItem): SpannableString =
        when (item.isNotifications) {
            false -> item.getTitleSpannable()
            else -> makeNotificationsTitle(item.title, isNotificationBadgeVisible)
        }

    /**
     * The two trailing spaces separate the title from the badge.
     */
    private fun makeNotificationsTitle(title: String, isBadgeVisible: Boolean): SpannableString {
        return SpannableStringBuilder().setText("$title  ").apply {
            if (isBadgeVisible) {
                val color = ArtistConfig.shared.notificationCenter.badgeColor.hexToColor()

                // The badge is an oval in the notification center badge color, drawn at 0.8 alpha
                // in the highlighted and disabled states.
                val dr = DrawableBuilder.stateListDrawable (
                    normal = { DrawableBuilder.createOvalShapeDrawable(color) },
                    highlighted = { DrawableBuilder.createOvalShapeDrawable(color.withAlphaFloat(0.8f)) },
                    disabled = { DrawableBuilder.createOvalShapeDrawable(color.withAlphaFloat(0.8f)) }
                )

                // A drawable draws nothing until it has bounds, so the badge is given a 12dp
                // square.
                dr.setBounds(0, 0, context.dip(12), context.dip(12))
                setDrawable(dr)
            }
        }.build()
    }

    /**
     * Both states use the label color, with highlighted at 0.8 alpha, so the icon matches the
     * label text.
     */
    private fun makeIconDrawable(iconName: String, color: Int) = DrawableBuilder.stateListDrawable(
            normal = { DrawableBuilder.getImage(iconName, color)!! },
            highlighted = {DrawableBuilder.getImage(iconName, color.withAlphaFloat(0.8f))!!}
        )

    fun createMenuItem(parentLayout: _LinearLayout, item: MenuItem): RelativeLayout {
        val menuItemStyle = item.style

        return parentLayout.relativeLayout {
            backgroundColor = menuItemStyle.backgroundColor.hexToColor()

            val labelColor = item.style.label.color.hexToColor()

            val icon: StateListDrawable? = item.icon?.let { makeIconDrawable(it, labelColor) }

            textView {
                text = getTitleFromItem(item)
                menuItemStyle.label.apply(this)
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                // The text follows the label color, at 0.8 alpha in the second state.
                setTextColor(ColorBuilder.stateListColor(
                    default = { labelColor },
                    subscribed = { labelColor.withAlphaFloat(0.8f) }
                ))
            }.lparams {
                centerVertically()
                // Centered labels take no margins. Otherwise the label gets a 16dp left margin and
                // a right margin of 48dp with an icon or 8dp without, so the ellipsized text stays
                // clear of the icon area.
                if (item.style.labelAlign == MenuItemStyle.LabelAlign.CENTER) {
                    centerHorizontally()
                } else {
                    leftMargin = context.dip(16)
                    rightMargin = context.dip(
                        if (icon == null) 8 else 48
                    )
                }
            }.also {
                // Keeps this view so badge updates can retitle it without a rebuild.
                if (item.isNotifications) {
                    notificationsTV = it
                }
            }

            icon?.also {
                relativeLayout {
                    imageView {
                        setImageDrawable(icon)
                    }.lparams {
                        centerInParent()
                    }
                }.lparams(context.dip(72), matchParent) {
                    alignParentRight()
                    centerVertically()
                }
            }
        }
    }

    fun handleItemClick(item: MenuItem) {
        // The first matching flag wins; an item with none of these flags does nothing when
        // clicked.
        when {
            item.isLink -> onOpenLink(item.url)
            item.isInAppLink -> onOpenLinkInAppBrowser(item.url, item.title)
            item.isProfile -> onOpenProfile()
            item.isNotifications -> onOpenNotifications()
            item.isMembershipLink -> onMembershipLinkClick()
            item.isARScanner -> onOpenAR()
        }
    }

    /**
     * Wraps the rows in a card with 15dp rounded corners.
     */
    private fun addSection(parent: _LinearLayout, init: _LinearLayout.() -> Unit = {}): RoundedFrameLayout =
        parent.ankoView({ RoundedFrameLayout(it) }, theme = 0) {
            setCornerRadius(toDipFloat(15))

            verticalLayout {
                init()
                // The background is the configured separator color, which shows through the 1dp
                // row gaps. Without that color, the menu backdrop shows there instead.
                uiConfig?.cellSeparatorColor?.hexToColor()?.also { backgroundColor = it }
            }
        }

    companion object {
        /**
         * Alpha 0x99 of 0xFF gives a roughly 60% opaque dark backdrop.
         */
        val menuBackgroundColor = "#99000001".hexToColor()
    }
}
