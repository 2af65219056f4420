/*
 * Lists snapshots from the shared data list as square thumbnails, each with a delete button. Glide
 * loads each SnapVideoModel bitmap at mWidthItem square and shows a placeholder while it loads. A
 * delete removes the entry from the data list in place, notifies the adapter of the removal and of
 * the rows after it, and then calls onDelete.
 */
package g3.videov2.module.toolsvideo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.entities.SnapVideoModel
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class SnapVideoListAdapter(
    var data: ArrayList<SnapVideoModel>,
    var mWidthItem: Int,
    val onDelete: ()->Unit
) : RecyclerView.Adapter<SnapVideoListAdapter.ItemHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemHolder {
        val v =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_snap_video_layout, viewGroup, false)
        v.findViewById<ImageView>(R.id.ivSnapViewItem)
        v.findViewById<View>(R.id.llRootView).apply {
            // The root is sized once when the view is created, so a later change to mWidthItem
            // does not resize views that already exist.
            ToolsVideoUtils.resizeViewByPixel(this, mWidthItem, mWidthItem)
        }

        return ItemHolder(v)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = data[position]
        // The holder passes itself so the delete listener can read its live adapter position.
        holder.container(holder, item, position)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        private var ivIcon: ImageView = itemView.findViewById(R.id.ivSnapViewItem)

        override val containerView: View
            get() = itemView

        fun container(holder: ItemHolder, item: SnapVideoModel, position: Int) {
            listener(holder, item, position)
            Glide.with(itemView.context)
                .load(item.bitmap)
                .override(mWidthItem, mWidthItem)
                .placeholder(R.drawable.tools_video_ic_no_image)
                .into(ivIcon)
        }

        private fun listener(holder: ItemHolder, item: SnapVideoModel, position: Int) {
            itemView.apply {
                findViewById<RelativeLayout>(R.id.ivDeleteSnap)?.apply {
                    setOnClickListener {
                        // The position is read at tap time rather than taken from the bind,
                        // because earlier deletions shift indices without rebinding every row.
                        val index = holder.adapterPosition
                        // the holder may already be detached, e.g. after a fast second tap
                        if (index == RecyclerView.NO_POSITION) {
                            return@setOnClickListener
                        }
                        // This changes the caller's list in place, since data is the same list
                        // passed to the constructor.
                        data.removeAt(index)
                        notifyItemRemoved(index)
                        // Rows from the removed index onward are notified so they rebind at their
                        // new positions.
                        notifyItemRangeChanged(index, data.size)
                        // onDelete runs after the list has shrunk, so the caller sees the new
                        // size.
                        onDelete.invoke()
                    }
                }
            }
        }
    }
}
