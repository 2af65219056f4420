/*
 * Shows the preset library titles as a RecyclerView list and highlights one selected row. Each
 * title is shown in Vietnamese when ExtraUtils reports a Vietnamese locale, otherwise in English.
 * A tap reports the row position to onItemClick, then moves the selection through
 * setIndexSelected1. That call rebinds the old and new rows with notifyItemChanged, so
 * onBindViewHolder restyles both. indexSelected starts at 0, so the first row shows as selected
 * before any tap.
 */
package g3.videoeditor.preset

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.database.ItemPresetLibraryModel
import g3.videoeditor.myinterface.OnItemClickSticker

import mylibsutil.util.ExtraUtils

class TitleLibraryPresetAdapter(private val activity: FragmentActivity, private val list: List<ItemPresetLibraryModel>) :
    RecyclerView.Adapter<TitleLibraryPresetAdapter.ViewHolder>() {
    val tag = "TextStickerAdapter"

    var onItemClick: OnItemClickSticker? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val context = viewGroup.context

        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_title_library_preset, viewGroup, false)
        return ViewHolder(view)
    }

    var indexSelected: Int = 0
    var indexUnSelect = -1
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (ExtraUtils.isLocaleVn()) {
            viewHolder.txtTitle.text = list[position].nameVi
        }else{
            viewHolder.txtTitle.text = list[position].nameEn
        }
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }

        // Views are recycled, so both branches must fully reset the style. The selected row gets
        // the colors captured from the layout and a bold version of its current typeface. Other
        // rows get the captured typeface back and the fixed unselected color.
        viewHolder.txtTitle.isSelected = (position == indexSelected)
        if (position == indexSelected) {
            viewHolder.txtTitle.setTextColor(viewHolder.defaultTextColors)
            viewHolder.txtTitle.setTypeface(viewHolder.txtTitle.getTypeface(), Typeface.BOLD)
        } else {
            viewHolder.txtTitle.setTypeface(viewHolder.defaultTypeface, Typeface.NORMAL)
            viewHolder.txtTitle.setTextColor(ExtraUtils.getColor(activity, R.color.color_title_none_selected))
        }
    }

    /**
     * Example: with indexSelected 2, tapping row 5 sets indexUnSelect to 2 and rebinds row 2 as
     * unselected, then sets indexSelected to 5 and rebinds row 5 as selected. Tapping the selected
     * row again rebinds it twice, and it stays selected.
     */
    fun setIndexSelected1(indexSelectedParam: Int) {
        indexUnSelect = indexSelected
        notifyItemChanged(indexUnSelect)

        indexSelected = indexSelectedParam
        notifyItemChanged(indexSelected)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        /**
         * Read before any restyling, so this holds the layout's own colors, which binding uses to
         * undo the unselected color.
         */
        val defaultTextColors: ColorStateList = txtTitle.textColors
        val defaultTypeface: Typeface? = txtTitle.typeface
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val lineBottom: View = view.findViewById(R.id.lineBottom)
    }

}
