/*
 * Shows a horizontal row of aspect-ratio choices and keeps one of them highlighted. Each item is
 * sized from the screen width, shows a thumbnail, and shows either the "free" label or a "width :
 * height" caption. The selected index lives only in itemSelected. A tap on a different item
 * scrolls that item to the centre through the shared CenterLayoutManager, reports its position
 * through onRatioClick, stores it as selected, and then rebinds every row so the old and new
 * highlights repaint.
 */
package g3.videov2.module.toolsvideo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.github.florent37.viewanimator.ViewAnimator

import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.customview.CenterLayoutManager
import g3.videov2.module.toolsvideo.entities.VideoRatio
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class CropControllerAdapter(
    private val mContext: Context,
    private val mListRation: ArrayList<VideoRatio>,
    private val centerLayoutManager: CenterLayoutManager,
    private val onRatioClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index of the highlighted ratio; it starts at 0, so the first ("free") entry is highlighted
     * until the user taps another one, and only the click listener changes it.
     */
    private var itemSelected : Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view : View  = LayoutInflater.from(parent.context)
            .inflate(R.layout.tools_video_item_crop_video, parent, false)

        return RatioAdapterViewHolder(view)
    }

    override fun getItemCount(): Int = mListRation.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RatioAdapterViewHolder){
            holder.containerView(position)
        }
    }

    inner class RatioAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        LayoutContainer {
        override val containerView: View
            get() = itemView

        fun containerView(position: Int) {
            containerView.findViewById<LinearLayout>(R.id.toolsVideoItemCropLayoutRoot).apply {
                // Item width is the screen width divided by 5.5, e.g. 1080 px / 5.5 = 196 px, so
                // about five and a half items fit across the screen.
                ToolsVideoUtils.resizeViewWidthByPixel(
                    this,
                    (ToolsVideoUtils.displayMetrics.widthPixels / 5.5f).toInt()
                )
            }

            // Position 0 always shows the "free" label, whatever width and height its VideoRatio
            // holds.
            if (position == 0) {
                containerView.findViewById<TextView>(R.id.toolsVideoItemCropTvRatio).text =
                    mContext.resources.getString(R.string.tools_video_free)

            } else {
                containerView.findViewById<TextView>(R.id.toolsVideoItemCropTvRatio).text =
                    "${mListRation[position].width} : ${mListRation[position].height}"
            }

            Glide.with(mContext)
                .load(mListRation[position].thumb)
                .into(containerView.findViewById<ImageView>(R.id.toolsVideoItemCropImgThumb))

            // Both branches set the colours and the offset, so a recycled view never keeps another
            // row's highlight.
            if (position == itemSelected){
                containerView.findViewById<TextView>(R.id.toolsVideoItemCropTvRatio).setTextColor(ContextCompat.getColor(mContext, R.color.tools_video_color_35265D))
                containerView.findViewById<ImageView>(R.id.toolsVideoItemCropImgThumb).setColorFilter(ContextCompat.getColor(mContext,R.color.tools_video_color_50B7FF))

                // Raises the selected item's inner layout toward a translation of -10 px over 100
                // ms.
                ViewAnimator.animate(containerView.findViewById<LinearLayout>(R.id.toolsVideoItemLayoutAnim)).translationY(-10f).duration(100).start()

            }else{
                containerView.findViewById<TextView>(R.id.toolsVideoItemCropTvRatio).setTextColor(ContextCompat.getColor(mContext, R.color.tools_video_color_959595))
                containerView.findViewById<ImageView>(R.id.toolsVideoItemCropImgThumb).setColorFilter(ContextCompat.getColor(mContext,R.color.tools_video_color_959595))
                // Unselected items snap back to no offset at once, without animating.
                containerView.findViewById<LinearLayout>(R.id.toolsVideoItemLayoutAnim).translationY = 0f
            }

            // The listener is set again on every bind and captures that bind's position.
            itemView.setOnClickListener {
                // A tap on the item that is already selected does nothing.
                if (itemSelected != position) {
                    val smoothScroller: RecyclerView.SmoothScroller =
                        CenterLayoutManager.CenterSmoothScroller(mContext)
                    smoothScroller.targetPosition = position
                    centerLayoutManager.startSmoothScroll(smoothScroller)
                    onRatioClick.invoke(position)
                    itemSelected = position
                    // A full refresh is used because the old selection's row also has to repaint,
                    // and only its index is stored.
                    notifyDataSetChanged()
                }
            }
        }
    }
}
