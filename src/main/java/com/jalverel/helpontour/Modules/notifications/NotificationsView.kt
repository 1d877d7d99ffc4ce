/*
 * Builds the notifications screen. At the top is a 56dp header with a close button on the left and
 * a centred title. Below it, a frame holds the list and an empty message in the same place, and
 * updateMode switches between them. Close taps and rows coming into view are reported through the
 * onClose and onMarkItemsRead callbacks, which the owner can replace after construction. No
 * adapter is set on the list here; the owner reaches the recycler view through its public getter.
 */
package com.jalverel.helpontour.Modules.notifications

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalverel.helpontour.ArtistConfig
import com.jalverel.helpontour.Components.CloseButton
import com.jalverel.helpontour.Extensions.setupConfig
import com.jalverel.helpontour.Misc.RecyclerViewCellVisibilityManager
import com.jalverel.helpontour.R
import java.lang.ref.WeakReference
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class NotificationsView(context: Context) : _LinearLayout(context) {
    /**
     * The click lambda reads this property at the moment of the tap, so a handler assigned after
     * construction still runs. onMarkItemsRead is read the same way when a row is displayed.
     */
    var onClose: () -> Unit = {}
    var onMarkItemsRead: (Int) -> Unit = {}

    lateinit var recyclerView: RecyclerView
        private set
    private lateinit var emptyLabel: TextView
    /**
     * Holds the recycler view only through a weak reference. For each row that is displayed, it
     * passes the Int it reports to onMarkItemsRead.
     */
    private val cellVisibilityManager: RecyclerViewCellVisibilityManager

    init {
        orientation = LinearLayout.VERTICAL
        backgroundColorResource = R.color.white
        val notificationCenter = ArtistConfig.shared.notificationCenter

        relativeLayout {
            ankoView({ CloseButton(it) }, 0) {
                setOnClickListener { onClose() }
            }.lparams(dip(40), dip(40)) {
                addRule(RelativeLayout.CENTER_VERTICAL)
                leftMargin = dip(8)
            }
            textView {
                text = "Notifications"
                setupConfig(notificationCenter.titleLabel)
            }.lparams(wrapContent, wrapContent) {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }.lparams(matchParent, dip(56))

        frameLayout {
            recyclerView = recyclerView {
                layoutManager = LinearLayoutManager(context)
            }.lparams(matchParent, matchParent)
            emptyLabel = textView {
                text = "No notifications yet"
                setupConfig(notificationCenter.messageLabel)
                gravity = Gravity.CENTER
                visibility = View.GONE
            }.lparams(matchParent, matchParent)
        }.lparams(matchParent, matchParent)

        // Every row that comes into view counts as read.
        cellVisibilityManager = RecyclerViewCellVisibilityManager(WeakReference(recyclerView), onCellDisplayed = { onMarkItemsRead(it) })
    }

    /**
     * true shows only the empty label and false shows only the list. The two views share the
     * frame, so exactly one of them is visible.
     */
    fun updateMode(isEmpty: Boolean) {
        recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
        emptyLabel.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }
}
