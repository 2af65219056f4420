/*
 * Shows frame categories as a single-choice title strip. Each row's label is nameVi when
 * ExtraUtils.isLocaleVn() is true and name otherwise. Index 0 starts as the marked row. A click
 * reports the position to onItemClick and then moves the mark by redrawing only the previous and
 * the new row.
 */
package g3.videoeditor.frames

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.database.ItemFrameModel
import g3.videoeditor.myinterface.OnItemClickSticker

import mylibsutil.util.ExtraUtils

class TitleLibraryFrameAdapter(
    private val activity: FragmentActivity,
    private val list: List<ItemFrameModel>,
) : RecyclerView.Adapter<TitleLibraryFrameAdapter.ViewHolder>() {
    val tag = "TextStickerAdapter"

    var onItemClick: OnItemClickSticker? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_title_library_exposure, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, pos: Int) {
        // The locale is checked on every bind, so rows bound after a locale change use the other
        // name field.
        if (ExtraUtils.isLocaleVn()) {
            viewHolder.txtTitle.text = list[pos].nameVi
        } else {
            viewHolder.txtTitle.text = list[pos].name
        }
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(pos)
            setIndexSelected1(pos)
        }

        // Only the row at indexSelected has its title in the selected state; every other row is
        // cleared, so recycled views do not keep an old mark.
        viewHolder.txtTitle.isSelected = pos == indexSelected
    }

    /**
     * Starting at 0 marks the first category before any click. indexUnSelect holds the index that
     * was marked before the last change.
     */
    var indexSelected = 0
    var indexUnSelect = -1
    /**
     * Example: if 2 is marked and row 5 is clicked, rows 2 and 5 are redrawn and indexSelected
     * becomes 5. A direct call moves the mark without calling onItemClick.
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
        val lineBottom: View = view.findViewById(R.id.lineBottom)
    }
}
