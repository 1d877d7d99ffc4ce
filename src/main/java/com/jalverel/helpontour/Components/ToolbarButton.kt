/*
 * An abstract RelativeLayout base for toolbar buttons that adds no members.
 */
package com.jalverel.helpontour.Components

import android.content.Context
import org.jetbrains.anko._RelativeLayout

abstract class ToolbarButton(context: Context) : _RelativeLayout(context)
