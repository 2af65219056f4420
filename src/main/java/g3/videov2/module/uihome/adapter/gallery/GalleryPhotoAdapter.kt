/*
 * Binds GifModel entries into square RecyclerView cells sized to fit three across the screen,
 * loads each image from its pathGif, and reports taps and long presses by position through two
 * callbacks. The adapter-wide isSelected flag shows a pick or un-pick icon taken from each item's
 * own isSelected. The same flag decides whether a tap is reported after a 100 ms scale animation
 * or at once.
 */
package g3.videov2.module.uihome.adapter.gallery

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.GifModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.gallery_item_photo.view.*

class GalleryPhotoAdapter(
    private var mListData: ArrayList<GifModel>,
    private val onSelectVideo: (position: Int) -> Unit,
    private val onLongTouchVideo: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var isSelected = false
    // Side length in pixels of each square cell. It is written in onCreateViewHolder and read at
    // bind time, and RecyclerView only binds holders it has already created.
    var mWidthItem = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val paddingRecyclerView = UiHomeAppUtils().dpToPx(30f, parent.context)
        // Screen width minus 30dp of list padding, split three ways and truncated. If 30dp comes
        // to 90px on a 1080px-wide screen, (1080 − 90) / 3 gives 330px.
        mWidthItem =
            ((UiHomeAppUtils().displayMetrics.widthPixels - paddingRecyclerView) / 3).toInt()
        return VideoHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.gallery_item_photo,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val result = mListData[position]
        if (holder is VideoHolder)
            holder.container(result, position)
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    inner class VideoHolder(containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        override val containerView: View?
            get() = itemView

        fun container(
            item: GifModel,
            position: Int
        ) {
            // The cell is sized on every bind, so a recycled cell takes the latest mWidthItem,
            // which each onCreateViewHolder call recomputes.
            UiHomeAppUtils().resizeViewByPixel(
                containerView!!.galleryItemPhotoLayoutItem,
                mWidthItem,
                mWidthItem
            )
            UiHomeAppUtils().showPhoto(
                itemView.context,
                item.pathGif,
                containerView!!.galleryItemPhotoImgThumb
            )
            if (isSelected) {
                containerView!!.galleryItemPhotoImgPick.visibility = View.VISIBLE
                if (mListData[position].isSelected) {
                    containerView!!.galleryItemPhotoImgPick.setImageResource(R.drawable.gallery_ic_pick)
                } else {
                    containerView!!.galleryItemPhotoImgPick.setImageResource(R.drawable.gallery_ic_un_pick)
                }
            } else {
                containerView!!.galleryItemPhotoImgPick.visibility = View.GONE
            }
            containerView!!.galleryItemPhotoLayoutItem.setOnClickListener {
                // Outside pick mode, the report is posted 100 ms later on the main looper so the
                // scale animation can play. In pick mode it is reported immediately.
                if (!isSelected) {
                    UiHomeAppUtils().scaleWhenClick(containerView!!.galleryItemPhotoLayoutItem)
                    val handler = Handler(Looper.getMainLooper())
                    // Let the scale animation play before notifying the selection
                    handler.postDelayed({
                        this@GalleryPhotoAdapter.onSelectVideo(position)
                    }, 100)
                } else {
                    this@GalleryPhotoAdapter.onSelectVideo(position)
                }
            }
            // Returning true consumes the long press, so no tap report follows it.
            containerView!!.galleryItemPhotoLayoutItem.setOnLongClickListener {
                this@GalleryPhotoAdapter.onLongTouchVideo(position)
                true
            }
        }

    }
}
