/*
 * Serves ViewPager pages for one post's media list, one page per item, built fresh in
 * instantiateItem and removed in destroyItem. Assigning media notifies the pager, and because
 * every page answers POSITION_NONE, all pages are rebuilt. Each page is a RelativeLayout with a
 * centre-cropped image loaded by Glide, a large play symbol on video items, and a tap that calls
 * onTap with the page position.
 */
package com.jalverel.helpontour.Modules.Updates.views

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.viewpager.widget.PagerAdapter

import com.jalverel.helpontour.Misc.onSingleClick
import com.jalverel.helpontour.Models.UIModels.PostUIModel
import com.bumptech.glide.Glide

import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

/**
 * One page per media item: the image, a play mark over videos. A tap reports the page index.
 */
class UpdatesPostPagerAdapter(private val context: Context) : PagerAdapter() {
    var onTap: (Int) -> Unit = {}
    var media: List<PostUIModel.Media> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount() = media.size

    /**
     * The page view itself is the key object that instantiateItem returns, so a view matches only
     * its own page.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    // Pages are rebuilt after every media change, as a recycled cell shows another post.
    override fun getItemPosition(`object`: Any) = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = media[position]
        val page = _RelativeLayout(context).apply {
            imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // Glide is given the adapter's context and loads the image URL into this view.
                Glide.with(context).load(item.imageUrl).into(this)
            }.lparams(matchParent, matchParent)
            if (item.isVideoPost) {
                textView("▶") {
                    textSize = 48f
                    textColor = Color.WHITE
                }.lparams {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
            }
            // The position is captured when the page is built, and since pages are rebuilt on
            // every media change it stays in step with the list.
            onSingleClick { onTap(position) }
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
