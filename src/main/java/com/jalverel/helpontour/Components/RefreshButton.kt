/*
 * A toolbar icon button showing the "ic_redo" image, with 18 and 18 passed to its base.
 */
package com.jalverel.helpontour.Components

import android.content.Context

class RefreshButton(context: Context) : ToolbarIconButton(context, "ic_redo", 18, 18) {

}
