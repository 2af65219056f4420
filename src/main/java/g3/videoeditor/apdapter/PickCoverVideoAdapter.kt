/*
 * Shows square thumbnails of the photos so the user can pick a cover, with a border drawn around
 * the selected one. Each bind sizes the image, sets corner radii and border drawable by where the
 * row sits, loads bitmapInput with Glide, and then shows or clears the border. Selection changes
 * go through setSelectPosition, which throttles them, and notify, which rebinds only the old and
 * the new row.
 */
package g3.videoeditor.apdapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.version2.photos.ItemPhoto
import g3.videoeditor.R

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_pick_cover_video.view.*

import mylibsutil.util.ExtraUtils

class PickCoverVideoAdapter(
    private val widthItem: Int,
    private val listPhotoTab: ArrayList<ItemPhoto>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Index of the row that currently has the border. It starts at 0, so the first photo is
     * selected.
     */
    private var positionSelect = 0
    /**
     * Time in milliseconds of the last change that passed the one-second throttle.
     */
    var time: Long = 0
    var isNotify = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pick_cover_video, parent, false)
        return TabEditorHolder(view)
    }

    override fun getItemCount(): Int {
        return listPhotoTab.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val photo = listPhotoTab[position]
        if (holder is TabEditorHolder) {
            holder.container(photo, position)
        }
    }

    inner class TabEditorHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * borderItem must run before the selection check, because it writes the shared background
         * field that the check then uses.
         */
        fun container(item: ItemPhoto, position: Int) {
            this.resizeItem()
            this.borderItem(position)
            Glide.with(itemView.context).load(item.bitmapInput)
                .into(containerView.imgPickCoverVideo)
            if (positionSelect == position) {
                containerView.viewBorderPickImage.setBackgroundResource(background)
            } else {
                // Clears the border to transparent, because a recycled holder may still show the
                // border from another row.
                containerView.viewBorderPickImage.setBackgroundColor(Color.parseColor("#00000000"))
            }
        }

        private fun resizeItem() {
            containerView.imgPickCoverVideo.layoutParams.width = widthItem
            containerView.imgPickCoverVideo.layoutParams.height = widthItem
        }

        /**
         * The first row rounds the first and third radius arguments by 5 dp and the last row the
         * second and fourth. Middle rows get no rounding. In a one-item list, position 0 is also
         * the last, and the first branch wins.
         */
        private fun borderItem(position: Int) {
            if (position == 0) {
                background = R.drawable.bg_pick_item_start
                containerView.imgPickCoverVideo.setCornerRadius(ExtraUtils.convertDpToPixel(5f, itemView.context), 0f, ExtraUtils.convertDpToPixel(5f, itemView.context), 0f)

            } else if (position == listPhotoTab.size - 1) {
                background = R.drawable.bg_pick_item_end
                containerView.imgPickCoverVideo.setCornerRadius(0f, ExtraUtils.convertDpToPixel(5f, itemView.context), 0f, ExtraUtils.convertDpToPixel(5f, itemView.context))

            } else {
                background = R.drawable.bg_pick_item_center
                containerView.imgPickCoverVideo.setCornerRadius(0f, 0f, 0f, 0f)

            }
        }

    }

    fun setSelectPosition(position: Int) {
        // Reselecting the current row does nothing and does not reset the throttle.
        if (position == positionSelect) {
            return
        }
        // Only react to a new position once per second
        if (System.currentTimeMillis() - time > 1000) {
            time = System.currentTimeMillis()

            // The clock is updated even when isNotify blocks the change, so that call still starts
            // a new one-second window.
            if (!isNotify) {
                notify(position)
            }
        }
    }

    /**
     * Shared by all holders and overwritten by each bind, so it only holds the right drawable just
     * after borderItem.
     */
    private var background  = R.drawable.bg_pick_item_start
    fun notify(position: Int) {
        isNotify = true
        // The old index is saved before positionSelect is replaced, so both rows can be rebound.
        // The old row clears its border and the new row draws it.
        val lastPosition: Int = positionSelect
        positionSelect = position
        this.notifyItemChanged(lastPosition)
        this.notifyItemChanged(positionSelect)
    }


}
