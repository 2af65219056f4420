/*
 * Shows video folders from the media loader library, filled through submitList. Each row has a
 * thumbnail that Glide loads from the first video's path, the folder name or "NULL", and the video
 * count. A tap hands only the row position to selectFolderVideo, so the caller maps it back to a
 * folder by the order it last passed to submitList.
 */
package g3.gifphoto.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jiajunhui.xapp.medialoader.bean.VideoFolder
import com.jiajunhui.xapp.medialoader.bean.VideoItem

import g3.gifphoto.modulelistphotovideogif.R

import kotlinx.android.extensions.LayoutContainer

@Suppress("SpellCheckingInspection")
class G3GifModuleListPhotovideogifFolderVideoAdapter(
    private val selectFolderVideo: (position: Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter owns this copy; submitList replaces it in full, and it stays empty until the
     * first call.
     */
    private val list = arrayListOf<VideoFolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.g3_gif_module_listphotovideogif_item_all_folder_video,
            parent,
            false
        )
        return FolderVideoHolder(view)
    }

    fun submitList(list_: ArrayList<VideoFolder>) {
        list.clear()
        list.addAll(list_)
        // Rebinds every visible row, since the change is not broken down per item.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val folder = list[position]
        if (holder is FolderVideoHolder)
            holder.containerFolderVideo(folder, position)
    }

    inner class FolderVideoHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        /**
         * Expects each folder to hold at least one item with a VideoItem first, because the
         * thumbnail path is read from items[0].
         */
        fun containerFolderVideo(item: VideoFolder, position: Int) {
            Glide.with(containerView.context).load((item.items[0] as VideoItem).path)
                .into(containerView.findViewById<ImageView>(R.id.g3ItemAllFolderVideoIvAllFolderVideo))
            if (item.name == null) {
                containerView.findViewById<TextView>(R.id.g3ItemAllFolderVideoTxNameAllFolderVideo).text = "NULL"
            } else {
                containerView.findViewById<TextView>(R.id.g3ItemAllFolderVideoTxNameAllFolderVideo).text =
                    item.name.toString()
            }
            containerView.findViewById<TextView>(R.id.g3ItemAllFolderVideoTxListSizeFolderVideo).text =
                item.items.size.toString()
            // Each bind replaces the row's listener, so a recycled row reports its new position.
            containerView.setOnClickListener {
                selectFolderVideo(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
