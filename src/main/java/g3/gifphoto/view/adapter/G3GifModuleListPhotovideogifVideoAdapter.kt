/*
 * Lists videos, each with a Glide-loaded thumbnail from its path and a duration label. Tapping a
 * row sends only its position to onSelectVideo, so the caller must map that index to its own copy
 * of the data. The adapter keeps a private list. setList empties that list, copies the given items
 * into it and redraws every row.
 */
package g3.gifphoto.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jiajunhui.xapp.medialoader.bean.VideoItem

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifConvertDurationUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.g3_gif_module_listphotovideogif_item_video.view.*

class G3GifModuleListPhotovideogifVideoAdapter constructor(private val onSelectVideo: (Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var list = ArrayList<VideoItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.g3_gif_module_listphotovideogif_item_video, parent, false)
        return VideoHolder(view)
    }

    // Copies the items, so later changes to the caller's list show only after the next setList
    // call.
    fun setList(l: ArrayList<VideoItem>) {
        list.clear()
        list.addAll(l)
        notifyDataSetChanged()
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

    inner class VideoHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun container(item: VideoItem, position: Int) {
            Glide.with(itemView.context)
                .load(item.path).into(containerView.g3ItemVideoIvVideo)
            // duration is in milliseconds
            val i = item.duration.toInt() / 1000
            // Integer division drops the fraction, so 125400 ms becomes 125 seconds before it is
            // formatted. The millisecond value is cut to Int before dividing.
            containerView.g3ItemVideoIvTvTimeVideo.text = G3GifModuleListPhotovideogifConvertDurationUtils.convertDurationText(i)
            // The listener is set again on each bind, which keeps the reported position tied to
            // the holder's latest item.
            itemView.setOnClickListener {
                onSelectVideo.invoke(position)
            }
        }
    }
}
