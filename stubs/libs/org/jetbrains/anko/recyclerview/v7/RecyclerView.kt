// A stand-in for Anko's RecyclerView DSL (recyclerview-v7 module, on androidx here), written for this app.
package org.jetbrains.anko.recyclerview.v7

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

open class _RecyclerView(ctx: Context) : RecyclerView(ctx)

inline fun ViewManager.recyclerView(init: _RecyclerView.() -> Unit = {}): _RecyclerView = ankoView(::_RecyclerView, 0, init)
