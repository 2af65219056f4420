/*
 * Shows one bitmap per list entry and sets every item's layout to the same width given at
 * construction. On each bind, setWidthItemTrimPhoto sizes the layout before the bitmap is drawn.
 * The bitmap list is held by reference and never changed here, so its owner must notify the
 * adapter after changing it.
 */
package g3.gifphoto.view.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifAppFileUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.g3_gif_module_listphotovideogif_item_image_video.view.*

class G3GifModuleListPhotovideogifVideoTrimmerAdapter(
    private var mListBitmap: ArrayList<Bitmap>,
    private var width: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.g3_gif_module_listphotovideogif_item_image_video, parent, false)
        return TrimmerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TrimmerViewHolder) {
            holder.containerView(position)
        }
    }

    override fun getItemCount(): Int {
        return mListBitmap.size
    }

    inner class TrimmerViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun containerView(position: Int) {
            // A new helper is made on every bind, and none of its state carries over between
            // items.
            val utils = G3GifModuleListPhotovideogifAppFileUtils()
            val layout1 = containerView.g3LayoutItemPhotoTrim
            utils.setWidthItemTrimPhoto(layout1, width)
            val view = containerView.g3ItemImageVideoIvItemVideo
            // The position comes from getItemCount's range, so it indexes within mListBitmap.
            view.setImageBitmap(mListBitmap[position])
        }
    }
}
