package g3.version2.photos.changeposition

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag to reorder (no swipe) for a horizontal or vertical list: each step is handed to the
 * list's adapter when it is a DragAdapterListener, and the dragged row is told when it is picked
 * up and dropped.
 */
class ItemDragCallback : ItemTouchHelper.Callback() {

    interface DragAdapterListener {
        fun onItemMoved(fromIndex: Int, toIndex: Int)
        fun onDragFinished()
    }

    interface DraggedViewHolder {
        fun onItemSelected()
        fun onItemDeselected()
    }

    // Drag starts from the adapter's long press through ItemTouchHelper.startDrag.
    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val listener = recyclerView.adapter as? DragAdapterListener ?: return false
        listener.onItemMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            (viewHolder as? DraggedViewHolder)?.onItemSelected()
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? DraggedViewHolder)?.onItemDeselected()
        (recyclerView.adapter as? DragAdapterListener)?.onDragFinished()
    }
}
