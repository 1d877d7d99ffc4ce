@file:JvmName("PublicProfileAvatarViewKt")

package com.jalverel.helpontour.Modules.publicProfile.views

import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

fun ViewManager.publicProfileAvatarView(
    avatarUrl: String?,
    verifiedIconUrl: String?,
    init: PublicProfileAvatarView.() -> Unit = {}
): PublicProfileAvatarView {
    // Either URL may be null, and that image is then left unloaded.
    return ankoView({ PublicProfileAvatarView(it, avatarUrl, verifiedIconUrl) }, 0, init)
}
