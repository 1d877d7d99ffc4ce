package com.jalverel.helpontour;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

/**
 * Directions of nav_graph's global actions, in the form Safe Args generates.
 */
public class NavGraphDirections {
    private NavGraphDirections() {
    }

    @NonNull
    public static NavDirections actionGlobalProfileDest() {
        return new ActionOnlyNavDirections(R.id.action_global_profile_dest);
    }
}
