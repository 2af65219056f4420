/*
 * Shows a list of GIF-to-photo items in a RecyclerView, each row with a thumbnail, a zoom button
 * and a selection mark. onCreateViewHolder inflates the same row layout for every view type, and
 * onBindViewHolder hands the item at each position to GifToPhotoViewHolder.container, which draws
 * the row and wires its clicks. Row taps and zoom taps go back to the caller through the two
 * constructor lambdas. The adapter never changes isSelected itself, so the caller must update the
 * model and notify the adapter before the mark changes.
 */
package g3.gifphoto.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.makeramen.roundedimageview.RoundedImageView

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifGitToPhotoModel

import kotlinx.android.extensions.LayoutContainer

class G3GifModuleListPhotovideogifGifToPhotoAdapter(
    private var mListData: ArrayList<G3GifModuleListPhotovideogifGitToPhotoModel>,
    private val onSelectItemImageGif: (position: Int, item: G3GifModuleListPhotovideogifGitToPhotoModel) -> Unit,
    private val OnSelectZoom: (item: G3GifModuleListPhotovideogifGitToPhotoModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        GifToPhotoViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.g3_gif_module_listphotovideogif_item_gif_to_photo,
                parent,
                false
            )
        )


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only GifToPhotoViewHolder is ever created, so this check always passes; a holder of
        // another type would be left unbound.
        if (holder is GifToPhotoViewHolder) {
            val item = mListData[position]
            holder.container(item, position)
        }
    }

    override fun getItemCount(): Int {
        return mListData.size
    }


    inner class GifToPhotoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView

        var imgZoom: ImageView = itemView.findViewById(R.id.g3ItemGifToPhotoIvZoom)

        fun container(
            item: G3GifModuleListPhotovideogifGitToPhotoModel,
            position: Int
        ) {
            // The disk and memory caches are both turned off, so every bind reads item.path again
            // instead of reusing an image decoded earlier.
            Glide.with(itemView.context)
                .load(item.path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(containerView!!.findViewById<RoundedImageView>(R.id.g3ItemGifToPhotoIvGiftoImage))

            listener(item, position)


            // The zoom icon has its own listener, which passes only the item and not its position.
            imgZoom.setOnClickListener {
                OnSelectZoom(item)
            }

            // Both branches set the overlay and the check icon because holders are recycled;
            // without the else branch, a reused row would keep the previous item's selected look.
            if (item.isSelected) {
                containerView!!.findViewById<View>(R.id.viewSelectImageGif).visibility =
                    View.VISIBLE
                Glide.with(itemView.context)
                    .load(R.drawable.g3_gif_module_listphotovideogif_ic_pick_1)
                    .into(containerView!!.findViewById<ImageView>(R.id.g3ItemGifToPhotoIVUnCheckGifToPhoto))
            } else {
                containerView!!.findViewById<View>(R.id.viewSelectImageGif).visibility =
                    View.GONE
                Glide.with(itemView.context)
                    .load(R.drawable.g3_gif_module_listphotovideogif_ic_no_pick)
                    .into(containerView!!.findViewById<ImageView>(R.id.g3ItemGifToPhotoIVUnCheckGifToPhoto))
            }

        }

        private fun listener(
            item: G3GifModuleListPhotovideogifGitToPhotoModel,
            position: Int
        ) {
            // The listener keeps the position and item from this bind and returns both on a tap.
            itemView.setOnClickListener {
                onSelectItemImageGif(position, item)
            }

        }
    }


}
