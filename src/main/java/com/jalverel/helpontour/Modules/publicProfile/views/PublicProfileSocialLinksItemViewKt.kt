@file:JvmName("PublicProfileSocialLinksItemViewKt")

package com.jalverel.helpontour.Modules.publicProfile.views

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

/**
 * Theme 0 applies no extra theme. `init` runs after the items are laid out, so `onLinkTap` can be
 * set there.
 */
inline fun ViewManager.publicProfileSocialLinksItemView(items:List<Pair<String, PublicProfileSocialLinksItemView.SocialMediaIcon>>, init: PublicProfileSocialLinksItemView.() -> Unit = {}) = ankoView({ PublicProfileSocialLinksItemView(it, items) }, 0, init)
