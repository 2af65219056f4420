/*
 * Shows a list of VideoFolder entries in a RecyclerView, one inflated row per folder.
 * onCreateViewHolder inflates the row layout and wraps it in FolderVideoHolder, and
 * onBindViewHolder passes the folder at each position to containerFolderVideo, which fills the row
 * from that folder's items. Taps on a row go back through the selectFolderVideo callback as the
 * row's index. The adapter never changes the list itself, so the caller decides what selecting a
 * folder means.
 */
package g3.videov2.module.selectvideo.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.medialoader.bean.VideoFolder
import g3.videov2.module.selectvideo.R

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_item_list_foler_vertical_video.*

class FolderVideoAdapter(
    private val list: ArrayList<VideoFolder>,
    private val selectFolderVideo: (position: Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_list_foler_vertical_video, parent, false)
        return FolderVideoHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // RecyclerView only binds positions below getItemCount, so list[position] stays in range.
        val item = list[position]
        if (holder is FolderVideoHolder) {
            holder.containerFolderVideo(item, position)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class FolderVideoHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View
            get() = itemView

        /**
         * A folder with no items binds nothing at all: no cover, label, count or click listener is
         * set for that row.
         */
        fun containerFolderVideo(item: VideoFolder, position: Int) {
            if (item.items.size > 0) {
                // The first item's path is used as the folder's cover image.
                Glide.with(itemView.context)
                    .load(item.items[0].path)
                    .into(uiVideoSelectIvAllFile)
                if (item.name.isNullOrEmpty()) {
                    uiVideoSelectTvNameAllFolder.text =
                        itemView.context.getString(R.string.pick_video_null)
                } else {
                    uiVideoSelectTvNameAllFolder.text = item.name.toString()
                }
                // The count shown is the raw number of items, so a folder of 12 videos shows the
                // text 12.
                uiVideoSelectTvListSizeFolder.text = item.items.size.toString()

                LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(itemView, object : OnCustomClickListener {
                    override fun onCustomClick(view: View?, event: MotionEvent?) {
                        // The index passed is the position captured when the row was bound, not
                        // one looked up again at click time.
                        selectFolderVideo.invoke(position)
                    }
                })
            }
        }
    }
}
