/*
 * Shows sticker category titles where exactly one item is highlighted at a time. onBindViewHolder
 * hands each model and its position to VideoHolder.container. That method picks the selected or
 * unselected background by comparing the position with indexSelected. It shows nameVi when the
 * current locale is Vietnamese and name otherwise. A tap reports the position through onItemClick
 * and then moves the highlight with setIndexSelected1, which rebinds only the old row and the new
 * row.
 */
package g3.videov2.module.uihome.adapter.home.discovergif

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zeugmasolutions.localehelper.Locales
import com.zeugmasolutions.localehelper.getCurrentLocale
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.appinterface.OnHomeListener
import g3.videov2.module.uihome.entities.ItemStickerHomeModel
import kotlinx.android.extensions.LayoutContainer

class TitleGifStickerAdapter(
    private var mListData: ArrayList<ItemStickerHomeModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Position drawn with the selected background; starting at 0 highlights the first title before
     * any tap.
     */
    var indexSelected = 0
    var isSelected: Boolean = false
    val tag = "TextStickerAdapter"
    var indexUnSelect = 1
    var onItemClick: OnHomeListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_title_library_template, parent, false)

        return VideoHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mListData[position]
        when (holder) {
            is VideoHolder -> holder.container(model, position)
        }
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    /**
     * Both notifications only schedule rebinds, so the rows redraw after indexSelected already
     * holds the new value. Example: with 0 selected, tapping 3 stores 0 in indexUnSelect, row 0
     * redraws unselected and row 3 redraws selected.
     */
    fun setIndexSelected1(indexSelected: Int) {
        indexUnSelect = this.indexSelected
        this@TitleGifStickerAdapter.notifyItemChanged(indexUnSelect)
        this.indexSelected = indexSelected
        notifyItemChanged(indexSelected)
    }

    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        LayoutContainer {
        override val containerView: View?
            get() = itemView

        fun container(
            item: ItemStickerHomeModel,
            position: Int
        ) {
            // The listener captures the position given at bind time and reports that index until
            // the row is bound again.
            containerView!!.findViewById<FrameLayout>(R.id.rootView).setOnClickListener {
                // The listener is notified before the highlight moves; with no listener set, the
                // highlight still moves.
                onItemClick?.OnItemClick(position)
                setIndexSelected1(position)
            }
            if (position == indexSelected) {
                containerView!!.findViewById<FrameLayout>(R.id.rootView)
                    .setBackgroundResource(R.drawable.bg_view_select_text)
            } else {
                containerView!!.findViewById<FrameLayout>(R.id.rootView)
                    .setBackgroundResource(R.drawable.bg_view_un_select_text)
            }

            // Only an exact match with the Vietnamese locale uses nameVi; every other locale falls
            // back to name.
            if (itemView.context.getCurrentLocale() == Locales.Vietnamese) {
                containerView!!.findViewById<TextView>(R.id.txtTitle).text = item.nameVi
            } else {
                containerView!!.findViewById<TextView>(R.id.txtTitle).text = item.name
            }
            Log.d("TAG", "item.name = ${item.name}")
            Log.d("TAG", "mListData.size = ${mListData.size}")

        }

    }
}
