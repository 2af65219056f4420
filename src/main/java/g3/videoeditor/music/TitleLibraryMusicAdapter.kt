/*
 * Shows the music library's genre names as a list of selectable titles. At construction it copies
 * either the Vietnamese or the English genre list from the model, depending on the locale. Each
 * row gets one of two backgrounds, depending on whether its position equals indexSelected. A tap
 * reports the position to onItemClick and then moves the highlight.
 */
package g3.videoeditor.music

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.database.LibraryMusicModel
import g3.videoeditor.myinterface.OnItemClickSticker

import mylibsutil.util.ExtraUtils

class TitleLibraryMusicAdapter(
    private val activity: FragmentActivity,
    private val libraryMusicModel: LibraryMusicModel
) :
    RecyclerView.Adapter<TitleLibraryMusicAdapter.ViewHolder>() {
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    var indexSelected = 0
    var onItemClick: OnItemClickSticker? = null
    var listData = ArrayList<String>()
    var indexUnSelect = -1
    val tag = "TextStickerAdapter"

    /**
     * The list is filled only once, so a later locale change does not refill it; the chosen genre
     * list must be non-null or construction throws.
     */
    init {
        if (ExtraUtils.isLocaleVn()){
            listData.addAll(libraryMusicModel.listGenreVi!!)
        }else{
            listData.addAll(libraryMusicModel.listGenreEn!!)
        }
        indexUnSelect = -1
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_title_library_overlay, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        if (ExtraUtils.isLocaleVn()){
            viewHolder.txtTitle.text = listData[position]
        }else{
            viewHolder.txtTitle.text = listData[position]
        }

        // The listener keeps the position it was bound with, and the callback runs before the
        // highlight moves.
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }

        if (position == indexSelected) {
            viewHolder.txtTitle.setBackgroundResource(R.drawable.bg_view_select_text)
        } else {
            viewHolder.txtTitle.setBackgroundResource(R.drawable.bg_view_un_select_text)
        }
    }

    /**
     * Only the old and new rows are redrawn: moving from 0 to 3 stores 0 in indexUnSelect, rebinds
     * row 0 as unselected and row 3 as selected.
     */
    fun setIndexSelected1(indexSelectedParam: Int) {
        indexUnSelect = indexSelected
        notifyItemChanged(indexUnSelect)
        indexSelected = indexSelectedParam
        notifyItemChanged(indexSelected)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both views are looked up by ids from other modules' R classes, so the inflated layout
         * must contain views with those ids.
         */
        val txtTitle: TextView = view.findViewById(g3.module.pickimage.R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(videotogif.gifconverter.R.id.rootView)
    }
}
