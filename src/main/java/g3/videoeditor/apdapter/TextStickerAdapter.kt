/*
 * Shows text stickers as fixed-size cells holding each sticker's text string and a selection
 * highlight. It uses the same inherited selection fields and click flow as the image sticker list,
 * but with a plain click listener and no image loading.
 */
package g3.videoeditor.apdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import g3.videoeditor.R
import g3.videoeditor.sticker.ItemSticker
import java.util.ArrayList

class TextStickerAdapter(
    private val list: ArrayList<ItemSticker>,
    private val widthItem: Int,
    private val heightView: Int,
) :
    BaseAdapter() {
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout = view.findViewById(R.id.rootView)
        val viewSelect: FrameLayout = view.findViewById(R.id.viewSelect)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_text_sticker, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val holder = baseViewHolder as ViewHolder
        holder.rootView.layoutParams.width = widthItem
        holder.rootView.layoutParams.height = heightView
        // A click reports the bind-time position to onItemClick, if one is set, and then hands it
        // to setIndexSelected1.
        holder.rootView.setOnClickListener {
            if(onItemClick!=null){
                onItemClick!!.OnItemClick(position)
            }
            setIndexSelected1(position)
        }

        // The cell shows textString rather than the display title.
        holder.txtTitle.text = list[position].itemStickerData.textString
        if (super.indexSelected1 == position) {
            holder.viewSelect.visibility = View.VISIBLE
        } else {
            holder.viewSelect.visibility = View.GONE
        }
        // indexUnSelect overrides the selected check for one bind and then resets to -1, so the
        // next bind of this position follows indexSelected1 again.
        if (super.indexUnSelect == position) {
            holder.viewSelect.visibility = View.GONE
            super.indexUnSelect = -1
        }
    }


}
