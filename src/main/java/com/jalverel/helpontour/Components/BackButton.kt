/*
 * A toolbar icon button that shows the left-chevron icon.
 */
package com.jalverel.helpontour.Components

import android.content.Context

class BackButton(context: Context) : ToolbarIconButton(context, "ic_chevron_left", 10, 16)
