/*
 * Shows photos as a horizontal list in which the user long-presses an item and drags it to a new
 * position. The drag is driven through the ItemDragCallback interfaces. SampleViewHolder starts
 * the drag through onStartDrag. Moves swap entries in data and carry the highlighted index
 * (positionSelect) along, and onDragFinished rebinds every row before calling onFinish.
 */
package g3.version2.photos.changeposition

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView

import g3.version2.photos.ItemPhoto
import g3.videoeditor.R

import java.util.Collections

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_change_position.*

class ChangePhotoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ItemDragCallback.DragAdapterListener {

  // The adapter's own list, filled only by copying in updateData, so swaps reorder it and not the
  // caller's list.
  var data = ArrayList<ItemPhoto>()
  var onStartDrag: (RecyclerView.ViewHolder) -> Unit = { _ -> }
  var onFinish: () -> Unit = {}
  var viewSelectPositionUn: View? = null
  // Index whose viewSelectPosition is shown on bind; -1 means no row is highlighted.
  var positionSelect = -1
  // Keeps the highlighted index from before the latest move.
  var positionUnSelect = -1
  override fun getItemCount() = data.size

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as? SampleViewHolder)?.bind(data[position], position)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.item_change_position, parent, false)

    return SampleViewHolder(view)
  }

  fun updateData(dataParam: ArrayList<ItemPhoto>) {
    this.data.clear()
    this.data.addAll(dataParam)

    notifyDataSetChanged()
  }

  fun onDataMove(from: Int, to: Int) {
    Collections.swap(data, from, to)

    notifyItemMoved(from, to)
  }

  // Besides swapping, this moves the highlight to toIndex so a later rebind shows it on the
  // dragged photo.
  override fun onItemMoved(fromIndex: Int, toIndex: Int) {
    Collections.swap(data, fromIndex, toIndex)

    notifyItemMoved(fromIndex, toIndex)
    positionUnSelect = positionSelect
    positionSelect = toIndex
  }

  // Swaps only move existing views, so without this full rebind a row keeps the start/center/end
  // background of its old position.
  override fun onDragFinished() {
    notifyDataSetChanged()
    onFinish.invoke()
  }

  inner class SampleViewHolder(itemView: View) :
      RecyclerView.ViewHolder(itemView), ItemDragCallback.DraggedViewHolder,
      LayoutContainer {
    override val containerView: View
      get() = itemView

    override fun onItemSelected() {
      viewSelectPosition.visibility = View.VISIBLE
    }

    override fun onItemDeselected() {
    }

    fun bind(dataItem: ItemPhoto, position: Int) {

      // With a single photo, position 0 equals data.size - 1, and the first branch wins, giving
      // the start background.
      when (position) {
        0 -> viewSelectPosition.setBackgroundResource(R.drawable.bg_view_position_start)
        data.size - 1 -> viewSelectPosition.setBackgroundResource(R.drawable.bg_view_position_end)
        else -> viewSelectPosition.setBackgroundResource(R.drawable.bg_view_position_center)
      }

      if (position == positionSelect) viewSelectPosition.visibility = View.VISIBLE
      else {
        viewSelectPosition.visibility = View.GONE
      }

      (imgChangePosition as RoundedImageView).setImageBitmap(dataItem.bitmapOrigin)

      // Hides the previously pressed row's highlight, remembers this one, clears positionSelect
      // and rebinds the old index so it loses its highlight, then begins the drag.
      itemView.setOnLongClickListener {
        viewSelectPositionUn?.visibility = View.GONE
        viewSelectPositionUn = viewSelectPosition
        val pos = positionSelect
        positionSelect = -1
        notifyItemChanged(pos)
        onStartDrag(this)
        true
      }
    }
  }

}
