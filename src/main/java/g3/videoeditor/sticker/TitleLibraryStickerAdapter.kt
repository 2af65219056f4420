/*
 * Shows a sticker pack as a grid of tiles in a RecyclerView, where position 0 is a fixed add-image
 * tile and every other position shows an icon loaded through Glide from a link that APIFactory
 * builds from the pack and the item's cover. A tap reports the position to onItemClick, then moves
 * the highlight for any tile except the first. setIndexSelected1 rebinds the old and the new
 * selected positions, so onBindViewHolder can draw the highlighted or plain background from
 * indexSelected alone.
 */
package g3.videoeditor.sticker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority

import g3.videoeditor.R
import g3.videoeditor.database.APIFactory
import g3.videoeditor.database.ItemStickerModel
import g3.videoeditor.database.StickerModel
import g3.videoeditor.myinterface.OnItemClickSticker

class TitleLibraryStickerAdapter(
    private val activity: FragmentActivity,
    private val list: List<ItemStickerModel>,
    private val stickerModel: StickerModel
) : RecyclerView.Adapter<TitleLibraryStickerAdapter.ViewHolder>() {
    val tag = "TextStickerAdapter"

    var onItemClick: OnItemClickSticker? = null
    /**
     * Starts at 1, so the first real sticker is highlighted before any tap, because position 0 is
     * the add-image tile.
     */
    var indexSelected = 1
    var indexUnSelect = -1

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: RelativeLayout = view.findViewById(videotogif.gifconverter.R.id.rootView)
        val imgIconSticker: ImageView = view.findViewById(R.id.imgIconSticker)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_title_library_sticker, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The listener captures the position at bind time; the callback always fires, but only
        // taps from position 1 on change the highlight.
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            if (position != 0) {
                setIndexSelected1(position)
            }
        }
        // The add-image tile always gets the selected-style background, whatever indexSelected
        // holds.
        if (position == 0) {
            Glide.with(activity)
                .load(R.drawable.ic_add_image_sticker)
                .priority(Priority.IMMEDIATE)
                .into(viewHolder.imgIconSticker)
            viewHolder.imgIconSticker.setBackgroundResource(R.drawable.bg_add_img_sticker_selected)
        } else {
            viewHolder.imgIconSticker.setBackgroundResource(R.drawable.bg_add_img_sticker_selected)
            val iconSticker =
                APIFactory.getLinkIconSticker(
                    stickerModel,
                    list[position],
                    list[position].cover.toString()
                )
            Glide.with(activity)
                .load(iconSticker)
                .priority(Priority.IMMEDIATE)
                .into(viewHolder.imgIconSticker)
            // Only the tile at indexSelected gets the selected background; rebinding through
            // notifyItemChanged is what swaps the backgrounds.
            if (position == indexSelected) {
                viewHolder.imgIconSticker.setBackgroundResource(R.drawable.bg_icon_sticker_selected)
            } else {
                viewHolder.imgIconSticker.setBackgroundResource(R.drawable.bg_icon_sticker)
            }
        }
    }

    /**
     * The old index is saved before it is overwritten, so both tiles are redrawn; for example,
     * with 1 selected and a tap on 3, tile 1 is rebound as plain and tile 3 as highlighted.
     */
    fun setIndexSelected1(mindexSelectd: Int) {
        indexUnSelect = indexSelected
        notifyItemChanged(indexUnSelect)
        indexSelected = mindexSelectd
        notifyItemChanged(mindexSelectd)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
