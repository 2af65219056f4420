/*
 * Shows the clips to merge as square cards with a thumbnail and a duration label, and keeps one
 * card highlighted. The selection is stored twice, as the isSelected flag on each ItemVideoMerge
 * and as the index mOldSelected. updateView moves the flag from the old index to the new one and
 * rebinds only those two rows. The card stroke colour is taken from the item's flag, not from
 * mOldSelected, so the two must stay in step. A tap first calls updateView and then
 * onSelectedVideo.
 */
package g3.videov2.module.toolsvideo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.entities.ItemVideoMerge
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class ListVideoMergeAdapter(
    private var mListData: ArrayList<ItemVideoMerge>,
    private var mWidthItem: Int,
    private val onSelectedVideo: (Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index whose isSelected flag updateView clears next; it must be a valid index in mListData
     * when updateView runs.
     */
    var mOldSelected: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.tools_video_item_merge, parent, false)
        return VideoHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val merge = mListData[position]

        if (holder is VideoHolder) {
            holder.container(merge, position)
        }
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    /**
     * Clears the flag at the old index, sets it at newPosition, and notifies just those two rows
     * so they rebind with new stroke colours.
     */
    fun updateView(newPosition: Int) {
        // remove current highlight cell
        mListData[mOldSelected].isSelected = false
        notifyItemChanged(mOldSelected)
        // add highlight to clicked cell
        mOldSelected = newPosition
        mListData[newPosition].isSelected = true
        notifyItemChanged(mOldSelected)
    }

    inner class VideoHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View
            get() = itemView

        fun container(item: ItemVideoMerge, position: Int) {
            containerView.findViewById<MaterialCardView>(R.id.toolsVideoItemMergeLayout).apply {
                // Cards are square, mWidthItem by mWidthItem pixels.
                ToolsVideoUtils.resizeViewByPixel(this, mWidthItem, mWidthItem)
            }

            containerView.findViewById<TextView>(R.id.toolsVideoItemMergeTvDuration).apply {
                // The duration label is 40% of the card width tall, e.g. 200 px wide gives an 80
                // px label.
                ToolsVideoUtils.resizeViewHeightByPixel(this, (mWidthItem * 0.4f).toInt())
            }

            containerView.findViewById<RoundedImageView>(R.id.toolsVideoItemMergeImgThumb).apply {
                ToolsVideoUtils.setImageThumb(this, item.path)
            }

            containerView.findViewById<TextView>(R.id.toolsVideoItemMergeTvDuration).apply {
                text = ToolsVideoUtils.convertDurationFormat(item.duration.toInt())
            }

            itemView.setOnClickListener {
                // A tap on the card that is already selected is ignored.
                if (mOldSelected != position) {
                    // The highlight moves before the callback runs, so the caller sees the new
                    // selection already applied.
                    updateView(position)
                    onSelectedVideo(position)
                }
            }

            // Both branches set a stroke, so a recycled card never shows another row's highlight.
            if (mListData[position].isSelected) {
                containerView.findViewById<MaterialCardView>(R.id.toolsVideoItemMergeLayout)
                    .setStrokeColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.tools_video_color_50B7FF
                        )
                    )
            } else {
                containerView.findViewById<MaterialCardView>(R.id.toolsVideoItemMergeLayout)
                    .setStrokeColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.tools_video_color_white_10p
                        )
                    )
            }
        }
    }
}
