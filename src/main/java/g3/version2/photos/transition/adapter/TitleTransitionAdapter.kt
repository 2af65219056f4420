/*
 * Binds a list of title strings into rows and marks one row as selected, with selected state and
 * bold text. A tap first reports the position to onItemClick and then moves the selection.
 * setIndexSelected1 records the old index in indexUnSelect and asks for both the old and the new
 * row to be rebound, so onBindViewHolder restyles exactly those two rows.
 */
package g3.version2.photos.transition.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.myinterface.OnItemClickSticker

class TitleTransitionAdapter(private val activity: FragmentActivity) :
    RecyclerView.Adapter<TitleTransitionAdapter.ViewHolder>() {
    val tag = "TextStickerAdapter"

    /**
     * Index of the highlighted row. It starts at 0, so the first title shows as selected before
     * any tap.
     */
    var indexSelected = 0


    var onItemClick: OnItemClickSticker? = null
    var listTitle = arrayListOf<String>()
    var indexUnSelect = -1

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_title_library_preset, viewGroup, false)
        )
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val lineBottom: View = view.findViewById(R.id.lineBottom)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.txtTitle.text = listTitle[position]
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }

        // The selected state and the typeface are set on every bind, so a recycled row never keeps
        // the bold style of the row it showed before.
        viewHolder.txtTitle.isSelected = position == indexSelected
        if (position == indexSelected) {
            viewHolder.txtTitle.setTypeface(viewHolder.txtTitle.typeface, Typeface.BOLD)
        } else {
            viewHolder.txtTitle.setTypeface(Typeface.create(viewHolder.txtTitle.typeface, Typeface.NORMAL))
        }
    }

    override fun getItemCount() = listTitle.size


    /**
     * The previous index is refreshed before it is overwritten, which is what clears the old
     * highlight. Passing the current index just rebinds that one row twice.
     */
    fun setIndexSelected1(indexSelected: Int) {
        this.indexUnSelect = this.indexSelected
        notifyItemChanged(indexUnSelect)
        this.indexSelected = indexSelected
        notifyItemChanged(this.indexSelected)
    }
}
