/*
 * Binds folders into square cells sized from the screen width passed in, showing cover, name and
 * count. The tapped position goes to onSelectFolder. The list is read from its owner and never
 * changed here.
 */
package g3.module.pickimage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.module.pickimage.R
import g3.module.pickimage.entities.MyPhotoFolderModel
import g3.module.pickimage.utils.ImageUtil

/**
 * Grid of folders whose whole content can be added to the selection at once. Each cell is a
 * third of the screen width; a tap reports the folder position.
 */
class FolderSelectAdapter(
    private val list: ArrayList<MyPhotoFolderModel>,
    private val screenWidth: Int,
    private val onSelectFolder: (posFolder: Int) -> Unit
) : RecyclerView.Adapter<FolderSelectAdapter.FolderSelectHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderSelectHolder {
        return FolderSelectHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.pickimage_item_folder_select, parent, false)
        )
    }

    override fun onBindViewHolder(holder: FolderSelectHolder, position: Int) {
        holder.bind(list[position], position)
    }

    override fun getItemCount(): Int = list.size

    inner class FolderSelectHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivCover: ImageView = itemView.findViewById(R.id.pickImageItemFolderSelectIvCover)
        private val tvName: TextView = itemView.findViewById(R.id.pickImageItemFolderSelectTvName)
        private val tvSize: TextView = itemView.findViewById(R.id.pickImageItemFolderSelectTvSize)

        fun bind(item: MyPhotoFolderModel, position: Int) {
            // Integer third: 1080 px gives 360 x 360 cells, and 1081 also gives 360, dropping the
            // remainder.
            val size = screenWidth / 3
            // Layout params are set on every bind, so recycled cells keep the same size.
            ImageUtil.resizeViewByPixel(ivCover, size, size)
            // Falls back to the first photo's path when no cover is set. An empty folder without a
            // cover skips loading.
            val cover = item.cover ?: item.items.firstOrNull()?.path
            if (cover != null) Glide.with(itemView.context).load(cover).into(ivCover)
            tvName.text = item.name ?: ""
            tvSize.text = item.items.size.toString()
            // Reports the bind-time position as an index into list.
            itemView.setOnClickListener { onSelectFolder(position) }
        }
    }
}
