/*
 * Binds each GlFilterModel to a fixed-size cell with a square image and a name label, and moves a
 * single highlight between cells on tap. Cell size comes from mWidthItem and mHeightItem given by
 * the caller. A tap clears isSelected on the index in mOldSelected, sets it on the tapped index,
 * and rebinds both cells so their icon, label background and text colour follow the flags. It then
 * passes the index to onSelectedFilter.
 */
package g3.videov2.module.toolsvideo.filtergpuv.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.filtergpuv.entities.GlFilterModel
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.tools_video_item_filter_gl_filter.*

class FilterGlFilterAdapter(
    private var mListData: ArrayList<GlFilterModel>,
    val mWidthItem: Int,
    val mHeightItem: Int,
    private val onSelectedFilter: (index: Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Index of the last highlighted cell, starting at 0; only a tap on a different index moves it.
    var mOldSelected = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.tools_video_item_filter_gl_filter, parent, false)
        return VideoHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mListData[position]
        if (holder is VideoHolder) {
            holder.container(model, position)
        }
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    inner class VideoHolder(override val containerView: android.view.View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun container(item: GlFilterModel, position: Int) {
            // The whole cell takes the caller's width and height in pixels.
            ToolsVideoUtils.resizeViewByPixel(
                toolsVideoItemFilterGlFilterLayout,
                mWidthItem,
                mHeightItem
            )
            // The image is square at the cell width, so a 200 by 260 cell gets a 200 by 200 image,
            // leaving 60 px of height for the label.
            ToolsVideoUtils.resizeViewByPixel(
                toolsVideoItemFilterGlFilterImg,
                mWidthItem,
                mWidthItem
            )
            toolsVideoItemFilterGlFilterTv.text = item.name
            // move the selection from the previous item to the tapped one
            itemView.setOnClickListener {
                if (mOldSelected != position) {
                    mListData[mOldSelected].isSelected = false
                    // Rebinding the old index lets the bind step below restore its unselected
                    // look.
                    notifyItemChanged(mOldSelected)
                    mOldSelected = position
                    mListData[mOldSelected].isSelected = true
                    notifyItemChanged(mOldSelected)
                    // The callback runs only after both flags and mOldSelected are updated, so the
                    // list already reflects the new choice when it fires.
                    onSelectedFilter.invoke(position)
                }
            }
            // Selected cells show the selected icon and a label with the selected background and
            // the tools_video_color_50B7FF text colour. Every other cell shows the default icon
            // and a white label on the unselected background, so recycled views never keep an old
            // highlight.
            if (mListData[position].isSelected) {
                toolsVideoItemFilterGlFilterImg.setImageResource(item.resourceSelected)
                toolsVideoItemFilterGlFilterTv.background =
                    itemView.context.resources.getDrawable(R.drawable.tools_video_bg_filter_selected)
                toolsVideoItemFilterGlFilterTv.setTextColor(itemView.context.resources.getColor(R.color.tools_video_color_50B7FF))
            } else {
                toolsVideoItemFilterGlFilterImg.setImageResource(item.resourceDefault)
                toolsVideoItemFilterGlFilterTv.background =
                    itemView.context.resources.getDrawable(R.drawable.tools_video_bg_filter_un_selected)
                toolsVideoItemFilterGlFilterTv.setTextColor(itemView.context.resources.getColor(R.color.white))
            }
        }
    }
}
