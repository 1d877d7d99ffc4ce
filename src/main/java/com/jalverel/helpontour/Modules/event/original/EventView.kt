/*
 * Builds an event screen as a vertical layout with two children: an error screen and a scrolling
 * content area. setErrorState shows exactly one of them. Construction builds both once, and the
 * setters then fill the title, subtitle, information text and progress indicator. Link buttons
 * come from a fixed pool of hidden rows made up front; setLinks stores the list and reveals one
 * row per link. A tap on a row reads the current list at that row's index. Taps reach the host
 * only through the three nullable callbacks, which do nothing while unset.
 */
package com.jalverel.helpontour.Modules.event.original

import android.content.Context
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.EmptyScreenView
import com.jalverel.helpontour.Components.PrimaryButton
import com.jalverel.helpontour.Extensions.hexToColor
import com.jalverel.helpontour.Extensions.setIndeterminateIndicatorTint
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Extensions.toColor
import com.jalverel.helpontour.Misc.Font
import com.jalverel.helpontour.Misc.addLink
import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.R
import com.jalverel.helpontour.UIConfigComponents.Event

import java.net.URL

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class EventView(context: Context) : _LinearLayout(context) {
    var onLinkTap: ((url: URL) -> Unit)? = null
    var onBackButtonTap: (() -> Unit)? = null
    var onContactSupportTap: (() -> Unit)? = null

    companion object {
        private const val maxLinkCount = 20
        /**
         * Every pooled button gets this same id, so a button is found by searching inside its own
         * row layout, never from the whole view.
         */
        private val kButtonId: Int = R.id.event_view_button_id
    }

    private val config: Event = ArtistConfig.shared.event
    private val backgroundColorConfig = ArtistConfig.shared.primaryBgColor
    /**
     * Pool rows in display order: row i shows links[i]. Filled once in createContentView and never
     * resized afterwards.
     */
    private var buttonLayouts: ArrayList<LinearLayout> = arrayListOf()
    private var links: List<LinkUIModelInterface> = listOf()
    /**
     * These lateinit views are assigned while createContentView runs inside init, so they are
     * ready once the constructor returns.
     */
    private lateinit var progressIndicator: ProgressBar
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var informationView: TextView
    private var contentView: ViewGroup
    private var errorView: ViewGroup

    init {
        clipToPadding = false
        backgroundColor = backgroundColorConfig.hexToColor()
        orientation = LinearLayout.VERTICAL
        // The error view is created and added before the content view, so it comes first in the
        // vertical order. It starts hidden on the next lines, which leaves the content view
        // visible by default.
        errorView = createErrorView()
        contentView = createContentView()
        errorView.visibility = View.GONE
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setSubtitle(subtitle: String) {
        subtitleView.text = subtitle
    }

    fun setInformation(information: String) {
        informationView.text = information
    }

    fun setLinks(newLinks: List<LinkUIModelInterface>) {
        links = newLinks
        updateLinkButtons()
    }

    fun setProgressBarVisible(isVisible: Boolean) {
        progressIndicator.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    fun setErrorState(errorState: Boolean) {
        errorView.visibility = if (errorState) View.VISIBLE else View.GONE
        contentView.visibility = if (errorState) View.GONE else View.VISIBLE
    }

    /**
     * Loads the error message and turns the support-link title into a clickable span via addLink.
     * The click handler reads onContactSupportTap only when tapped, so a callback assigned after
     * construction still takes effect.
     */
    private fun createErrorInfo() : SpannableString {
        val errorText = context.getString(R.string.event_error_message)

        val errorTextSpannable = SpannableString(errorText)

        val errorSupportLink = context.getString(R.string.event_error_support_link_title)
        errorTextSpannable
            .addLink(errorSupportLink, R.color.white.toColor(), Font.semiboldTF()) {
                onContactSupportTap?.invoke()
            }

        return errorTextSpannable
    }

    /**
     * Creates the empty-state screen with the configured title and subtitle, then fills its text
     * and title from string resources. The back button reads onBackButtonTap at tap time.
     */
    private fun createErrorView(): _RelativeLayout {
        val errorScreen = EmptyScreenView(
            context,
            config.emptyScreen.title,
            config.emptyScreen.subtitle,
            backgroundColorConfig.hexToColor()
        )

        errorScreen.fillText(this.createErrorInfo())
        errorScreen.fillTitle(errorScreen.context.getString(R.string.event_error_title))
        errorScreen.showEventBackButton {
            onBackButtonTap?.invoke()
        }

        addView(errorScreen)
        errorScreen.layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
        return errorScreen
    }

    private fun createContentView(): ScrollView {
        return scrollView {
            verticalLayout {
                topPadding = dip(32)
                horizontalPadding = dip(16)

                // Hidden until setProgressBarVisible(true) is called.
                progressIndicator = progressBar {
                    setIndeterminateIndicatorTint(ContextCompat.getColor(context, R.color.white0_6))
                    visibility = View.GONE
                }

                titleView = textView {
                    setupConfig(config.titleLabel)
                }
                subtitleView = textView {
                    setupConfig(config.dateAndLocationLabel)
                }.lparams {
                    topMargin = dip(8)
                    bottomMargin = dip(16)
                }

                // Link buttons are created hidden up front and shown as links arrive
                buttonLayouts = arrayListOf<LinearLayout>()
                // Creates maxLinkCount hidden layouts, so links past index 19 never get a button.
                for (index in 0 until maxLinkCount) {
                    // Each loop pass captures its own index, so row 5's tap always calls
                    // handleLinkButtonTap(5). The empty title is replaced later by fill in
                    // updateLinkButtons.
                    val layout = buttonLayout("", 16) {
                        handleLinkButtonTap(index)
                    }
                    layout.visibility = View.GONE
                    buttonLayouts.add(layout)
                }

                informationView = textView {
                    id = R.id.event_info
                    setupConfig(config.infoLabel)
                    setLineSpacing(9f, 1f)
                }.lparams {
                    topMargin = dip(32)
                }

                // Empty 30dp spacer at the bottom of the scrolling column.
                view {
                }.lparams(width = wrapContent, height = dip(30))
            }
        }
    }

    private fun updateLinkButtons() {
        // Example: with 3 links, rows 0 to 2 become visible with those titles, and the loop below
        // hides rows 3 to 19.
        links.forEachIndexed { index, it ->
            if (index >= buttonLayouts.size) {
                // Links past the last button are skipped; the hiding loop and margin update below
                // still run.
                return@forEachIndexed
            }

            buttonLayouts[index].visibility = View.VISIBLE
            buttonLayouts[index]
                .findViewById<PrimaryButton>(kButtonId).fill(it.title)
        }

        // This also hides rows left visible by a previous, longer list. If there are 25 links, the
        // range 25 until 20 is empty and nothing is hidden.
        for (emptyIndex in links.size until buttonLayouts.size) {
            buttonLayouts[emptyIndex].visibility = View.GONE
        }

        // With no links, the information text moves up to sit directly under the subtitle.
        // Otherwise it keeps a 32dp gap below the buttons.
        informationView.lparams {
            topMargin = if (links.isEmpty())  0 else dip(32)
        }
    }

    private fun handleLinkButtonTap(position: Int) {
        // The link is read at tap time from the latest list. A row is only visible while its index
        // is below links.size, because updateLinkButtons hides the rest.
        this.onLinkTap?.invoke(links[position].url)
    }

    /**
     * Builds one pool row: a vertical wrapper with offset dp of top padding around a full-width,
     * 56dp-tall PrimaryButton. The button carries kButtonId and runs onButtonTap through
     * onSingleClick.
     */
    private fun ViewManager.buttonLayout(buttonTitle: String, offset: Int, onButtonTap: () -> Unit): LinearLayout {
        return verticalLayout {
            topPadding = dip(offset)
            val button = ankoView({ PrimaryButton(it) }, theme = 0) {
                id = kButtonId
                onSingleClick {
                    onButtonTap.invoke()
                }
            }
            button.fill(buttonTitle, null)
            button.lparams(width = matchParent, height = dip(56))
        }
    }
}
