/*
 * Shows chosen video items as thumbnails in a RecyclerView, each with a delete control.
 * onCreateViewHolder computes one shared thumbnail size into mWidthItem and inflates a row. Each
 * bind then squares the thumbnail to that size, loads it from the item's path and wires the delete
 * control. A delete is reported only as an index through onDeleteVideo, and the adapter never
 * removes anything from list itself.
 */
package g3.videov2.module.selectvideo.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.medialoader.bean.VideoItem
import g3.videov2.module.selectvideo.R
import g3.videov2.module.selectvideo.utils.PickVideoUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_item_save_video.*

class VideoSaveAdapter(
    private var list: ArrayList<VideoItem>,
    private val onDeleteVideo: (position: Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Written by every onCreateViewHolder call and read by every bind; RecyclerView creates a
    // holder before binding it, so a bind never sees the initial 0.
    var mWidthItem = 0
    // For example, with widthPixels of 1080 and dpToPx returning 540, the size is (1080 - 540) /
    // 4.3 = 125.58, truncated to 125 pixels.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Screen width minus 180dp, shared by 4.3 thumbnails
        mWidthItem = ((PickVideoUtils.displayMetrics.widthPixels.toFloat() - PickVideoUtils.dpToPx(
            180f,
            parent.context
        ))/4.3f).toInt()

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_save_video, parent, false)
        return VideoHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        if (holder is VideoHolder) {
            holder.container(item, position)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class VideoHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View
            get() = itemView

        fun container(item: VideoItem, position: Int) {
            // Width and height are both set to mWidthItem, so every thumbnail is square.
            PickVideoUtils.resizeViewByPixel(
                pickVideoItemSaveImgThumb,
                mWidthItem,
                mWidthItem
            )
            PickVideoUtils.showThumbVideo(
                itemView.context,
                item.path,
                pickVideoItemSaveImgThumb
            )

            // Only the delete control gets this listener; in this code a tap on the thumbnail does
            // nothing.
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
                pickVideoItemSaveImgDelete,
                object : OnCustomClickListener {
                    override fun onCustomClick(view: View?, event: MotionEvent?) {
                        // The index passed is the position captured at bind time, not one looked
                        // up again at click time.
                        onDeleteVideo.invoke(position)
                    }
                })
        }
    }
}
