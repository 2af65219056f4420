/*
 * Binds a list of CropItem ratios to rows whose shape icon comes from each subclass, with the
 * label and tint following item.isSelected. Taps go to the listener set by setListener with the
 * item and its bound position. The adapter never changes selection itself, so a new selection
 * shows only after items is reassigned or the adapter is notified.
 */
package g3.module.cropmagic.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.module.cropmagic.R
import g3.module.cropmagic.bean.CropItem
import g3.module.cropmagic.ui.base.OnRecyclerObjectClickListener

/**
 * Row of crop ratios ("x:y" under a shape icon); the selected one is drawn in the selected colour.
 */
abstract class BaseCropAdapter(private val context: Context) :
    RecyclerView.Adapter<BaseCropAdapter.CropHolder>() {

    /**
     * Assigning a new list redraws every row. Editing the current list in place sends no
     * notification, so rows stay as drawn until a notify call.
     */
    var items: ArrayList<CropItem> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Null until setListener is called; taps before that go nowhere.
     */
    private var listener: OnRecyclerObjectClickListener<CropItem>? = null

    abstract val shapeDrawable: Int

    fun setListener(listener: OnRecyclerObjectClickListener<CropItem>) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CropHolder {
        return CropHolder(
            LayoutInflater.from(context).inflate(R.layout.item_crop_ratio, parent, false)
        )
    }

    override fun onBindViewHolder(holder: CropHolder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun getItemCount(): Int = items.size

    inner class CropHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivShape: ImageView = itemView.findViewById(R.id.itemCropIvShape)
        private val tvRatio: TextView = itemView.findViewById(R.id.itemCropTvRatio)

        fun bind(item: CropItem, position: Int) {
            ivShape.setImageResource(shapeDrawable)
            // CropItem(16, 9) shows "16:9"; a free item with point (0, 0) shows "0:0".
            tvRatio.text = "${item.point.x}:${item.point.y}"
            // Icon and label share one colour, so the selected ratio stands out as a whole.
            val color = context.resources.getColor(
                if (item.isSelected) R.color.c__crop_item_selected else R.color.c_crop_item__normal
            )
            ivShape.setColorFilter(color)
            tvRatio.setTextColor(color)
            // Passes the bind-time position, so the listener can index items with it.
            itemView.setOnClickListener { listener?.onItemClicked(item, position) }
        }
    }
}
