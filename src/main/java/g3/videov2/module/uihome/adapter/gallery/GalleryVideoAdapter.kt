/*
 * Binds a gallery list of video items in which each row inflates one layout holding both a video
 * card and an ad slot, and the item's typeItem decides which part is shown. Video rows fill in the
 * name and duration, show a pick marker driven by the adapter-wide isSelected flag, and load a
 * Glide thumbnail sized from the screen width. Taps and long presses report the bound position
 * through the two callbacks. Ad rows move one of two shared ad views into their slot, so
 * setViewAds must be called before ads appear, and each ad view can sit in only one row at a time.
 */
package g3.videov2.module.uihome.adapter.gallery

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.VideoModel
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.utils.Constants
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import kotlinx.android.extensions.LayoutContainer

/**
 * mListData is indexed directly by position in onBindViewHolder and in the pick check, so it must
 * stay in step with the notify calls made on this adapter.
 */
class GalleryVideoAdapter(
    private var mListData: ArrayList<VideoModel>,
    private val onSelectVideo: (position: Int) -> Unit,
    private val onLongTouchVideo: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Shared ad views that are moved into whichever ad row was bound last; while they are null,
     * binding an ad row only hides the video card.
     */
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VideoHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.gallery_item_video, parent, false)
        )
    }

    /**
     * Both arguments must be LinearLayout instances or the casts throw ClassCastException;
     * rebinding everything lets ad rows already on screen take up the new views.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setViewAds(viewAds1: ViewGroup, viewAds2: ViewGroup) {
        this.viewAds1 = viewAds1 as LinearLayout
        this.viewAds2 = viewAds2 as LinearLayout
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mListData[position]
        when (holder) {
            is VideoHolder -> {
                holder.container(item, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    /**
     * Selection mode for the whole list: when true, every video row shows a pick or unpick icon
     * from its own item's isSelected, and taps call onSelectVideo at once without the click
     * animation.
     */
    var isSelected: Boolean = false

    inner class VideoHolder(containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        override val containerView: View get() = itemView
        /**
         * Kept per holder so a recycled holder clears its previous Glide request before starting a
         * new one, and an older load cannot land in a reused ImageView.
         */
        private var thumbTarget: CustomTarget<Bitmap>? = null
        fun container(item: VideoModel, position: Int) {

            // A holder can be reused for either kind of item, so each branch sets the visibility
            // of the part the other branch may have changed.
            if (item.typeItem == ListDatum.TypeTemplate.TYPE_ADS) {
                Log.d("LOC_VP_ADS", "container")
                loadAds(itemView, position)
            } else {
                loadItem(item, position)
            }
        }

        @SuppressLint("SetTextI18n")
        private fun loadItem(item: VideoModel, position: Int) {

            (containerView.findViewById(R.id.galleryItemVideoLayoutItem)as RelativeLayout).visibility = View.VISIBLE

            (containerView.findViewById(R.id.llAdsMusic) as LinearLayout).visibility = View.GONE

            (containerView.findViewById(R.id.galleryItemVideoTvName) as TextView).visibility = View.GONE
            (containerView.findViewById(R.id.galleryItemVideoTvName) as TextView).text = item.nameVideo
            (containerView.findViewById(R.id.galleryItemVideoTvDuration) as TextView)
                .text = UiHomeAppUtils().convertLongDurationToText(item.durationVideo)
            setImageData(
                itemView.context,
                (containerView.findViewById(R.id.galleryItemVideoImgThumb) as RoundedImageView),
                item.pathVideo
            )

            if (isSelected) {
                (containerView.findViewById(R.id.galleryItemVideoImgPick) as ImageView).visibility = View.VISIBLE
                if (mListData[position].isSelected) {
                    (containerView.findViewById(R.id.galleryItemVideoImgPick) as ImageView).setImageResource(R.drawable.gallery_ic_pick)
                } else {
                    (containerView.findViewById(R.id.galleryItemVideoImgPick) as ImageView).setImageResource(R.drawable.gallery_ic_un_pick)
                }
            } else {
                (containerView.findViewById(R.id.galleryItemVideoImgPick)as ImageView)
                    .visibility = View.GONE
            }

            (containerView.findViewById(R.id.galleryItemVideoLayoutItem)as RelativeLayout).setOnClickListener {
                // Outside selection mode the tap plays the scale animation first and reports the
                // position 100 ms later on the main thread.
                if (!isSelected) {
                    UiHomeAppUtils().scaleWhenClick((containerView.findViewById(R.id.galleryItemVideoLayoutItem)as RelativeLayout))
                    Handler(Looper.getMainLooper()).postDelayed({
                        onSelectVideo.invoke(position)
                    }, 100)
                } else {
                    onSelectVideo.invoke(position)
                }
            }
            (containerView.findViewById(R.id.galleryItemVideoLayoutItem)as RelativeLayout).setOnLongClickListener {
                onLongTouchVideo.invoke(position)
                // Returning true consumes the long press, so no ordinary click follows it.
                return@setOnLongClickListener true
            }

        }

        @SuppressLint("SetTextI18n")
        private fun loadAds(viewHolder: View, position: Int) {
            containerView.findViewById<RelativeLayout>(R.id.galleryItemVideoLayoutItem).visibility = View.GONE

            if (viewAds1 != null) {
            }

            // even positions show the first ad view, odd positions the second
            val view: ViewGroup?
            if (position % 2 == 0) {
                view = viewAds1

                (viewHolder.findViewById<LinearLayout>(R.id.llAdsMusic) as ViewGroup).apply {
                    if (childCount > 0) {
                        // Clearing the slot drops any ad view left from an earlier bind of this
                        // recycled holder.
                        removeAllViews()
                    }
                }
                // A view can have only one parent and addView throws IllegalStateException if it
                // is still attached elsewhere, so it is detached first, which leaves the other
                // row's slot empty.
                if (view?.parent != null) {
                    (view!!.parent as ViewGroup).removeView(view)
                }

            } else {
                view = viewAds2
                (viewHolder.findViewById<LinearLayout>(R.id.llAdsMusic) as ViewGroup).apply {
                    if (childCount > 0) {
                        removeAllViews()
                    }
                }
                if (view?.parent != null) {
                    (view!!.parent as ViewGroup).removeView(view)
                }

            }
            // With no ad view, the emptied slot keeps its previous visibility, which is GONE if
            // the holder last showed a video.
            if (view != null) {
                viewHolder.findViewById<LinearLayout>(R.id.llAdsMusic).addView(view)
                viewHolder.findViewById<LinearLayout>(R.id.llAdsMusic).visibility = View.VISIBLE
            }
        }

        private fun setImageData(context: Context, imageView: ImageView, res: String) {
            thumbTarget?.let { Glide.with(context).clear(it) }
            thumbTarget = Glide.with(context)
                .asBitmap()
                .load(res)
                .priority(Priority.IMMEDIATE)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {

                        // The context must be an Activity, or this cast throws ClassCastException.
                        val metrics = DisplayMetrics()
                        (context as Activity).windowManager.defaultDisplay.getMetrics(metrics)

                        // Width is 45% of the screen width less 20 dp, and height keeps the
                        // bitmap's aspect ratio. For example, on a 1080 px screen where 20 dp is
                        // 60 px, the width is (1080 − 60) × 0.45 = 459, and a 1920×1080 bitmap
                        // gets a height of 459 / 1.778 ≈ 258.
                        val mWidthImage: Double =
                            (metrics.widthPixels - Constants.convertDpToPixel(20.0f, context)) * 0.45
                        val heightWantTo =
                            (mWidthImage / (resource.width.toFloat() / resource.height)).toInt()
                        imageView.layoutParams.width = mWidthImage.toInt()
                        imageView.layoutParams.height = heightWantTo
                        imageView.setImageBitmap(resource)
                    }

                    // Runs when the request is cleared, for example by the clear call at the top
                    // of setImageData on rebind, so the view stops showing a bitmap Glide may
                    // reuse.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        imageView.setImageDrawable(placeholder)
                    }
                })
        }
    }
}
