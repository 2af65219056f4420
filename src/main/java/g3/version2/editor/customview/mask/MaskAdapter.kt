/*
 * Shows the mask choices as a RecyclerView list of tiles of fixed size, where the tile at position
 * 0 is a "none" tile with its own views and every other tile shows the item's icon. The selected
 * row is held only in positionSelect, which starts at -1 so no tile is highlighted at first.
 * setSelectPosition changes that field and rebinds just the old and new rows, and each bind works
 * out every highlight again from it. A tap only passes the bound position to onItemClick; the
 * adapter does not change the selection by itself.
 */
package g3.version2.editor.customview.mask

import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.videoeditor.R

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_edit_mask.view.*

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.ExtraUtils

class MaskAdapter(private val widthItem: Int,
                  private val heightItem: Int,
                  private val listMask: MutableList<DataMask>,
                  private val onItemClick: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the highlighted row; -1 matches no row.
     */
    private var positionSelect = -1
    val colorMaskIconUnSelect = "#959595"
    val colorMaskIconSelect = "#FFFFFF"

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_edit_mask, parent, false)
        return TabFilterHolder(view)
    }

    override fun getItemCount(): Int {
        return listMask.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = listMask[position]
        when (holder) {
            is TabFilterHolder -> holder.container(item, position)
        }
    }

    /**
     * Repeating the current position does nothing. Otherwise, with 1 selected, calling this with 3
     * stores 3 and rebinds rows 1 and 3 so both redraw.
     */
    fun setSelectPosition(position: Int) {
        if (position == positionSelect) {
            return
        }
        // Save the old index before overwriting so its row can be redrawn unhighlighted.
        val p = positionSelect
        positionSelect = position
        notifyItemChanged(p)
        notifyItemChanged(positionSelect)
    }

    /**
     * Holders are recycled, so each bind must reset the tint, visibility and background it
     * changes, or a reused view would keep another row's highlight.
     */
    inner class TabFilterHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View
            get() = itemView

        fun container(item: DataMask, position: Int) {
            resizeItem()
            itemView.txtNameFilter.text = itemView.context.resources.getString(item.title)
            // Row 0 swaps in the "none" button in place of the icon block.
            if (position == 0) {
                itemView.btnViewNone.visibility = View.VISIBLE
                itemView.viewItemData.visibility = View.GONE
            } else {
                itemView.viewItemData.visibility = View.VISIBLE
                itemView.btnViewNone.visibility = View.GONE
            }

            // Gray tint is set before loading so a reused view never keeps the white selected
            // tint.
            itemView.imgItemMask.setColorFilter(Color.parseColor(colorMaskIconUnSelect))
            Glide.with(itemView.context)
                .load(item.idImg)
                .into(itemView.imgItemMask)

            // This indicator stays shown only when the selected row is the "none" row.
            itemView.viewImgItemSelect.visibility = View.GONE
            if (position == positionSelect) {
                if (positionSelect == 0) {
                    itemView.imgNoneItem.setImageDrawable(ExtraUtils.getDrawable(itemView.context, R.drawable.ic_none_origin_selected))
                    itemView.imgNoneItem.clearColorFilter()
                    itemView.viewImgItemSelect.visibility = View.VISIBLE
                    itemView.txtTitleFilter.setBackgroundResource(R.drawable.bg_name_item_filter_select)
                    itemView.txtTitleFilter.setTextColor(itemView.resources.getColor(R.color.c_item_mask_select))
                } else {
                    itemView.imgItemMask.setColorFilter(Color.parseColor(colorMaskIconSelect))
                    itemView.viewImgItemDataSelect.visibility = View.VISIBLE
                    itemView.txtNameFilter.setBackgroundResource(R.drawable.bg_name_item_filter_select)
                    itemView.txtNameFilter.setTextColor(itemView.resources.getColor(R.color.c_item_mask_select))
                }
            } else {
                // Position 0 not selected: restore the unselected "none" icon and title look.
                if (position == 0 && positionSelect != 0) {
                    itemView.imgNoneItem.setImageDrawable(ExtraUtils.getDrawable(itemView.context, R.drawable.ic_none_origin_unselect))
                    itemView.imgNoneItem.setColorFilter(Color.parseColor(colorMaskIconUnSelect))
                    itemView.txtTitleFilter.setBackgroundResource(R.drawable.bg_name_item_filter)
                    itemView.txtTitleFilter.setTextColor(itemView.resources.getColor(R.color.c_item_mask_normal))
                } else {
                    itemView.viewImgItemDataSelect.visibility = View.GONE
                    itemView.imgItemMask.setColorFilter(Color.parseColor(colorMaskIconUnSelect))
                    itemView.txtNameFilter.setBackgroundResource(R.drawable.bg_name_item_filter)
                    itemView.txtNameFilter.setTextColor(itemView.resources.getColor(R.color.c_item_mask_normal))
                }
            }

            /*SET LISTENER*/
            listener(position)
        }

        /**
         * The lambda keeps the position from bind time, so onItemClick gets the index the row had
         * when it was last bound.
         */
        private fun listener(position: Int) {
            UtilLibAnimKotlin.setOnCustomTouchViewScale(itemView, object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    onItemClick(position)
                }
            })
        }

        /**
         * Every row is forced to the width and height given to the constructor, whatever the
         * layout file says.
         */
        private fun resizeItem(){
            // R.id.rootView is looked up explicitly; View.rootView would return the hierarchy root
            itemView.findViewById<RelativeLayout>(R.id.rootView).layoutParams.width = widthItem
            itemView.findViewById<RelativeLayout>(R.id.rootView).layoutParams.height = heightItem
        }

    }
}
