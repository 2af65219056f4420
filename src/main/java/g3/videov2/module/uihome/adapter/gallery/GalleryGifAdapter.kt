/*
 * Shows a grid of GIF entries in which some rows are ad slots instead of GIFs. Each bind checks
 * the row's type: ad rows hide the GIF layout and move one of two shared ad containers into the
 * row, while GIF rows load the animation with Glide and size the thumbnail once it is ready. The
 * isSelected flag switches every row into a pick mode that shows a pick icon and a stroke colour
 * taken from each model's own selected state. Taps and long presses report the row position to the
 * callbacks.
 */
package g3.videov2.module.uihome.adapter.gallery

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.GifModel
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.utils.Constants
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.gallery_item_gif.*
import kotlinx.android.synthetic.main.gallery_item_gif.view.*

class GalleryGifAdapter(
    private var mListData: ArrayList<GifModel>,
    private val onSelectVideo: (position: Int) -> Unit,
    private val onLongTouchVideo: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // When true, rows show the pick indicator and taps fire without the scale delay.
    var isSelected = false
    // Shared ad views set through setViewAds; there are only these two, reused across all ad rows.
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.gallery_item_gif, parent, false)
        return VideoHolder(view)
    }

    // Both arguments must actually be LinearLayouts, or the casts throw ClassCastException.
    fun setViewAds(viewAds1: ViewGroup, viewAds2: ViewGroup) {
        this.viewAds1 = viewAds1 as LinearLayout
        this.viewAds2 = viewAds2 as LinearLayout
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data: GifModel = mListData[position]
        if (holder is VideoHolder) {
            holder.container(data, position)
        }
    }

    override fun getItemCount(): Int {
        return mListData.size
    }

    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        LayoutContainer {
        override val containerView: View
            get() = itemView

        fun container(item: GifModel, position: Int) {
            // Holders are recycled between ad and GIF rows, so each branch sets the visibility of
            // both areas itself.
            if (item.typeItem == ListDatum.TypeTemplate.TYPE_ADS) {
                loadAds(itemView, position)
            } else {
                loadItem(item, position)
            }
        }

        private fun loadItem(item: GifModel, position: Int) {
            galleryItemGifTvName.text = item.nameGif
            galleryItemGifTvDuration.visibility = View.GONE
            // Hides any ad container left over from when this holder last showed an ad row.
            llAdsMusic.visibility = View.GONE
            galleryItemGifLayoutItem.visibility = View.VISIBLE
            val context = itemView.context
            val imageView = galleryItemGifImgThumb
            val res = item.pathGif
            setImageData(context, imageView, res)

            // In pick mode the icon and stroke follow the model's isSelected; outside it the icon
            // is hidden and the neutral stroke is used.
            if (isSelected) {
                galleryItemGifImgPick.visibility = View.VISIBLE
                if (mListData[position].isSelected) {
                    galleryItemGifImgPick.setImageResource(R.drawable.gallery_ic_pick)
                    galleryItemGifMCV.setStrokeColor(Color.parseColor("#3F836B"))
                } else {
                    galleryItemGifImgPick.setImageResource(R.drawable.gallery_ic_un_pick)
                    galleryItemGifMCV.setStrokeColor(Color.parseColor("#1AFFFFFF"))
                }
            } else {
                galleryItemGifImgPick.visibility = View.GONE
                galleryItemGifMCV.setStrokeColor(Color.parseColor("#1AFFFFFF"))
            }

            // Outside pick mode the callback runs 100 ms after the scale effect starts, on the
            // main looper; in pick mode it fires at once.
            galleryItemGifLayoutItem.setOnClickListener {
                if (!isSelected) {
                    UiHomeAppUtils().scaleWhenClick(galleryItemGifLayoutItem)
                    Handler(Looper.getMainLooper()).postDelayed({
                        onSelectVideo.invoke(position)
                    }, 100)
                } else
                    onSelectVideo.invoke(position)
            }

            // Returning true consumes the long press, so the normal click does not also fire.
            galleryItemGifLayoutItem.setOnLongClickListener {
                onLongTouchVideo.invoke(position)
                return@setOnLongClickListener true
            }
        }

        private fun loadAds(viewHolder: View, position: Int) {
            galleryItemGifLayoutItem.visibility = View.GONE
            // Ad rows alternate containers by parity, e.g. position 4 gets viewAds1 and position 7
            // gets viewAds2.
            val remainder = position % 2
            val ads = if (remainder == 0) {
                viewAds1
            } else {
                viewAds2
            }
            if (viewHolder.llAdsMusic.childCount > 0)
                viewHolder.llAdsMusic.removeAllViews()

            // A view can have only one parent, so the shared container is detached from its
            // previous row before addView; otherwise addView throws IllegalStateException.
            ads?.parent?.let {
                (it as ViewGroup).removeView(ads)
            }
            ads?.let {
                viewHolder.llAdsMusic.addView(it)
                viewHolder.llAdsMusic.visibility = View.VISIBLE
            }
        }

        private fun setImageData(
            context: Context,
            imageView: ImageView,
            res: String?
        ) {
            Glide.with(context)
                .asGif()
                .load(res)
                .listener(object : RequestListener<GifDrawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: com.bumptech.glide.request.target.Target<GifDrawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide carry on with its default failure handling.
                        return false
                    }

                    override fun onResourceReady(
                        resource: GifDrawable?,
                        model: Any?,
                        target: com.bumptech.glide.request.target.Target<GifDrawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The context must be an Activity, since it is cast to one to read the
                        // screen metrics.
                        val displayMetrics = DisplayMetrics()
                        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
                        // For example, a 1080 px screen minus a 60 px margin gives 1020 * 0.45 =
                        // 459 px wide.
                        val realWidth: Double =
                            (displayMetrics.widthPixels - Constants.convertDpToPixel(
                                20f,
                                context
                            )) * 0.45
                        // Height keeps the GIF's aspect ratio: a 400x300 GIF has ratio 1.333, so
                        // 459 / 1.333 gives about 344 px.
                        val realHeight: Int =
                            (realWidth / (resource!!.intrinsicWidth.toFloat() / resource.intrinsicHeight.toFloat())).toInt()
                        imageView.layoutParams.width = realWidth.toInt()
                        imageView.layoutParams.height = realHeight
                        // Returning false lets Glide still put the GIF into the ImageView.
                        return false
                    }
                }).into(imageView)
        }
    }
}
