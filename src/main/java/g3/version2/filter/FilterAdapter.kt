/*
 * Shows one tile per name string in a RecyclerView, each with an icon that Glide loads from a URL
 * built from that name, and keeps track of a single selected position. Row 0 is special: it shows
 * the "none" view and hides the item data view. Each bind picks the backgrounds and drawables by
 * comparing the row's position with positionSelect. setSelectPosition changes that value and
 * redraws only the old and new rows. A tap only reports the bound position to onItemClick and does
 * not change the selection, so the caller must call setSelectPosition itself.
 */
package g3.version2.filter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import g3.videoeditor.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_edit_filter.*
import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin
import mylibsutil.util.ExtraUtils

class FilterAdapter(
    private val widthItem: Int, private val heightItem: Int, private val listPhotoTab: List<String>,
    private val onItemClick: (Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts at 0, so the "none" tile is drawn as selected until setSelectPosition is called with
     * another position.
     */
    private var positionSelect = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_edit_filter, parent, false)
        return TabFilterHolder(view)
    }

    override fun getItemCount() = listPhotoTab.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = listPhotoTab[position]
        if (holder is TabFilterHolder)
            holder.container(item, position)
    }

    /**
     * Returns early when the position is unchanged, so no redundant rebind happens. Moving from 0
     * to 3 rebinds only rows 0 and 3. The position is not range-checked.
     */
    fun setSelectPosition(position: Int) {
        if (position == positionSelect)
            return
        val before = positionSelect
        positionSelect = position
        notifyItemChanged(before)
        notifyItemChanged(positionSelect)
    }

    inner class TabFilterHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View
            get() = itemView

        fun container(item: String, position: Int) {
            // Runs on every bind, so a recycled view always gets widthItem by heightItem before
            // its content is filled in.
            resizeItem()
            txtNameFilter.text = item
            if (position == 0) {
                btnViewNone.visibility = View.VISIBLE
                viewItemData.visibility = View.GONE
            } else {
                viewItemData.visibility = View.VISIBLE
                btnViewNone.visibility = View.GONE
            }
            // Spaces are removed from the name before building the URL, so "Warm Tone" requests
            // "WarmTone.png" under SERVER plus the icons path.
            val url = g3.videoeditor.AppConst.SERVER + "icons.example/IconEffectsGPU/" + item.replace(" ", "") + ".png"
            Glide.with(itemView.context).load(url).into(imgItem)

            // There are four cases here: the selected none tile, a selected normal tile, an
            // unselected none tile and an unselected normal tile. For normal tiles, only
            // txtNameFilter's background differs between selected and unselected.
            if (positionSelect == position) {
                if (positionSelect == 0) {
                    rvImageThumb.setBackgroundResource(R.drawable.bg_view_none_select)
                    imgNoneItem.setImageDrawable(
                            ExtraUtils.getDrawable(itemView.context, R.drawable.ic_none_origin_selected))
                    txtTitleFilter.setBackgroundResource(R.drawable.border_text_item_selected)
                    txtTitleFilter.setTextColor(Color.parseColor("#FFFFFF"))
                } else {
                    btnViewNone.setBackgroundResource(R.drawable.bg_view_none)
                    txtNameFilter.setTextColor(Color.parseColor("#FFFFFF"))
                    if (txtNameFilter != null) {
                        txtNameFilter.setBackgroundResource(R.drawable.border_text_item_selected)
                    }
                }
            } else {
                if (position == 0) {
                    rvImageThumb.setBackgroundResource(R.drawable.bg_view_none)
                    imgNoneItem.setImageDrawable(
                            ExtraUtils.getDrawable(itemView.context, R.drawable.ic_none_origin_unselect))
                    txtTitleFilter.setBackgroundResource(R.drawable.border_text_item_none_selected)
                    txtTitleFilter.setTextColor(Color.parseColor("#FFFFFF"))
                } else {
                    btnViewNone.setBackgroundResource(R.drawable.bg_view_none)
                    txtNameFilter.setTextColor(Color.parseColor("#FFFFFF"))
                    if (txtNameFilter != null) {
                        txtNameFilter.setBackgroundResource(R.drawable.border_text_item_none_selected)
                    }
                }
            }
            // The click handler is registered again on every bind and captures the position passed
            // to this bind.
            listener(position)
        }

        private fun resizeItem() {
            rootView.layoutParams.width = widthItem
            rootView.layoutParams.height = heightItem
        }

        private fun listener(position: Int) {
            UtilLibAnimKotlin.setOnCustomTouchViewScale(itemView, object : OnCustomClickListener {
                override fun OnCustomClick(v: View?, event: MotionEvent?) {
                    onItemClick(position)
                }
            })
        }
    }
}
