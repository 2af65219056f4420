/*
 * Shows a horizontal-style list of app entries, each with an icon loaded by Glide and a name. The
 * item width is computed when a holder is created and kept in the adapter, so every holder bound
 * later reads the same shared value. Tapping a row's root layout runs a scale touch effect and
 * reports the row's position to the onClickApp callback.
 */
package g3.videov2.module.uihome.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.TopAppDataModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.ui_home_item_top_app.*

class TopAppAdapter(private var mListDataTopApp: ArrayList<TopAppDataModel>, internal val onClickApp:(position:Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mWidthItem = 0

    override fun getItemCount(): Int {
        return mListDataTopApp.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A quarter of the screen width, for example 1080 px wide gives 270 px; recomputed on each
        // holder creation and read at bind time.
        mWidthItem = (UiHomeAppUtils().displayMetrics.widthPixels * 0.25f).toInt()
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ui_home_item_top_app, parent, false)
        return VideoHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data: TopAppDataModel = mListDataTopApp[position]
        if (holder is VideoHolder) {
            holder.container(data,position)
        }
    }

    inner class VideoHolder(itemView:View) :
        RecyclerView.ViewHolder(itemView),
        LayoutContainer {
        override val containerView: View
            get() = itemView

        /**
         * Sizes the root to the item width and the icon to a square of that width, then asks Glide
         * for an image at that same square size.
         */
        fun container(item: TopAppDataModel, position: Int) {
            UiHomeAppUtils().resizeViewWidthByPixel(topAppRootLayout,mWidthItem)
            UiHomeAppUtils().resizeViewByPixel(topAppImgIcon,mWidthItem,mWidthItem)
            Glide.with(itemView.context)
                .load(item.topAppUrlIcon)
                .override(mWidthItem,mWidthItem)
                .into(topAppImgIcon)
            topAppTvName.text = item.topAppNameEn

            // The listener captures the position passed at bind time, so the callback receives
            // that index.
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(topAppRootLayout, object : OnCustomClickListener {
                override fun onCustomClick(view: View?, event: MotionEvent?) {
                    onClickApp(position)
                }
            })
        }
    }
}
