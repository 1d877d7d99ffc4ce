@file:JvmName("PublicProfileAttributeViewKt")

package com.jalverel.helpontour.Modules.publicProfile.views

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

fun ViewManager.publicProfileAttributeView(
    title: String,
    value: String,
    init: PublicProfileAttributeView.() -> Unit = {}
): PublicProfileAttributeView {
    // Theme 0 applies no theme override; init runs on the built view.
    return ankoView({ PublicProfileAttributeView(it, title, value) }, 0, init)
}
