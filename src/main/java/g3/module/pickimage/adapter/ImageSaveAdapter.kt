/*
 * Binds picked photos from a list shared with its owner and reads it on every bind. Any removal
 * done in onRemove has to be followed by a notify call before the strip redraws.
 */
package g3.module.pickimage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.module.pickimage.R
import g3.module.pickimage.entities.MyImageModel

/**
 * Strip of the picked photos. The delete icon reports the position and model; the adapter never
 * edits the list itself.
 */
class ImageSaveAdapter(
    private val list: ArrayList<MyImageModel>,
    private val onRemove: (pos: Int, imageModel: MyImageModel) -> Unit
) : RecyclerView.Adapter<ImageSaveAdapter.ImageSaveHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageSaveHolder {
        return ImageSaveHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.pickimage_item_image_save, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ImageSaveHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int = list.size

    inner class ImageSaveHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivImage: ImageView = itemView.findViewById(R.id.pickImageItemSaveIv)
        private val ivDelete: ImageView = itemView.findViewById(R.id.pickImageItemSaveIvDelete)

        fun bind(item: MyImageModel) {
            Glide.with(itemView.context).load(item.pathImage).into(ivImage)
            ivDelete.setOnClickListener {
                // Reads adapterPosition at tap time rather than at bind, so after earlier rows are
                // removed it still names this row. NO_POSITION, when the row has no current
                // position, is ignored.
                val pos = adapterPosition
                if (pos != RecyclerView.NO_POSITION) onRemove(pos, item)
            }
        }
    }
}
