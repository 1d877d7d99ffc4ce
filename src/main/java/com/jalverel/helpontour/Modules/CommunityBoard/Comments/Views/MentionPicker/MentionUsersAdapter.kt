/*
 * Turns the names list and a loading flag into rows: one row per name in order, plus a loading row
 * at the end when the flag is set. Setting either property rebuilds the rows and triggers a full
 * refresh. contentHeightDP exposes the rows' total height for the picker's sizing. A tap on a name
 * row reports that row's index into names through onItemSelection.
 */
package com.jalverel.helpontour.Modules.CommunityBoard.Comments.Views.MentionPicker

import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalverel.helpontour.UIConfigComponents.CommentsScreen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class MentionUsersAdapter(
  recyclerView: RecyclerView,
  config: CommentsScreen.UsernamePicker
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  // region Constants

  val recyclerView = recyclerView
  private val config = config

  companion object {
    const val cellHeightDP = 40f

    private const val MENTION_CELL_TYPE = 0
    private const val LOADING_CELL_TYPE = 1
  }

  private var cells: List<Cell> = emptyList()
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  /**
   * One row: a name with its index in names, or the loading row.
   */
  class Cell(val type: CellType, val value: String?, val index: Int? = null) {
    enum class CellType { MENTION_CELL, LOADING_CELL }
  }

  class ItemViewHolder(val cell: MentionUserCell) : RecyclerView.ViewHolder(cell)
  class LoadingViewHolder(val cell: MentionUserLoadingCell) : RecyclerView.ViewHolder(cell)

  // endregion

  // region Variables

  var onItemSelection: (Int) -> Unit = {}

  var names = emptyList<String>()
    set(value) {
      field = value
      updateCells()
    }

  var isLoadingMode = false
    set(value) {
      field = value
      updateCells()
    }

  /**
   * Every row is 40dp tall, so three names plus the loading row give 160dp. With no names and no
   * loading row the height is 0.
   */
  val contentHeightDP
    get() = cellHeightDP * itemCount

  // endregion

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // Any view type other than the name type gets a loading row. Both row types use the fixed 40dp
    // height that contentHeightDP assumes.
    return if (viewType == MENTION_CELL_TYPE) {
      ItemViewHolder(
        MentionUserCell(parent.context, config.item).apply {
          layoutParams = RelativeLayout.LayoutParams(matchParent, dip(cellHeightDP))
        }
      )
    } else {
      LoadingViewHolder(
        MentionUserLoadingCell(parent.context, config.item).apply {
          layoutParams = RelativeLayout.LayoutParams(matchParent, dip(cellHeightDP))
        }
      )
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (holder) {
      is ItemViewHolder -> {
        val cell = cells[position]
        holder.cell.textView.text = cell.value
        // The listener is set again on every bind, so a recycled view reports the index of the row
        // it now shows.
        holder.cell.setOnClickListener {
          cell.index?.let(onItemSelection)
        }
      }
      else -> Unit
    }
  }

  override fun getItemViewType(position: Int) =
    when (cells[position].type) {
      Cell.CellType.MENTION_CELL -> MENTION_CELL_TYPE
      Cell.CellType.LOADING_CELL -> LOADING_CELL_TYPE
    }

  private fun updateCells() {
    cells = names.mapIndexed { index, name ->
      Cell(Cell.CellType.MENTION_CELL, name, index)
    }.let(List<Cell>::toMutableList).apply {
      // The loading row is added last, so each name row's position matches its index in names.
      if (isLoadingMode) add(Cell(Cell.CellType.LOADING_CELL, null))
    }
  }

  override fun getItemCount() = cells.size
}
