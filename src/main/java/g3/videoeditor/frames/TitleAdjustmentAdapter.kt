/*
 * Shows a list of titles as a single-choice strip. Exactly one index is marked through the
 * TextView's selected state, and it starts at 0. A click reports the position to onItemClick and
 * then moves the mark, redrawing only the old and the new row.
 */
package g3.videoeditor.frames

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.myinterface.OnItemClickSticker

class TitleAdjustmentAdapter(
    private val list: ArrayList<String>,
    private val width: Int
) : RecyclerView.Adapter<TitleAdjustmentAdapter.ViewHolder>() {
    val tag = "TextStickerAdapter"

    var onItemClick: OnItemClickSticker? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_title_library_text_adj, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, pos: Int) {

        viewHolder.txtTitle.text = list[pos]
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(pos)
            setIndexSelected1(pos)
        }

        // The selected state drives any state-based text styling; every other row is explicitly
        // cleared.
        viewHolder.txtTitle.isSelected = pos == indexSelected
    }

    /**
     * Starting at 0 marks the first title before any click. indexUnSelect keeps the index that was
     * marked before the last change.
     */
    var indexSelected = 0
    var indexUnSelect = -1
    /**
     * Example: if 0 is marked and row 3 is clicked, rows 0 and 3 are redrawn and indexSelected
     * becomes 3. Calling this directly moves the mark without firing onItemClick.
     */
    fun setIndexSelected1(indexSelectedParam: Int) {
        indexUnSelect = indexSelected
        notifyItemChanged(indexUnSelect)

        indexSelected = indexSelectedParam
        notifyItemChanged(indexSelectedParam)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val txtTitle: TextView = view.findViewById(g3.module.pickimage.R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(videotogif.gifconverter.R.id.rootView)
    }
}
