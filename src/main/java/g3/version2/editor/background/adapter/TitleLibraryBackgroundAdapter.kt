/*
 * Shows a horizontal list of folder titles, picking the Vietnamese or English name for each, and
 * highlights the selected title in bold. A tap reports the position through onItemClick and then
 * calls setIndexSelected1. That call rebinds the previously selected row and the newly selected
 * row so their styling updates.
 */
package g3.version2.editor.background.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.database.ListFolder
import g3.videoeditor.myinterface.OnItemClickSticker

import mylibsutil.util.ExtraUtils

class TitleLibraryBackgroundAdapter(
    private val activity: FragmentActivity,
    private val list: List<ListFolder>?,

    ) : RecyclerView.Adapter<TitleLibraryBackgroundAdapter.ViewHolder>() {
    val tag = "TextStickerAdapter"

    /**
     * Starts at 0, so the first folder is highlighted before any tap.
     */
    var indexSelected = 0
    var indexUnSelect = -1
    var onItemClick: OnItemClickSticker? = null
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.item_title_library_preset, viewGroup,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // nameVi is shown when ExtraUtils.isLocaleVn() returns true, and nameEn in every other
        // case.
        if (ExtraUtils.isLocaleVn()) {
            viewHolder.txtTitle.text = list!![position].nameVi
        } else {
            viewHolder.txtTitle.text = list!![position].nameEn
        }

        viewHolder.rootView.setOnClickListener {
            if (onItemClick != null) {
                onItemClick!!.OnItemClick(position)
            }
            // Runs after the listener, so the listener sees the selection from before the tap.
            setIndexSelected1(position)
        }

        viewHolder.txtTitle.isSelected = (position == indexSelected)
        if (position == indexSelected) {
            viewHolder.txtTitle.setTypeface(viewHolder.txtTitle.typeface, Typeface.BOLD)
        } else {
            // Typeface.create with NORMAL builds a non-bold face from the current one, which
            // removes the bold left on a recycled row.
            viewHolder.txtTitle.setTypeface(Typeface.create(viewHolder.txtTitle.typeface, Typeface.NORMAL))
        }
    }

    /**
     * Example: with row 0 selected, selecting row 3 sets indexUnSelect to 0 and indexSelected to
     * 3, and rows 0 and 3 are rebound, with only row 3 in bold.
     */
    fun setIndexSelected1(indexSelectedParam: Int) {
        indexUnSelect = indexSelected
        notifyItemChanged(indexUnSelect)
        indexSelected = indexSelectedParam
        notifyItemChanged(indexSelected)
    }

    /**
     * list must be non-null once the RecyclerView asks for its size or binds rows, since the !!
     * here and in onBindViewHolder throws NullPointerException on null.
     */
    override fun getItemCount() = list!!.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val lineBottom: View = view.findViewById(R.id.lineBottom)
    }
}
