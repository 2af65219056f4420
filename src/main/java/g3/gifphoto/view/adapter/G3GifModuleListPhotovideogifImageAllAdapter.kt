/*
 * Shows a list of images in a RecyclerView, each row with its picture and a pick or no-pick check
 * icon. onBindViewHolder passes the item at each position to ImageHolder.containerImage. That
 * method loads item.pathImage, sets the icon from isSelect and reports row taps through
 * onSelectImage with the item and its position. Selection state lives in the models, and
 * updateRemoveSave only redraws one row, so the caller changes isSelect before calling it.
 */
package g3.gifphoto.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifMyImageModel

import kotlinx.android.extensions.LayoutContainer

class G3GifModuleListPhotovideogifImageAllAdapter(
    private var mListData: ArrayList<G3GifModuleListPhotovideogifMyImageModel>,
    private val onSelectImage: (item: G3GifModuleListPhotovideogifMyImageModel, position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ImageHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.g3_gif_module_listphotovideogif_item_list_image,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mListData[position]
        if (holder is ImageHolder) {
            holder.containerImage(item, position)
        }
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    inner class ImageHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView

        fun containerImage(item: G3GifModuleListPhotovideogifMyImageModel, position: Int) {
            // This load uses Glide's default caching, unlike the GIF list, which skips both
            // caches.
            Glide.with(itemView.context).load(item.pathImage)
                .into(containerView!!.findViewById<ImageView>(R.id.g3ItemListImageImage))

            listener(item, position)
            // Both branches set the icon so that a recycled row never keeps the previous item's
            // pick state.
            if (item.isSelect) {
                Glide.with(itemView.context)
                    .load(R.drawable.g3_gif_module_listphotovideogif_ic_pick_1)
                    .into(containerView!!.findViewById<ImageView>(R.id.g3ItemListImageIvUnCheck))
            } else {
                Glide.with(itemView.context)
                    .load(R.drawable.g3_gif_module_listphotovideogif_ic_no_pick)
                    .into(containerView!!.findViewById<ImageView>(R.id.g3ItemListImageIvUnCheck))
            }



        }

        private fun listener(item: G3GifModuleListPhotovideogifMyImageModel, position: Int) {
            itemView.setOnClickListener {
                onSelectImage(item, position)
            }

        }
    }

    private var positionRemove = -1
    private var positionSelect = -1


    /**
     * Resets positionSelect to -1, records the row in positionRemove and calls notifyItemChanged.
     * That makes containerImage run again for that row, so it shows the row's current isSelect.
     * For example, updateRemoveSave(3) redraws only row 3.
     */
    fun updateRemoveSave(position: Int) {
        positionSelect = -1
        positionRemove = position
        notifyItemChanged(position)
    }
}
