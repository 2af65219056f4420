/*
 * Lists photo folders in a RecyclerView, each row showing a cover thumbnail, the folder name and
 * how many items the folder holds. The adapter keeps its own list, filled through setList, and
 * ItemAllFileHolder.containerImage draws a row from one folder model. A row tap reports only its
 * position through onSelectItemAllFolder, so the caller must look up the folder in the same order
 * it passed to setList.
 */
package g3.gifphoto.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.entities.G3GifModuleListPhotovideogifMyPhotoFolderModel

import kotlinx.android.extensions.LayoutContainer

class G3GifModuleListPhotovideogifItemAllFolderAdapter(private val onSelectItemAllFolder: (position: Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var list = ArrayList<G3GifModuleListPhotovideogifMyPhotoFolderModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemAllFileHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.g3_gif_module_listphotovideogif_item_name_allfolder,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Copies the entries into the adapter's own list instead of keeping the caller's list. Later
     * changes to the passed list therefore do not appear until setList is called again, and
     * notifyDataSetChanged then redraws every row.
     */
    fun setList(l: ArrayList<G3GifModuleListPhotovideogifMyPhotoFolderModel>) {
        this.list.clear()
        list.addAll(l)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        if (holder is ItemAllFileHolder) {
            holder.containerImage(item, position)

        }
    }

    inner class ItemAllFileHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View
            get() = itemView

        fun containerImage(item: G3GifModuleListPhotovideogifMyPhotoFolderModel, position: Int) {
            itemView.setOnClickListener {
                onSelectItemAllFolder(position)
            }

            // The cover is the path of the folder's first entry, so every folder must hold at
            // least one item or this index throws.
            Glide.with(itemView.context).load(item.items[0].path)
                .into(containerView.findViewById<RoundedImageView>(R.id.g3ItemNameAllFolderIvAllFile))

            // A null name sets empty text, so a recycled row does not show the previous folder's
            // name.
            if (item.name != null) {
                containerView.findViewById<TextView>(R.id.g3ItemNameAllFolderTxNameAllFolder)
                    .text = item.name.toString()
            } else {
                containerView.findViewById<TextView>(R.id.g3ItemNameAllFolderTxNameAllFolder).text =
                    ""
            }


            // The count is items.size shown as text; for example, a folder of 12 items shows "12".
            containerView.findViewById<TextView>(R.id.g3ItemNameAllFolderTxListSizeFolder).text =
                item.items.size.toString()
        }
    }
}
