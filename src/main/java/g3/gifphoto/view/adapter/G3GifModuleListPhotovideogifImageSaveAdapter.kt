package g3.gifphoto.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifMyImageModel

/**
 * Strip of the picked photos. The delete icon reports the position and model; the adapter never
 * edits the list itself.
 */
class G3GifModuleListPhotovideogifImageSaveAdapter(
    private val list: ArrayList<G3GifModuleListPhotovideogifMyImageModel>,
    private val removeItemSave: (Int, G3GifModuleListPhotovideogifMyImageModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.g3_gif_module_listphotovideogif_item_save_image, parent, false)
        return SaveImageHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SaveImageHolder) holder.containerImage(list[position])
    }

    inner class SaveImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageDelete: ImageView = itemView.findViewById(R.id.g3ItemSaveImageIvDelete)

        fun containerImage(item: G3GifModuleListPhotovideogifMyImageModel) {
            Glide.with(itemView.context).load(item.pathImage)
                .into(itemView.findViewById<ImageView>(R.id.g3ItemSaveImageIvImage))
            imageDelete.setOnClickListener {
                val pos = adapterPosition
                if (pos != RecyclerView.NO_POSITION) removeItemSave.invoke(pos, item)
            }
        }
    }
}
