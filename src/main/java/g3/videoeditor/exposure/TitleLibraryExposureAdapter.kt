/*
 * A horizontal title strip for exposure items, where one row at a time is marked as selected. Each
 * row shows the Vietnamese or the default name, depending on the device locale. The row at
 * indexSelected gets a visible bottom line and a semibold font; every other row gets no line and a
 * regular font. A tap first reports the position through onItemClick, then moves the selection,
 * redrawing only the old and new rows.
 */
package g3.videoeditor.exposure

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R
import g3.videoeditor.database.ItemExposureModel
import g3.videoeditor.myinterface.OnItemClickSticker

import mylibsutil.util.ExtraUtils

class TitleLibraryExposureAdapter(
        private val activity: FragmentActivity,
        private val list: List<ItemExposureModel>

) : RecyclerView.Adapter<TitleLibraryExposureAdapter.ViewHolder>() {

    val tag = "TextStickerAdapter"


    /**
     * The previous selection; -1 until the selection first changes.
     */
    var indexUnSelect: Int = -1
    /**
     * Starts at 0, so the first title is marked before any tap.
     */
    var indexSelected = 0
    var onItemClick: OnItemClickSticker? = null


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val lineBottom: View = view.findViewById(R.id.lineBottom)
    }

    @NonNull
    override fun onCreateViewHolder(@NonNull viewGroup: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_title_library_exposure, viewGroup, false)
        return ViewHolder(view)

    }


    override fun onBindViewHolder(@NonNull viewHolder: ViewHolder, position: Int) {


        if (ExtraUtils.isLocaleVn()) {
            viewHolder.txtTitle.text = list[position].nameVi

        } else {
            viewHolder.txtTitle.text = list[position].name
        }

        // The position is captured when the row is bound, and the listener is replaced on every
        // bind.
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }


        // Both branches set the line and the font, because recycled holders keep whatever a
        // previous binding left.
        if (position == indexSelected) {
            viewHolder.lineBottom.visibility = View.VISIBLE
            viewHolder.txtTitle.typeface = ResourcesCompat.getFont(activity, R.font.segoe_ui_semibold)

        } else {
            viewHolder.lineBottom.visibility = View.GONE
            viewHolder.txtTitle.typeface = ResourcesCompat.getFont(activity, R.font.segoe_ui_regular)
        }

    }

    /**
     * For example, with indexSelected 2 and a tap on row 5: indexUnSelect becomes 2, and rows 2
     * and 5 are rebound. Row 2 is drawn unselected and row 5 selected. Tapping the row that is
     * already selected notifies it twice with no visible change.
     */
    fun setIndexSelected1(index: Int) {
        indexUnSelect = indexSelected
        // Notifying before indexSelected changes still works, because the rebind happens later,
        // once the new index is in place.
        notifyItemChanged(indexUnSelect)
        indexSelected = index
        notifyItemChanged(indexSelected)
    }


    override fun getItemCount(): Int {
        return list.size
    }
}
