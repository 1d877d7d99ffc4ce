/*
 * A cart toolbar button that shows a small red dot beside its icon whenever the attached
 * repository's order has line items. withCartRepository must be called to register as an observer
 * and set the first badge state; after that, each DidUpdateNotification recomputes it. Clipping is
 * turned off so the badge, pushed past the icon's top-right corner by negative margins, stays
 * visible.
 */
package com.jalverel.helpontour.Components

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.jalverel.helpontour.Data.CartRepository
import com.jalverel.helpontour.Misc.DrawableBuilder
import com.jalverel.helpontour.R
import com.jalverel.helpontour.toDipFloat
import java.util.Observable
import java.util.Observer
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.above
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf

class CartButtonView(context: Context) : ToolbarIconButton(context, "shopping_cart_icon_filled", 18, 16), Observer {
    companion object {
        val id = R.id.cart_button_view_id

        val imageViewId = R.id.cart_button_view_imageview_id
    }

    init {
        this.id = CartButtonView.id
        (this.parent as? ViewGroup)?.clipChildren = false
        this.clipChildren = false
        this.clipToPadding = false
        // The badge's rightOf and above rules use imageView.id, and the badge initializer runs
        // after this init block, so the ID is in place before the badge is built.
        imageView.id = CartButtonView.imageViewId
    }

    private val badge: RelativeLayout = relativeLayout {
        visibility = View.GONE
        backgroundDrawable = DrawableBuilder.colorDrawable(R.color.red, 6.toDipFloat())
    }.lparams(dip(12), dip(12)) {
        rightOf(imageView.id)
        above(imageView.id)
        leftMargin = -dip(6)
        bottomMargin = -dip(6)
    }

    private var cartRepository: CartRepository? = null

    fun withCartRepository(cartRepository: CartRepository) : CartButtonView{
        this.cartRepository = cartRepository
        this.cartRepository?.addObserver(this)
        updateBadge()
        return this
    }

    private fun updateBadge() {
        // A null repository, order or line-item list counts as empty, so the badge stays hidden.
        val hasItems = (this.cartRepository?.order?.lineItems?.isEmpty() == false)

        badge.visibility = if (hasItems) View.VISIBLE else View.GONE
    }

    override fun update(o: Observable?, arg: Any?) {
        if (arg is CartRepository.DidUpdateNotification) {
            updateBadge()
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Copies this view's pressed state onto the icon so its drawable shows pressed feedback.
        imageView.isPressed = this.isPressed
        imageView.refreshDrawableState()
    }
}
