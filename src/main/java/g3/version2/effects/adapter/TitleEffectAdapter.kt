/*
 * Shows a row of effect category titles in a RecyclerView and keeps one of them marked as
 * selected. Each row shows the Vietnamese or English name depending on the device locale. Tapping
 * a row first reports its position to onItemClick and then moves the selection, which rebinds the
 * old and new rows so their selected state updates.
 */
package g3.version2.effects.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.version2.effects.entities.ItemDataEffect
import g3.videoeditor.R
import g3.videoeditor.myinterface.OnItemClickSticker

import mylibsutil.util.ExtraUtils

class TitleEffectAdapter(
    private val activity: FragmentActivity,
    private val  item: List<ItemDataEffect>?
) :
    RecyclerView.Adapter<TitleEffectAdapter.ViewHolder>() {
    var indexSelected = 0
    var onItemClick: OnItemClickSticker? = null
    var indexUnSelect =-1
    val tag = "TextStickerAdapter"

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val view = inflater.inflate(R.layout.item_title_library_preset, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (ExtraUtils.isLocaleVn()){
            viewHolder.txtTitle.text = item!![position].nameVi
        } else{
            viewHolder.txtTitle.text = item!![position].nameEn
        }
        // The position is the one captured at bind time, and the listener is told before the
        // selection moves.
        viewHolder.rootView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }
            setIndexSelected1(position)
        }
        // Only the row matching indexSelected is marked selected; row 0 starts selected before any
        // tap.
        viewHolder.txtTitle.isSelected = position == indexSelected

    }

    // Refreshes both the previously selected row and the newly selected one.
    fun setIndexSelected1(indexSelected: Int) {
        // indexUnSelect keeps the old index, so moving from 2 to 5 rebinds row 2 as unselected and
        // row 5 as selected.
        indexUnSelect = this.indexSelected
        notifyItemChanged(indexUnSelect)
        this.indexSelected = indexSelected
        notifyItemChanged(this.indexSelected)
    }

    override fun getItemCount(): Int {
        return item!!.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView
        val rootView: FrameLayout
        val lineBottom: View
        init {
            txtTitle = view.findViewById(R.id.txtTitle)
            rootView = view.findViewById(R.id.rootView)
            lineBottom = view.findViewById(R.id.lineBottom)
        }
    }
}
