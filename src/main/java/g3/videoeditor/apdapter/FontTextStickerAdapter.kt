/*
 * Shows a grid of font previews for text stickers at a fixed tile size, led by an "add font" tile.
 * Font paths come from a copy of the constructor list. Each path is loaded as a Typeface, from the
 * app assets or from a file, and applied to the tile's text. Selection is tracked in
 * positionSelect: a tap reports the position to the inherited listener, then selectPosition
 * rebinds the old and new tiles. Only the chosen tile shows the overlay and white text.
 */
package g3.videoeditor.apdapter

import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

import java.io.File

class FontTextStickerAdapter(
    val mainEditorActivity: MainEditorActivity,
    private val listParam: ArrayList<String>,
    private val widthItem: Int,
    private val heightView: Int,
) : BaseAdapter() {

    /**
     * Filled from listParam in init, so later additions to the caller's list do not reach the
     * adapter.
     */
    var listData: ArrayList<String> = ArrayList();

    init {
        indexSelected = 0
        listData.clear();
        listData.addAll(listParam);
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_font_text_sticker, viewGroup, false)
        )
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder

        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            selectPosition(position)
        }

            // Highlighting reads positionSelect, not the inherited indexSelected set in init, so
            // no tile is highlighted until the first tap.
            if (positionSelect == position) {
                viewHolder.viewSelect.visibility = View.VISIBLE
                viewHolder.txtView.setTextColor(Color.parseColor("#FFFFFF"))
            } else {
                viewHolder.txtView.setTextColor(Color.parseColor("#959595"))
                viewHolder.viewSelect.visibility = View.GONE
            }
        // The first item is the "add font" entry
        if (position == 0) {
            // Entry 0 of listData is never loaded as a font.
            viewHolder.llViewFont.visibility = View.GONE
            viewHolder.llViewAddFont.visibility = View.VISIBLE
        } else {
            viewHolder.llViewFont.visibility = View.VISIBLE
            viewHolder.llViewAddFont.visibility = View.GONE
            val pathFont = listData.get(position)
            Log.d(tag, "pathFont = ${pathFont}")
            if (pathFont.isNotEmpty()) {
                var typeface: Typeface? = null;
                if (pathFont.startsWith("assets")) {
                    // A path such as "assetsfonts/a.ttf" becomes "fonts/a.ttf", relative to the
                    // asset root.
                    val path: String = pathFont.replace("assets", "");
                    typeface =
                        Typeface.createFromAsset(mainEditorActivity.getAssets(), path)
                } else {
                    typeface =
                        Typeface.createFromFile(File(pathFont))
                }

                if (typeface != null) {
                    viewHolder.txtView.setTypeface(typeface)
                }
            } else {
                // An empty path resets the text to the default typeface.
                viewHolder.txtView.setTypeface(null)
            }
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    var positionSelect: Int = -1;

    fun selectPosition(position: Int) {
        // The old position is saved first, so the tile losing the highlight and the tile gaining
        // it are both rebound.
        val oldPosition = positionSelect;
        positionSelect = position;
        notifyItemChanged(oldPosition)
        notifyItemChanged(positionSelect)
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val txtView: TextView = itemView.findViewById(R.id.txtView)
        val rootView: FrameLayout = itemView.findViewById(videotogif.gifconverter.R.id.rootView)
        val viewSelect: FrameLayout = itemView.findViewById(R.id.viewSelect)
        val llViewFont: FrameLayout = itemView.findViewById(R.id.llViewFont)
        val llViewAddFont: LinearLayout = itemView.findViewById(R.id.llViewAddFont)
    }
}
