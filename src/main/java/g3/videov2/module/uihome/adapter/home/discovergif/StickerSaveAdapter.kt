/*
 * Shows each saved sticker's image from its link and wires its remove icon to onRemove, which gets
 * the clicked position and item. The adapter changes no list itself.
 */
package g3.videov2.module.uihome.adapter.home.discovergif

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.ItemStickerHomeSave
import g3.videov2.module.uihome.entities.StickerHomeModel

/**
 * The stickers picked for download on the Discover tab; tapping one hands it to onRemove.
 */
class StickerSaveAdapter(
    private val listDataSticker: ArrayList<StickerHomeModel>,
    private val listSave: ArrayList<ItemStickerHomeSave>,
    private val onRemove: (pos: Int, item: ItemStickerHomeSave) -> Unit
) : RecyclerView.Adapter<StickerSaveAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgSticker: ImageView = view.findViewById(R.id.imgStickerSave)
        val imgRemove: ImageView = view.findViewById(R.id.imgRemoveStickerSave)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sticker_save, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rows come only from listSave, so binding and getItemCount read the same list.
        val item = listSave[position]
        Glide.with(holder.itemView.context).load(item.link).into(holder.imgSticker)
        holder.imgRemove.setOnClickListener {
            // Read at click time rather than bind time, since rows may have moved. After a removal
            // it can be NO_POSITION (-1), which the range check skips.
            val pos = holder.adapterPosition
            if (pos in listSave.indices) onRemove(pos, listSave[pos])
        }
    }

    override fun getItemCount(): Int = listSave.size
}
