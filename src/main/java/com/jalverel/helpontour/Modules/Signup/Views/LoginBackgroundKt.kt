package com.jalverel.helpontour.Modules.Signup.Views

import android.view.ViewManager

import org.jetbrains.anko.custom.ankoView

/**
 * isLogoVisible is fixed when the view is built.
 */
fun ViewManager.loginBackground(isLogoVisible: Boolean, init: LoginBackground.() -> Unit = {}): LoginBackground {
    return ankoView({ LoginBackground(it, isLogoVisible) }, 0, init)
}
