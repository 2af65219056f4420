/*
 * Binds each GlFilterModel in the list to a cell showing its name and one of its two icons, and
 * moves a highlight between cells on tap. The highlighted index is kept in mOldSelected. A tap
 * flips isSelected in the shared list for the old and new index, then asks RecyclerView to rebind
 * both cells so the bind step redraws their colour and icon from those flags. Finally it reports
 * the new index through onSelectedFilter.
 */
package g3.videov2.module.toolsvideo.filtergpuv.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.filtergpuv.entities.GlFilterModel
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.tools_video_item_adjustment_gl_filter.*

class AdjustmentGlFilterAdapter(private var mListData: ArrayList<GlFilterModel>, private val onSelectedFilter: (index:Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Index of the cell that last held the highlight; it starts at 0 without setting item 0's flag
    // itself, so the first tap on another cell clears item 0's flag.
    var mOldSelected = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tools_video_item_adjustment_gl_filter, parent, false)
        return VideoHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mListData[position]
        if (holder is VideoHolder) {
            holder.container(model,position)
        }
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    inner class VideoHolder(override val containerView:  android.view.View) :RecyclerView.ViewHolder(containerView),LayoutContainer{
            fun container(item:GlFilterModel,position: Int) {
                // Each cell is a seventh of the screen width, so a 1080 px wide screen gives cells
                // of 154 px.
                ToolsVideoUtils.resizeViewWidthByPixel(
                        toolsVideoItemGlFilterLayout,
                        ToolsVideoUtils.displayMetrics.widthPixels / 7)

                toolsVideoTextViewBrightness.text = item.name
                toolsVideoTextViewBrightness.isAllCaps = false
                // move the selection from the previous item to the tapped one
                itemView.setOnClickListener {
                    // Tapping the cell that already holds the highlight changes nothing and fires
                    // no callback.
                    if (mOldSelected!=position) {
                        mListData[mOldSelected].isSelected = false
                        notifyItemChanged(mOldSelected)
                        mOldSelected = position
                        mListData[position].isSelected = true
                        notifyItemChanged(position)
                        onSelectedFilter.invoke(position)
                    }
                }
                // White text and the selected icon mark the highlighted cell; every other cell
                // gets grey text and the default icon, which also resets recycled views.
                if (mListData[position].isSelected){
                    toolsVideoTextViewBrightness.setTextColor(Color.parseColor("#FFFFFF"))
                    toolsVideoItemGlFilterImg.setImageResource(item.resourceSelected)
                }else{
                    toolsVideoTextViewBrightness.setTextColor(Color.parseColor("#959595"))
                    toolsVideoItemGlFilterImg.setImageResource(item.resourceDefault)
                }
            }
    }
}
