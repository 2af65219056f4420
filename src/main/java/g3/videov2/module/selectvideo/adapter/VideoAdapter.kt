/*
 * Shows video items as a grid of cells in a RecyclerView, each filled by VideoHolder.container
 * from the VideoItem at that position. Every bind sizes the cell from the screen width held by
 * PickVideoUtils, loads a thumbnail from the item's path and writes the item's duration as text.
 * Tapping a cell calls onSelectVideo with its index, and the adapter never changes the list
 * itself, so selection logic stays with the owner.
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
import kotlinx.android.synthetic.main.layout_item_list_video.*

class VideoAdapter(
    private var list: ArrayList<VideoItem>,
    private val onSelectVideo: (position: Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_list_video, parent, false)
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

        /**
         * Runs on every bind, so sizing, thumbnail and click listener are applied again whenever a
         * holder is reused; on a 1080-pixel-wide screen each cell becomes 360 by 360, and integer
         * division drops any remainder.
         */
        fun container(item: VideoItem, position: Int) {
            // Square cells, three per screen width
            PickVideoUtils.resizeViewByPixel(
                uiVideoSelectSquareLayout,
                PickVideoUtils.displayMetrics.widthPixels / 3,
                PickVideoUtils.displayMetrics.widthPixels / 3
            )
            PickVideoUtils.showThumbVideo(
                itemView.context, item.path, uiVideoSelectLoadVideo
            )
            // The duration is converted to Int and integer-divided by 1000 before formatting, so
            // 61500 becomes 61 and any fraction is dropped.
            val timeDuration = item.duration.toInt()
            uiVideoSelectTvTime.text =
                PickVideoUtils.convertLongDurationToText(timeDuration / 1000)
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(itemView, object : OnCustomClickListener {
                override fun onCustomClick(view: View?, event: MotionEvent?) {
                    // The index passed is the position captured at bind time, not one looked up
                    // again at click time.
                    onSelectVideo.invoke(position)
                }
            })
        }
    }
}
