/*
 * Runs the app's main screen: a bottom tab bar bound to the navigation graph, a custom toolbar, a
 * central button, an overlay main menu and a dot badge on the Shop tab. onCreate either relaunches
 * the app when splash setup has not run, hands signed-out users to the signed-out state, or builds
 * the screen in setupMainActivity. That setup registers the activity as an Observer on the cart,
 * user, notifications and livestream repositories, and update() sends each notification type to
 * the matching badge or menu refresh. Push extras are parked in the companion bundle and handled
 * in onStart, while onResume and onPause start and stop the livestream wait and the ActionCable
 * connection.
 */
package com.jalverel.helpontour

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import com.jalverel.helpontour.API.Requests.UpdateUserAvatarRequest
import com.jalverel.helpontour.API.Requests.UpdateUserRequest
import com.jalverel.helpontour.API.services.UpdateCurrentUserService
import com.jalverel.helpontour.Components.CentralButton
import com.jalverel.helpontour.Components.ToolbarButton
import com.jalverel.helpontour.Data.CartRepository
import com.jalverel.helpontour.Data.UserRepository
import com.jalverel.helpontour.Extensions.applyUIConfig
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Misc.ActionCableManager
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.Misc.HelpOnTourToolbar
import com.jalverel.helpontour.Misc.NotificationHandler
import com.jalverel.helpontour.Misc.PermissionManager
import com.jalverel.helpontour.Misc.ToolbarManager
import com.jalverel.helpontour.Misc.UserProfileUpdater
import com.jalverel.helpontour.ModalDialog.ModalDialogFragment
import com.jalverel.helpontour.Modules.Browser.ModalWebBrowserFragment
import com.jalverel.helpontour.Modules.MainMenu.MainMenu
import com.jalverel.helpontour.Modules.livestream.CurrentLivestreamRepository
import com.jalverel.helpontour.Modules.livestream.LivestreamRepository
import com.jalverel.helpontour.Modules.notifications.NotificationsManager
import com.jalverel.helpontour.Modules.notifications.NotificationsRepository
import com.jalverel.helpontour.UIConfigComponents.LabelParams
import com.jalverel.helpontour.main_activity.updateLivestreamTabbarBadge
import com.jalverel.helpontour.main_activity.updateMenuItems
import com.jalverel.helpontour.main_activity.updateTabbar
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.Observable
import java.util.Observer
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip

class MainActivity : AppCompatActivity(), Observer {
    companion object {
        const val LIVESTREAM_ACTIVITY_RESULT = 1
        /**
         * Kept in the companion so push extras saved on the signed-out path in onCreate outlive
         * this instance and can be handled by a later onStart, which sets it back to null.
         */
        var pushNotificationBundle: Bundle? = null
    }

    val permisionsManager = PermissionManager(this)
    /**
     * A single slot, called after super with every activity result whatever its request code, so
     * the caller that sets it must filter by requestCode itself.
     */
    var waitForActivityResult: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)? = null
    /**
     * Only the request code is passed on; the permission names and grant results are dropped here.
     */
    var waitForPermissionsResult: ((requestCode: Int) -> Unit)? = null

    /**
     * Intents without extras are ignored; the rest go through the handler created in onStart,
     * which asks the user before acting, unlike the direct handling of launch extras in onStart.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val bundle = intent?.extras ?: return
            notificationsHandler.askUserAndHandleNotificationWithBundle(bundle)
        }
    }

    /**
     * Like the other findViewById getters, this looks the view up on every access and only finds
     * it once setContentView has run in setupMainActivity.
     */
    private val toolbarContainer: RelativeLayout get() = findViewById(R.id.toolbarContainer)

    var toolbarManager: ToolbarManager? = null
       private set

    val bottomNavigationView: BottomNavigationView get() = findViewById(R.id.tabbar)

    /**
     * Navigation.findNavController throws when no navigation host is found, so this is usable only
     * after activity_main is inflated.
     */
    val navController: NavController get() = Navigation.findNavController(this, R.id.navigationHost)

    private val bottomNavigationViewContainer: ViewGroup? get() = findViewById(R.id.tabbar_container)

    lateinit var centralButton: CentralButton
        private set

    val scanButtonContainer: RelativeLayout get() = findViewById(R.id.scan_button_container)

    lateinit var mainMenu: MainMenu
        private set

    val mainMenuContainer: RelativeLayout get() = findViewById(R.id.overlay_menu_container)

    lateinit var notificationsHandler: NotificationHandler
        private set

    /**
     * Created on first access and shared with update(), which reads its livestream.
     */
    val currentLivestreamRepository by lazy { CurrentLivestreamRepository(10_000) }

    private val actionCableManager: ActionCableManager get() = App.actionCableManager

    private val notificationsManager: NotificationsManager get() = App.notificationsManager

    val userRepository: UserRepository get() = App.userRepository

    val updateCurrentUserService: UpdateCurrentUserService get() = App.updateCurrentUserService

    lateinit var userProfileUpdater: UserProfileUpdater
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // When splash setup has not run, the whole task is closed and the launcher entry is
        // started again so setup happens first; super.onCreate must still be called before
        // returning or Android throws.
        if (!SplashActivity.Constants.hasBeenInitialized) {
            super.onCreate(savedInstanceState)
            finishAffinity()
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            intent?.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
            return
        }

        // Theme and UI config are applied before super.onCreate so views inflated afterwards pick
        // them up.
        setTheme(R.style.AppTheme)
        applyUIConfig()
        super.onCreate(savedInstanceState)

        // The menu and central button are built on both the signed-in and the signed-out path, so
        // later code can rely on these lateinit fields.
        mainMenu = MainMenu(
            context = this,
            isMember = userRepository.user?.subscriber ?: false,
            isNotificationBadgeVisible = notificationsManager.notificationsRepository.getHasUnreanNotifications())

        centralButton = CentralButton(this)
        userProfileUpdater = UserProfileUpdater(
            activity = this,
            userRepository = userRepository,
            updateUserRequest = UpdateUserRequest(),
            updateAvatarRequest = UpdateUserAvatarRequest()
        )

        if (!App.credentialsStore.isSignedIn()) {
            // Saves push extras in the companion so they are not lost while the user signs in.
            if (intent.extras != null) pushNotificationBundle = intent.extras
            signOut()
        } else {
            setupMainActivity()
        }
    }

    override fun onStart() {
        super.onStart()
        registerBroadcastReceiver()
        // A new handler is made on every start, bound to the current navController.
        notificationsHandler = NotificationHandler(this, navController)
        // Fresh intent extras replace any parked bundle; clearing the intent's extras stops a
        // later onStart from handling the same push twice.
        if (intent.extras != null) pushNotificationBundle = intent.extras
        if (pushNotificationBundle != null) {
            intent.replaceExtras(Bundle())
            notificationsHandler.handleNotificationWithBundle(pushNotificationBundle!!)
            pushNotificationBundle = null
        }
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume: the livestream wait and the socket run only while the activity is
        // in the foreground.
        currentLivestreamRepository.stopWaitingForLivestream()
        actionCableManager.disconnect()
    }

    override fun onResume() {
        super.onResume()
        // Each resume refreshes the current user and reloads notifications, which feed back into
        // update() through the observers.
        updateCurrentUserService.update()
        notificationsManager.reload()
        currentLivestreamRepository.startWaitingForLivestream()
        actionCableManager.connect()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The app-wide repositories outlive the activity and must not keep it as an observer.
        App.cartRepository.deleteObserver(this)
        userRepository.deleteObserver(this)
        notificationsManager.notificationsRepository.deleteObserver(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        waitForActivityResult?.invoke(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Entries on this activity's own fragment back stack are popped first; default back
        // handling runs only once that stack is empty.
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStackImmediate()
        else super.onBackPressed()
    }

    private fun registerBroadcastReceiver() {
        // Listens only for local broadcasts whose action is "DeepLinkIntent"; it is unregistered
        // again in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            broadcastReceiver,
            IntentFilter("DeepLinkIntent")
        )
    }

    private fun setupMainActivity() {
        // Every view getter in this class depends on this layout being set.
        setContentView(R.layout.activity_main)
        val toolbar = HelpOnTourToolbar(this)
        toolbarContainer.addView(toolbar)
        findViewById<ConstraintLayout>(R.id.main_activity).setBackgroundColor(ArtistConfig.shared.primaryBgColor.hexToColor())
        toolbar.setBackgroundColor(ArtistConfig.shared.primaryBgColor.hexToColor())
        setSupportActionBar(toolbar)

        // The start destination is read from whatever item is first in the tab bar menu after
        // updateTabbar runs, so the graph opens on the first tab.
        updateTabbar()

        val nav = navController.navInflater.inflate(R.navigation.nav_graph)
        nav.startDestination = bottomNavigationView.menu.getItem(0).itemId
        navController.graph = nav
        // Tapping a tab now navigates, and navigation updates which tab is selected.
        NavigationUI.setupWithNavController(bottomNavigationView, navController)

        toolbarManager = ToolbarManager(this, toolbar)
        // These destinations are passed to the toolbar manager as the top-level set.
        val topLevelDestinations = setOf(
            R.id.updates_dest, R.id.tourTabbarFragment,
            R.id.join_dest, R.id.profile_dest, R.id.community_board_dest,
            R.id.profile_tabbar_fragment, R.id.tour_web_dest, R.id.join_web_dest, R.id.shop_web_dest
        )
        toolbarManager?.setupWithNavController(navController, topLevelDestinations)
        // Runs after the tab bar is filled so the Shop tab view can be found.
        createShopBadge()
        // Observers are added only on the signed-in path; update() dispatches their notifications.
        App.cartRepository.addObserver(this)
        userRepository.addObserver(this)
        notificationsManager.notificationsRepository.addObserver(this)
        currentLivestreamRepository.addObserver(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        waitForPermissionsResult?.invoke(requestCode)
    }

    fun signOut() {
        App.appStateSwitcher.switchToSignedOutState(this)
    }

    fun resetToolbarState() {
        toolbarManager?.resetToolbarState()
    }

    /**
     * Like the other toolbar forwarders, this does nothing until setupMainActivity has created
     * toolbarManager.
     */
    fun setTitle(title: String?, subtatile: String? = null, labelParams: LabelParams? = null) {
        toolbarManager?.setTitle(title, subtatile, labelParams)
    }

    fun setToolbarLeftIcon(icon: ToolbarButton?, onClick: (() -> Unit)? = null) {
        toolbarManager?.setLeftIcon(icon, onClick)
    }

    fun setToolbarRightIcon(icon: ToolbarButton?, onClick: (() -> Unit)? = null) {
        toolbarManager?.setRightIcon(icon, onClick)
    }

    fun setBottomNavigationViewVisible(isVisible: Boolean) {
        // Does nothing when the host container is missing; otherwise the 60dp bottom margin leaves
        // room for the visible tab bar and drops to 0 when it is hidden.
        val container = findViewById<ViewGroup>(R.id.navigation_host_container) ?: return
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        bottomNavigationViewContainer?.visibility = visibility
        (container.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = dip(if (isVisible) 60 else 0)
    }

    /**
     * The browser is wrapped in a modal dialog; its onClose first dismisses the dialog, then calls
     * onDismiss.
     */
    fun openBrowser(url: String, title: String? = null, onDismiss: (() -> Unit)? = null) {
        val rootFragment = ModalDialogFragment()
        val browserFragment = ModalWebBrowserFragment()

        browserFragment.setup(url, title)
        rootFragment.setContentFragment(browserFragment)
        browserFragment.onClose = {
            rootFragment.dismiss()
            onDismiss?.invoke()
        }

        val transaction = supportFragmentManager.beginTransaction()
        // The tag embeds the title, so a null title yields "ModalWebBrowserFragment_null".
        rootFragment.show(transaction, "ModalWebBrowserFragment_$title")
    }

    private fun createShopBadge() {

        // The Shop tab is found by a descendant TextView whose text is exactly "Shop"; when no tab
        // matches, the badge is built but never attached.
        val shopItem = bottomNavigationView.findChildRecursively { item ->
            val navigationItem = item as? BottomNavigationItemView ?: return@findChildRecursively false
            navigationItem.findChildRecursively { view -> view is TextView && (view.text).toString() == "Shop" } != null
        }

        val shopItemView = shopItem as? BottomNavigationItemView

        // A 12dp square with 6dp corners, drawn as a red dot at the top centre of the tab and
        // shifted 12dp to the right; it starts hidden.
        shopBadge = _RelativeLayout(this).apply {
            visibility = View.GONE

            background = DrawableBuilder.colorDrawable(R.color.red, 6.toDipFloat())

            layoutParams = FrameLayout.LayoutParams(dip(12), dip(12)).apply {
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                leftMargin = dip(12)
            }
        }

        shopItemView?.addView(shopBadge)

        // Sets the first visibility from the current cart.
        updateShopBadge()

    }

    private fun updateShopBadge() {
        // A null order or null lineItems counts as empty, so the dot shows only when the order has
        // at least one line item.
        val hasLineItems = App.cartRepository.order?.lineItems?.isNotEmpty() ?: false
        shopBadge?.visibility = if (!hasLineItems) View.GONE else View.VISIBLE
    }

    fun updateNotificationsBadge() {
        val hasUnreanNotifications = notificationsManager.notificationsRepository.getHasUnreanNotifications()
        // The central button shows the unread badge only when it is configured as a menu; the main
        // menu is always updated.
        if (ArtistConfig.shared.centralButton.isMenu()) {
            centralButton.updateNotificationBadge(hasUnreanNotifications)
        }
        mainMenu.updateNotificationBadge(hasUnreanNotifications)
    }

    /**
     * Stays null until createShopBadge runs, so updateShopBadge is a no-op before then.
     */
    private var shopBadge: RelativeLayout? = null

    /**
     * Dispatches on the notification type: all three user events refresh the menu items, and a
     * livestream update with no current livestream passes false.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg is CartRepository.DidUpdateNotification) {
            updateShopBadge()
        } else if (arg is UserRepository.DidUpdateNotification) {
            updateMenuItems()
        } else if (arg is UserRepository.DidSetNotification) {
            updateMenuItems()
        } else if (arg is UserRepository.WillClearNotification) {
            updateMenuItems()
        } else if (arg is NotificationsRepository.DidUpdateNotification) {
            updateNotificationsBadge()
        } else if (arg is NotificationsRepository.DidUpdateReadNotificationIds) {
            updateNotificationsBadge()
        } else if (arg is LivestreamRepository.LivestreamUpdated) {
            updateLivestreamTabbarBadge(currentLivestreamRepository.livestream?.isOngoing ?: false)
        }
    }

    /**
     * Same as setTitle with no subtitle or label params.
     */
    fun updateToolbarTitle(title: String) {
        toolbarManager?.setTitle(title)
    }
}
