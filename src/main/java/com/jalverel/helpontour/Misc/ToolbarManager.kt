/*
 * Drives a Toolbar's custom title, subtitle and left and right button containers, styling the text
 * from the shared artist navigation-title config. The constructor clears the built-in title and
 * the padding and styles both text views. After that, setTitle restyles the title on each call,
 * and setLeftIcon and setRightIcon replace the button in each container. setupWithNavController
 * keeps the left button in step with navigation, showing a back button away from top-level
 * destinations. Views are looked up by id on every access, so the toolbar layout must contain all
 * five ids.
 */
package com.jalverel.helpontour.Misc

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.BackButton
import com.jalverel.helpontour.Components.ToolbarButton
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.R
import com.jalverel.helpontour.UIConfigComponents.LabelParams
import com.jalverel.helpontour.UIConfigComponents.NavigationTitle
import com.jalverel.helpontour.UIConfigComponents.TitleImpl
import com.jalverel.helpontour.UIConfigComponents.toTypeface
import org.jetbrains.anko.textColor

class ToolbarManager(private val context: Context, private val toolbar: Toolbar) {
    private val toolbarUIConfig: NavigationTitle = ArtistConfig.shared.navigationTitle

    private val titleContainer: LinearLayout
        get() {
            return toolbar.findViewById(R.id.title_container)
        }
    
    private val toolbarTitle: TextView
        get() {
            return toolbar.findViewById(R.id.toolbar_title)
        }

    private val toolbarSubtitle: TextView
        get() {
            return toolbar.findViewById(R.id.toolbar_subtitle)
        }

    private val leftButtonContainer: RelativeLayout
        get() {
            return toolbar.findViewById(R.id.toolbar_left_button_container)
        }

    private val rightButtonContainer: RelativeLayout
        get() {
            return toolbar.findViewById(R.id.toolbar_right_button_container)
        }

    init {
        toolbar.title = null
        toolbar.subtitle = null

        toolbar.title = "Test title"
        toolbar.setPadding(0, 0, 0, 0)

        // The title takes the second-line style and the subtitle the first-line style. setTitle
        // restyles only the title, so the subtitle keeps this style.
        toolbarTitle.typeface = toolbarUIConfig.twoLines.lines.secondLine.font.toTypeface()
        toolbarSubtitle.typeface = toolbarUIConfig.twoLines.lines.firstLine.font.toTypeface()

        toolbarTitle.textColor = toolbarUIConfig.twoLines.lines.secondLine.color.hexToColor()
        toolbarSubtitle.textColor = toolbarUIConfig.twoLines.lines.firstLine.color.hexToColor()
    }

    fun resetToolbarState() {
        // Clears the title, which picks up one-line styling, and removes the right button. The
        // left button is left as it is.
        setTitle(null)
        setRightIcon(null)
    }

    fun hideToolbar() {
        toolbar.visibility = View.GONE
    }

    fun setToolbarVisible(isVisible: Boolean) {
        toolbar.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setTitle(title: String?, subtitile: String? = null, labelParams: LabelParams? = null) {
        // Explicit label parameters take priority. Otherwise, a title without a subtitle uses the
        // one-line style, and one with a subtitle uses the two-line second-line style.
        if (labelParams != null) {
            labelParams.apply(toolbarTitle)
        } else {
            if (subtitile == null) {
                configTitleWith(toolbarUIConfig.oneLine.title)
            } else {
                configTitleWith(toolbarUIConfig.twoLines.lines.secondLine)
            }
        }

        // Sets both the Toolbar's own title and the custom TextView.
        toolbar.title = title
        toolbarTitle.text = title

        toolbarSubtitle.text = subtitile
        // A null or blank subtitle hides the view, so a one-line title stays centred.
        toolbarSubtitle.visibility = if (subtitile.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    fun setLeftIcon(icon: ToolbarButton?, onClick: (() -> Unit)? = null) {
        // Clearing the container first keeps at most one button in it.
        leftButtonContainer.removeAllViews()

        if(icon != null) {
            leftButtonContainer.addView(icon)
            leftButtonContainer.visibility = View.VISIBLE
            leftButtonContainer.onSingleClick { onClick?.invoke() }
        } else {
            leftButtonContainer.visibility = View.GONE
            // Replaces the previous click handler with a no-op, so the old action is dropped.
            leftButtonContainer.onSingleClick { }
        }
    }

    fun setRightIcon(icon: ToolbarButton?, onClick: (() -> Unit)? = null) {
        rightButtonContainer.removeAllViews()

        if(icon != null) {
            rightButtonContainer.addView(icon)
            rightButtonContainer.visibility = View.VISIBLE
            rightButtonContainer.onSingleClick { onClick?.invoke() }
        } else {
            rightButtonContainer.visibility = View.GONE
            // Replaces the previous click handler with a no-op, so the old action is dropped.
            rightButtonContainer.onSingleClick { }
        }
    }

    fun setupWithNavController(navController: NavController, topLevelDestinations: Set<Int>) {
        navController.addOnDestinationChangedListener { controller, _, _ ->
            val currentNode = controller.currentDestination
            // This runs on every destination change. A null current destination is not in the set,
            // so it also gets the back button. Example: with top-level ids {home, feed}, any other
            // destination shows a back button that calls navigateUp.
            if (currentNode?.id !in topLevelDestinations) {
                setLeftIcon(BackButton(context)) { navController.navigateUp() }
            } else {
                setLeftIcon(null)
            }
        }
    }

    private fun configTitleWith(config: TitleImpl) {
        toolbarTitle.typeface = config.font.toTypeface()
        // The float goes through TextView.setTextSize, so the config size is read as sp.
        toolbarTitle.textSize = config.fontSize.toFloat()
        toolbarTitle.textColor = config.color.hexToColor()
    }
}
