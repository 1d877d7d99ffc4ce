/*
 * An image view that copies each resource id passed to setImageResource into its tag. Images set
 * any other way leave the tag unchanged.
 */
package com.jalverel.helpontour.Components

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

class TestableImageView(ctx: Context) : AppCompatImageView(ctx) {
    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        tag = resId
    }
}
