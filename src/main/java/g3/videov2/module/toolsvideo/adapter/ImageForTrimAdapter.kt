/*
 * Fills a timeline strip with bitmaps, one per item, and forces each item's width to the given
 * pixel value so frames sit side by side at equal width; a null list shows no items.
 */
package g3.videov2.module.toolsvideo.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class ImageForTrimAdapter(private var mListImage: ArrayList<Bitmap>?, private var width: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.trim_timeline_item_image, parent, false)
        return ImageForTrimAdapterViewHolder(view)
    }


    override fun getItemCount(): Int {
        // A null list counts as zero items, so onBindViewHolder is never called for it.
        return mListImage?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageForTrimAdapterViewHolder) {
            // The bitmap may be null when the list is null, and it is passed to the image view
            // unchanged.
            holder.containerView(mListImage?.get(position))
        }
    }

    inner class ImageForTrimAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View
            get() = itemView

        fun containerView(bm: Bitmap?) {
            containerView.findViewById<RelativeLayout>(R.id.trimTimelineLayoutItem).apply {
                // Every item gets the same width from the constructor; the height comes from the
                // layout.
                ToolsVideoUtils.resizeViewWidthByPixel(this, width)
            }

            containerView.findViewById<ImageView>(R.id.trimTimelineImgItem)
                .setImageBitmap(bm)
        }
    }
}
