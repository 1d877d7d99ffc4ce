/*
 * Receives the previous and new visible navigation child on each change.
 */
package com.jalverel.helpontour.Modules.navigation

interface NavigationFragmentListener {
    fun currentChildFragmentChanged(old: NavigationChildFragment?, fragment: NavigationChildFragment?)
}
