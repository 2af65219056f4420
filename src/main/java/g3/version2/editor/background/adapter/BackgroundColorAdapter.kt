/*
 * Shows a row of colour swatches built from colour strings and keeps at most one of them marked as
 * selected. Each holder tints its image with its parsed colour. On a tap it moves the selection
 * from itemSelected to its own position and reports the colour and position through onClickItem.
 * It then rebinds the old and new rows so that only the selected row shows imgSelect.
 */
package g3.version2.editor.background.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.R

class BackgroundColorAdapter(
    var listColor: Array<String>,
    var onClickItem: (String, Int) -> Unit
) :
    RecyclerView.Adapter<BackgroundColorAdapter.MyViewHolder>() {

    /**
     * A value of -1 means no swatch is selected, so no row shows the marker until the first tap.
     */
    var itemSelected = -1
    var unSelected = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_color_bg, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.container(listColor[position], position)
    }

    override fun getItemCount(): Int = listColor.size

    /** Puts a picked colour into the list at the position (0 shows it first). */
    fun addColor(color: String, position: Int) {
        // An array has a fixed size, so the colour is inserted into a mutable copy that then
        // replaces listColor; position must lie in 0..size or add throws
        // IndexOutOfBoundsException.
        listColor = listColor.toMutableList().apply { add(position, color) }.toTypedArray()
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imgColorBg: ImageView = itemView.findViewById(R.id.imgColorBg)
        private val imgSelect: LinearLayout = itemView.findViewById(R.id.imgSelect)

        fun container(colorBg: String, position: Int) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
            // every entry in listColor must be a valid colour string.
            imgColorBg.setColorFilter(Color.parseColor(colorBg))

            itemView.setOnClickListener {
                // Example: with swatch 2 selected, tapping swatch 5 sets unSelected to 2 and
                // itemSelected to 5, and the two notifications below rebind rows 2 and 5.
                unSelected = itemSelected
                itemSelected = position
                onClickItem(colorBg, position)

                notifyItemChanged(unSelected)
                notifyItemChanged(itemSelected)
            }

            if (position == itemSelected) imgSelect.visibility = View.VISIBLE else imgSelect.visibility =
                View.GONE

        }

    }

}
