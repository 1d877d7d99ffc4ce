/*
 * Sign-in screen setting; holds only the navigation bar title.
 */
package com.jalverel.helpontour.UIConfigComponents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class Signin(@SerialName("navbar-title") val navbarTitle: String)
