/*
 * Loads each photo path of the open folder into a grid cell with Glide and passes the model and
 * bind-time position on tap. The list is held by reference, and the adapter neither selects nor
 * reorders items, leaving isSelect to the callback.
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
 * Grid of the photos of the open folder. A tap reports the model and its position.
 */
class ImageAdapter(
    private val list: ArrayList<MyImageModel>,
    private val onSelectImage: (imageModel: MyImageModel, pos: Int) -> Unit
) : RecyclerView.Adapter<ImageAdapter.ImageHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        return ImageHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.pickimage_item_image, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        holder.bind(list[position], position)
    }

    override fun getItemCount(): Int = list.size

    inner class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivImage: ImageView = itemView.findViewById(R.id.pickImageItemImageIv)

        fun bind(item: MyImageModel, position: Int) {
            // Glide clears the earlier request on a recycled view before loading the new path.
            Glide.with(itemView.context).load(item.pathImage).into(ivImage)
            itemView.setOnClickListener { onSelectImage(item, position) }
        }
    }
}
