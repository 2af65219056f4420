/*
 * Shows one image per model, loaded from the model's path, each with a delete button that passes
 * its index and model to the removeItemSave callback given at construction. The adapter keeps the
 * caller's list by reference and never changes it, so the caller must remove the item and notify
 * the adapter itself. Glide loads each path with both disk and memory caching off, so each bind
 * reads the file afresh.
 */
package g3.gifphoto.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifGitToPhotoModel

class G3GifModuleListPhotovideogifSaveGifToPhotoAdapter(
    private var list: ArrayList<G3GifModuleListPhotovideogifGitToPhotoModel>,
    private val removeItemSave: (Int, G3GifModuleListPhotovideogifGitToPhotoModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.g3_gif_module_listphotovideogif_item_save_gif_to_photo, parent, false)
        return SaveGifToPhotoAdapter(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SaveGifToPhotoAdapter) {
            val model = list[position]
            // The index captured here at bind time is the one the delete click reports later, so
            // it stays as it was at the last bind.
            holder.containerImage(model, holder.adapterPosition)
        }

    }

    inner class SaveGifToPhotoAdapter(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder and reused on every rebind of that holder.
         */
        var imageDelete = itemView.findViewById<ImageView>(R.id.g3ItemSaveToGifIvDelete)
        fun containerImage(item: G3GifModuleListPhotovideogifGitToPhotoModel, position: Int) {
            Glide.with(itemView.context)
                .load(item.path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).into(itemView.findViewById<ImageView>(R.id.g3ItemSaveToGifIvSaveGifToPhoto))
            // Each bind replaces the previous listener, so a recycled holder reports only the item
            // it was last bound to.
            imageDelete.setOnClickListener {
                removeItemSave.invoke(position, item)
            }

        }

    }
}
