/*
 * Builds the bottom tab bar of MainActivity from ArtistConfig.shared.tabbar, then installs the
 * central button and the main menu overlay and routes tab, menu and AR actions. updateTabbar is
 * the entry point: it repopulates the menu, applies font, colours and label autosizing, then calls
 * configCentralButton and configMainMenu. Whether the menu is open is read only from
 * mainMenuContainer's visibility: openMenu sets it VISIBLE before fading in, and closeMenu sets it
 * GONE after fading out. The AR path runs through showScanner, which checks availability and
 * membership before continueOpeningAR obtains camera permission and calls startARActivity.
 */
package com.jalverel.helpontour.main_activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.jalverel.helpontour.AR.ARActivity
import com.jalverel.helpontour.App
import com.jalverel.helpontour.AppConfig
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.CentralButton
import com.jalverel.helpontour.Extensions.withAlphaFloat
import com.jalverel.helpontour.Extensions.screenWidth
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.Misc.ColorBuilder
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.Misc.TabbarTypefaceSpan
import com.jalverel.helpontour.ModalDialog.ModalDialogFragment
import com.jalverel.helpontour.Models.app_confguration.AppConfiguration
import com.jalverel.helpontour.Modules.MainMenu.MainMenu
import com.jalverel.helpontour.Modules.ar.ARConstants
import com.jalverel.helpontour.Modules.navigation.NavigationFragment
import com.jalverel.helpontour.Modules.notifications.NotificationsFragment
import com.jalverel.helpontour.Modules.verification.EmailVerificationFragment
import com.jalverel.helpontour.R
import com.jalverel.helpontour.UIConfigComponents.Tabbar
import com.jalverel.helpontour.UIConfigComponents.toTypeface
import com.jalverel.helpontour.UIConfigComponents.isUpdates
import com.jalverel.helpontour.UIConfigComponents.isTour
import com.jalverel.helpontour.UIConfigComponents.isTourWeb
import com.jalverel.helpontour.UIConfigComponents.isJoinNative
import com.jalverel.helpontour.UIConfigComponents.isJoinWeb
import com.jalverel.helpontour.UIConfigComponents.isShopWeb
import com.jalverel.helpontour.UIConfigComponents.isScanAR
import com.jalverel.helpontour.UIConfigComponents.isCommunityBoard
import com.jalverel.helpontour.UIConfigComponents.isProfile
import com.jalverel.helpontour.Utils
import java.io.Serializable
import java.net.URL

/**
 * Rebuilds the tab bar from scratch on every call; clearing the menu first keeps repeated calls
 * from stacking duplicate items.
 */
fun MainActivity.updateTabbar() {
    bottomNavigationView.menu.clear()
    val tabbar = ArtistConfig.shared.tabbar
    with(tabbar) {
        val onTabChanged = { closeMenu(); }
        for ((index: Int, item: Tabbar.Item) in items.withIndex()) {
            // The placeholder goes just before the middle item. With 4 items it is added when
            // index is 4 / 2 = 2, so it becomes the third of five slots. With no items the loop
            // never runs, so the container's visibility is left unchanged.
            if (index == items.size / 2) {
                if (ArtistConfig.shared.centralButton.isHidden()) {
                    scanButtonContainer.visibility = View.GONE
                }
                else {
                    // Empty slot that sits under the central button
                    addMenuItem(this@updateTabbar, onTabChanged, null, "")
                    scanButtonContainer.visibility = View.VISIBLE
                }
            }
            when {
                item.isUpdates() -> addMenuItem(this@updateTabbar, onTabChanged, R.id.updates_dest, item.text, item.icon)
                item.isTour() -> addMenuItem(this@updateTabbar, onTabChanged, R.id.tourTabbarFragment, item.text, item.icon)
                item.isTourWeb() -> addMenuItem(this@updateTabbar, onTabChanged, R.id.tour_web_dest, item.text, item.icon)
                item.isJoinNative() -> addMenuItem(this@updateTabbar, onTabChanged, R.id.join_dest, item.text, item.icon)
                item.isJoinWeb() -> addMenuItem(this@updateTabbar, onTabChanged, R.id.join_web_dest, item.text, item.icon)
                item.isShopWeb() -> addMenuItem(this@updateTabbar, onTabChanged, R.id.shop_web_dest, item.text, item.icon)
                item.isScanAR() -> addMenuItem(this@updateTabbar, onTabChanged, null, item.text, item.icon, { showScanner() })
                item.isCommunityBoard() -> addMenuItem(this@updateTabbar, onTabChanged, R.id.community_board_dest, item.text, item.icon)
                item.isProfile() -> addMenuItem(this@updateTabbar, onTabChanged, R.id.profile_tabbar_fragment, item.text, item.icon)
            }
        }

        // One span instance is reused for every title, including the empty placeholder title,
        // where the span covers the range 0..0.
        val span = TabbarTypefaceSpan("", tabbar.itemLabel.font.toTypeface())

        for (i in 0 until bottomNavigationView.menu.size()) {
            val item = bottomNavigationView.menu.getItem(i)

            val spanString = SpannableStringBuilder(item.title)
            spanString.setSpan(span, 0, spanString.length, 0);
            item.title = spanString
        }

        val backgroundColor = tabbar.backgroundColor.hexToColor()
        // Both the highlighted and the touched states use the highlighted colour; only the normal
        // state uses a different label colour.
        ColorBuilder.stateListColor(
                highlightedView = { tabbar.itemLabel.color.highlighted.hexToColor() },
                normalView      = { tabbar.itemLabel.color.normal.hexToColor() },
                touchedView     = { tabbar.itemLabel.color.highlighted.hexToColor() },
        ).let { colorList ->
            bottomNavigationView.itemTextColor = colorList
            bottomNavigationView.itemBackground = DrawableBuilder.createColorDrawable(color = backgroundColor)
            bottomNavigationView.itemIconTintList = colorList
            bottomNavigationView.setBackgroundColor(backgroundColor)
        }
        // This reaches into the bar's internal item views by their label ids. Any failed cast or
        // lookup is swallowed, leaving labels at their default size.
        try {
            val menuView = bottomNavigationView.getChildAt(0) as ViewGroup
            for (i in 0 until menuView.childCount) {
                val itemView = menuView.getChildAt(i) as ViewGroup
                val smallTextView = itemView.findViewById(R.id.navigation_bar_item_small_label_view) as TextView
                val largeTextView = itemView.findViewById(R.id.navigation_bar_item_large_label_view) as TextView
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Label text shrinks from the configured fontSize down to 8sp in 1sp steps to
                    // fit, so long titles are not clipped.
                    smallTextView.setAutoSizeTextTypeUniformWithConfiguration(8, tabbar.itemLabel.fontSize.toInt(), 1, TypedValue.COMPLEX_UNIT_SP)
                    largeTextView.setAutoSizeTextTypeUniformWithConfiguration(8, tabbar.itemLabel.fontSize.toInt(), 1, TypedValue.COMPLEX_UNIT_SP)
                }
            }
        }
        catch (e: Throwable) {}
    }
    // These run after the tab items exist, on every rebuild, so the central button and menu are
    // always reset together with the bar.
    configCentralButton()
    configMainMenu()
}

/**
 * A null id is added as item id 0, so the placeholder and the AR scan item share id 0. Every click
 * first closes the menu. Returning true consumes the click when onClick is given. Returning false
 * leaves it to the menu's normal handling, which selects that tab.
 */
private fun MainActivity.addMenuItem(activity: MainActivity, onTabChanged: () -> Unit, id: Int?, title: String, icon: String? = null, onClick: (() -> Unit)? = null) {
    activity.bottomNavigationView.menu.add(0, id?:0, 0, title).also {
        if (icon != null)
            it.icon = DrawableBuilder.getImage(icon)
        it.setOnMenuItemClickListener {
            onTabChanged()
            if (onClick != null) {
                onClick()
                return@setOnMenuItemClickListener true
            }
            false
        }
    }
}

fun MainActivity.startARActivity() {
    val intent = Intent(this, ARActivity::class.java)
    // The AR screen receives the whole shared configuration through the intent extras under
    // ARConstants.APP_CONFIGURATION_KEY.
    intent.putExtra(ARConstants.APP_CONFIGURATION_KEY, AppConfiguration.shared as Serializable)
    startActivity(intent)
}

/**
 * A missing user counts as a non-subscriber.
 */
fun MainActivity.updateMenuItems() = mainMenu.updateMembershipState(App.userRepository.user?.subscriber ?: false)

fun MainActivity.updateLivestreamTabbarBadge(visible: Boolean) {
    // The badge is attached to the tab whose id is updates_dest and is created on first use; later
    // calls only toggle its visibility.
    val badge = bottomNavigationView.getOrCreateBadge(R.id.updates_dest)
    badge.isVisible = visible
}

/**
 * The container is made visible before the 150 ms fade from 0 to 1, so the fade is seen. At each
 * frame the status bar shows MainMenu.menuBackgroundColor at alpha t composited over
 * primaryBgColor. At t = 0 it is plain primaryBgColor, and at t = 0.5 it is a half blend.
 */
private fun MainActivity.openMenu() {
    val newStatusBarColor = ArtistConfig.shared.primaryBgColor.hexToColor()
    centralButton.switchIcon(CentralButton.Icon.CLOSE_MENU, true)
    val animator = ValueAnimator.ofFloat(0f, 1f)
    animator.duration = 150L
    animator.addUpdateListener {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.statusBarColor = ColorUtils.compositeColors(MainMenu.menuBackgroundColor.withAlphaFloat(animator.animatedValue as Float), newStatusBarColor)
        }
        mainMenuContainer.alpha = animator.animatedValue as Float
    }
    mainMenuContainer.visibility = View.VISIBLE
    animator.start()
}

private fun MainActivity.closeMenu(animated: Boolean = true) {
    // This early return lets every tab click call closeMenu cheaply when the menu is already
    // hidden. The animated flag only affects the icon switch; the fade always runs for 150 ms.
    if (mainMenuContainer.visibility == View.GONE) return
    val newStatusBarColor = ArtistConfig.shared.primaryBgColor.hexToColor()
    centralButton.switchIcon(CentralButton.Icon.OPEN_MENU, animated)
    val animator = ValueAnimator.ofFloat(1f, 0f)
    animator.duration = 150L
    animator.addUpdateListener {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.statusBarColor = ColorUtils.compositeColors(MainMenu.menuBackgroundColor.withAlphaFloat(animator.animatedValue as Float), newStatusBarColor)
        }
        mainMenuContainer.alpha = animator.animatedValue as Float
    }
    // The container is hidden only once the fade back to 0 ends. Until then onMenuClick still
    // treats the menu as open.
    animator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            mainMenuContainer.visibility = View.GONE
        }
    })
    animator.start()
}

/**
 * Shows a dialog when AR is not implemented. Otherwise, if AR is limited to members, the user must
 * be a subscriber first.
 */
private fun MainActivity.showScanner() {
    if (!ARActivity.isImplemented) {
        Utils.displayDialog(this, this.getString(R.string.ar_coming_soon))
        return
    }
    if (ArtistConfig.shared.arAvailableOnlyForMembers) {
        if (userRepository.user?.subscriber == true) {
            continueOpeningAR()
        }
        else {
            // When the cached user is not a subscriber, the current user is refreshed and the
            // check is repeated on the result. A null result shows the members-only dialog.
            updateCurrentUserService.update({
                if (it?.subscriber == true) {
                    continueOpeningAR()
                }
                else Utils.displayDialog(this, this.getString(R.string.ar_available_only_for_members))
            })
        }
    }
    else {
        continueOpeningAR()
    }
}

private fun MainActivity.continueOpeningAR() {
    // If the camera permission is missing, AR starts only from the permission callback.
    if (permisionsManager.isCameraPermissionsGranted)
        this@continueOpeningAR.startARActivity()
    else permisionsManager.requestCameraPermissions {
        this@continueOpeningAR.startARActivity()
    }
}

private fun MainActivity.configCentralButton() {
    // The button slot is one fifth of the screen width; for example, 1080 px gives 216 px, and the
    // button is told that width.
    scanButtonContainer.layoutParams.width = screenWidth / 5
    // The button is detached from any earlier add to this container, because adding a view that
    // already has a parent throws.
    scanButtonContainer.removeAllViews()
    centralButton.apply {
        centralButton.setAvailableWidth(scanButtonContainer.layoutParams.width)
        scanButtonContainer.addView(this)
        val config = ArtistConfig.shared.centralButton
        switchIcon(CentralButton.Icon.OPEN_MENU, false)
        // A configuration that is neither AR nor menu leaves the button without a click handler.
        // In menu mode the menu is reset closed without animating the icon, and the notifications
        // badge is refreshed.
        when {
            config.isAR() -> onSingleClick { showScanner() }
            config.isMenu() -> {
                onSingleClick { onMenuClick() }
                closeMenu(false)
                updateNotificationsBadge()
            }
        }
        // The bar is flattened and the container raised to 10 so the button draws over the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottomNavigationView.elevation = 0f
            bottomNavigationView.translationZ = 0f
            scanButtonContainer.elevation = 10.0f
            scanButtonContainer.translationZ = 10.0f
        }
    }
}

/**
 * Toggles the menu based on visibility alone, so it depends on closeMenu hiding the container at
 * the end of its fade.
 */
private fun MainActivity.onMenuClick() {
    if (mainMenuContainer.visibility == View.GONE) {
        openMenu()
    }
    else {
        closeMenu()
    }
}

/**
 * Wires every main menu callback; each action closes the menu afterwards.
 */
private fun MainActivity.configMainMenu() {
    mainMenu.apply {
        mainMenu.onOpenProfile = {
            openPrivateProfile()
            closeMenu()
        }
        mainMenu.onCloseMenu = {
            closeMenu()
        }
        mainMenu.onOpenLink = { link ->
            try {
                // Building the address through URL and toURI rejects malformed links. That
                // failure, or a missing browser, is swallowed; nothing opens, but the menu still
                // closes.
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(URL(link).toURI().toString()))
                startActivity(browserIntent)
            } catch (e: Throwable) {}
            closeMenu()
        }
        // A null or blank link opens nothing, and a null title becomes empty.
        mainMenu.onOpenLinkInAppBrowser = { link: String?, title: String? ->
            if (!link.isNullOrBlank()) {
                openBrowser(link, title?:"")
            }
            closeMenu()
        }
        // A null config flag counts as not required. A missing user counts as unverified, so email
        // verification is shown instead of the join page.
        mainMenu.onMembershipLinkClick = onMembershipLinkClick@{
            if (AppConfiguration.shared.requireEmailVerificationBeforeSubscribing == true && userRepository.user?.isEmailVerified != true)
            {
                showEmailVerification()
                closeMenu()
                return@onMembershipLinkClick
            }
            // The current user is refreshed when the in-app browser calls back, so a new
            // subscription is picked up.
            openBrowser(AppConfig.shared.joinUrl, "") {
                updateCurrentUserService.update()
            }
            closeMenu()
        }
        // Shows the notifications list in a modal dialog that dismisses itself when the list
        // reports onClose. The tag includes the activity title.
        mainMenu.onOpenNotifications = {
            val modalFragment = ModalDialogFragment()
            val notificationsFragment = NotificationsFragment()
            modalFragment.setContentFragment(notificationsFragment)
            notificationsFragment.onClose = {
                modalFragment.dismiss()
            }
            modalFragment.show(supportFragmentManager.beginTransaction(), "ModalWebBrowserFragment_" + title)
            closeMenu()
        }
        mainMenu.onOpenAR = {
            showScanner()
            closeMenu()
        }
        // Cleared first, as for the central button, so a second configuration does not add it twice.
        mainMenuContainer.removeAllViews()
        mainMenuContainer.addView(this)
        // This syncs the menu with the membership state after the menu is attached.
        updateMenuItems()
    }
}

/**
 * The modal is shown before the verification screen is pushed as the navigation root.
 */
private fun MainActivity.showEmailVerification() {
    val modalFragment = ModalDialogFragment()
    val navigationFragment = NavigationFragment()
    modalFragment.setContentFragment(navigationFragment)
    modalFragment.show(supportFragmentManager.beginTransaction(), "NavigationFragment")
    val emailVerificationFragment = EmailVerificationFragment(true, false)
    emailVerificationFragment.onClose = {
        modalFragment.dismiss()
    }
    // After verification, the join page opens as it does from the menu's membership link, the user
    // is refreshed when that browser calls back, and the modal is dismissed.
    emailVerificationFragment.onFinish = {
        openBrowser(AppConfig.shared.joinUrl, "") {
            updateCurrentUserService.update()
        }
        modalFragment.dismiss()
    }
    navigationFragment.pushRootFragment(emailVerificationFragment)
}
