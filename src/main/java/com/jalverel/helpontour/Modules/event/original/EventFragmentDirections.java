/*
 * Lets the event screen reach the profile destination by forwarding to the graph-wide global
 * navigation action.
 */
package com.jalverel.helpontour.Modules.event.original;

import androidx.navigation.NavDirections;

import com.jalverel.helpontour.NavGraphDirections;

public class EventFragmentDirections {
    /**
     * Private, so this class is only used through its static methods.
     */
    private EventFragmentDirections() {
    }

    public static NavDirections actionGlobalProfileDest() {
        return NavGraphDirections.actionGlobalProfileDest();
    }
}
