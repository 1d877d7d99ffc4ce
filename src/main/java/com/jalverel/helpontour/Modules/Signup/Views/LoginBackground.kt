/*
 * Builds the login screen backdrop: a full-height background image and an optional logo block
 * inside a scroll container, with a blur layer stacked on top. Heights come from
 * getDeviceHeightWithoutStatusBar, and onLayout recomputes them on every layout pass. A global
 * layout listener on the activity content view watches how much of the window the keyboard takes.
 * It shows or hides the blur, updates isInBluredState, and then calls onLayoutChanged.
 */
package com.jalverel.helpontour.Modules.Signup.Views

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import android.widget.RelativeLayout

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.LockedScrollView
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.Modules.Signup.LoginActivity
import com.jalverel.helpontour.R
import com.jalverel.helpontour.toDP
import com.fivehundredpx.android.blur.BlurringView
import com.google.firebase.crashlytics.FirebaseCrashlytics

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.windowManager
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class LoginBackground(context: Context, private val isLogoVisible: Boolean): _RelativeLayout(context) {
    /**
     * Reusable buffers that getDeviceHeightWithoutStatusBar refills on each call, so no new
     * objects are made per layout pass.
     */
    private val dm = DisplayMetrics()
    private val rect = Rect()
    private var logoImageView: ImageView? = null
    private var logoContainer: RelativeLayout? = null
    private var bgImageView: ImageView? = null

    private var blurView: BlurringView? = null
    private var blurContainer: LockedScrollView? = null

    /**
     * Written only by the keyboard listener, so it stays false when the host is not a
     * LoginActivity.
     */
    var isInBluredState = false
        private set
    /**
     * Invoked after every global layout pass, once blur visibility has been updated.
     */
    var onLayoutChanged = { }

    init {
        // This container is the view that the blur layer samples, so whatever the blur shows has
        // to live inside it.
        blurContainer = ankoView({ LockedScrollView(it) }, 0) {
            relativeLayout {
                bgImageView = imageView {
                    setImageDrawable(DrawableBuilder.getImage("signup_screen_bg"))
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }.lparams(matchParent, dip(getDeviceHeightWithoutStatusBar()))

                // Its height leaves room for the login content below it, and onLayout keeps that
                // height current.
                logoContainer = relativeLayout {
                    visibility = if (isLogoVisible) View.VISIBLE else View.GONE
                    logoImageView = imageView {
                        setImageDrawable(DrawableBuilder.getImage("logo"))
                        id = imageViewId
                    }.lparams(matchParent, wrapContent) {
                        leftMargin = dip(16)
                        rightMargin = dip(16)
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    }
                }.lparams(matchParent, dip(calculateImageContainerHeight()))
            }.lparams(matchParent, wrapContent)
        }.lparams(matchParent, wrapContent)

        // If blur setup throws, the exception is reported and blurView stays null, so every later
        // blurView?. call does nothing.
        try {
            blurView = ankoView({ BlurringView(it) }, 0) {
                id = R.id.login_blur

            }.lparams(matchParent, matchParent)

            // The overlay colour has zero alpha, so the blur is not tinted.
            blurView?.setBlurredView(blurContainer)
            blurView?.setBlurRadius(12)
            blurView?.setDownsampleFactor(6)
            blurView?.setOverlayColor(Color.parseColor("#00FFFFFF"))
            blurView?.invalidate()
        }
        catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        backgroundColor = ArtistConfig.shared.primaryBgColor.hexToColor()

        addKeyboardListener()
    }

    // Shows the blur while the soft keyboard covers a large part of the window
    private fun addKeyboardListener() {
        // If the host is not a LoginActivity, no listener is registered and the blur is never
        // toggled.
        val activity = context as? LoginActivity ?: return
        val root = activity.window.decorView.findViewById<View>(android.R.id.content)

        root.viewTreeObserver.addOnGlobalLayoutListener {

            // The root view height minus the content height is the area the keyboard covers. For
            // example, 2000 − 1200 = 800 px, which is then compared in toDP units against 200.
            val diff = root.rootView.height - root.height

            if (diff.toDP() > 200.0f) {
                isInBluredState = true

                blurView?.visibility = View.VISIBLE
                blurView?.invalidate()
            }
            else {
                isInBluredState = false
                blurView?.visibility = View.INVISIBLE
            }

            onLayoutChanged()
        }
    }

    private fun calculateImageContainerHeight(): Int {
        val deviceHeight = getDeviceHeightWithoutStatusBar()

        // Uses contentSize 160 and an overlap of 0, so a height of 700 gives 540.
        return deviceHeight - contentSize + imageOverlapsWithContent
    }

    /**
     * Re-checks the logo and background heights after the standard layout runs, so they follow
     * display changes.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        if (isLogoVisible) {
            val height = calculateImageContainerHeight()

            // The logo is hidden below 116. For example, a height of 270 gives 270 − 160 = 110,
            // which is too small, so the container becomes INVISIBLE.
            if (height < minImageSize) {
                logoContainer?.visibility = View.INVISIBLE
            }
            else {
                logoContainer?.visibility = View.VISIBLE
                val heightDp = dip(height)

                // Setting layoutParams requests another layout, so new params are assigned only
                // when the height actually differs. This keeps onLayout from looping.
                if (logoContainer?.height != heightDp) {
                    logoContainer?.layoutParams = RelativeLayout.LayoutParams(matchParent, heightDp)
                }
            }
        }

        val deviceheightWithoutStatusBar = getDeviceHeightWithoutStatusBar()
        val bgheightDp = dip(deviceheightWithoutStatusBar)

        if (bgImageView?.height != bgheightDp) {
            bgImageView?.layoutParams = RelativeLayout.LayoutParams(matchParent, bgheightDp)
        }
    }

    private fun getDeviceHeightWithoutStatusBar(): Int {
        context.windowManager.defaultDisplay.getRealMetrics(dm)

        val activity = context as? LoginActivity ?: return wrapContent

        activity.window.decorView.getWindowVisibleDisplayFrame(rect)

        // Subtracts the visible frame's top inset from the real display height, both converted
        // with toDP, and truncates the result to Int.
        return (dm.heightPixels.toDP() - rect.top.toDP()).toInt()
    }

    companion object {
        @JvmField
        val imageViewId = R.id.login_background_image_view_id

        private const val imageOverlapsWithContent = 0
        private const val contentSize = 160
        private const val minImageSize = 116
    }
}

/**
 * Anko DSL builder that adds a LoginBackground with no theme and runs init on it.
 */
fun ViewManager.loginBackground(isLogoVisible: Boolean, init: LoginBackground.() -> Unit = {}): LoginBackground {
    return ankoView({ LoginBackground(it, isLogoVisible) }, 0, init)
}
