/*
 * Binds each folder of the given list to a row with a cover, its name and photo count, and hands
 * the row position to the click callback. The list is held by reference, so the owner edits it and
 * notifies the adapter.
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

/**
 * Drop-down list of photo folders: cover, name and photo count. A tap reports the row position.
 */
class FolderAdapter(
    private val list: ArrayList<MyPhotoFolderModel>,
    private val listener: (posFolder: Int) -> Unit
) : RecyclerView.Adapter<FolderAdapter.FolderHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderHolder {
        return FolderHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.pickimage_item_folder, parent, false)
        )
    }

    override fun onBindViewHolder(holder: FolderHolder, position: Int) {
        holder.bind(list[position], position)
    }

    override fun getItemCount(): Int = list.size

    inner class FolderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivCover: ImageView = itemView.findViewById(R.id.pickImageItemFolderIvCover)
        private val tvName: TextView = itemView.findViewById(R.id.pickImageItemFolderTvName)
        private val tvSize: TextView = itemView.findViewById(R.id.pickImageItemFolderTvSize)

        fun bind(item: MyPhotoFolderModel, position: Int) {
            // Falls back to the first photo's path when no cover is set. An empty folder without a
            // cover skips loading.
            val cover = item.cover ?: item.items.firstOrNull()?.path
            if (cover != null) Glide.with(itemView.context).load(cover).into(ivCover)
            // A null name shows as empty text.
            tvName.text = item.name ?: ""
            tvSize.text = item.items.size.toString()
            // Reports the bind-time position as an index into list.
            itemView.setOnClickListener { listener(position) }
        }
    }
}
