/*
 * Shows HomeProject entries as rows with a square thumbnail, a title, last-update text and video
 * duration, and reports taps and long presses through the two constructor lambdas.
 * onBindViewHolder passes each item and its position to VideoHolder.container. container sizes the
 * thumbnail from the constructor width and loads it with Glide. While the adapter-wide isSelected
 * flag is on, it also shows a pick icon and a border that follow each item's isSelect. The list is
 * kept by reference, so getItemCount follows whatever the owner puts into it.
 */
package g3.videov2.module.uihome.adapter.home

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.HomeProject
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

/**
 * width is the reference width that each thumbnail side is taken from; onItemClick receives the
 * tapped item and its bound position, and onLongTouchVideo receives only the position.
 */
class AllProjectAdapter(
    private var mListData: ArrayList<HomeProject>,
    private var width: Int,
    private var onItemClick: (HomeProject, Int) -> Unit,
    private val onLongTouchVideo: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Selection mode shared by every holder; it is read only inside container, so changing it
     * affects a row only when that row is bound again.
     */
    var isSelected = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return VideoHolder(inflater.inflate(R.layout.item_all_project_home, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Indexes the list directly, so the list must not shrink between getItemCount and binding,
        // or this throws IndexOutOfBoundsException.
        val item = mListData[position]
        if (holder is VideoHolder) {
            holder.container(item, position)
        }
    }

    override fun getItemCount(): Int = mListData.size

    inner class VideoHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun container(item: HomeProject, position: Int) {
            // Thumbnail side as a fraction of width: a width of 1080 gives roughly 240 pixels, and
            // toInt drops any fraction.
            val newSize = width * 0.22222222222f
            var imgPro = containerView.findViewById<RoundedImageView>(R.id.galleryItemProjectgThumb)
            // Sets both dimensions to the same value, so the thumbnail is square whatever size the
            // layout file declares.
            updateView(imgPro, newSize.toInt())
            Glide.with(itemView.context).load(item.path).into(containerView.findViewById<RoundedImageView>(R.id.galleryItemProjectgThumb))
            containerView.findViewById<TextView>(R.id.txtTitleProject).text = item.title
            containerView.findViewById<TextView>(R.id.txtTimeUpdateProject).text =
                itemView.context.getString(R.string.Update_last_time) + " " + item.timeUpdate
            containerView.findViewById<TextView>(R.id.txtTimeVideo).text = item.timeVideo

            // Every branch sets both the pick icon state and the border colour, because a recycled
            // holder keeps whatever its previous item left behind.
            if (isSelected) {
                containerView.findViewById<ImageView>(R.id.galleryItemVideoImgPick).visibility = View.VISIBLE
                // Selected items get the pick drawable and a highlight border; unselected ones get
                // the un-pick drawable and the same border used outside selection mode.
                if (item.isSelect) {
                    containerView.findViewById<ImageView>(R.id.galleryItemVideoImgPick).setImageResource(R.drawable.gallery_ic_pick)
                    containerView.findViewById<RoundedImageView>(R.id.galleryItemProjectgThumb).borderColor =
                        Color.parseColor("#50B7FF")
                } else {
                    containerView.findViewById<ImageView>(R.id.galleryItemVideoImgPick)
                        .setImageResource(R.drawable.gallery_ic_un_pick)
                    containerView.findViewById<RoundedImageView>(R.id.galleryItemProjectgThumb).borderColor =
                        Color.parseColor("#1AFFFFFF")
                }
            } else {
                // Outside selection mode the pick icon is removed from the layout entirely, and
                // the border returns to the default colour.
                containerView.findViewById<ImageView>(R.id.galleryItemVideoImgPick).visibility = View.GONE
                containerView.findViewById<RoundedImageView>(R.id.galleryItemProjectgThumb).borderColor =
                    Color.parseColor("#1AFFFFFF")
            }

            // Listeners are reassigned on each bind, replacing those left by the holder's previous
            // item.
            itemView.setOnClickListener {
                var appUtils = UiHomeAppUtils()
                appUtils.scaleWhenClick(itemView)
                // The callback runs 100 ms later on the main thread, which gives the scale
                // animation time to show before the owner reacts; it uses the item and position
                // captured at bind time.
                Handler(Looper.getMainLooper()).postDelayed({
                    onItemClick.invoke(item, position)
                }, 100)

            }
            itemView.setOnLongClickListener {
                onLongTouchVideo.invoke(position)
                // Returning true consumes the long press, so the tap listener does not also fire.
                true
            }

        }

        /**
         * This width parameter shadows the adapter's width; it is the already computed pixel side,
         * not the reference width.
         */
        private fun updateView(view: View, width: Int) {
            view.layoutParams.width = width
            view.layoutParams.height = width

        }
    }

}
