/*
 * The FeaturedLabel badge, with EXCLUSIVE as its text in place of FEATURED.
 */
package com.jalverel.helpontour.Modules.Updates.views

import android.content.Context

class ExclusiveLabel(context: Context) : FeaturedLabel(context, "EXCLUSIVE")
