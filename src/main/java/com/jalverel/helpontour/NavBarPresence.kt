/*
 * A three-state flag for the navigation bar: undecided, absent or present.
 */
package com.jalverel.helpontour

enum class NavBarPresence { NOT_DETERMINED, NOT_EXIST, EXIST }
